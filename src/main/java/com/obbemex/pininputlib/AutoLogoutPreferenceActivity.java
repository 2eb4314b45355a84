/*
 * Preference-activity base with auto-logout: the receiver spans onCreate to onDestroy, onPause
 * stores the time and sends the home broadcast, and onResume hands off to startMainPage and
 * finishes after more than 5000 ms away, the fixed default here.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public abstract class AutoLogoutPreferenceActivity extends SherlockPreferenceActivity {
	private AutoLogout logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logout = new AutoLogout(this);
		logout.registerReceiver();
	}

	@Override
	protected void onDestroy() {
		logout.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (logout.isTimeout()) {
			startMainPage();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		logout.logExitTime();
		logout.checkIfHome();
	}

	/**
	 * Sends ACTION_LOGOUT, closing every screen whose receiver is registered.
	 */
	public static void killAllThePendingScreen(Context ctx) {
		AutoLogout.killAllPendingScreen(ctx);
	}
	
	protected abstract void startMainPage();
	
}
