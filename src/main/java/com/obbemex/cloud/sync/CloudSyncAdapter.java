/*
 * Syncs the wallet data with the configured cloud store in the background. onPerformSync gets the
 * cloud from CloudModel and downloads the shared database file. It then merges that file with
 * local data through DataObjectManager and uploads the merged JSON when anything changed. When the
 * remote file is missing, it uploads a fresh copy of the local data instead. A last-sync time kept
 * in the account's user data bounds the merge window, and an ongoing notification stays up while a
 * run proceeds.
 */
package com.obbemex.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DataObject;
import com.obbemex.model.DataObjectManager;
import com.obbemex.passwordwallet.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CloudSyncAdapter extends AbstractThreadedSyncAdapter {

	public static final int mNotificationSetupId = 9998;
	/**
	 * Key for the last successful sync time, in milliseconds, stored as a decimal string in the
	 * account's user data; SyncService reads and writes the same key.
	 */
	public static final String SYNC_MARKER_KEY = "com.obbemex.cloud.sync.marker";
	private final Context mContext;
	/**
	 * A separate id from the setup prompt's, so the progress notice can be cancelled without
	 * removing that prompt.
	 */
	private final int mNotificationId = 9999;
	private final AccountManager mAccountManager;
	
	/**
	 * Both fields are rebuilt at the start of every onPerformSync. updateDatabase and
	 * createDatabase use the cloud set earlier in the same run.
	 */
	private CloudModel cloudModel;
	private AbstractCloud cloud = null;
	
	public CloudSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
		mAccountManager = AccountManager.get(context);
	}
	
	/**
	 * The framework calls this off the main thread. It returns quietly when no cloud type is
	 * chosen. When setup is incomplete, it shows the setup prompt instead of the progress notice.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {		
	    log("Perform Sync Requested");
		byte[] bytes = null;
		// Set to false only when the remote file is missing; it switches the run from merging to
		// uploading a new file.
		boolean isDatabaseExist = true;
		boolean isSuccess = true;	
			
		cloudModel = new CloudModel(mContext);
		if(cloudModel.getCloudType() == CloudModel.NONE)
			return;
		this.cloud = cloudModel.getCloud();
		
		if(!cloud.isSetup()) {	
			showSetupNotCompletedNotification();
			return;
		}
		
		showNotification(SyncConstants.CONTENT_AUTHORITY);
		// Zero when no sync has been recorded yet.
		long lastSync = getServerSyncMarker(account);
		log("LastSync "+ lastSync);
		// Moves the window back by the buffer so recent changes are merged again. For example, a
		// marker of 1,000,000 becomes 400,000, while 500,000 stays unchanged because subtracting
		// 600,000 would go below zero.
		if(lastSync > 0 && (lastSync - SyncConstants.SYNC_BUFFER) > 0)
			lastSync = lastSync - SyncConstants.SYNC_BUFFER;
		try{
			bytes = this.cloud.downloadFile(AbstractCloudEngine.MY_DATABASE);				
		} catch(SyncException e) {
			// A missing remote file is not a failure; execution falls through to createDatabase.
			if(e.getError() == SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR) {
				e.printStackTrace();
				isDatabaseExist = false;
			} else if(e.getError() == SyncException.ERROR_TYPE.AUTHENTICATION_ERROR) {		
				e.printStackTrace();
				this.cloud.reset();
				startActivity();
				cancelNotification();		
				return;
			} else {
				// Nothing was downloaded, so there is nothing to merge: report the error for a retry.
				isSuccess = false;
				syncResult.stats.numIoExceptions++;
				cancelNotification();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			syncResult.stats.numIoExceptions++;
			cancelNotification();
			return;
		}
		
		int affectedRow = 0;
		try {
			if(isDatabaseExist)	{
				affectedRow = updateDatabase(lastSync, bytes);
			} else {
				// Resetting the marker means that, if creation fails, the next run merges from
				// time zero. If creation succeeds, the marker is overwritten with the current time
				// below.
				setServerSyncMarker(account, 0);
				createDatabase();
			}
		} catch (Exception e) {
			isSuccess = false;
			syncResult.stats.numIoExceptions++;
			e.printStackTrace();
		}
		
		// The marker advances only after a successful merge or creation. A newly created file
		// leaves affectedRow at 0, so neither cleanup nor broadcast follows.
		if(isSuccess){
		   setServerSyncMarker(account, System.currentTimeMillis());
		   if(affectedRow > 0) {
			   // Uses the same buffered lastSync as the merge, then tells listeners through a
			   // broadcast whose action is the authority string.
			   DataObjectManager.cleanDirtyData(lastSync);	
			   mContext.sendBroadcast(new Intent(SyncConstants.CONTENT_AUTHORITY));
		   }	
		}
		
		cancelNotification();
	}
	
	private void startActivity() {		
		Intent intent = new Intent(mContext, CloudSettingActivity.class);
		// Required when starting an activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * Static, so callers without an adapter instance can remove the setup prompt.
	 */
	public static void cancelNotificationID(Context mContext) {
		((NotificationManager)(mContext.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(mNotificationSetupId);
	}
	
	/**
	 * Parses the downloaded bytes as JSON and applies local changes to the server object, then
	 * server changes locally, both since lastSync. The summed count decides whether to upload; for
	 * example, 2 local changes and 0 server changes give 2, which triggers an overwrite. Both byte
	 * conversions use the platform default charset.
	 */
	private int updateDatabase(long lastSync, byte[] bytes) throws Exception {		
		String json = IOUtils.toString(bytes);	
		DataObject dto = DataObject.fromJson(json);	
		int totalCount = DataObjectManager.updateLocalToServer(dto, lastSync);			
		totalCount += DataObjectManager.updateServerToLocal(dto, lastSync);
		json = DataObject.toJson(dto);
		
		if(totalCount > 0)
			cloud.overwriteFile(AbstractCloudEngine.MY_DATABASE, IOUtils.toByteArray(json));	
		return totalCount;
	}
	
	/**
	 * Builds the object from local data with load() and uploads it as the database file.
	 */
	private void createDatabase() throws IOException, Exception {
		DataObject dto = new DataObject();
		dto.load();
		String json = DataObject.toJson(dto);
		cloud.uploadFile(AbstractCloudEngine.MY_DATABASE, IOUtils.toByteArray(json), null);
	}
	
	private void showNotification(String authority) {
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.stat_notify_sync_anim0, null, 0);
		CharSequence contentTitle = mContext.getString(R.string.cloud_sync);
		CharSequence contentText  = mContext.getString(R.string.cloud_sync_msg);
		PendingIntent contentIntent = createNotificationIntent();      
		notification.when = System.currentTimeMillis();
		// The ongoing flag keeps the user from swiping the notice away while the sync runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);	
		notificationManager.notify(mNotificationId, notification);
	}
	
	private void cancelNotification() {
		((NotificationManager)(mContext.getSystemService(Context.NOTIFICATION_SERVICE))).cancel(mNotificationId);
	}
		
	/**
	 * The intent has no action or target, so tapping the progress notice opens nothing.
	 */
	protected PendingIntent createNotificationIntent() {
		return PendingIntent.getBroadcast(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Auto-cancel removes the prompt when it is tapped. The notification id also serves as the
	 * PendingIntent request code.
	 */
	protected void showSetupNotCompletedNotification() {
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.app_icon, null, 0);
		CharSequence contentTitle = mContext.getString(wei.mark.standout.R.string.app_name);
		CharSequence contentText  = mContext.getString(R.string.cloud_setup_not_completed);
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(mContext, CloudSettingActivity.class);
        intent.putExtra("pass", DbAdapter.getSingleInstance().getSystemObject().getPass());
        PendingIntent pIntent = PendingIntent.getActivity(mContext, mNotificationSetupId, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.setLatestEventInfo(mContext, contentTitle, contentText, pIntent);	
        notificationManager.notify(mNotificationSetupId, notification);	
	}
	
	private void log(String msg) {
		// Package.toString() yields "package " followed by the package name, which becomes the log
		// tag.
		Log.d(CloudSyncAdapter.class.getPackage().toString(), msg);
	}
	
	private long getServerSyncMarker(Account account) {
        String markerString = mAccountManager.getUserData(account, SYNC_MARKER_KEY);
        if (!TextUtils.isEmpty(markerString)) {
            // A stored value that is not a number throws NumberFormatException here.
            return Long.parseLong(markerString);
        }
        return 0;
    }
	
	private void setServerSyncMarker(Account account, long marker) {
        mAccountManager.setUserData(account, SYNC_MARKER_KEY, Long.toString(marker));
    }

}
