/*
 * Runs one background job that collects every stored website URL and membership website URL. It
 * passes them, one at a time, to DownloadFaviconAsyncTask's own doInBackground, then stops the
 * service for the start id it was given.
 */
package com.obbemex.passwordwallet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Membership;
import com.obbemex.model.Website;
import com.obbemex.ui.AsyncTask.DownloadFaviconAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Started when MainActivity is destroyed. Fetches the missing favicon of every stored website and
 * membership URL with DownloadFaviconAsyncTask's rules, off the main thread, then stops.
 */
public class DownloadFaviconService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Ignores execute's empty argument list and feeds the parent's download step one URL per
		// call.
		new DownloadFaviconAsyncTask() {
			@Override
			protected Void doInBackground(String... params) {
				for (String url : storedUrls()) {
					super.doInBackground(url);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Stops only this start request. START_NOT_STICKY keeps the system from restarting
				// the service if it is killed.
				stopSelf(startId);
			}
		}.execute();
		return START_NOT_STICKY;
	}

	/**
	 * Lists websites first, then memberships; empty or null URLs are not filtered out here.
	 */
	private List<String> storedUrls() {
		List<String> urls = new ArrayList<String>();
		for (DBObject website : DbAdapter.getSingleInstance().getWebsites()) {
			urls.add(((Website) website).getUrl());
		}
		for (DBObject membership : DbAdapter.getSingleInstance().getMembership()) {
			urls.add(((Membership) membership).getWebsiteUrl());
		}
		return urls;
	}
}
