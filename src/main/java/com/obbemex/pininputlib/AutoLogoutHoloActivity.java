/*
 * Auto-logout base on a HoloEverywhere activity: onPause records the time and sends the home
 * broadcast, onResume calls startMainPage and then finishes if the timeout has passed, and the
 * logout receiver is registered from onCreate until onDestroy.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public abstract class AutoLogoutHoloActivity extends Activity {
	private AutoLogout logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logout = new AutoLogout(this);
		logout.registerReceiver();
	}

	/**
	 * Call only after onCreate has built logout.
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
		logout.checkIfHome();
	}

	public static void killAllThePendingScreen(Context ctx) {
		AutoLogout.killAllPendingScreen(ctx);
	}
	
	/**
	 * Same string as AutoLogout.ACTION_HOME.
	 */
	public static String ACTION_HOME="com.package.ACTION_HOME";
	
	protected abstract void startMainPage();
	
}
