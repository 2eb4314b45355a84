package com.obbemex.cloud.googledrive;

import android.content.Context;

import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloudserver.CloudServer;
import com.obbemex.cloudserver.SignInActivity;

import java.io.IOException;

/**
 * Google Drive, reached through the local server stand-in (stubs/com/obbemex/cloudserver).
 */
public class GDriveCloud extends AbstractCloud {

	private static final String PROVIDER = "googledrive";
	private CloudServer server;

	public GDriveCloud(Context context) {
		super(context);
		server = new CloudServer(context, PROVIDER);
	}

	@Override
	public int getState() {
		return server.isLinked() ? 1 : 0;
	}

	/**
	 * Opens the sign-in while unlinked; the screen shows the linked state when it resumes.
	 */
	@Override
	public void onResumeActivityCalled() {
		if (!server.isLinked())
			SignInActivity.start(mContext, PROVIDER);
	}

	@Override
	public byte[] downloadFile(String name) throws SyncException {
		if (!server.isLinked())
			throw new SyncException(SyncException.ERROR_TYPE.AUTHENTICATION_ERROR);
		byte[] bytes;
		try {
			bytes = server.read(name);
		} catch (IOException e) {
			throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
		}
		if (bytes == null)
			throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);
		return bytes;
	}

	@Override
	public void uploadFile(String name, byte[] data, String parentId) throws Exception {
		overwriteFile(name, data);
	}

	@Override
	public void overwriteFile(String name, byte[] data) throws Exception {
		if (!server.isLinked())
			throw new SyncException(SyncException.ERROR_TYPE.AUTHENTICATION_ERROR);
		server.write(name, data);
	}

	@Override
	public void reset() {
		server.unlink();
		super.reset();
	}

}
