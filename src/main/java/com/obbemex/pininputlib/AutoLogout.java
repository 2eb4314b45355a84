/*
 * Tracks pause time and forced exits for one activity: logExitTime stores the time in
 * MyApplication.mLastPause, which all instances share, isTimeout compares against it on resume,
 * and the registered receiver finishes the activity on any ACTION_LOGOUT broadcast, which
 * killAllPendingScreen sends.
 */
package com.obbemex.pininputlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class AutoLogout {
	/**
	 * Static, so one value applies to all instances and decides which home action checkIfHome
	 * sends.
	 */
	public static boolean isPro=false;
	public static boolean isDebug=false;
	public static final String ACTION_LOGOUT = "com.package.ACTION_LOGOUT";
	public static final String ACTION_HOME = "com.package.ACTION_HOME";
	public static final String ACTION_HOME_PRO = "com.package.ACTION_HOME.PRO";
	/**
	 * Milliseconds; setTimeOut replaces it after construction.
	 */
	private int LOG_OUT_TIME_OUT=5000;
	private Activity act;
	private MyApplication app;
	private boolean isIgnore=false;
	
	public AutoLogout(Activity mContext) {
		act = mContext;
		app = (MyApplication) mContext.getApplicationContext();
	}

	public AutoLogout(Activity mContext, int timeout) {
		act = mContext;
		app = (MyApplication) mContext.getApplicationContext();
		LOG_OUT_TIME_OUT = timeout;
	}
	
	public static void setIsPro(boolean isPro) {
		AutoLogout.isPro = isPro;
	}
	
	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_LOGOUT);
		act.registerReceiver(receiver, intentFilter);
	}

	public void unregisterReceiver() {
		act.unregisterReceiver(receiver);
	}
	
	public void checkIfHome(){
		Log.d("tag","send home broadcast");
		act.sendBroadcast(new Intent(isPro?ACTION_HOME_PRO:ACTION_HOME));
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isDebug)
			Log.d("onReceive","Logout in progress");
			// Finishes only the activity this instance was built with.
			act.finish();
		}
	};
	
	public void setTimeOut(int timeout){
		LOG_OUT_TIME_OUT=timeout;
	}
	
	public void setIgnore(boolean isIgnore){
		this.isIgnore=isIgnore;
	}
	
	public boolean isIgnore(){
		return isIgnore;
	}
	
	public boolean isTimeout() {
		// The comparison is strict: paused at 10000 and resumed at 15000 gives 5000, which is not
		// a timeout with the default, while 15001 is. mLastPause starts at 0, so before any
		// logExitTime this returns true.
		return (System.currentTimeMillis() - app.mLastPause > LOG_OUT_TIME_OUT);
	}

	public void logExitTime(){
		app.mLastPause = System.currentTimeMillis();
	}
	
	public static void killAllPendingScreen(Context ctx) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(AutoLogout.ACTION_LOGOUT);
		ctx.sendBroadcast(broadcastIntent);
	}
	
}
