/*
 * Fragment form of the auto-logout pattern: AutoLogout is built on the host activity, so both the
 * logout broadcast and a timeout finish that activity. onPause only records the time and sends no
 * home broadcast.
 */
package com.obbemex.pininputlib;

import android.content.Context;
import android.os.Bundle;

import org.holoeverywhere.preference.PreferenceFragment;

public abstract class AutoLogoutPreferenceFragment extends PreferenceFragment {
	private AutoLogout logout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logout = new AutoLogout(getActivity());
		logout.registerReceiver();
	}

	public void setTimeOut(int timeout){
		logout.setTimeOut(timeout);
	}
	
	@Override
	public void onDestroy() {
		logout.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On timeout startMainPage runs first, then the host activity is finished.
		if (logout.isTimeout()) {
			startMainPage();
			getActivity().finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		logout.logExitTime();
	}

	public static void killAllThePendingScreen(Context ctx) {
		AutoLogout.killAllPendingScreen(ctx);
	}

	protected abstract void startMainPage();
	
}
