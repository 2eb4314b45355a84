/*
 * Tells the user the trial has ended and offers a button that opens the app's store page. The
 * dialog is built and shown again on every resume. intentToAppStore picks the store from
 * Constants.APP_STORE and, for Play and Samsung, finishes the activity. The back key or cancelling
 * the dialog also finishes it, and the back key records the time in MyApplication.mLastPause. The
 * startMainPage override either finishes or restarts at LoginActivity, depending on stealth mode.
 */
package com.obbemex.passwordwallet;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.obbemex.cloud.utils.AmazonAppStore;
import com.obbemex.cloud.utils.SamsungAppStore;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.MyApplication;

import org.holoeverywhere.app.AlertDialog;

public class TrialExpired extends AutoLogoutActivity implements DialogInterface.OnKeyListener, DialogInterface.OnCancelListener  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_version_expired);
		ActionBar mActionbar = getSupportActionBar();
		if(mActionbar != null){
			mActionbar.hide();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shown on every resume, so coming back to this screen brings the dialog back.
		alertDialogSetup();
	}	
	
	private void alertDialogSetup(){

		// Trial length put at the start of the title, e.g. "30" followed by the title string.
		int trialLimit = 30;
			
		AlertDialog.Builder expiredDialog = new AlertDialog.Builder(this);
		expiredDialog.setIcon(R.drawable.app_icon);
		expiredDialog.setTitle(String.valueOf(trialLimit) + getString(R.string.dialog_expired_title));
		// Setting Dialog Message
		expiredDialog.setMessage(getString(R.string.dialog_expired_msg));
		expiredDialog.setPositiveButton(getString(R.string.dialog_expired_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intentToAppStore();				
			}

		});
		expiredDialog.setOnKeyListener(this);
		expiredDialog.setOnCancelListener(this);
		
		expiredDialog.create().show();
	}
	
	protected void intentToAppStore() {
		switch (Constants.APP_STORE) {
		case AMAZON:
			// Amazon's page is chosen by package name: the pro package when Constants.isPro() is
			// true, the base one otherwise; this branch does not finish the activity.
			String packageName = Constants.isPro() ? "com.obbemex.passwordwallet10" : "com.obbemex.passwordwallet";
			AmazonAppStore.startProductPageByPackageName(this, packageName);
			break;
		case PLAY:
			String url = "market://details?id=com.obbemex.passwordwallet10";
			Intent goAppStore = new Intent(Intent.ACTION_VIEW);
			goAppStore.setData(Uri.parse(url));
			startActivity(goAppStore);
			finish();
			break;
		case SAMSUNG:
			try {
				// A missing Samsung store app is caught and reported with a toast; the activity
				// finishes in both cases.
				SamsungAppStore.startSamsungAppStore(TrialExpired.this, "samsungapps://ProductDetail/com.obbemex.passwordwallet10");
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(TrialExpired.this, getString(R.string.msg_activity_not_found), Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		// Same rule as elsewhere: stealth mode only closes the screen, otherwise LoginActivity
		// starts in a new, cleared task.
		if(isStealthMode){
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/*
	 * Back key finishes the screen and records the time it was left.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			((MyApplication) getApplicationContext()).mLastPause = System.currentTimeMillis();
		}
		// Returns false so the dialog still gets the key event after this handler.
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		finish();
	}
}
