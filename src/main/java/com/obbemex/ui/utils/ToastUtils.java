/*
 * Shows toasts from a resource id or a plain string, with a flag choosing the long or short
 * length.
 */
package com.obbemex.ui.utils;

import android.content.Context;

import org.holoeverywhere.widget.Toast;

/**
 * Toasts via the HoloEverywhere makeText with the platform's length constants.
 */
public class ToastUtils {
	
	/**
	 * textId is resolved through ctx.getString, so it must be a string resource id; true selects
	 * LENGTH_LONG and false LENGTH_SHORT.
	 */
	public static void toast(Context ctx, int textId, boolean isLENGTH_LONG) {
		if (isLENGTH_LONG) {
			Toast.makeText(ctx, ctx.getString(textId), android.widget.Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ctx, ctx.getString(textId), android.widget.Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Takes the text directly instead of a resource id, with the same long-or-short rule.
	 */
	public static void toastWithString(Context ctx, String string, boolean isLENGTH_LONG) {
		if (isLENGTH_LONG) {
			Toast.makeText(ctx, string, android.widget.Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ctx, string, android.widget.Toast.LENGTH_SHORT).show();
		}
	}
}
