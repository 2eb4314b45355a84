/*
 * Base activity that adds auto-logout: onPause stores the pause time and sends the home broadcast,
 * onResume calls startMainPage and finishes once the timeout has passed, and the logout receiver
 * lives from onCreate to onDestroy.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class AutoLogoutActivity extends SherlockFragmentActivity {
	private AutoLogout logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logout = new AutoLogout(this);
		logout.registerReceiver();
	}

	/**
	 * Only valid after onCreate, since logout is null before then.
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
	
	public static String ACTION_HOME="com.package.ACTION_HOME";
	
	protected abstract void startMainPage();
	
}
