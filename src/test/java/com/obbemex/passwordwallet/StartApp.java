/*
 * Finds the launcher activity the way a home screen would, by asking the PackageManager for this
 * package's MAIN/LAUNCHER activities, then builds the first one found with that intent. It prints
 * the application class, the activity name, the title, and the visible texts of the screen and of
 * each showing dialog. The only assertion is that a showing dialog on a fresh install contains the
 * licence text. texts walks the view tree depth first, skipping any view that is not VISIBLE
 * together with all its children.
 */
package com.obbemex.passwordwallet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone's launcher would (README, "Start the app"): the manifest's
 * MAIN/LAUNCHER activity, found through the PackageManager, in the manifest's application, and
 * prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolves against the manifest's intent filters; the flags are 0.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		assertTrue("no MAIN/LAUNCHER activity in the manifest", !found.isEmpty());
		// The first match is used even if several activities declare the launcher filter.
		String name = found.get(0).activityInfo.name;
		// NEW_TASK matches how a launcher starts an app.
		launch.setClassName(app.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		// setup takes the activity through its lifecycle to a visible, resumed state.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		System.out.println("application: " + app.getClass().getName());
		System.out.println("launcher activity: " + name);
		System.out.println("title: " + activity.getTitle());
		System.out.println("screen texts: " + texts(activity.getWindow().getDecorView()));
		// The list is replaced for each showing dialog, so the assertion sees the texts of the
		// last one.
		List<String> dialogTexts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialogTexts = texts(dialog.getWindow().getDecorView());
				System.out.println("dialog on top: " + dialogTexts);
			}
		}
		// A fresh install opens on the licence of the first run.
		assertTrue(dialogTexts.contains(activity.getString(R.string.eula)));
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A hidden view contributes nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
