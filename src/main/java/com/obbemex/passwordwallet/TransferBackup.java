/*
 * Offers to restore data saved by the trial version into the current database, and otherwise sends
 * the user on to MainActivity. onCreate calls backup, which locks the screen orientation and reads
 * the trial backup file; a null result goes straight to the main screen. If data is found, a
 * dialog asks whether to recover it, and the restore starts only once the backup's master password
 * matches the current database's password, either at once or after the user re-enters it. Paths
 * that leave without restoring go through mainScreenIntent, which unlocks the orientation, starts
 * MainActivity and finishes this activity.
 */
package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;
import com.obbemex.backup.BackupUtils;
import com.obbemex.cloud.utils.Utils;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DataObject;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.HoloActivity;
import com.obbemex.pininputlib.HoloPasswordDialog;
import com.obbemex.ui.AsyncTask.RestoreTrialDataAsyncTask;
import com.obbemex.ui.utils.OrientationUtils;

import java.io.File;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class TransferBackup extends HoloActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_version_expired);
		ActionBar mActionbar = getSupportActionBar();
		if(mActionbar != null){
			mActionbar.hide();
		}		
		backup();
	}
	
	private void backup() {
		// Locked here and released in mainScreenIntent before this activity finishes.
		OrientationUtils.lockOrientation(this);
		File backupTrialFile = new File(BackupUtils.DB_TRIAL_PATH);
		
		DataObject dataObject = BackupUtils.restore(backupTrialFile);

		// A null result means there is no trial data to offer, so the user goes straight to the
		// main screen.
		if(dataObject != null){
			isUserConformRecover(dataObject);
		} else {
			mainScreenIntent();
		}
	}

	private void isUserConformRecover(final DataObject dataObject) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(R.drawable.ic_dialog_alert_dark);
		dialogBuilder.setTitle(R.string.trial_data_exists_title);
		dialogBuilder.setMessage(R.string.trial_data_exists_msg);
		// Cancelling this dialog is treated the same as choosing to create a new database.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				mainScreenIntent();	
			}});
		
		dialogBuilder.setPositiveButton(R.string.btn_recover, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						conformMasterKey(dataObject);
					}
				});
		dialogBuilder.setNegativeButton(R.string.btn_create_new_database,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mainScreenIntent();	
					}
				});
		dialogBuilder.create().show();

	}
	
	private void conformMasterKey(final DataObject dto) {
		final SystemObject system = dto.getSystem();
		// Password of the database that is open now; the backup's SystemObject checks it with
		// isPasswordMatch.
		String pass = DbAdapter.getSingleInstance().getSystemObject().getPass();
		if(system.isPasswordMatch(pass)){
			runRestore(dto);
		} else {
			// On a mismatch, this dialog lets the user re-enter the trial master key or give up
			// and create a new database.
			Dialog dialog = Utils.DialogHelper.createDialog(this, R.string.cloud_incorrect_key, R.string.not_match_trial_master_key_msg, R.string.cloud_reenter_key, R.string.cloud_create_new, new Utils.DialogHelper.OnButtonClick() {
				
				@Override
				public void onPositiveButtonClick(DialogInterface dialog) {
					HoloPasswordDialog pDialog = new HoloPasswordDialog(HoloPasswordDialog.MODE.VERIFY_MODE, 4, 16);
					FragmentManager fm = getSupportFragmentManager();
					// Removes any earlier password dialog under the same tag so that only one is
					// shown.
					Fragment fragment = fm.findFragmentByTag("pass_dialog");
					if(fragment!=null){
						fm.beginTransaction().remove(fragment).commit();
					}
					pDialog.setResultListener(new HoloPasswordDialog.OnSetPassword() {
						@Override
						public void setPassword(HoloPasswordDialog dialog, String result) {
							if(system.isPasswordMatch(result)){
								dialog.dismiss();
								runRestore(dto);
							} else {
								dialog.dismiss();
								// A wrong key shows the mismatch dialog again, so the user can
								// retry as many times as they choose.
								conformMasterKey(dto);
							}
						}
						@Override
						public void onDismiss() {
							// Dismissing the password dialog leads to the main screen.
							mainScreenIntent();
						}
						
					});
					pDialog.show(getSupportFragmentManager(), "pass_dialog");
				}
				
				@Override
				public void onNegativeButtonClick(DialogInterface dialog) {
					mainScreenIntent();	
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					// Back press also reaches mainScreenIntent through the onBackPressed override
					// below.
					onBackPressed();
				}
			});
		dialog.show();
		}
	}
	
	protected void runRestore(final DataObject dto) {
		RestoreTrialDataAsyncTask restoreDataAsynTask = new RestoreTrialDataAsyncTask(this);
		// Hands the backup data to RestoreTrialDataAsyncTask, which is created with this activity.
		restoreDataAsynTask.execute(dto);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the main screen is still opened.
		mainScreenIntent();		
	}
	
	private void mainScreenIntent() {
		OrientationUtils.unlockOrientation(this);
		Intent mIntent = new Intent(this, MainActivity.class);
		startActivity(mIntent);
		finish();		
	}
	
	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		// In stealth mode the screen only closes; otherwise LoginActivity starts in a new, cleared
		// task so no earlier screen stays under it.
		if(isStealthMode){
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
