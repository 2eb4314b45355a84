/*
 * Exports records of the given Model.TYPE through CSVImportExportUtil into DB_EXPORTS on a worker
 * thread behind a progress dialog that cannot be cancelled. There are three outcomes: success
 * shows a toast, an exception shows a no-data toast, and a plain false result opens a notice
 * dialog. isException, set on the worker thread and read in onPostExecute, tells the two failures
 * apart.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.backup.CSVImportExportUtil;
import com.obbemex.model.Model;
import com.obbemex.passwordwallet.R;
import com.obbemex.ui.utils.AlertDialogUtils;

import org.holoeverywhere.app.ProgressDialog;

public class ExportDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private ProgressDialog pDialog;
	private Context myCtx;
	/**
	 * Set only in doInBackground, and only meaningful when the result is false.
	 */
	private boolean isException;
	private Model.TYPE type;

	public ExportDataAsyncTask(Context ctx, Model.TYPE type) {
		this.myCtx = ctx;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx.getString(R.string.export_data_running));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean b;
		try {
			if (CSVImportExportUtil.export(type, CSVImportExportUtil.DB_EXPORTS, true)) {
				b = true;
			} else {
				// A false return without an exception leads to the notice dialog rather than the
				// no-data toast.
				isException = false;
				b = false;
			}
		} catch (Exception e) {
			isException = true;
			b = false;
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The progress dialog is closed first so that the toast or dialog that follows is not
		// hidden behind it.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		if (result) {
			Toast.makeText(myCtx,
					myCtx.getString(R.string.data_exported_to_directory),
					Toast.LENGTH_SHORT).show();
		} else if (isException) {
			Toast.makeText(myCtx, myCtx.getString(R.string.no_data_exported),
					Toast.LENGTH_SHORT).show();
		} else {
			AlertDialogUtils.showNoticeDialog(
					myCtx,
					myCtx.getString(R.string.data_exported_failed));
		}

	}

}
