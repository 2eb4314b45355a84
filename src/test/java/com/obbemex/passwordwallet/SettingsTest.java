/*
 * Drives each settings screen end to end the way a user reaches it: the main screen is built, its
 * Settings menu item is clicked, and the settings activity is built from the intent that click
 * started. Preferences are then tapped by key in the list and their dialogs answered. Results are
 * checked in the stored system row, shared preferences, files on the emulated shared storage,
 * toasts, or the next started activity. Everything runs on one main looper, so each action is
 * followed by idle(), and background tasks are awaited with waitFor, which idles and polls for up
 * to five seconds.
 */
package com.obbemex.passwordwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.backup.BackupUtils;
import com.obbemex.backup.CSVImportExportUtil;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.GiftCard;
import com.obbemex.model.Others;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.MyApplication;
import com.obbemex.ui.AsyncTask.BackupDataAsyncTask;
import com.obbemex.ui.AsyncTask.RestoreDataAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.Preference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, each run from the main screen's Settings menu as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * One day in milliseconds, used to age backup names and last-reminder times.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private MyApplication app;
	/**
	 * Set by openSettings; findPref and click read prefs, so they need openSettings first.
	 */
	private SettingFragmentActivity settings;
	private PrefsFragment prefs;

	@Before
	public void firstRunDone() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The system row as the first run writes it: PIN 1234, a 30-day trial, reminders off.
		assertTrue(new SystemObject(8, "1234", "", "", 1, date(0), date(30), System.currentTimeMillis(), "0", "1",
				"0", "10", "30").insert());
		// commit writes synchronously, so the flag is stored before any activity reads it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("is_cloud_set", true).commit();
		// Shared storage, mounted, at the folder the backup and CSV paths name.
		File ext = new File(BackupUtils.DB_PATH).getParentFile().getParentFile();
		// These folders are deleted recursively so files left by an earlier test cannot change
		// counts such as the single backup or the single export.
		for (String dir : new String[] { BackupUtils.DB_PATH, CSVImportExportUtil.DB_IMPORTS,
				CSVImportExportUtil.DB_EXPORTS }) {
			delete(new File(dir));
		}
		// ext is two levels above the backup folder and serves as the shared storage root.
		ext.mkdirs();
		// Robolectric then reports this folder as the external storage directory, in the mounted
		// state.
		ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- the tests ----

	@Test
	public void hidePasswordsIsStoredAndUpCloses() {
		openSettings();
		// Each tap flips the stored show-password value: 1 to 0, then back to 1.
		click("sp_key_hide_password");
		assertEquals(0, system().getShowPass());
		click("sp_key_hide_password");
		assertEquals(1, system().getShowPass());
		// Up closes the settings screen.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void randomPasswordLengthIsUsedByTheGenerator() {
		openSettings();
		click("sp_key_list_randm");
		// Index 3 of the length list stores 12, and the summary then ends with that length.
		choose(dialog(), 3);
		assertEquals(12, system().getRandPassLen());
		assertTrue(findPref("sp_key_list_randm").getSummary().toString().endsWith("12"));

		app.mLastPause = System.currentTimeMillis();
		Activity editor = Robolectric.buildActivity(OthersActivity.class).setup().get();
		// The dice icon fills the password field; its length must match the stored 12.
		editor.findViewById(R.id.iv_dice_others).performClick();
		assertEquals(12, ((EditText) editor.findViewById(R.id.et_password_or_pin)).getText().length());
	}

	@Test
	public void recordInsideTheLookAheadIsRemindedOnTheNextStart() {
		// Both cards were last reminded 3 days ago. Soon is due in 10 days, Later in 60.
		long threeDaysAgo = System.currentTimeMillis() - 3 * DAY;
		assertTrue(new GiftCard("Soon", "10", date(10), "", "", -1, "u-soon", 0, 0, threeDaysAgo).insert());
		assertTrue(new GiftCard("Later", "10", date(60), "", "", -1, "u-later", 0, 0, threeDaysAgo).insert());
		openSettings();
		click("sp_key_exp_reminder_look_ahead");
		// Index 2 stores 1209600000 ms, fourteen days, which takes in Soon but not Later.
		choose(dialog(), 2);
		assertEquals("1209600000", system().getRemLookAhead());

		click("sp_key_exp_reminder_frequency");
		AlertDialog freq = dialog();
		EditText days = (EditText) freq.findViewById(R.id.et_interval_days);
		days.setText("45");
		// The field clamps as the user types: 45 reads back as 30, the upper bound.
		assertEquals("30", days.getText().toString());
		days.setText("2");
		positive(freq);
		assertEquals("2", system().getRemFreq());

		// Starting the main screen again runs the reminder check. The loop waits for an alert
		// whose message holds the expiring text.
		main();
		String message = waitFor(new Callable<String>() {
			public String call() {
				AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
				// Returning null keeps waitFor polling.
				return d != null && d.isShowing() && message(d).contains(app.getString(R.string.is_expiring_in)) ? message(d) : null;
			}
		});
		// A date 10 days ahead reads as 9 days, the same count the rules test sees.
		assertTrue(message, message.startsWith("Soon is expiring in 9 days"));
		// Exactly one shown dialog carries this message, so Soon is not reminded twice and Later
		// adds nothing.
		int reminders = 0;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			reminders += message(d).equals(message) ? 1 : 0;
		}
		assertEquals(1, reminders);
	}

	@Test
	public void masterPinSecretQuestionAndCloudOpenTheirScreens() {
		openSettings();
		click("sp_key_set_new_master_key");
		// getNextStartedActivity removes each intent from the queue, so the three checks must
		// follow the clicks in order.
		assertStarted(ChangePassActivity.class);
		click("sp_key_set_secret_ques_ans");
		assertStarted(RecoverSetup.class);
		click("sp_key_cloud_sync");
		assertStarted(CloudSettingActivity.class);
	}

	@Test
	public void selfEraseAndNumberOfAttempts() {
		openSettings();
		click("sp_key_enable_self_erase");
		assertEquals("1", system().getIsSelfErase());

		click("sp_key_set_number_of_attempt");
		AlertDialog attempts = dialog();
		((EditText) attempts.findViewById(R.id.et_number_of_attempts)).setText("5");
		// 5 is rejected: a dialog shows the required-range message and the stored value stays
		// "10".
		positive(attempts);
		assertEquals(app.getString(R.string.sp_number_of_attempts_is_required), message(dialog()));
		assertEquals("10", system().getNumAttempt());

		click("sp_key_set_number_of_attempt");
		attempts = dialog();
		EditText field = (EditText) attempts.findViewById(R.id.et_number_of_attempts);
		field.setText("250");
		// 250 clamps to 100 as typed, and 100 is then stored.
		assertEquals("100", field.getText().toString());
		positive(attempts);
		assertEquals("100", system().getNumAttempt());

		click("sp_key_enable_self_erase");
		assertEquals("0", system().getIsSelfErase());
	}

	@Test
	public void backupAndRestoreAreProOnlyAndWorkUnderneath() throws Exception {
		openSettings();
		// Both rows are disabled with the pro-only summary. Because openSettings cleared the
		// dialog record, a null latest dialog shows that tapping opened nothing.
		for (String key : new String[] { "sp_key_backup_data", "sp_key_restore_data" }) {
			Preference pref = findPref(key);
			assertFalse(pref.isEnabled());
			assertEquals(app.getString(R.string.pro_only), pref.getSummary());
			click(key);
			assertEquals(null, ShadowDialog.getLatestDialog());
		}

		insertOthers("Mail", "Shop");
		// The tasks run directly here, skipping the disabled rows, to test the work underneath.
		new BackupDataAsyncTask(settings).execute();
		waitForToast(R.string.sp_data_backup_successful);
		File[] files = BackupUtils.getBackupFiles();
		assertEquals(1, files.length);

		// Deleting one of the two records leaves one; restoring the single backup file brings the
		// count back to two.
		DbAdapter.getSingleInstance().getOthers().get(0).delete();
		assertEquals(1, DbAdapter.getSingleInstance().getOthers().size());
		new RestoreDataAsyncTask(settings).execute(BackupUtils.restore(files[0]));
		waitForToast(R.string.sp_data_restored_successfully);
		assertEquals(2, DbAdapter.getSingleInstance().getOthers().size());
	}

	@Test
	public void csvExportWritesOneFilePerChosenType() throws Exception {
		insertOthers("Mail", "Shop");
		openSettings();
		click("sp_key_export_data");
		// Index 8 of the type list is Others, as the export file name "others_" confirms.
		choose(dialog(), 8);
		waitForToast(R.string.data_exported_to_directory);

		File[] files = new File(CSVImportExportUtil.DB_EXPORTS).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("others_"));
		// The export holds three lines for the two inserted records.
		assertEquals(3, lines(files[0]));
	}

	@Test
	public void csvImportAddsTheRowsOrReportsTheBadOne() throws Exception {
		openSettings();
		// A header line and two valid records. importFile picks the first file in the imports
		// folder.
		write("good.csv", "label,login,password,notes\nMail,me,pw1,\nShop,you,pw2,note\n");
		importFile();
		waitForToast(R.string.data_imported_successfully);
		assertEquals(2, DbAdapter.getSingleInstance().getOthers().size());

		// good.csv is removed so that bad.csv is the only file for importFile to pick.
		new File(CSVImportExportUtil.DB_IMPORTS, "good.csv").delete();
		write("bad.csv", "label,login,password,notes\nBank,me,pw,\n,me,pw,\n");
		importFile();
		String error = waitFor(new Callable<String>() {
			public String call() {
				AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
				return d.isShowing() && message(d).startsWith(app.getString(R.string.data_imported_failed)) ? message(d) : null;
			}
		});
		assertTrue(error, error.contains("line 2") && error.contains("Column 1"));
		assertEquals(2, DbAdapter.getSingleInstance().getOthers().size());
	}

	@Test
	public void purgeDeletesBackupsOlderThanTheDaysGiven() throws Exception {
		openSettings();
		// No backup made yet: nothing to purge.
		click("sp_key_purge_all_data");
		positive(dialog());
		waitForToast(R.string.sp_no_data_for_purge);

		File dir = new File(BackupUtils.DB_PATH);
		dir.mkdirs();
		long now = System.currentTimeMillis();
		// Backups named by epoch milliseconds, 40, 20 and 1 days old.
		for (long age : new long[] { 40, 20, 1 }) {
			assertTrue(new File(dir, (now - age * DAY) + ".db").createNewFile());
		}
		click("sp_key_purge_all_data");
		AlertDialog purge = dialog();
		EditText days = (EditText) purge.findViewById(R.id.et_purch_older_days);
		// The field starts at 30; entering 10 must leave only the 1-day file, and 10 is stored.
		assertEquals("30", days.getText().toString());
		days.setText("10");
		positive(purge);
		waitForToast(R.string.sp_data_has_been_purged);
		assertEquals(1, BackupUtils.getBackupFiles().length);
		assertEquals("10", system().getPurgeDays());
	}

	@Test
	public void clearDatabaseEmptiesTheRecordsAndKeepsThePin() throws Exception {
		insertOthers("Mail", "Shop");
		openSettings();
		click("sp_key_clear_database");
		// After clearing, the records are gone, the PIN still matches and the settings screen
		// stays open.
		positive(dialog());
		waitForToast(R.string.sp_database_has_been_cleared);
		assertTrue(DbAdapter.getSingleInstance().getOthers().isEmpty());
		assertTrue(system().isPasswordMatch("1234"));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void stealthModeHidesTheLauncherAndDialingThePinOpensTheApp() {
		PackageManager pm = app.getPackageManager();
		ComponentName launcher = new ComponentName(app, LoginActivity.class);
		openSettings();
		// With stealth mode off, the dialled number comes back unchanged.
		assertEquals("*5551234", dial("*5551234")); // stealth mode off: the call goes through
		click("sp_key_stealth_mode");
		// The preference changes only after the confirm dialog's positive button.
		assertFalse(stealth());
		positive(dialog());
		assertTrue(stealth());
		// Stealth mode disables the login activity's component, removing the launcher entry.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

		// A star code that is not the PIN starts nothing; "*1234", star plus the PIN, opens the
		// main screen.
		dial("*9999");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		dial("*1234");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

		click("sp_key_stealth_mode");
		positive(dialog());
		assertFalse(stealth());
		// Turning stealth off enables the launcher component again.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
	}

	@Test
	public void upgradeAndOtherAppsOpenTheStore() {
		openSettings();
		// The upgrade summary mentions 30, the trial length in the first-run row.
		assertTrue(findPref("sp_key_upgrade_full_version").getSummary().toString().contains("30"));
		click("sp_key_upgrade_full_version");
		positive(dialog());
		assertEquals("market://details?id=com.obbemex.passwordwallet10", shadowOf(settings).getNextStartedActivity()
				.getDataString());
		click("sp_key_view_our_other_app");
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
	}

	// ---- helpers ----

	private MainActivity main() {
		// The application's last-pause time is set to now just before each activity is built, here
		// and in the random-length test.
		app.mLastPause = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Settings from the main screen's menu. */
	private void openSettings() {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent;
		// The menu click may start other activities first, so intents are skipped until the
		// settings one. The assert fails if the queue runs out first.
		do {
			intent = shadowOf(main).getNextStartedActivity();
			assertNotNull("Settings not started", intent);
		} while (!SettingFragmentActivity.class.getName().equals(intent.getComponent().getClassName()));
		settings = Robolectric.buildActivity(SettingFragmentActivity.class, intent).setup().get();
		idle();
		// The preference fragment is the one placed in android.R.id.content.
		prefs = (PrefsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Clears the dialog record so that dialog() never returns one left over from the main
		// screen, such as a reminder.
		ShadowDialog.reset();
	}

	private Preference findPref(String key) {
		return prefs.findPreference(key);
	}

	/** Taps the row of the preference in the settings list. */
	private void click(String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		// Scans the adapter for a Preference with this key, skipping items of any other type. A
		// key that is not listed fails the test.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// getView with a null convert view builds a fresh row for the click.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail(key + " not listed");
	}

	private static AlertDialog dialog() {
		// The latest dialog must be showing. The cast throws if it is not a HoloEverywhere
		// AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void choose(AlertDialog dialog, int position) {
		ListView list = dialog.getListView();
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static void positive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String message(android.app.Dialog dialog) {
		// The message view is looked up by HoloEverywhere's id. An empty string when it is absent
		// keeps callers' string checks from failing on null.
		TextView message = (TextView) dialog.findViewById(org.holoeverywhere.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** The import dialog: the first file of the imports folder, type Others, header row. */
	private void importFile() {
		// The file and type fields each open a chooser: index 0 picks the first file and index 8
		// picks Others. Positive is pressed on the saved import dialog, because the latest dialog
		// is now a chooser.
		click("sp_key_import_data");
		AlertDialog dialog = dialog();
		dialog.findViewById(R.id.tv_select_import_file).performClick();
		idle();
		choose(dialog(), 0);
		dialog.findViewById(R.id.tv_select_import_file_type).performClick();
		idle();
		choose(dialog(), 8);
		positive(dialog);
	}

	private void assertStarted(Class<?> cls) {
		// Consumes the next queued intent.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}

	private boolean stealth() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sp_key_stealth_mode",
				false);
	}

	/** The number the call goes on with; null when the app cancelled it. */
	private String dial(String number) {
		// A one-element array carries the result out of the anonymous receiver.
		final String[] dialled = new String[1];
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// An ordered broadcast starting with the number as result data. The app's receivers may
		// change or clear it before this final receiver reads it, so null means the call was
		// cancelled.
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dialled[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Delivery runs on the main looper, so it must idle before the result is read.
		idle();
		return dialled[0];
	}

	private static void insertOthers(String... labels) {
		for (String label : labels) {
			assertTrue(new Others(label, "me", "pw", null, -1, "u-" + label, 0, 0).insert());
		}
	}

	private static void write(String name, String text) throws IOException {
		File dir = new File(CSVImportExportUtil.DB_IMPORTS);
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, name));
		w.write(text);
		w.close();
	}

	private static int lines(File file) throws IOException {
		return java.nio.file.Files.readAllLines(file.toPath()).size();
	}

	private void waitForToast(final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// True once the latest toast shows the wanted string; null keeps polling.
				return app.getString(id).equals(toastText()) ? true : null;
			}
		});
	}

	/** The text of the latest toast; the HoloEverywhere toasts carry it in their view. */
	private static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// HoloEverywhere toasts carry their text in a TextView. Otherwise the shadow's recorded
		// text is used.
		if (toast != null && toast.getView() instanceof TextView) {
			return ((TextView) toast.getView()).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the background task's result is there. */
	private static <T> T waitFor(Callable<T> check) {
		// Five-second deadline. The body always runs at least once.
		long end = System.currentTimeMillis() + 5000;
		try {
			do {
				// Background tasks post their results to the main looper, so it is idled before
				// each check.
				idle();
				T value = check.call();
				if (value != null) {
					return value;
				}
				// The short sleep gives the worker threads time between polls.
				Thread.sleep(20);
			} while (System.currentTimeMillis() < end);
		} catch (Exception e) {
			// Exceptions thrown by the check are rethrown as assertion failures.
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	private static SystemObject system() {
		return DbAdapter.getSingleInstance().getSystemObject();
	}

	private static String date(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, so the same call removes both
		// files and folders. Children go first because File.delete cannot remove a folder that
		// still has contents.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including delayed ones.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
