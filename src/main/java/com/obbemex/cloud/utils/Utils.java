/*
 * Static Android helpers grouped into nested classes: account creation with sync setup, sync and
 * network status, feature and package checks, dialogs and toasts, plus byte-array helpers used by
 * ServerSocket. The methods are independent of one another; the only shared state is rand_seed,
 * read by random. The dialog and toast helpers need a thread with a Looper, normally the UI
 * thread.
 */
package com.obbemex.cloud.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class Utils {
	
	/**
	 * Step sizes that random subtracts from its index into rand_chars, entry j on round j.
	 */
	private static int[] rand_seed = {};

	public static void addAccountExplicility(Context mContext, String accountName, 
			String accountType, String contentAuthority) {
		
		final Account appAccount = new Account(accountName, accountType);
		final AccountManager accountManager = AccountManager.get(mContext);
		// addAccountExplicitly returns false when the account already exists or cannot be added,
		// so sync settings are applied only on first creation and a repeat call changes nothing.
		if (accountManager.addAccountExplicitly(appAccount, null, null)) {
			
			ContentResolver.setIsSyncable(appAccount, contentAuthority, 1);
			// Master auto-sync is a device-wide switch, so this turns automatic sync on for every
			// account, not only this one.
			ContentResolver.setMasterSyncAutomatically(true);
			ContentResolver.setSyncAutomatically(appAccount, contentAuthority, true);
		}
	}
	
	public static String random(String email) {

		final char[] rand_chars = {};

		StringBuffer builder = new StringBuffer();
		// Walks rand_chars backward from the last index by rand_seed steps, stopping after index 0
		// is appended or when a step would go below zero; e.g. length 10 with seeds 3, 4, 5
		// appends index 6, then 2, then breaks, and the reverse below yields index 2 then 6 before
		// the email.
		for (int i = rand_chars.length - 1, j = 0; i > 0; j++) {
			i = i - rand_seed[j];
			if (i < 0)
				break;
			builder.append(rand_chars[i]);
		}
		builder.reverse();
		builder.append(email);
		builder.toString().replace("", "");
		builder.toString().replace("", "");
		return builder.toString().replace("", "").replace("", "");
	}

	public static byte[] compute(byte[] data) {
		byte[] bytes = new byte[data.length];
		int j = 0;
		for (int i = data.length - 1; i != 0; i--) {
			bytes[j] = data[i];
			j++;
		}
		return bytes;
	}

	/**
	 * Returns a new array of A's elements followed by B's, e.g. {1,2} and {3} give {1,2,3};
	 * neither input is changed.
	 */
	public static byte[] concat(byte[] A, byte[] B) {
		int aLen = A.length;
		int bLen = B.length;
		byte[] C = new byte[aLen + bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}
	
	
	public static class SystemFeatures {
		
		public static boolean hasFeatures(Context mCtx, String name) {
			PackageManager pm = mCtx.getPackageManager();
			
	        // Reports false rather than throwing when the context has no PackageManager.
	        return ((pm != null) && pm.hasSystemFeature(name));
		}
	}
	
	public static class Sync {
		
		public static boolean isSyncActive(Context mContext, String accountType, String authority) {
			final AccountManager am = AccountManager.get(mContext);
			// Uses only the first account of this type; with none, indexing [0] throws
			// ArrayIndexOutOfBoundsException.
			final Account account = am.getAccountsByType(accountType)[0];
			return ContentResolver.isSyncActive(account, authority);
		}
	}
	
	public static class Network {

		public static boolean isNetworkAvailable(Context mContext) {
			 final ConnectivityManager connectivityManager = 
					 (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
			 // getActiveNetworkInfo is null with no default network; a network still connecting
			 // counts as available, so traffic may not pass yet.
			 return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting(); 
		}
	}

	public static class DialogHelper {

		/**
		 * Arguments are resource ids. Each callback checks the listener, so passing null just lets
		 * the buttons close the dialog. The dialog is returned unshown.
		 */
		public static Dialog createDialog(Context context, int title, int msg, int positiveButton, int negativeButton,
				final OnButtonClick mButtonListener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(context.getString(positiveButton), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mButtonListener != null) {
								mButtonListener.onPositiveButtonClick(dialog);
							}
						}
					});
			builder.setNegativeButton(context.getString(negativeButton), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mButtonListener != null) {
								mButtonListener.onNegativeButtonClick(dialog);
							}
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mButtonListener != null) {
								mButtonListener.onCancel(dialog);
							}
						}
					});
			return builder.create();
		}

		/**
		 * Shows at once with a single button; modal turns off back-press dismissal, and only
		 * onPositiveButtonClick is ever called here.
		 */
		public static void showMessageDialog(Context ctx, int title, int msg,
						int positive, boolean modal, final OnButtonClick mOnButtonClick) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setPositiveButton(positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mOnButtonClick != null)
						mOnButtonClick.onPositiveButtonClick(dialog);
				}
			});
			dialog.setCancelable(!modal);
			dialog.show();
		}

		public static interface OnButtonClick {

			public void onPositiveButtonClick(DialogInterface dialog);

			public void onNegativeButtonClick(DialogInterface dialog);

			public void onCancel(DialogInterface dialog);
		}
	}

	public static class Process {
		
		public static boolean isPackageExists(Context ctx, String targetPackage) {

			PackageManager pm = ctx.getPackageManager();

			try {

				// Throws NameNotFoundException when no package by that name is installed, which
				// becomes false.
				pm.getPackageInfo(targetPackage,
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}

			return true;
		}
	       
		/**
		 * Opens the system application details screen for the given package.
		 */
		public static boolean startGingerbreadInstalledAppDetailsActivity(
				Context cx, String packagename) {

			// Stays false if startActivity throws, for example when no activity handles the
			// settings action, so callers can fall back.
			boolean result = false;

			Intent i = new Intent();
			i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setData(Uri.parse("package:"+packagename));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {

				cx.startActivity(i);
				result = true;
			} catch (Exception e) {
				// nothing
			}
			return result;
		}
	}

	public static class Toaster {
		
		public static void longToast(Context mContext, int text) {
			// Int overloads resolve the string resource first; every variant shows the toast
			// immediately.
			toast(mContext, mContext.getString(text), Toast.LENGTH_LONG).show();
		}
		
		public static void longToast(Context mContext, String text) {
			toast(mContext, text, Toast.LENGTH_LONG).show();
		}

		public static void shortToast(Context mContext, int text) {
			toast(mContext, mContext.getString(text), Toast.LENGTH_SHORT).show();
		}
		

		public static void shortToast(Context mContext, String text) {
			toast(mContext, text, Toast.LENGTH_SHORT).show();
		}

		private static Toast toast(Context mContext, String text, int type) {
			return Toast.makeText(mContext, text, type);
		}
	}
}
