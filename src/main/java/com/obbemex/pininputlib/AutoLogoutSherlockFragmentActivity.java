/*
 * HoloEverywhere activity base with auto-logout and an ignore switch: onPause records the time and
 * sends the home broadcast, and onResume goes to startMainPage and finishes only when the timeout
 * has passed and ignore is off.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.os.Bundle;

import org.holoeverywhere.app.Activity;

public abstract class AutoLogoutSherlockFragmentActivity extends Activity {
	private AutoLogout logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logout = new AutoLogout(this);
		logout.registerReceiver();
	}

	public void setTimeOut(int timeout){
		logout.setTimeOut(timeout);
	}
	
	/**
	 * The flag stays set until cleared, so every later resume skips the check.
	 */
	public void setIsIgnore(boolean isIgnore){
		logout.setIgnore(isIgnore);
	}

	@Override
	protected void onDestroy() {
		logout.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (logout.isTimeout() && !logout.isIgnore()) {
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

	protected abstract void startMainPage();

}
