package com.obbemex.cloud.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class AmazonAppStore {

	/**
	 * Kindle Fire devices are made by Amazon and report a "Kindle Fire" or "KF..." model.
	 */
	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
				&& (Build.MODEL.startsWith("Kindle Fire") || Build.MODEL.startsWith("KF"));
	}

	/**
	 * Opens the Amazon Appstore page of the package; without the store app the web page opens.
	 */
	public static void startProductPageByPackageName(Context context, String packageName) {
		try {
			startView(context, "amzn://apps/android?p=" + packageName);
		} catch (ActivityNotFoundException e) {
			startView(context, "http://www.amazon.com/gp/mas/dl/android?p=" + packageName);
		}
	}

	private static void startView(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
