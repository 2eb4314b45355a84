/*
 * Robolectric tests of the floating windows opened from the main list's row icons. The icons start
 * `StandOutWindow` services, and the tests cover the windows' title-bar menu copying to the
 * clipboard, the picker for other records, closing by notification or close button, and closing
 * when the main list resumes. The favicon service is also tested, fetching through a local HTTP
 * server that acts as a proxy. `@Before` stores a PIN, the cloud-set preference and one website,
 * bank account and credit card. Every service started through `start` is kept in `services` and
 * destroyed in `@After`, which also stops the server and restores the default proxy selector.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.pininputlib.MyApplication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import wei.mark.standout.StandOutWindow;

import org.junit.After;
import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Row icons → floating windows, their menu, record switching, closing; favicons. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowsTest {

	/**
	 * Serves as external storage for favicon files in the favicon test.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	/**
	 * Captured when the test instance is created, before any test replaces the default.
	 */
	private final ProxySelector defaultProxies = ProxySelector.getDefault();
	private HttpServer server;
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
		// The password "Secret12" must reach the clipboard but never appear in the window.
		new Website("Mail", "joe", "Secret12", "www.example.com", "spare key", uuid(), 0, now, 0).insert();
		// "9876" is the ATM PIN, which the window must show masked.
		new BankAcc("Savings", "12345678", "Joe", "9876", "cheque", "5555", "5551234", "Big Bank", "5550000",
				uuid(), 0, null, now, 0).insert();
		// "062030" is the expiry, shown as "Expiry: 06-2030"; the card number is copied without
		// its dashes.
		new CreditCard("Visa card", "4111-1111-1111-1111", "Joe Bloggs", "062030", "V", "123", "4321",
				"rewards.example.com", null, uuid(), 0, now, 0, now).insert();
	}

	@After
	public void closeServices() {
		for (ServiceController<? extends Service> s : services) s.destroy();
		if (server != null) server.stop(0);
		ProxySelector.setDefault(defaultProxies);
	}

	@Test
	public void websiteRowIconCopiesOpensAndShowsTheGeneralWindow() {
		MainActivity main = main();
		clickRowIcon(main, app.getString(R.string.website_group_name));

		assertEquals("Secret12", clipboard());
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com", browser.getDataString());
		// The main list finishes after starting the browser and the window service.
		assertTrue(main.isFinishing());

		start(shadowOf(main).getNextStartedService());
		View window = onlyWindow();
		List<String> texts = texts(window);
		assertTrue(texts.toString(), texts.contains("Mail"));
		assertTrue(texts.toString(), texts.contains("Login ID:\njoe"));
		assertTrue(texts.toString(), texts.contains("Notes:\nspare key"));
		// Checked across all window texts together, so the password appears in none of them.
		assertFalse(texts.toString(), texts.toString().contains("Secret12"));
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Mail", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tap to close Mail", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void windowMenuCopiesAField() {
		View window = openGeneralWindow();
		menu(window, "Copy - Login ID");
		assertEquals("joe", clipboard());
		// The toast names the copied field.
		assertEquals("'Login ID' copied", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void otherRecordsListsTypesThenRecordsAndOpensAnotherWindow() {
		menu(openGeneralWindow(), app.getString(R.string.other_records));
		// The window closes as soon as the picker opens.
		assertTrue(windows().isEmpty());
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(GetItemList.class.getName(), pick.getComponent().getClassName());

		GetItemList list = Robolectric.buildActivity(GetItemList.class, pick).setup().get();
		// Only types that have records are offered. Index 2 picks bank accounts and then index 0
		// picks "Savings".
		assertEquals("[Websites, Credit Cards, Bank Accounts]", dialogItems().toString());
		chooseItem(2);
		assertEquals("[Savings]", dialogItems().toString());
		chooseItem(0);
		assertTrue(list.isFinishing());

		start(shadowOf(app).getNextStartedService());
		List<String> texts = texts(onlyWindow());
		assertTrue(texts.toString(), texts.contains("Savings"));
		assertTrue(texts.toString(), texts.contains("Account number:\n12345678"));
		assertTrue(texts.toString(), texts.contains("ATM PIN:\n****"));
		assertFalse(texts.toString(), texts.toString().contains("9876"));
	}

	@Test
	public void creditCardRowIconShowsTheWalletWindowAndOpensTheRewardsSite() {
		MainActivity main = main();
		clickRowIcon(main, app.getString(R.string.credit_card_group_name));
		start(shadowOf(main).getNextStartedService());
		// The service is started before the activity intent is read; that next activity opens the
		// card's rewards site with a scheme added.
		assertEquals("http://rewards.example.com", shadowOf(main).getNextStartedActivity().getDataString());

		View window = onlyWindow();
		List<String> texts = texts(window);
		assertTrue(texts.toString(), texts.contains("Visa card"));
		assertTrue(texts.toString(), texts.contains("Joe Bloggs"));
		assertTrue(texts.toString(), texts.contains("4111-1111-1111-1111"));
		assertTrue(texts.toString(), texts.contains("Expiry: 06-2030"));
		assertTrue(texts.toString(), texts.contains("CCV: 123"));
		ImageView type = (ImageView) window.findViewById(R.id.iv_credit_card_type_stand);
		// The type icon is checked by the resource it was made from.
		assertEquals(R.drawable.visa_icon, shadowOf(type.getDrawable()).getCreatedFromResId());
		menu(window, app.getString(R.string.copy_card_number));
		assertEquals("4111111111111111", clipboard());
	}

	@Test
	public void notificationTapOrCloseButtonClosesTheWindowAndClearsTheClipboard() {
		openGeneralWindow();
		// Removed from `services` so it can be destroyed here and not again in `@After`.
		ServiceController<? extends Service> general = services.remove(0);
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// Delivers the notification's content intent to the running service, as a tap on it would.
		// The window, the notification and the service all go, and destroying the service empties
		// the clipboard.
		general.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(shadowOf(general.get()).isStoppedBySelf());
		general.destroy();
		assertEquals("", clipboard());

		MainActivity main = main();
		clickRowIcon(main, app.getString(R.string.credit_card_group_name));
		start(shadowOf(main).getNextStartedService());
		menu(onlyWindow(), app.getString(R.string.copy_card_ccv));
		assertEquals("123", clipboard());
		ServiceController<? extends Service> wallet = services.remove(0);
		// The title bar's close button ends the wallet window the same way, including the cleared
		// clipboard.
		find(onlyWindow(), "close").performClick();
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(wallet.get()).isStoppedBySelf());
		wallet.destroy();
		assertEquals("", clipboard());
	}

	@Test
	public void mainListResumeClosesOpenWindows() {
		openGeneralWindow();
		main();
		// Resuming the main list sends a close intent to the general window service; delivering it
		// to the running service removes the window.
		Intent close = shadowOf(app).getNextStartedService();
		assertEquals(StandoutGeneralWin.class.getName(), close.getComponent().getClassName());
		services.get(0).withIntent(close).startCommand(0, 2);
		assertTrue(windows().isEmpty());
	}

	@Test
	public void savedWebsiteGetsItsFaviconAndTheListShowsIt() throws Exception {
		// External storage is mounted in the temporary folder, so the favicon lands under its
		// "PasswordWallet/favicons" directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		final List<String> asked = new ArrayList<String>();
		final byte[] png = png();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Every request is recorded and answered with the same PNG whatever the path.
				asked.add(exchange.getRequestURI().toString());
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		server.start();
		// The favicon service's host is answered by the local server (as an HTTP proxy).
		final Proxy local = new Proxy(Proxy.Type.HTTP, server.getAddress());
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only the favicon service's host is routed to the local server. Because it acts
				// as an HTTP proxy, the server receives the full request URI, which `asked` then
				// records.
				return java.util.Collections.singletonList("www.google.com".equals(uri.getHost()) ? local : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});

		// Same host with a path: its favicon file is named after the host alone.
		new Website("Shop", "joe", "Secret12", "http://www.example.com/shop/login", null, uuid(), 0,
				System.currentTimeMillis(), 0).insert();
		app.mLastPause = System.currentTimeMillis();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Taking the activity down leaves the favicon service's start intent queued for `start`.
		main.pause().stop().destroy();
		Service favicons = start(shadowOf(main.get()).getNextStartedService());
		File icon = new File(storage.getRoot(), "PasswordWallet/favicons/www.example.com.png");
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for the service to stop itself after fetching.
		while (!shadowOf(favicons).isStoppedBySelf() && System.currentTimeMillis() < end) {
			sleepIdle();
		}
		assertTrue(shadowOf(favicons).isStoppedBySelf());
		// Two websites share one host, yet there is a single request, so favicons are fetched once
		// per host.
		assertEquals("[http://www.google.com/s2/favicons?domain=www.example.com]", asked.toString());
		assertTrue(icon.isFile());

		MainActivity again = main();
		ExpandableListView list = again.getExpandable();
		list.expandGroup(0);
		idle();
		// Both rows show the stored favicon as the list scales it, not the default icon.
		Bitmap favicon = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(icon.getPath()), 48, 48, true);
		// Children 0 and 1 are the two websites; both must show the one stored favicon.
		for (int child = 0; child < 2; child++) {
			View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
			assertTrue("row " + child, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_row_type_s)).getDrawable())
					.getBitmap().sameAs(favicon));
		}
	}

	// ---- helpers ----

	/** The website row's open icon, then the general window it starts. */
	private View openGeneralWindow() {
		MainActivity main = main();
		clickRowIcon(main, app.getString(R.string.website_group_name));
		// Discards the browser intent so later activity checks do not see it.
		shadowOf(main).getNextStartedActivity();
		start(shadowOf(main).getNextStartedService());
		return onlyWindow();
	}

	/** Taps the window's title-bar icon, then the menu row with this text. */
	private void menu(View window, String row) {
		// The title-bar icon is found by its content description "menu", and the popup it opens is
		// the app's latest popup window.
		find(window, "menu").performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		for (View v : all(popup.getContentView())) {
			if (v instanceof TextView && row.equals(((TextView) v).getText().toString())) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + row);
	}

	private static View find(View root, String description) {
		for (View v : all(root)) {
			// Returns the first match in breadth-first order.
			if (description.equals(v.getContentDescription())) return v;
		}
		throw new AssertionError("no view " + description);
	}

	private static List<String> dialogItems() {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> out = new ArrayList<String>();
		// The items' `toString` values in adapter order.
		for (int i = 0; i < items.getAdapter().getCount(); i++) out.add(items.getAdapter().getItem(i).toString());
		return out;
	}

	private static void chooseItem(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
		idle();
	}

	private static byte[] png() throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 16; x++) {
			// A 16×16 opaque gradient: red grows with x (0 to 240) and blue with y, so a wrong or
			// blank image would not match.
			for (int y = 0; y < 16; y++) image.setRGB(x, y, 0xFF000000 | (x * 16 << 16) | (y * 16));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String uuid() {
		return UUID.randomUUID().toString();
	}

	private MainActivity main() {
		app.mLastPause = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 5000;
		// Polls up to 5 seconds for the groups to load. It returns even if none have loaded, and
		// the caller's later checks then fail.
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
			// Matches by prefix, so the header may have more text after the group name.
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
		// Creates the service and delivers the intent with flags 0 and start id 1, then records it
		// for `@After`.
		ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		services.add(s);
		idle();
		return s.get();
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> out = new ArrayList<View>();
		for (View v : wm.getViews()) {
			// Keeps only floating windows from the window manager's views.
			if (v instanceof StandOutWindow.Window) out.add(v);
		}
		return out;
	}

	private View onlyWindow() {
		List<View> views = windows();
		// Fails unless exactly one floating window is open.
		assertEquals(1, views.size());
		return views.get(0);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String clipboard() {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip; the tests expect "" after a window closes.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (View v : all(root)) {
			if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	private static List<View> all(View root) {
		List<View> views = new ArrayList<View>();
		views.add(root);
		// Breadth-first walk: the list grows while it is read, so it ends up holding every
		// descendant with the root first.
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		return views;
	}

	private static void sleepIdle() {
		try {
			// The sleep gives background threads time, and the idle then runs what they posted to
			// the main thread.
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
