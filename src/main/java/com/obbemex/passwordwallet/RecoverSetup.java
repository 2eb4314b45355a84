/*
 * Saves a secret question and answer into the system row that DbAdapter returns. LoginActivity
 * shows that question and compares the answer, ignoring case. The question is prefilled on a fresh
 * start, but the answer never is, and saving requires both to be non-blank after trimming. As an
 * auto-logout screen it also decides where a timed-out session goes.
 */
package com.obbemex.passwordwallet;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogoutActivity;

/**
 * Settings, secret question: stores the question and answer that the PIN screen's recover link
 * asks for.
 */
public class RecoverSetup extends AutoLogoutActivity implements View.OnClickListener {

	private EditText etQuestion;
	private EditText etAnswer;
	private SystemObject sysObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.recover_setup_title);
		setContentView(R.layout.recover_setup);
		etQuestion = (EditText) findViewById(R.id.et_secret_question);
		etAnswer = (EditText) findViewById(R.id.et_secret_answer);
		findViewById(R.id.btn_save_secret).setOnClickListener(this);
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		// On a recreate the text boxes restore their own contents, so the stored question is set
		// only on a first start. The stored answer is never shown.
		if (savedInstanceState == null) {
			etQuestion.setText(sysObj.getHintQuestion());
		}
	}

	@Override
	public void onClick(View v) {
		String question = etQuestion.getText().toString().trim();
		String answer = etAnswer.getText().toString().trim();
		// A blank question or answer leaves the stored values unchanged.
		if (question.length() == 0 || answer.length() == 0) {
			Toast.makeText(this, R.string.recover_setup_required, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stores trimmed text; LoginActivity trims the typed answer too before comparing.
		sysObj.setHintQuestion(question);
		sysObj.setHintAns(answer);
		sysObj.update();
		Toast.makeText(this, R.string.recover_setup_saved, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void startMainPage() {
		// In stealth mode this screen only finishes. Otherwise login opens in a fresh task.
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
