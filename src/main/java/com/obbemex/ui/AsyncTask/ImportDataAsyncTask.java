/*
 * Runs a CSV import of one model type from a file on a background thread, with a non-cancelable
 * progress dialog shown before it starts and dismissed after it ends. doInBackground stores
 * whether the import threw, and the exception message, in fields that onPostExecute reads on the
 * UI thread. From these it picks one of three outcomes: a short success toast, a failure notice
 * with the message, or a plain failure notice.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.backup.CSVImportExportUtil;
import com.obbemex.model.Model;
import com.obbemex.passwordwallet.R;
import com.obbemex.ui.utils.AlertDialogUtils;

import java.io.File;

import org.holoeverywhere.app.ProgressDialog;

public class ImportDataAsyncTask extends AsyncTask<Void, Void, Boolean>{

	private ProgressDialog pDialog;
	private Model.TYPE mMolelType;
	private Context myCtx;
	/**
	 * Set only by doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work has returned.
	 */
	private boolean isException;
	private String exceptionMessage = "";
	private File mImportFile;
	private boolean isHeaderPrinted;
	
	public ImportDataAsyncTask(Context ctx, Model.TYPE mMolelType,File mImportFile, Boolean isHeaderPrinted){
		myCtx = ctx;
		this.mMolelType = mMolelType;
		this.mImportFile = mImportFile;
		this.isHeaderPrinted = isHeaderPrinted;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isException = false;

		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx.getString(R.string.sp_import_data_runing));
		pDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		try {
			Boolean isImported = CSVImportExportUtil.importData(myCtx, mMolelType, mImportFile, isHeaderPrinted);
			// When importData reports false, isException is cleared and false is returned, so
			// onPostExecute shows the failure notice without any exception text.
			return isImported ? true : (isException = false);

		} catch (Exception ex) {
			// A null Boolean from importData also lands here, because unboxing it in the line
			// above throws inside the try.
			isException = true;
			exceptionMessage = ex.getMessage();
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if(pDialog != null){
			pDialog.dismiss();
		}
		
		if(result){
			Toast.makeText(myCtx, myCtx.getString(R.string.data_imported_successfully), Toast.LENGTH_SHORT).show();
		}else{
			if(isException){
				AlertDialogUtils.showNoticeDialog(myCtx, myCtx.getString(R.string.data_imported_failed) + "\n"+exceptionMessage );
			}else{
			   AlertDialogUtils.showNoticeDialog(myCtx, myCtx.getString(R.string.data_imported_failed) );
			}
		}
	}
}
