/*
 * Receives outgoing-call broadcasts and acts only on numbers made of "*" followed by 4 to 12
 * digits. In stealth mode each such call is cancelled; when the digits after the star equal the
 * stored pass, MainActivity starts in a new, cleared task with those digits as an extra.
 */
package com.obbemex.passwordwallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.MyApplication;

public class OutgoingCallProcessor extends BroadcastReceiver {

	/**
	 * String.matches needs the whole number to fit: "*1234" matches, while "1234", "*123" and
	 * "*1234#" do not.
	 */
	private static final String REGEX_MATCH = "^\\*\\d{4,12}";
	public static String INTENT_PASSWORD = "INTENT_PASSWORD";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (bundle != null) {

			Log.d("", "OutGoing Received");

			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

			if (phoneNumber == null || !phoneNumber.matches(REGEX_MATCH)) {
				return;
			}
			boolean isStealthMode = PreferenceManager
					.getDefaultSharedPreferences(context).getBoolean(
							"sp_key_stealth_mode", false);

			if (isStealthMode) {
				// Set the number to null effectively cancelling the outgoing call. In stealth mode
				// every matching number is cancelled, whether or not the code is right.
				setResultData(null);

				// Drops the leading star, so "*1234" becomes "1234" before it is compared with the
				// stored pass.
				String extracted = phoneNumber.substring(1,
						phoneNumber.length());

				SystemObject sysObj = DbAdapter.getSingleInstance()
						.getSystemObject();
				String pass = sysObj.getPass();

				if (isStealthMode && extracted.equals(pass)) {
					((MyApplication) context.getApplicationContext()).mLastPause = System
							.currentTimeMillis();
					Intent i = new Intent(context, MainActivity.class);
					i.putExtra(INTENT_PASSWORD, extracted);
					// NEW_TASK is needed to start an activity from a receiver's context;
					// CLEAR_TASK discards the task's earlier screens.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);

					context.startActivity(i);
				}
			}
		}
	}

}
