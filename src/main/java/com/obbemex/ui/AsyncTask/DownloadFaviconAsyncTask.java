/*
 * Caches a site's icon on external storage. From the address in params[0] it strips an http or
 * https scheme and takes the part before the first slash as the file name. If no PNG of that name
 * exists in the favicons folder, it asks a favicon lookup service for the address, decodes the
 * reply into a Bitmap and writes it as a PNG. Nothing is returned; failures only print a trace or
 * give a null bitmap, which skips the write.
 */
package com.obbemex.ui.AsyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.obbemex.ui.utils.PasswordwalletFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFaviconAsyncTask extends AsyncTask<String, Void, Void> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first parameter is used, and nothing happens when external storage is not
		// mounted.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			isExistingInLocal(params[0]);
		}
		return null;
	}

	private void isExistingInLocal(String faviconUrl) {
		String urlHeader = "http://www.google.com/s2/favicons?domain=";
		String faviconPath = "/PasswordWallet/favicons/";
		String[] fileParts = null;
		if (faviconUrl != null && faviconUrl.length() > 0) {
			PasswordwalletFolder.createFolder();
			String faviconName = null;
			String s = null;
			String finalUrl = null;
			if (faviconUrl.startsWith("http://")) {
				s = faviconUrl.substring(7, faviconUrl.length());
				fileParts = s.split("/");
				faviconName = fileParts[0];
				finalUrl = urlHeader + s;
				File faviconFile = new File(Environment
						.getExternalStorageDirectory()
						+ faviconPath
						+ faviconName + ".png");
				if (!faviconFile.exists()) {
					downloadFavicon(finalUrl, faviconName);
				}
			} else if (faviconUrl.startsWith("https://")) {
				s = faviconUrl.substring(8, faviconUrl.length());
				fileParts = s.split("/");
				faviconName = fileParts[0];
				finalUrl = urlHeader + s;
				File faviconFile = new File(Environment
						.getExternalStorageDirectory()
						+ faviconPath
						+ faviconName + ".png");
				if (!faviconFile.exists()) {
					downloadFavicon(finalUrl, faviconName);
				}

			} else {
				fileParts = faviconUrl.split("/");
				faviconName = fileParts[0];
				finalUrl = urlHeader + faviconUrl;
				File faviconFile = new File(Environment
						.getExternalStorageDirectory()
						+ faviconPath
						+ faviconName + ".png");
				if (!faviconFile.exists()) {
					downloadFavicon(finalUrl, faviconName);
				}
			}
		}
	}

	private void downloadFavicon(String faviconUrl, String faviconFileName) {
		// Storage is checked again because the download can take time.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Bitmap bm = getWebsiteFavicon(faviconUrl);
			FileOutputStream outStream = null;
			if (bm != null) {
				File faviconsFolder = new File(Environment
						.getExternalStorageDirectory()
						+ "/PasswordWallet/favicons");
				File downloadedFaviconFile = new File(faviconsFolder, "/"
						+ faviconFileName + ".png");

				try {
					outStream = new FileOutputStream(downloadedFaviconFile);
					// PNG is lossless, so Bitmap.compress ignores the quality argument of 1.
					bm.compress(Bitmap.CompressFormat.PNG, 1, outStream);
					outStream.flush();
					outStream.close();
					// a file of this size is treated as an invalid favicon
					if (downloadedFaviconFile.length() == 764) {
						downloadedFaviconFile.delete();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * 
	 * @param imageUrl
	 *            full url not only domain name
	 * @return bitmap image
	 */
	private Bitmap getWebsiteFavicon(String imageUrl) {
		// Returns null for any response code other than 200 or on any exception; inSampleSize 1
		// decodes the image at full size.
		Bitmap bitmap = null;
		HttpURLConnection urlConnection = null;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inSampleSize = 1;
		try {
			URL url = new URL(imageUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = new BufferedInputStream(urlConnection
						.getInputStream());
				bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
				in.close();
			}

		} catch (Exception e) {
			return null;
		} finally {
			urlConnection.disconnect();
		}
		return bitmap;
	}
}
