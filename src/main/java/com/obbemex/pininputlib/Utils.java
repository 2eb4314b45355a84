/*
 * Static helpers grouped in the nested System class: one switches a package component between
 * enabled and disabled, the other reports whether a named process is running in the foreground.
 */
package com.obbemex.pininputlib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class Utils {
	public static class System {
		/**
		 * Any exception from the package manager is printed and turned into false; DONT_KILL_APP
		 * keeps the owning app running after the change.
		 */
		public static boolean setComponentEnabled(String pkg, String cls, PackageManager mPackageManager, boolean isEnabled) {
			boolean success = true;
			ComponentName componentToDisable = new ComponentName(pkg, cls);
			int newState = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			try {
				mPackageManager.setComponentEnabledSetting(componentToDisable, newState, PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}
		
		/**
		 * Names are matched ignoring case, and the loop stops at the first matching process whose
		 * importance is IMPORTANCE_FOREGROUND; with no such process the result is false.
		 */
		public static boolean isProcessOnForeground(Context mContext, String processName) {
			ActivityManager activityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningProcInfo = activityManager
					.getRunningAppProcesses();

			boolean isForeground = false;
			for (ActivityManager.RunningAppProcessInfo pi : runningProcInfo) {
				if (pi.processName.equalsIgnoreCase(processName)
						&& pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isForeground = true;
					break;
				}
			}

			return isForeground;
		}
	}
}
