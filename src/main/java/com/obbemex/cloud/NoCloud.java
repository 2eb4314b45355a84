/*
 * Implements the cloud interface with no remote: state is always 0, every download, upload and
 * overwrite throws an UNKNOWN_ERROR SyncException, and the resume, setup and reset hooks do
 * nothing.
 */
package com.obbemex.cloud;

import android.content.Context;

import com.obbemex.cloud.iabstract.AbstractCloud;

/**
 * The "None" choice: nothing is linked or set up, so nothing syncs.
 */
public class NoCloud extends AbstractCloud {

	public NoCloud(Context context) {
		super(context);
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public void onResumeActivityCalled() {
	}

	@Override
	public byte[] downloadFile(String name) throws SyncException {
		throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	}

	@Override
	public void uploadFile(String name, byte[] data, String parent) throws Exception {
		throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	}

	@Override
	public void overwriteFile(String name, byte[] data) throws Exception {
		throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	}

	@Override
	public boolean isSetup() {
		// Returns false instead of reading the shared preference, so a setup flag left behind by
		// another cloud is ignored here.
		return false;
	}

	@Override
	public void setIsSetup(boolean isSetup) {
	}

	@Override
	public void reset() {
	}

}
