/*
 * HoloEverywhere activity base with auto-logout: the receiver spans onCreate to onDestroy, onPause
 * only records the pause time and sends no home broadcast, and onResume calls startMainPage and
 * finishes when that time is older than the timeout.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public abstract class HoloActivity extends Activity {
	private AutoLogout logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logout = new AutoLogout(this);
		logout.registerReceiver();
	}

	/**
	 * Needs onCreate to have run first.
	 */
	protected void setTimeOut(int timeout){
		logout.setTimeOut(timeout);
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
	}

	public static void killAllThePendingScreen(Context ctx) {
		AutoLogout.killAllPendingScreen(ctx);
	}

	protected abstract void startMainPage();

}
