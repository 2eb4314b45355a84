/*
 * Loads each image file in the favicons folder on external storage as a 48-by-48 bitmap and
 * records its name. Call getFaviconFiles before getFaviconNames, which returns null until then.
 * Both arrays share the directory listing's indexes, so a skipped or undecodable entry leaves null
 * at that position.
 */
package com.obbemex.passwordwallet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class GetFaviconFromStorage {

	private File[] listOfFiles = null;
	private String [] myFaviconName = null;
	private Bitmap [] faviconFiles = null;
	private Bitmap bm = null;
	
	public Bitmap [] getFaviconFiles(){
            File faviconsFolder = new File(
                    Environment.getExternalStorageDirectory()
                                    + "/PasswordWallet/favicons");

		// listFiles gives null when the folder is missing or can't be read, and the next check
		// hands that null on to the caller.
		listOfFiles = faviconsFolder.listFiles();

		if (listOfFiles == null) {
			return null;
		} else {
			myFaviconName = new String[listOfFiles.length];
			faviconFiles = new Bitmap[listOfFiles.length];

			if (listOfFiles.length != 0) {
				String tempStr;


				for (int i = 0; i < listOfFiles.length; i++) {
					tempStr = listOfFiles[i].getName();
					
					if (!listOfFiles[i].isFile() || tempStr.equalsIgnoreCase(".nomedia")) {
						continue;
					} else {
						// String do not contains any non-file entry
						myFaviconName[i] = listOfFiles[i].getName();
						bm = BitmapFactory.decodeFile(listOfFiles[i]
								.getAbsolutePath());
						// files that cannot be decoded are left without a bitmap
						if (bm != null) {
							faviconFiles[i] = Bitmap.createScaledBitmap(bm, 48, 48,
									true);
						}
					}
				}
			}
		}
		return faviconFiles;

	}

	public String [] getFaviconNames(){
		return myFaviconName;
	}
}
