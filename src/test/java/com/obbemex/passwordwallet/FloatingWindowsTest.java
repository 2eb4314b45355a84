package com.obbemex.passwordwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.pininputlib.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import wei.mark.standout.StandOutWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Row icons → floating windows, their menu, record switching, closing; favicons. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowsTest {

	private MyApplication app;
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	@Before
	public void loggedInWithRecords() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		new SystemObject(10, "1234", null, null, 0, String.valueOf(now),
				String.valueOf(now + 30L * 24 * 3600 * 1000), now, "0", "1", "0", "10", "30").insert();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("is_cloud_set", true).commit();
		new Website("Mail", "joe", "Secret12", "www.example.com", "spare key", uuid(), 0, now, 0).insert();
		new BankAcc("Savings", "12345678", "Joe", "9876", "cheque", "5555", "5551234", "Big Bank", "5550000",
				uuid(), 0, null, now, 0).insert();
		new CreditCard("Visa card", "4111-1111-1111-1111", "Joe Bloggs", "062030", "V", "123", "4321",
				"rewards.example.com", null, uuid(), 0, now, 0, now).insert();
	}

	@After
	public void closeServices() {
		for (ServiceController<? extends Service> s : services) s.destroy();
	}

	@Test
	public void websiteRowIconCopiesOpensAndShowsTheGeneralWindow() {
		MainActivity main = main();
		clickRowIcon(main, app.getString(R.string.website_group_name));

		assertEquals("Secret12", clipboard());
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com", browser.getDataString());
		assertTrue(main.isFinishing());

		start(shadowOf(main).getNextStartedService());
		View window = onlyWindow();
		List<String> texts = texts(window);
		assertTrue(texts.toString(), texts.contains("Mail"));
		assertTrue(texts.toString(), texts.contains("Login ID:\njoe"));
		assertTrue(texts.toString(), texts.contains("Notes:\nspare key"));
		assertFalse(texts.toString(), texts.toString().contains("Secret12"));
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Mail", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tap to close Mail", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// ---- helpers ----

	private static String uuid() {
		return UUID.randomUUID().toString();
	}

	private MainActivity main() {
		app.mLastPause = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (main.getExpandable().getExpandableListAdapter().getGroupCount() == 0
				&& System.currentTimeMillis() < end) {
			sleepIdle();
		}
		return main;
	}

	/** Taps the open icon of the first row in the named group. */
	private void clickRowIcon(MainActivity main, String groupName) {
		ExpandableListView list = main.getExpandable();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			View header = list.getExpandableListAdapter().getGroupView(g, false, null, list);
			String name = ((TextView) header.findViewById(R.id.tv_group_name)).getText().toString();
			if (name.startsWith(groupName)) {
				list.expandGroup(g);
				idle();
				View row = list.getExpandableListAdapter().getChildView(g, 0, false, null, list);
				row.findViewById(R.id.iv_row_type).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no group " + groupName + " in " + list.getExpandableListAdapter().getGroupCount());
	}

	private Service start(Intent intent) {
		assertNotNull(intent);
		Class<? extends Service> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		services.add(s);
		idle();
		return s.get();
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> out = new ArrayList<View>();
		for (View v : wm.getViews()) {
			if (v instanceof StandOutWindow.Window) out.add(v);
		}
		return out;
	}

	private View onlyWindow() {
		List<View> views = windows();
		assertEquals(1, views.size());
		return views.get(0);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String clipboard() {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		views.add(root);
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof TextView) out.add(((TextView) v).getText().toString());
			if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		return out;
	}

	private static void sleepIdle() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
