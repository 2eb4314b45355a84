/*
 * Checks three rules beneath the settings screens by calling them directly, without driving any
 * screen: which gift cards the expiry reminder reports, how CSV import rejects a bad file, and
 * which backup files a purge removes. Each test seeds the database through model insert calls,
 * then calls the reminder, import or purge code and checks both the return value and what is left
 * in the database or on disk. A system row is inserted first wherever the reminder runs, because
 * its look-ahead comes from that row. The date helper builds yyyyMMdd strings relative to today,
 * so the expected day counts hold on any run date.
 */
package com.obbemex.passwordwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbemex.backup.BackupUtils;
import com.obbemex.backup.CSVImportExportUtil;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.GiftCard;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.ui.utils.ColorExpiryDateValidator;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the data tools: the reminder window, CSV validation and purge by age. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	/**
	 * One day in milliseconds; the 24L literal keeps the whole product in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Fourteen days in milliseconds (14 × 86,400,000), kept as a string because the system row
	 * stores the look-ahead as text.
	 */
	private static final String TWO_WEEKS = "1209600000";

	@Test
	public void remindersCoverOnlyTheLookAheadWindowOnceEachInterval() {
		// The system row must exist before the reminder is built, since the look-ahead it uses
		// comes from this row.
		system(TWO_WEEKS);
		long threeDaysAgo = System.currentTimeMillis() - 3 * DAY;
		// Each card tests one boundary. Inside is due in 5 days and was last reminded 3 days ago.
		// Expired is already past. Outside is beyond the 14-day window. Recent is inside the
		// window but was reminded only 12 hours ago. Blank has no date.
		giftCard("Inside", date(5), threeDaysAgo);
		giftCard("Expired", date(-2), threeDaysAgo);
		giftCard("Outside", date(30), threeDaysAgo);
		giftCard("Recent", date(5), System.currentTimeMillis() - DAY / 2);
		giftCard("Blank", "", threeDaysAgo);

		List<String> alerts = new ExpiryDateReminder(RuntimeEnvironment.getApplication()).startRecordExpiryDateCheck();
		assertEquals(1, alerts.size());
		// Only Inside qualifies. Its message reads 4 days for a date five calendar days ahead.
		assertTrue(alerts.get(0), alerts.get(0).startsWith("Inside is expiring in 4 days"));
		// The same window draws the date red in the list.
		assertTrue(ColorExpiryDateValidator.isColorExpiryDate(date(5), TWO_WEEKS));
		assertFalse(ColorExpiryDateValidator.isColorExpiryDate(date(30), TWO_WEEKS));

		// The reminded record waits for the next interval.
		assertTrue(new ExpiryDateReminder(RuntimeEnvironment.getApplication()).startRecordExpiryDateCheck().isEmpty());
		// The first card returned is taken to be Inside. Its last-reminder time, seeded 3 days
		// back, must now be within a day, which is why the second check just above found nothing.
		GiftCard inside = (GiftCard) DbAdapter.getSingleInstance().getGiftCard().get(0);
		assertTrue(System.currentTimeMillis() - inside.getLastReminder() < DAY);
	}

	@Test
	public void lookAheadZeroTurnsRemindersOff() {
		// A look-ahead of "0" switches reminders off. Even a card 5 days out produces no alert.
		system("0");
		giftCard("Inside", date(5), System.currentTimeMillis() - 3 * DAY);
		ExpiryDateReminder reminder = new ExpiryDateReminder(RuntimeEnvironment.getApplication());
		assertFalse(reminder.isReminderOn());
		assertTrue(reminder.startRecordExpiryDateCheck().isEmpty());
	}

	@Test
	public void csvImportErrorsNameLineAndColumnAndInsertNothing() throws Exception {
		importError(Model.TYPE.WEBSITE, "Bank,me,pw,http://bank.com,\nShop,me,pw\n", "Error on line 2",
				"Invalid length");
		// In the website format, column 4 holds the URL.
		importError(Model.TYPE.WEBSITE, "Bank,me,pw,not a url,\n", "Error on line 1", "Column 4:Invalid URL");
		// In the gift card format, column 3 is the date. 20301340 has month 13, so it fails the
		// yyyyMMdd check.
		importError(Model.TYPE.GIFT_CARD, "Card,10,20301340,code,\n", "Error on line 1",
				"Column 3:Invalid date, use yyyyMMdd");
		// Both tables are empty after all three failures, so a failing import inserts none of its
		// rows.
		assertTrue(DbAdapter.getSingleInstance().getWebsites().isEmpty());
		assertTrue(DbAdapter.getSingleInstance().getGiftCard().isEmpty());
	}

	@Test
	public void purgeDeletesOnlyBackupsNamedOlderThanTheDays() throws Exception {
		// The files sit in a cache subfolder rather than the real backup folder; purgeData works
		// on whatever array it is given.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup");
		dir.mkdirs();
		long now = System.currentTimeMillis();
		List<File> files = new ArrayList<File>();
		// Two names are epoch milliseconds plus ".db", 40 and 5 days old; the third name holds no
		// time at all.
		for (String name : new String[] { (now - 40 * DAY) + ".db", (now - 5 * DAY) + ".db", "notes.db" }) {
			File f = new File(dir, name);
			f.createNewFile();
			files.add(f);
		}
		// With 30 days, only the 40-day file is older. purgeData returns how many it deleted, 1.
		// The 5-day file and notes.db stay.
		assertEquals(1, BackupUtils.purgeData(files.toArray(new File[0]), 30));
		assertEquals(Arrays.asList(false, true, true),
				Arrays.asList(files.get(0).exists(), files.get(1).exists(), files.get(2).exists()));
	}

	// ---- helpers ----

	private static void system(String lookAhead) {
		// Inserts the system row with PIN "1234", trial dates from today to 30 days on, and the
		// given look-ahead. insert must report success or the test stops here.
		assertTrue(new SystemObject(8, "1234", "", "", 1, date(0), date(30), System.currentTimeMillis(), lookAhead,
				"1", "0", "10", "30").insert());
	}

	private static void giftCard(String name, String expiry, long lastReminder) {
		// A gift card worth "10" with the given expiry, which may be blank, a unique "u-"-prefixed
		// id, and the given last-reminder time.
		assertTrue(new GiftCard(name, "10", expiry, "", "", -1, "u-" + name, 0, 0, lastReminder).insert());
	}

	private static void importError(Model.TYPE type, String rows, String line, String reason) throws Exception {
		File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.csv");
		FileWriter w = new FileWriter(csv);
		w.write(rows);
		w.close();
		try {
			// importData must throw. If it returns, fail reports the rows that were wrongly
			// accepted.
			CSVImportExportUtil.importData(RuntimeEnvironment.getApplication(), type, csv, false);
			fail(rows);
		} catch (Exception e) {
			// Only the message start (the line) and a fragment (the reason) are checked, so
			// surrounding wording may differ.
			assertTrue(e.getMessage(), e.getMessage().startsWith(line) && e.getMessage().contains(reason));
		}
	}

	private static String date(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		// Calendar.add rolls over month and year ends: date(5) on the 29th of a 30-day month gives
		// the 4th of the next month. Locale.US keeps the digits ASCII under any default locale.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
	}
}
