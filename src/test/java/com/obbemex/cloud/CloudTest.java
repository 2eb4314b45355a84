/*
 * Robolectric tests that drive cloud setup from the settings screen through to a background sync.
 * A test taps a provider row, a sign-in activity is simulated, and any existing remote database
 * triggers the recover or create-new dialogs, with a PIN prompt if the PINs differ. A sync is run
 * the way the platform runs it, by binding the app's sync adapter service. The shared fields hold
 * the application and the settings screen, so `open` must run before `choose`, `row`, `type` or
 * `leaveTheApp`. Remote copies are written and read as JSON through `CloudServer`, and background
 * work is awaited by sleeping and then draining the main looper.
 */
package com.obbemex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.cloud.sync.SyncConstants;
import com.obbemex.cloudserver.CloudServer;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.DataObject;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.passwordwallet.MainActivity;
import com.obbemex.passwordwallet.R;
import com.obbemex.pininputlib.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Choosing and linking a cloud, the first reconcile and the background sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	/**
	 * List positions of the cloud rows. The tests rely on the adapter listing the two providers
	 * first and then None.
	 */
	private static final int DROPBOX_ROW = 0, DRIVE_ROW = 1, NONE_ROW = 2;
	/**
	 * Indexed by digit value: `type` uses `c - '0'`, so '9' maps to `KEYS[9]`, the nine key. Any
	 * character other than a digit falls outside the array.
	 */
	private static final int[] KEYS = { R.id.button_zero, R.id.button_one, R.id.button_two,
			R.id.button_three, R.id.button_four, R.id.button_five, R.id.button_six,
			R.id.button_seven, R.id.button_eight, R.id.button_nine };

	/**
	 * Passed to `startSync` and used to look up sync requests, so it must match the account the
	 * app registers under `SyncConstants`.
	 */
	private static final Account ACCOUNT = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);

	private MyApplication app;
	/**
	 * Set by `open`; the helpers that read it fail with a NullPointerException if no screen was
	 * opened first.
	 */
	private ActivityController<CloudSettingActivity> screen;

	@Before
	public void signedIn() {
		// Each test starts with a PIN of 1234 and a single local website named "Local site". The
		// recover tests compare the remote PIN against this one, and most name assertions expect
		// this record.
		app = (MyApplication) RuntimeEnvironment.getApplication();
		system("1234").insert();
		website("Local site");
	}

	@Test
	public void choosingAndLinkingACloudShowsItAuthenticated() {
		// Choosing a second provider must clear the first: its row loses the "[authenticated]"
		// suffix and its server is no longer linked.
		open();
		choose(DROPBOX_ROW);
		assertEquals("DropBox[authenticated]", row(DROPBOX_ROW));
		choose(DRIVE_ROW);
		assertEquals("Google Drive[authenticated]", row(DRIVE_ROW));
		// the previous choice is reset
		assertEquals("DropBox", row(DROPBOX_ROW));
		assertFalse(new CloudServer(app, "dropbox").isLinked());
	}

	@Test
	public void withNoRemoteDatabaseTheNextSyncUploadsTheLocalRecords() throws Exception {
		open();
		choose(DROPBOX_ROW);
		// Reconciling runs after the screen resumes, so setup completes asynchronously and has to
		// be polled for.
		waitUntil(() -> new CloudModel(app).getCloud().isSetup());
		// No remote database exists, so linking takes the path with no conflict dialog and the
		// first sync does the upload.
		assertEquals(null, new CloudServer(app, "dropbox").read(AbstractCloudEngine.MY_DATABASE));
		sync();
		assertEquals(Arrays.asList("Local site"), remoteNames("dropbox"));
		// the ongoing notification's intent is immutable: another app can't fill it in
		assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
	}

	@Test
	public void recoverLoadsTheRemoteRecordsWhenThePinMatches() throws Exception {
		// Same PIN as the local one, so choosing Recover loads the remote records without a PIN
		// prompt.
		remote("1234", "Remote site");
		open();
		choose(DROPBOX_ROW);
		// `shows` reads the latest dialog's text, which is how the test knows the reconcile found
		// an existing remote copy.
		waitUntil(() -> shows(ShadowDialog.getLatestDialog(), app.getString(R.string.cloud_database_exist_msg)));
		button(DialogInterface.BUTTON_POSITIVE); // Recover
		waitUntil(() -> new CloudModel(app).getCloud().isSetup());
		assertEquals(Arrays.asList("Remote site"), localNames());
	}

	@Test
	public void recoverAsksForTheRemotePinWhenItDiffers() throws Exception {
		// The remote PIN differs from the local 1234, so Recover first shows the incorrect-key
		// dialog and then the keypad.
		remote("9999", "Remote site");
		open();
		choose(DROPBOX_ROW);
		waitUntil(() -> shows(ShadowDialog.getLatestDialog(), app.getString(R.string.cloud_database_exist_msg)));
		button(DialogInterface.BUTTON_POSITIVE); // Recover
		assertTrue(shows(ShadowDialog.getLatestDialog(), app.getString(R.string.cloud_incorrect_key_msg)));
		button(DialogInterface.BUTTON_POSITIVE); // Enter PIN
		// Typing the remote PIN on the keypad fragment lets the recover go ahead.
		type("9999");
		waitUntil(() -> new CloudModel(app).getCloud().isSetup());
		assertEquals(Arrays.asList("Remote site"), localNames());
	}

	@Test
	public void createNewOverwritesTheRemoteCopy() throws Exception {
		remote("1234", "Remote site");
		open();
		choose(DROPBOX_ROW);
		waitUntil(() -> shows(ShadowDialog.getLatestDialog(), app.getString(R.string.cloud_database_exist_msg)));
		// The negative button replaces the remote copy with the local records; the local list
		// stays as it was.
		button(DialogInterface.BUTTON_NEGATIVE); // Create new
		waitUntil(() -> new CloudModel(app).getCloud().isSetup());
		assertEquals(Arrays.asList("Local site"), remoteNames("dropbox"));
		assertEquals(Arrays.asList("Local site"), localNames());
	}

	@Test
	public void aSyncMergesBothWays() throws Exception {
		// Inserted before setup, so the first sync uploads both "Local site" and "Old site".
		website("Old site");
		setUpDropbox();
		// Added after the first sync, so at this point it exists only locally.
		website("Added here");
		// another phone renames one record and deletes the other
		DataObject copy = remoteCopy("dropbox");
		for (DBObject o : copy.getWebsiteList()) {
			if (o.getName().equals("Local site")) o.setName("Renamed there");
			else o.setDeleted(1);
			// One second later than now makes the remote rename and delete newer than the local
			// rows, so the merge takes them. Result: "Added here" is uploaded, "Local site"
			// becomes "Renamed there" and "Old site" is removed on both sides.
			o.setModTime(System.currentTimeMillis() + 1000);
		}
		put("dropbox", copy);
		// Before the sync runs, this checks that leaving the app asked for exactly one sync.
		leaveTheApp();
		sync();
		assertEquals(Arrays.asList("Added here", "Renamed there"), localNames());
		assertEquals(Arrays.asList("Added here", "Renamed there"), remoteNames("dropbox"));
	}

	@Test
	public void theMainListReloadsOnTheSyncBroadcast() throws Exception {
		setUpDropbox();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("is_cloud_set", true).commit();
		// As in `open`, marks a recent pause so the activity starts as if coming from another
		// screen of the app.
		app.mLastPause = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One group, websites, holding the single local record.
		waitUntil(() -> main.getExpandable().getExpandableListAdapter().getGroupCount() == 1);
		DataObject copy = remoteCopy("dropbox");
		copy.getWebsiteList().add(new Website("From the cloud", "joe", "pw", "example.com", null,
				UUID.randomUUID().toString(), 0, System.currentTimeMillis() + 1000, 0));
		put("dropbox", copy);
		sync();
		// The list can only reach two children if the activity reloads after the sync brings in
		// the cloud record.
		waitUntil(() -> main.getExpandable().getExpandableListAdapter().getChildrenCount(0) == 2);
	}

	@Test
	public void afterChoosingNoneASyncDoesNothing() throws Exception {
		setUpDropbox();
		// Choosing None after Dropbox was set up stops later syncs from touching the remote copy,
		// so it still holds only "Local site".
		choose(NONE_ROW);
		assertEquals("None", row(NONE_ROW));
		website("Added here");
		sync();
		assertEquals(Arrays.asList("Local site"), remoteNames("dropbox"));
	}

	@Test
	public void aSyncWhileUnlinkedResetsTheCloudAndOpensTheCloudSetting() throws Exception {
		setUpDropbox();
		// Unlinking at the server makes the next sync fail to reach the provider. The sync must
		// then clear the cloud setup and start the cloud setting screen.
		new CloudServer(app, "dropbox").unlink(); // access revoked at the provider
		sync();
		assertFalse(new CloudModel(app).getCloud().isSetup());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CloudSettingActivity.class.getName(), next.getComponent().getClassName());
	}

	// ---- helpers ----

	private static SystemObject system(String pin) {
		// Only the PIN varies between calls; the other fields are fixed and the modification time
		// is now.
		return new SystemObject(10, pin, "", "", 0, "20260101", "20260131", System.currentTimeMillis(),
				"0", "1", "0", "10", "30");
	}

	private static void website(String name) {
		Website w = new Website();
		w.setName(name);
		// `insert` returns false on failure, and the assertion turns that into a test failure at
		// once.
		assertTrue(w.insert());
	}

	/** Dropbox chosen, linked, reconciled with no remote copy, and synced once. */
	private void setUpDropbox() throws Exception {
		// Leaves the cloud set up and synced once. The remote copy then holds every local record
		// present at that moment.
		open();
		choose(DROPBOX_ROW);
		waitUntil(() -> new CloudModel(app).getCloud().isSetup());
		sync();
	}

	/** Settings → cloud, coming from another screen of the app. */
	private void open() {
		app.mLastPause = System.currentTimeMillis();
		// `setup` takes the activity through create, start and resume; idling then runs what those
		// steps posted.
		screen = Robolectric.buildActivity(CloudSettingActivity.class).setup();
		idle();
	}

	/** Taps the row; a cloud's sign-in opens, the user signs in and comes back. */
	private void choose(int position) {
		ListView list = (ListView) screen.get().findViewById(android.R.id.list);
		// The view is taken straight from the adapter and passed to the click, so the row does not
		// have to be laid out first.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent signIn = shadowOf(screen.get()).getNextStartedActivity();
		// The None row starts no sign-in, so `signIn` is null there. For a provider, creating the
		// sign-in activity from that intent stands for the user signing in.
		if (signIn != null) {
			Robolectric.buildActivity(com.obbemex.cloudserver.SignInActivity.class, signIn).create();
		}
		// Pausing and resuming the settings screen is what lets it notice the finished sign-in;
		// the 100 ms sleep gives background work time to post.
		screen.pause().resume();
		sleepIdle(100);
	}

	private String row(int position) {
		ListView list = (ListView) screen.get().findViewById(android.R.id.list);
		// A fresh adapter view reflects the current state, for example "DropBox[authenticated]"
		// once linked.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	/** Home: the app's process goes to the background and the HOME broadcast asks for a sync. */
	private void leaveTheApp() {
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		// A cached process counts as in the background, which is the state the HOME handling
		// checks before asking for a sync.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		screen.pause();
		// Advancing the clock by one second runs any delayed posts before the sync request count
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, ShadowContentResolver.getStatus(ACCOUNT, SyncConstants.CONTENT_AUTHORITY).syncRequests);
	}

	/** Runs a sync as the platform does: binds the manifest's sync adapter service and starts it. */
	private void sync() throws Exception {
		// Resolves the service in this package that handles the sync adapter action. `info` is
		// null if the manifest declares none.
		Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent)
				.create().get();
		final CountDownLatch done = new CountDownLatch(1);
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the platform's sync manager calls it
		// The latch is counted down only when the adapter reports that it has finished; heartbeats
		// are ignored.
		ISyncAdapter.Stub.asInterface(service.onBind(intent)).startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				done.countDown();
			}
		}, SyncConstants.CONTENT_AUTHORITY, ACCOUNT, new Bundle());
		// Cleared right after the call so later binder calls are not seen as coming from the
		// system uid.
		ShadowBinder.reset();
		// Fails if the adapter does not finish within 10 seconds. The idle that follows delivers
		// anything the sync posted, such as the reload broadcast.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		idle();
	}

	/** Another phone's copy in the cloud, saved under its PIN. */
	private void remote(String pin, String name) throws Exception {
		DataObject copy = new DataObject();
		copy.setSystem(system(pin));
		copy.getWebsiteList().add(new Website(name, "joe", "pw", "example.com", null,
				UUID.randomUUID().toString(), 0, System.currentTimeMillis(), 0));
		put("dropbox", copy);
	}

	private void put(String provider, DataObject copy) throws Exception {
		// Serialises the copy to JSON bytes and writes them under `MY_DATABASE`, replacing
		// whatever was stored there.
		new CloudServer(app, provider).write(AbstractCloudEngine.MY_DATABASE, IOUtils.toByteArray(DataObject.toJson(copy)));
	}

	private DataObject remoteCopy(String provider) throws Exception {
		byte[] bytes = new CloudServer(app, provider).read(AbstractCloudEngine.MY_DATABASE);
		// Fails the test if the provider holds no database.
		assertNotNull(bytes);
		return DataObject.fromJson(IOUtils.toString(bytes));
	}

	private List<String> remoteNames(String provider) throws Exception {
		List<DBObject> list = new ArrayList<DBObject>();
		for (DBObject o : remoteCopy(provider).getWebsiteList()) {
			// Records flagged as deleted travel as tombstones in the remote copy; they are skipped
			// so the list matches what a user would see.
			if (!o.isDeleted()) list.add(o);
		}
		return names(list);
	}

	private static List<String> localNames() {
		return names(DbAdapter.getSingleInstance().getWebsites());
	}

	private static List<String> names(List<DBObject> list) {
		List<String> names = new ArrayList<String>();
		for (DBObject o : list) names.add(o.getName());
		// Sorted so assertions do not depend on storage order, for example ["Added here", "Renamed
		// there"].
		Collections.sort(names);
		return names;
	}

	private void type(String pin) {
		// Idles first so the "pass_dialog" fragment is attached before it is looked up by tag.
		idle();
		View keypad = screen.get().getSupportFragmentManager().findFragmentByTag("pass_dialog").getView();
		for (char c : pin.toCharArray()) keypad.findViewById(KEYS[c - '0']).performClick();
		keypad.findViewById(R.id.button_ok).performClick();
		idle();
	}

	private static boolean shows(Dialog dialog, String text) {
		List<View> views = new ArrayList<View>();
		// Breadth-first walk from the decor view; the list grows while it is iterated. Only an
		// exact text match counts.
		views.add(dialog.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
			if (v instanceof android.view.ViewGroup) {
				for (int c = 0; c < ((android.view.ViewGroup) v).getChildCount(); c++)
					views.add(((android.view.ViewGroup) v).getChildAt(c));
			}
		}
		return false;
	}

	private static void button(int which) {
		// Takes the most recent dialog, so call it only after the dialog being answered is on
		// screen.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		sleepIdle(100);
	}

	private static void waitUntil(BooleanSupplier condition) {
		// Polls every 20 ms or so for up to 5000 ms and fails with "timed out" if the condition
		// stays false.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleepIdle(20);
		}
	}

	private static void sleepIdle(long ms) {
		try {
			// The real sleep lets background threads move on; the idle afterwards runs the work
			// they posted to the main thread.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt is turned into a test failure rather than ignored.
			throw new AssertionError(e);
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
