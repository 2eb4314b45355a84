package com.obbemex.cloud.iabstract;

import android.content.Context;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.MySharedPreferences;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.sync.SyncConstants;
import com.obbemex.cloud.utils.Utils;

/**
 * A cloud the database is kept in. "Set up" means the remote database has been reconciled with
 * the local one, so syncing is allowed; it is kept in the cloud preferences because every sync
 * builds a new CloudModel.
 */
public abstract class AbstractCloud extends AbstractCloudEngine {

	protected Context mContext;
	private MySharedPreferences sharedPreferences;

	public AbstractCloud(Context context) {
		mContext = context;
		sharedPreferences = new MySharedPreferences(context.getSharedPreferences(CloudModel.PREFS_CLOUD_GROUP, Context.MODE_PRIVATE));
	}

	/**
	 * 1 when the cloud is linked (authenticated).
	 */
	public abstract int getState();

	/**
	 * Called when the cloud setting screen resumes and when this cloud is chosen: starts the
	 * sign-in, or finishes it when the user comes back from it.
	 */
	public abstract void onResumeActivityCalled();

	/**
	 * The whole remote file; DATABASE_MISSING_ERROR when there is none, AUTHENTICATION_ERROR when
	 * the cloud is not linked.
	 */
	public abstract byte[] downloadFile(String name) throws SyncException;

	public abstract void uploadFile(String name, byte[] data, String parent) throws Exception;

	public abstract void overwriteFile(String name, byte[] data) throws Exception;

	public boolean isSetup() {
		return sharedPreferences.getBoolean(CloudModel.PREFS_CLOUD_STATUS, false);
	}

	public void setIsSetup(boolean isSetup) {
		sharedPreferences.putBoolean(CloudModel.PREFS_CLOUD_STATUS, isSetup);
		if (isSetup)
			Utils.addAccountExplicility(mContext, SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE, SyncConstants.CONTENT_AUTHORITY);
	}

	/**
	 * Unlinks the cloud and forgets its setup.
	 */
	public void reset() {
		setIsSetup(false);
	}

}
