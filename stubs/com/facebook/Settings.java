package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's install-attribution ping (com.facebook.Settings), which is an
 * ad/attribution service and is not rebuilt here. It only lets MainActivity's call run: nothing is
 * sent anywhere.
 */
public final class Settings {

	private Settings() {
	}

	/** Does nothing (see above). */
	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
