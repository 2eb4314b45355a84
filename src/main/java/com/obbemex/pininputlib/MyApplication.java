package com.obbemex.pininputlib;

import android.app.Application;

public class MyApplication extends Application {
	/**
	 * Time of the last pause in milliseconds, shared by every AutoLogout. It stays 0 until the
	 * first pause is logged.
	 */
	public long mLastPause;
}
