package com.obbemex.ui.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Creates the app's folders on external storage: favicons (with a .nomedia file so the
 * gallery skips them), backup, imports and exports.
 */
public class PasswordwalletFolder {

	public static boolean createFolder() {
		File root = new File(Environment.getExternalStorageDirectory(), "PasswordWallet");
		boolean ok = true;
		for (String name : new String[] { "favicons", "backup", "imports", "exports" }) {
			File dir = new File(root, name);
			ok &= dir.isDirectory() || dir.mkdirs();
		}
		File noMedia = new File(root, "favicons/.nomedia");
		try {
			if (!noMedia.exists())
				noMedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ok;
	}
}
