/*
 * Builds and shows three kinds of modal dialogs through static methods. Two are single-button
 * warning notices, one with a fixed alert icon and one with an icon chosen by the caller. The
 * third asks whether to discard unsaved changes and finishes the calling Activity if confirmed.
 * Each method creates a fresh builder and shows the dialog at once.
 */
package com.obbemex.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.obbemex.passwordwallet.R;

import org.holoeverywhere.app.AlertDialog;

public class AlertDialogUtils {
	
	/**
	 * Shows msg under the warning title with the built-in alert icon; the only button just
	 * dismisses the dialog.
	 */
	public static void showNoticeDialog(final Context ctx, String msg) {
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(ctx);
		notifyDialog.setIcon(R.drawable.ic_dialog_alert);
		notifyDialog.setTitle(ctx.getResources().getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(msg);
		
		notifyDialog.setPositiveButton(ctx.getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		notifyDialog.create().show();
	}
	
	/**
	 * Same as showNoticeDialog except that iconId is used as the dialog icon, so it must be a
	 * drawable resource id.
	 */
	public static void showNoticeDialogWithIcon(final Context ctx, int iconId, String msg) {
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(ctx);
		notifyDialog.setIcon(iconId);
		notifyDialog.setTitle(ctx.getResources().getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(msg);
		
		notifyDialog.setPositiveButton(ctx.getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		notifyDialog.create().show();
	}
	
	/**
	 * ctx must be an Activity, because the positive button casts it at click time and would throw
	 * ClassCastException otherwise.
	 */
	public static void showUnsaveChangesDialog(final Context ctx) {
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(ctx);
		notifyDialog.setIcon(R.drawable.ic_dialog_alert);
		notifyDialog.setTitle(ctx.getResources().getString(R.string.dialog_title_discard));
		notifyDialog.setMessage(ctx.getResources().getString(R.string.dialog_msg_discard));
		
		// Confirming finishes the Activity before dismissing the dialog; cancel only dismisses it
		// and leaves the screen open.
		notifyDialog.setPositiveButton(ctx.getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((Activity) ctx).finish();
				dialog.dismiss();
			}
		});
		
		notifyDialog.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		notifyDialog.create().show();
	}

}
