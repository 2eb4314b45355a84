/*
 * Builds samsungapps URI strings for a seller or product page and launches whatever activity
 * handles such a URI.
 */
package com.obbemex.cloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SamsungAppStore {

	/**
	 * No action is set, so only the URI drives resolution; NEW_TASK lets a non-activity context
	 * start it, and an ActivityNotFoundException from startActivity is not caught.
	 */
	public static void startSamsungAppStore(Context context, String samsungPackageURI) {
		Intent samsungAppIntent = new Intent();
		samsungAppIntent.setData(Uri.parse(samsungPackageURI));
		samsungAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		samsungAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		samsungAppIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.startActivity(samsungAppIntent);
	}
	
	public static String getSellerDetailsUri(String sellerId) {
		return "\"samsungapps://SellerDetail/"+ sellerId + "\"";
	}
	
	public static String getProductUri(String packageName) {
		return "\"samsungapps://ProductDetail/" + packageName + "\"";
	}
	
}
