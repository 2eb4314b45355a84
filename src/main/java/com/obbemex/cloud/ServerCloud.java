package com.obbemex.cloud;

import android.content.Context;

import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloudserver.CloudServer;
import com.obbemex.cloudserver.SignInActivity;

import java.io.IOException;

/**
 * A cloud whose files are kept on the local server stand-in (stubs/com/obbemex/cloudserver), which
 * stands in for both the Dropbox and the Google Drive servers; the provider names its folder.
 */
public abstract class ServerCloud extends AbstractCloud {

	private final String provider;
	private final CloudServer server;

	protected ServerCloud(Context context, String provider) {
		super(context);
		this.provider = provider;
		server = new CloudServer(context, provider);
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
			SignInActivity.start(mContext, provider);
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
	public void uploadFile(String name, byte[] data, String parentRev) throws Exception {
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
