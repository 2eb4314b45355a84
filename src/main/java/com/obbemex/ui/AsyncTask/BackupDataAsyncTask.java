/*
 * Runs BackupUtils.backup on a worker thread behind a progress dialog that cannot be cancelled,
 * then shows a success or failure toast and closes the dialog.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.backup.BackupUtils;
import com.obbemex.passwordwallet.R;
import com.obbemex.ui.utils.ToastUtils;

import org.holoeverywhere.app.ProgressDialog;

public class BackupDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private ProgressDialog pDialog;
	private Context myCtx;

	public BackupDataAsyncTask(Context ctx) {
		this.myCtx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created on the UI thread before doInBackground starts, so onPostExecute can dismiss it.
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx.getString(R.string.sp_backup_data_running));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return BackupUtils.backup() ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The Boolean from doInBackground is unboxed here, so a true from backup gives the success
		// toast.
		if (result) {
			ToastUtils.toast(myCtx, R.string.sp_data_backup_successful, true);
		} else {
			Toast.makeText(myCtx, R.string.sp_data_backup_failure, Toast.LENGTH_LONG)
					.show();
		}
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

}
