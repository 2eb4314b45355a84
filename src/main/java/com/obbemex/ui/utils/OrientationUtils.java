/*
 * Pins an activity to whichever of landscape or portrait it shows now, and later hands orientation
 * back to the system. Call lock before the long task and unlock after it.
 */
package com.obbemex.ui.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Holds the screen in its current orientation while a long task runs.
 */
public class OrientationUtils {

	public static void lockOrientation(Activity activity) {
		// Any orientation other than landscape, such as square or undefined, is locked as
		// portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void unlockOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
