/*
 * Restores data from one DataObject in the background behind a non-cancelable progress dialog.
 * After a successful restore it renames the trial backup directory to the done path, so that
 * directory is moved only once the restore succeeds. Whatever the outcome, onPostExecute toasts
 * the result, dismisses the dialog and restarts MainActivity. The context must therefore be an
 * Activity, which it unlocks and finishes.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.backup.BackupUtils;
import com.obbemex.model.DataObject;
import com.obbemex.passwordwallet.MainActivity;
import com.obbemex.passwordwallet.R;
import com.obbemex.ui.utils.OrientationUtils;

import java.io.File;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ProgressDialog;

public class RestoreTrialDataAsyncTask extends AsyncTask<DataObject, Void, Boolean> {

	private ProgressDialog pDialog;
	private Context myCtx;

	public RestoreTrialDataAsyncTask(Context ctx) {
		myCtx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx.getString(R.string.sp_restoring_data));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(DataObject... params) {
		boolean isRestoreDone = false;

		if (params != null) {
			DataObject dto = params[0];
			if (dto != null) {
				try {
					BackupUtils.runRestore(dto);
					isRestoreDone = true;
				} catch (Exception e) {
					e.printStackTrace();
					isRestoreDone = false;
				}
			}

			// Success is reported from the restore alone; the boolean returned by renameTo is not
			// checked.
			if (isRestoreDone) {
				File backupDir = new File(BackupUtils.DB_TRIAL_PATH);
				File backupDirDone = new File(BackupUtils.DB_TRIAL_DONE_PATH);
			    backupDir.renameTo(backupDirDone);
			    return true;
			}else{
				return false;
			}
		}
		
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result) {
			Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restored_successfully), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restore_failure), Toast.LENGTH_LONG).show();
		}

		if (pDialog != null) {
			pDialog.dismiss();
		}
		
		// Runs after both success and failure, so the user always leaves this screen for
		// MainActivity.
		mainScreenIntent();
	}
	
	
	/**
	 * Casts myCtx to Activity twice, so a non-Activity context throws ClassCastException here.
	 * Orientation is unlocked before the new activity starts and the current one is finished.
	 */
	private void mainScreenIntent(){
		
    	OrientationUtils.unlockOrientation((Activity) myCtx);
    	
		Intent mIntent = new Intent(myCtx, MainActivity.class);
		myCtx.startActivity(mIntent);
		((Activity) myCtx).finish();
	}
}
