/*
 * Deletes old backup files on a background thread while a non-cancelable progress dialog with no
 * message covers the screen, then toasts whether anything was purged. The first execute argument
 * is the day count handed to BackupUtils.purgeData.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.backup.BackupUtils;
import com.obbemex.passwordwallet.R;

import java.io.File;

import org.holoeverywhere.app.ProgressDialog;

public class PurgeDataAsyncTask extends AsyncTask<Integer, Void, Boolean>{
	
	private ProgressDialog pDialog;
	private Context myCtx;
	
	public PurgeDataAsyncTask(Context ctx){
		myCtx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
        pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Integer... daysBack) {
		

		File[] mFiles = BackupUtils.getBackupFiles();
		
		if (mFiles != null && mFiles.length != 0) {
			int count = BackupUtils.purgeData(mFiles, daysBack[0]);
			// A missing backup folder, an empty backup list or a zero purge count all report "no
			// data for purge".
			if (count > 0) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(result){
		   Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_has_been_purged), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(myCtx, myCtx.getString(R.string.sp_no_data_for_purge), Toast.LENGTH_LONG).show();
		}
		
		// The dialog is dismissed after the toast is queued, so the result toast appears as the
		// dialog closes.
		if(pDialog != null){
			pDialog.dismiss();
		}
	}
}
