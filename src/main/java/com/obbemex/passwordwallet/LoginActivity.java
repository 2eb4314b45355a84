package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.obbemex.backup.BackupUtils;
import com.obbemex.cloud.utils.Eula;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogout;
import com.obbemex.pininputlib.MyApplication;
import com.obbemex.pininputlib.PasswordDialog;
import com.obbemex.ui.AsyncTask.ClearDatabaseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;

/**
 * Launcher screen and PIN gate. On first run it shows the licence and has the PIN chosen, which
 * creates the system row; later runs verify the PIN, count wrong entries towards self-erase and
 * offer recovery through the secret question.
 */
public class LoginActivity extends SherlockFragmentActivity implements PasswordDialog.OnSetPassword {

	private static final String PASS_DIALOG_TAG = "pass_dialog";
	/** Wrong PINs in a row, kept in the default preferences, which the self-erase clears. */
	private static final String KEY_WRONG_ATTEMPTS = "login_wrong_attempts";
	private static final int TRIAL_DAYS = 30;
	/**
	 * The trial's first day, kept outside the system row and the default preferences, which a
	 * self-erase deletes, so that a first run after an erase goes on with the same trial.
	 */
	static final String TRIAL_PREFS = "trial", KEY_TRIAL_START = "trial_start";

	private SystemObject sysObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AutoLogout.setIsPro(Constants.isPro());
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		// After a rotation the PIN dialog comes back by itself.
		if (getSupportFragmentManager().findFragmentByTag(PASS_DIALOG_TAG) == null) {
			if (isFirstRun()) {
				Eula.showEula(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPasswordDialog(PasswordDialog.MODE.SET_PASS);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
			} else {
				showPasswordDialog(PasswordDialog.MODE.VERIFY_MODE);
			}
		}
	}

	private boolean isFirstRun() {
		return sysObj == null || sysObj.getPass() == null;
	}

	private void showPasswordDialog(PasswordDialog.MODE mode) {
		new PasswordDialog(mode, 4, 12).show(getSupportFragmentManager(), PASS_DIALOG_TAG);
	}

	@Override
	public void setPassword(PasswordDialog pd, String password) {
		if (isFirstRun()) {
			createSystemRow(password);
			// SET_PASS finishes this screen after the call.
			startMainScreen();
		} else if (sysObj.isPasswordMatch(password)) {
			defaultPrefs().edit().remove(KEY_WRONG_ATTEMPTS).commit();
			pd.dismiss();
			startMainScreen();
			finish();
		} else {
			pd.reset();
			Toast.makeText(this, R.string.err_wrong_password, Toast.LENGTH_SHORT).show();
			onWrongPassword(pd);
		}
	}

	/**
	 * The one system row: the PIN, a 30-day trial from the first first run, and the defaults the other screens
	 * read (reminders a month ahead, repeated every day, self-erase off after 10 attempts, purge after 30
	 * days, 8-character random passwords, passwords hidden).
	 */
	private void createSystemRow(String password) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SharedPreferences trial = getSharedPreferences(TRIAL_PREFS, MODE_PRIVATE);
		long start = trial.getLong(KEY_TRIAL_START, System.currentTimeMillis());
		trial.edit().putLong(KEY_TRIAL_START, start).commit();
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(start);
		String trialStart = format.format(today.getTime());
		today.add(Calendar.DAY_OF_MONTH, TRIAL_DAYS);
		String trialEnd = format.format(today.getTime());
		sysObj = new SystemObject(8, password, "", "", 1, trialStart, trialEnd,
				System.currentTimeMillis(), "2592000000", "1", "0", "10", "30");
		sysObj.insert();
	}

	private void onWrongPassword(PasswordDialog pd) {
		SharedPreferences sp = defaultPrefs();
		int attempts = sp.getInt(KEY_WRONG_ATTEMPTS, 0) + 1;
		sp.edit().putInt(KEY_WRONG_ATTEMPTS, attempts).commit();
		if (Integer.valueOf(sysObj.getIsSelfErase()) != 0
				&& attempts >= Integer.valueOf(sysObj.getNumAttempt())) {
			pd.dismiss();
			// Erases the data, then tells the user and closes this screen.
			new ClearDatabaseAsyncTask(this).execute();
		} else if (sysObj.getHintQuestion() != null && sysObj.getHintQuestion().length() > 0) {
			pd.showRecoverLink();
		}
	}

	private SharedPreferences defaultPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * The pro edition first offers the trial's data when its backup exists.
	 */
	private void startMainScreen() {
		// Without a fresh pause time the next screen's auto-logout sends the user straight back.
		((MyApplication) getApplicationContext()).mLastPause = System.currentTimeMillis();
		Class<?> next = Constants.isPro() && BackupUtils.isTrialBackupExist()
				? TransferBackup.class : MainActivity.class;
		startActivity(new Intent(this, next));
	}

	@Override
	public void onRecover(final PasswordDialog pd) {
		final EditText etAnswer = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.recover_title);
		builder.setMessage(sysObj.getHintQuestion());
		builder.setView(etAnswer);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String answer = etAnswer.getText().toString().trim();
				if (answer.equalsIgnoreCase(sysObj.getHintAns())) {
					defaultPrefs().edit().remove(KEY_WRONG_ATTEMPTS).commit();
					pd.dismiss();
					startMainScreen();
					finish();
				} else {
					Toast.makeText(LoginActivity.this, R.string.recover_wrong_answer,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	@Override
	public void onDismiss() {
		finish();
	}
}
