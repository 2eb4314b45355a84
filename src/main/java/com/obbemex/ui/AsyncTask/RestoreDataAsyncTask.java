/*
 * Restores backed-up data from one DataObject on a background thread behind a non-cancelable
 * progress dialog, then shows a long toast for success or failure.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.backup.BackupUtils;
import com.obbemex.model.DataObject;
import com.obbemex.passwordwallet.R;

import org.holoeverywhere.app.ProgressDialog;

public class RestoreDataAsyncTask extends AsyncTask<DataObject, Void, Boolean>{
	
	private ProgressDialog pDialog;
	private Context myCtx;
	
	public RestoreDataAsyncTask(Context ctx){
		myCtx = ctx;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getResources().getString(R.string.sp_restoring_data));
        pDialog.show();
	}

	@Override
	protected Boolean doInBackground(DataObject... params) {
		
		// Only the first DataObject is used. A null array, a null first element or any exception
		// from runRestore all give false, which shows the failure toast, while an empty array
		// throws on params[0].
		if (params != null) {
			DataObject dto = params[0];
			if (dto != null) {
				try {
					BackupUtils.runRestore(dto);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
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

		// Dismissed after the toast so the dialog covers the screen until the outcome is known.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
}
