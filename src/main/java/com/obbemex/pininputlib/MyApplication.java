/*
 * Holds mLastPause, the pause time every AutoLogout shares, and runs DbAdapter.init at startup.
 */
package com.obbemex.pininputlib;

import android.app.Application;

import com.obbemex.database.DbAdapter;

public class MyApplication extends Application {
	public long mLastPause;

	@Override
	public void onCreate() {
		super.onCreate();
		DbAdapter.init(this);
	}
}
