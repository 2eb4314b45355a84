/*
 * Checks records for nearing expiry dates off the UI thread and, when the check yields any
 * messages, shows them on the UI thread in alert dialogs.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obbemex.passwordwallet.ExpiryDateReminder;
import com.obbemex.passwordwallet.R;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

public class ReminderAsyncTask extends AsyncTask<Void, Void, Boolean>{
	
	private Context myCtx;
	private ArrayList<String> alertList;
	
	public ReminderAsyncTask(Context ctx){
		this.myCtx = ctx;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
	
		ExpiryDateReminder reminder = new ExpiryDateReminder(myCtx);
		// Filled in the background and read in onPostExecute; AsyncTask runs that only after this
		// method returns, so the list is complete when shown.
		alertList = reminder.startRecordExpiryDateCheck();
		if(alertList.size() > 0){
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if(result){
			showAlertDialog();
		}
		
	}
	
	private void showAlertDialog(){
		
		// Each message gets its own dialog built and shown at once, so three messages stack three
		// dialogs, each closed by its own OK button.
		for(String text : alertList){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(myCtx);
    	builder.setTitle(myCtx.getResources().getString(R.string.record_expiring_soon));
    	builder.setMessage(text);
		builder.setPositiveButton(myCtx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			   dialog.dismiss();
			}
		});
		builder.create().show();
		}
	}
}
