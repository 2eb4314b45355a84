/*
 * Hosts the cloud sync adapter for the system sync framework and provides static helpers for the
 * rest of the app. onBind returns the binder of a single CloudSyncAdapter created lazily for each
 * service instance. sync checks network access and any sync in progress before calling
 * requestSync, which asks ContentResolver for a manual sync of the fixed account. The marker
 * helpers use the same user-data key as the adapter.
 */
package com.obbemex.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obbemex.cloud.utils.Utils;
import com.obbemex.passwordwallet.R;

public class SyncService extends Service {

	private CloudSyncAdapter mSyncAdapter = null;

	@Override
	public IBinder onBind(Intent intent) {
		return getSyncAdapter().getSyncAdapterBinder();
	}

	/**
	 * Synchronized so that concurrent binds cannot create two adapters.
	 */
	private synchronized AbstractThreadedSyncAdapter getSyncAdapter() {
		log("getSyncAdapter()");
		if (mSyncAdapter == null) {
			mSyncAdapter = new CloudSyncAdapter(this, true);
			log("create mSyncAdapter");
		}
		return mSyncAdapter;
	}
	
	private static void log(String msg) {
		Log.d(SyncService.class.getPackage().toString(), msg);
	}
	
	/**
	 * Shows a toast only when there is no network; an already active sync is skipped without
	 * notice.
	 */
	public static void sync(Context mContext) {
	    // Early exit if no network
		if(!Utils.Network.isNetworkAvailable(mContext)){
			Utils.Toaster.shortToast(mContext, R.string.cloud_sync_network_error);
			return;
		}
				
		if (Utils.Sync.isSyncActive(mContext, SyncConstants.ACCOUNT_TYPE, SyncConstants.CONTENT_AUTHORITY)) {
			return;
		}
		
		requestSync();
		log("requestSync called");
		
	}
	
	public static void requestSync() {
		Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
		Bundle config = new Bundle();
		// A manual sync makes the framework ignore the auto-sync setting and any backoff.
		config.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(account, SyncConstants.CONTENT_AUTHORITY, config);	
	}
	
	public static long getServerSyncMarker(Context context) {
		AccountManager mAccountManager = AccountManager.get(context);
		Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
        // Returns 0 when no marker is stored; an unparsable value throws NumberFormatException.
        String markerString = mAccountManager.getUserData(account, CloudSyncAdapter.SYNC_MARKER_KEY);
        if (!TextUtils.isEmpty(markerString)) {
            return Long.parseLong(markerString);
        }
        return 0;
    }
	
	public static void setServerSyncMarker(Context context, long marker) {
	    AccountManager mAccountManager = AccountManager.get(context);   
	    Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);
        mAccountManager.setUserData(account, CloudSyncAdapter.SYNC_MARKER_KEY, Long.toString(marker));
    }

}
