/*
 * Lets the user replace the master PIN in two dialog stages that share one tag. A verify dialog
 * checks the current PIN against the system row, then a second dialog takes the new PIN, which
 * setPassword writes back to that row. The isVerified flag tells which stage a setPassword call
 * belongs to, and it is saved across recreation so a rotated screen resumes in the right stage.
 * The dialog's onDismiss callback finishes the screen, and an auto-logout either closes it in
 * stealth mode or restarts login in a fresh task.
 */
package com.obbemex.passwordwallet;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.PasswordDialog;

/**
 * Settings, new master key: the current PIN is verified first, then the new one is entered twice
 * and stored in the system row.
 */
public class ChangePassActivity extends AutoLogoutActivity implements PasswordDialog.OnSetPassword {

	private static final String PASS_DIALOG_TAG = "pass_dialog";
	private static final String KEY_VERIFIED = "key_verified";

	private SystemObject sysObj;
	private boolean isVerified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.change_pass_title);
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		// Restoring the flag keeps an already accepted current PIN from being asked for again
		// after a rotation.
		if (savedInstanceState != null) {
			isVerified = savedInstanceState.getBoolean(KEY_VERIFIED);
		}
		// After a recreate the fragment manager restores the dialog under this tag, so showing
		// another here would stack two dialogs.
		if (getSupportFragmentManager().findFragmentByTag(PASS_DIALOG_TAG) == null) {
			new PasswordDialog(PasswordDialog.MODE.VERIFY_MODE, 4, 12)
					.show(getSupportFragmentManager(), PASS_DIALOG_TAG);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_VERIFIED, isVerified);
	}

	@Override
	public void setPassword(PasswordDialog pd, String password) {
		if (isVerified) {
			// CHANGE_PASS: both entries matched; the dialog dismisses itself after this call.
			sysObj.setPass(password);
			sysObj.update();
			Toast.makeText(this, R.string.change_pass_saved, Toast.LENGTH_SHORT).show();
			finish();
		} else if (sysObj.isPasswordMatch(password)) {
			isVerified = true;
			// The verify dialog goes before the new one is shown under the same tag, so only one
			// fragment holds PASS_DIALOG_TAG.
			pd.dismiss();
			new PasswordDialog().show(getSupportFragmentManager(), PASS_DIALOG_TAG);
		} else {
			// A wrong current PIN clears the entry and stays in the verify stage, with no limit on
			// retries here.
			pd.reset();
			Toast.makeText(this, R.string.err_wrong_password, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRecover(PasswordDialog pd) {
		// The recover link is never shown on this screen.
	}

	@Override
	public void onDismiss() {
		finish();
	}

	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			Intent intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
