/*
 * Wipes the app's data on a worker thread behind a progress dialog that cannot be cancelled. The
 * data tables are always dropped and the server sync marker reset to 0. With isDeleteSystem, the
 * default, it also makes a backup when external storage is mounted, drops the system table, clears
 * the default shared preferences and sets the cloud model to NONE. With isAttempt, also the
 * default, it locks the orientation and shows an alert whose every exit finishes the activity, so
 * the context must then be an Activity.
 */
package com.obbemex.ui.AsyncTask;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obbemex.backup.BackupUtils;
import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.sync.SyncService;
import com.obbemex.database.DbAdapter;
import com.obbemex.passwordwallet.R;
import com.obbemex.ui.utils.OrientationUtils;
import com.obbemex.ui.utils.ToastUtils;

import org.holoeverywhere.app.ProgressDialog;

public class ClearDatabaseAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private ProgressDialog pDialog;
	/**
	 * When false only the data tables are cleared, leaving settings, the system table and the
	 * cloud choice as they were.
	 */
	private boolean isDeleteSystem = true;
	// whether this task is default to exit the app or not.
	private boolean isAttempt = true;
	private Context myCtx;

	public ClearDatabaseAsyncTask(Context ctx) {
		this.myCtx = ctx;
	}

	public ClearDatabaseAsyncTask(Context ctx, boolean isDeleteSystem,
			boolean isAttempt) {
		this.myCtx = ctx;
		this.isDeleteSystem = isDeleteSystem;
		this.isAttempt = isAttempt;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx
				.getString(R.string.clear_database_is_running));
		pDialog.show();

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DbAdapter dba = DbAdapter.getSingleInstance();
		dba.deleteTables();
		// Resetting the marker to 0 means the next sync starts over with no recorded server state.
		SyncService.setServerSyncMarker(myCtx, 0L);

		if (isDeleteSystem) {
			// The backup is taken before the system table and preferences are removed; its result
			// is not checked.
			if (isSDCardMounted()) {
				BackupUtils.backup();
			}
			dba.deleteSystemTable();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(myCtx);
			// commit() writes synchronously, which is fine here on the worker thread.
			sp.edit().clear().commit();
			CloudModel mModel = new CloudModel(myCtx);
			mModel.setCloudModel(CloudModel.NONE);
		}

		// Always true, so the cleared toast always shows.
		return true;
	}

	private boolean isSDCardMounted() {
		Boolean isMySDCardMounted = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		return isMySDCardMounted;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			ToastUtils.toast(myCtx, R.string.sp_database_has_been_cleared, true);
		}
		if (pDialog != null) {
			pDialog.dismiss();
		}
		// The orientation is locked so the alert stays up until the user answers it.
		if (isAttempt) {
			OrientationUtils.lockOrientation((Activity) myCtx);
			showAlertDialog();
		}
	}

	/**
	 * Both cancelling and the positive button unlock the orientation and finish the activity, so
	 * the user cannot stay on this screen.
	 */
	private void showAlertDialog() {
		Builder aBuilder = new Builder(myCtx);
		aBuilder.setTitle(myCtx.getResources().getString(
				R.string.attempts_exceeded));
		aBuilder.setMessage(myCtx.getResources().getString(
				R.string.data_been_erased));
		aBuilder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				OrientationUtils.unlockOrientation((Activity) myCtx);
				((Activity) myCtx).finish();
				dialog.dismiss();
			}
		});
		aBuilder.setPositiveButton(
				myCtx.getResources().getString(R.string.dialog_postive_btn),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						OrientationUtils.unlockOrientation((Activity) myCtx);
						((Activity) myCtx).finish();
						dialog.dismiss();
					}
				});
		aBuilder.create().show();
	}
}
