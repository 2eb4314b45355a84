/*
 * Exercises the record editors and the main expandable list under Robolectric as a user reaches
 * them. The @Before step writes a system row and marks the cloud prompt as done. Each test then
 * opens MainActivity, adds records through its add menu and category dialog, and reads the list or
 * the database. Each screen is built from the intent the previous one started, with the
 * application's mLastPause set to now before each build so the resume does not count as a return
 * after the auto-logout timeout. Record types are positions 0 to 8 in the category dialog:
 * website, credit card, bank account, email, passport, ID document, membership, gift card, others;
 * fieldsOf, DATE_FIELD and the asserts all use that order.
 */
package com.obbemex.passwordwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.Membership;
import com.obbemex.model.Others;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.pininputlib.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DatePickerDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The record screens, run from the main list as a user reaches them after login. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/**
	 * Password length written into the system row and expected from the dice generator; the two
	 * must match.
	 */
	private static final int GENERATED_LENGTH = 10;
	/**
	 * The application under test; its mLastPause is reset before each activity is built.
	 */
	private MyApplication app;

	@Before
	public void firstRunDone() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		Calendar day = Calendar.getInstance();
		// %tY%<tm%<td formats the calendar as yyyyMMdd, with < reusing the same argument for month
		// and day.
		String today = String.format(Locale.US, "%tY%<tm%<td", day);
		day.add(Calendar.DAY_OF_MONTH, 30);
		// The system row as first run writes it, with reminders off and passwords shown.
		new SystemObject(GENERATED_LENGTH, "1234", "", "", 0, today, String.format(Locale.US, "%tY%<tm%<td", day),
				System.currentTimeMillis(), "0", "1", "0", "10", "30").insert();
		// The cloud prompt of the first start is skipped here.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("is_cloud_set", true).commit();
	}

	// ---- the tests ----

	@Test
	public void addsOneRecordOfEachOfTheNineTypes() {
		// Positions 0..8 cover every category in the add dialog, one record each, so nine groups
		// each show a count of one.
		for (int type = 0; type < 9; type++) {
			add(type, fieldsOf(type, "Item" + type));
		}
		MainActivity main = main(9);
		List<String> headers = headers(main);
		assertEquals("Websites (1)", headers.get(0));
		for (String h : headers) {
			assertTrue(h, h.endsWith(" (1)"));
		}
		assertEquals(1, DbAdapter.getSingleInstance().getCreditCards().size());
		assertEquals(1, DbAdapter.getSingleInstance().getOthers().size());
	}

	@Test
	public void listsGroupsWithTheirCounts() {
		// Only non-empty categories get a group: two websites and one other give exactly two
		// groups, with Websites before Others.
		add(0, fieldsOf(0, "Alpha"));
		add(0, fieldsOf(0, "Beta"));
		add(8, fieldsOf(8, "Gamma"));
		List<String> headers = headers(main(2));
		assertEquals("Websites (2)", headers.get(0));
		assertEquals("Others (1)", headers.get(1));
	}

	@Test
	public void tappingARowEditsTheRecord() {
		add(2, fieldsOf(2, "Savings"));
		// Group 0, child 0 is the single bank account; tapping it opens BankAccountActivity with
		// the edit title.
		Activity editor = openRow(main(1), 0, 0);
		assertEquals(BankAccountActivity.class.getName(), editor.getComponentName().getClassName());
		assertEquals(app.getString(R.string.bank_account_screen_title_edit), editor.getTitle().toString());
		type(editor, R.id.et_bank_lable, "Current");
		// Saving an existing record updates it in place: the toast says updated and the count
		// stays one.
		save(editor);
		assertEquals(app.getString(R.string.toast_updated), toastText());
		assertEquals("Current", DbAdapter.getSingleInstance().getBankAcc().get(0).getName());
		assertEquals(1, DbAdapter.getSingleInstance().getBankAcc().size());
	}

	@Test
	public void deletesFromTheEditor() {
		add(1, fieldsOf(1, "Card"));
		Activity editor = openRow(main(1), 0, 0);
		// Delete from the editor menu asks for confirmation; confirming finishes the editor and
		// removes the card.
		shadowOf(editor).clickMenuItem(R.id.delete);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertEquals(0, DbAdapter.getSingleInstance().getCreditCards().size());
	}

	@Test
	public void deletesByLongPress() {
		add(6, fieldsOf(6, "Gym"));
		add(6, fieldsOf(6, "Club"));
		MainActivity main = main(1);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
		list.expandGroup(0);
		idle();
		// Converts group 0, child 0 into the list's flat position, which counts headers and
		// expanded children, as the long-click listener expects.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// consumed, so no tap follows that would open the editor too
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getItemIdAtPosition(flat)));
		item(1); // Delete
		button(DialogInterface.BUTTON_POSITIVE);
		// The first membership is deleted; the survivor shows its expiry, picked by add as 2030,
		// month index 5, day 15, which reads Jun 15, 2030 because month indexes start at 0.
		assertEquals(app.getString(R.string.toast_deleted), toastText());
		assertEquals(1, DbAdapter.getSingleInstance().getMembership().size());
		assertEquals("Memberships (1)", headers(main).get(0));
		assertEquals("Expiry: Jun 15, 2030",
				((TextView) childView(main, 0, 0).findViewById(R.id.tv_item_password)).getText().toString());
	}

	@Test
	public void searchNarrowsTheListAndTheClearIconRestoresIt() {
		add(0, fieldsOf(0, "Alpha"));
		add(0, fieldsOf(0, "Beta"));
		add(8, fieldsOf(8, "Gamma"));
		MainActivity main = main(2);
		EditText search = (EditText) main.findViewById(R.id.et_search);
		// The list filters after the text changes, so the test waits until one group remains;
		// "bet" matches "Beta", so the filter ignores case.
		search.setText("bet");
		waitFor(main, 1);
		assertEquals("Websites (1)", headers(main).get(0));
		// Index 2 of the compound drawables is the right-hand one, the clear icon, which is
		// present once there is text.
		assertNotNull(search.getCompoundDrawables()[2]);

		// A touch at width - 1, the far right edge, lands on the clear icon; down then up at the
		// same point acts as a tap.
		int x = search.getWidth() - 1;
		long t = SystemClock.uptimeMillis();
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
		waitFor(main, 2);
		assertEquals("", search.getText().toString());
		assertEquals("Websites (2)", headers(main).get(0));
	}

	@Test
	public void eyeIconHidesAndShowsThePassword() {
		add(0, fieldsOf(0, "Alpha"));
		MainActivity main = main(1);
		View row = childView(main, 0, 0);
		TextView pass = (TextView) row.findViewById(R.id.tv_item_password);
		// Passwords start visible, as the system row was written with them shown; the row is
		// fetched again after each eye tap because the adapter builds a new view.
		assertTrue(pass.getText().toString(), pass.getText().toString().contains("Secret12"));
		row.findViewById(R.id.imview_eye_shut_open).performClick();
		row = childView(main, 0, 0);
		pass = (TextView) row.findViewById(R.id.tv_item_password);
		assertFalse(pass.getText().toString(), pass.getText().toString().contains("Secret12"));
		row.findViewById(R.id.imview_eye_shut_open).performClick();
		assertTrue(((TextView) childView(main, 0, 0).findViewById(R.id.tv_item_password)).getText()
				.toString().contains("Secret12"));
	}

	@Test
	public void rowIconOpensAUrlWithASchemeAsStored() {
		String[] fields = fieldsOf(0, "Bank site");
		// Index 7 holds the URL text of the website pairs (its id sits at 6); a URL that already
		// has a scheme opens unchanged.
		fields[7] = "https://www.example.com";
		add(0, fields);
		MainActivity main = main(1);
		childView(main, 0, 0).findViewById(R.id.iv_row_type).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.example.com", view.getDataString());
	}

	@Test
	public void diceFillsThePasswordWithTheConfiguredLength() {
		// Type 3 is email, whose editor has the dice icon beside the password.
		Activity editor = openEditor(main(0), 3);
		EditText pass = (EditText) editor.findViewById(R.id.et_email_user_password);
		editor.findViewById(R.id.iv_email_dice).performClick();
		String first = pass.getText().toString();
		assertEquals(GENERATED_LENGTH, first.length());
		// The generated password must hold a digit, a lower-case and an upper-case letter; a
		// second roll must give a different value.
		assertTrue(first.matches(".*[0-9].*") && first.matches(".*[a-z].*") && first.matches(".*[A-Z].*"));
		editor.findViewById(R.id.iv_email_dice).performClick();
		assertNotEquals(first, pass.getText().toString());
	}

	@Test
	public void browserIconOpensTheSite() {
		Activity editor = openEditor(main(0), 0);
		type(editor, R.id.et_weburl, "www.example.com");
		editor.findViewById(R.id.iv_web_login_browser).performClick();
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com", view.getDataString());
	}

	@Test
	public void phoneIconDialsPhoneBanking() {
		// Telephony is reported present before the bank editor is built.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Activity editor = openEditor(main(0), 2);
		type(editor, R.id.et_banking_number, "5551234");
		editor.findViewById(R.id.iv_phone_call).performClick();
		Intent dial = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		assertEquals("tel:5551234", dial.getDataString());
	}

	@Test
	public void datePickersFillTheDateFields() {
		Activity editor = openEditor(main(0), 7);
		// Month index 2, day 5 of 2031 is saved as 20310305, the yyyyMMdd form, since month
		// indexes start at 0.
		pickDate(editor, R.id.et_expiry_date_gif, 2031, 2, 5);
		assertTrue(text(editor, R.id.et_expiry_date_gif).contains("2031"));
		type(editor, R.id.et_name_gif, "Books");
		save(editor);
		assertEquals("20310305", ((GiftCard) DbAdapter.getSingleInstance().getGiftCard().get(0)).getExpiryDate());

		// The card expiry shows month and year only: month index 10 appears as 11, in MM-yyyy
		// form.
		Activity card = openEditor(main(1), 1);
		pickDate(card, R.id.et_card_expiry_date, 2030, 10, 1);
		assertEquals("11-2030", text(card, R.id.et_card_expiry_date));
	}

	@Test
	public void datePickersKeepTheirDateAcrossARotation() {
		// The types that have a date field, paired by index with those field ids.
		int[] types = {1, 4, 5, 6, 7};
		int[] fields = {R.id.et_card_expiry_date, R.id.et_passport_expiry_date, R.id.et_doc_issue_date,
				R.id.et_expiry_date_memb, R.id.et_expiry_date_gif};
		for (int i = 0; i < types.length; i++) {
			ActivityController<? extends Activity> editor = editor(main(0), types[i]);
			pickDate(editor.get(), fields[i], 2031, 2, 1);
			editor.recreate(); // rotated with the picker closed: it opens on the picked date
			editor.get().findViewById(fields[i]).performClick();
			idle();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			assertEquals(2031, picker.getDatePicker().getYear());
			assertEquals(2, picker.getDatePicker().getMonth());
			editor.recreate(); // rotated with the picker open: it comes back and fills the new screen
			picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			assertTrue(picker.isShowing());
			picker.updateDate(2032, 3, 1);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(text(editor.get(), fields[i]), text(editor.get(), fields[i]).contains("2032"));
		}
	}

	@Test
	public void passwordsAreSavedWithTheirSpaces() {
		int[] types = {0, 3, 6, 8};
		int[] passwordFields = {R.id.et_user_password, R.id.et_email_user_password, R.id.et_password_memb,
				R.id.et_password_or_pin};
		for (int i = 0; i < types.length; i++) {
			String[] fields = fieldsOf(types[i], "Item" + i);
			// Two extra entries are appended, so the pair loop in add types the spaced password
			// after the one fieldsOf set and overwrites it.
			fields = Arrays.copyOf(fields, fields.length + 2);
			fields[fields.length - 2] = String.valueOf(passwordFields[i]);
			fields[fields.length - 1] = " pass word ";
			add(types[i], fields);
		}
		DbAdapter db = DbAdapter.getSingleInstance();
		// Leading, inner and trailing spaces all survive the save for each of the four types.
		assertEquals(" pass word ", ((Website) db.getWebsites().get(0)).getPass());
		assertEquals(" pass word ", ((Email) db.getEmail().get(0)).getPass());
		assertEquals(" pass word ", ((Membership) db.getMembership().get(0)).getPassword());
		assertEquals(" pass word ", ((Others) db.getOthers().get(0)).getPassword());
	}

	@Test
	public void eachEditorRefusesAnEmptyLabelAndSavesNothing() {
		for (int type = 0; type < 9; type++) {
			Activity editor = openEditor(main(0), type);
			// The label is empty while the other fields hold valid values, so only the label fails
			// the check.
			String[] fields = fieldsOf(type, "");
			for (int i = 0; i < fields.length; i += 2) {
				// Empty text is skipped, so the label field is never written.
				if (fields[i + 1].length() > 0) type(editor, Integer.parseInt(fields[i]), fields[i + 1]);
			}
			shadowOf(editor).clickMenuItem(R.id.save);
			AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(notice.isShowing());
			// The refusal is a warning dialog and the editor stays open.
			assertTrue(shows(notice, app.getString(R.string.dialog_title_warn)));
			assertFalse(editor.isFinishing());
			notice.dismiss();
		}
		DbAdapter db = DbAdapter.getSingleInstance();
		// The sum over all nine tables must be zero.
		assertEquals(0, db.getWebsites().size() + db.getCreditCards().size() + db.getBankAcc().size()
				+ db.getEmail().size() + db.getPassport().size() + db.getIDDocument().size()
				+ db.getMembership().size() + db.getGiftCard().size() + db.getOthers().size());
	}

	@Test
	public void creditCardEditorRefusesAnInvalidNumber() {
		Activity editor = openEditor(main(0), 1);
		String[] fields = fieldsOf(1, "Card");
		for (int i = 0; i < fields.length; i += 2) type(editor, Integer.parseInt(fields[i]), fields[i + 1]);
		// Only the last digit differs from the number add saves without complaint; the expiry is
		// picked so that only the number is wrong.
		type(editor, R.id.et_card_number, "4111111111111112");
		pickDate(editor, R.id.et_card_expiry_date, 2030, 0, 1);
		shadowOf(editor).clickMenuItem(R.id.save);
		assertTrue(shows(ShadowDialog.getLatestDialog(), app.getString(R.string.dialog_card_number_invalid)));
		assertEquals(0, DbAdapter.getSingleInstance().getCreditCards().size());
	}

	// ---- how a user gets there ----

	/** Field id / text pairs that pass each editor's checks; dates are picked separately. */
	private static String[] fieldsOf(int type, String label) {
		// Returns id/text pairs flattened into one array, with the label pair first: even indexes
		// hold the view id as a decimal string and odd ones the text.
		switch (type) {
		case 0: return pairs(R.id.id_website_title_name, label, R.id.et_web_login_id, "joe",
				R.id.et_user_password, "Secret12", R.id.et_weburl, "example.com");
		case 1: return pairs(R.id.et_credit_name, label, R.id.et_card_number, "4111111111111111",
				R.id.et_name_on_card, "Joe Bloggs", R.id.et_card_ccv, "123", R.id.et_card_pin, "4321");
		case 2: return pairs(R.id.et_bank_lable, label, R.id.et_account_number, "12345678",
				R.id.et_account_name, "Joe");
		case 3: return pairs(R.id.et_email_title_name, label, R.id.et_email_user_name, "joe",
				R.id.et_email_user_password, "Secret12", R.id.et_incoming_server, "pop.example.com",
				R.id.et_incoming_port, "995", R.id.et_outgoing_server, "smtp.example.com", R.id.et_outgoing_port, "465");
		case 4: return pairs(R.id.et_passport_name, label, R.id.et_passport_number, "P1234567");
		case 5: return pairs(R.id.et_name_doc, label, R.id.et_full_name_doc, "Joe Bloggs", R.id.et_id_number_doc, "ID42");
		case 6: return pairs(R.id.et_name_memb, label, R.id.et_name_on_card_memb, "Joe", R.id.et_membership_number, "M77");
		case 7: return pairs(R.id.et_name_gif, label);
		default: return pairs(R.id.et_name_others, label, R.id.et_password_or_pin, "Secret12");
		}
	}

	/**
	 * The date field add picks for each type, indexed by type; 0 means the type gets no date.
	 */
	private static final int[] DATE_FIELD = {0, R.id.et_card_expiry_date, 0, 0, R.id.et_passport_expiry_date,
			R.id.et_doc_issue_date, R.id.et_expiry_date_memb, 0, 0};

	/**
	 * String.valueOf turns the int ids into text, which add turns back with Integer.parseInt.
	 */
	private static String[] pairs(Object... o) {
		String[] s = new String[o.length];
		for (int i = 0; i < o.length; i++) s[i] = String.valueOf(o[i]);
		return s;
	}

	/** Menu add → category → fill → save → confirm, as a user adds a record. */
	private void add(int type, String[] fields) {
		// main(-1) does not wait for a particular group count, since the list may be empty or
		// partly filled.
		Activity editor = openEditor(main(-1), type);
		for (int i = 0; i < fields.length; i += 2) type(editor, Integer.parseInt(fields[i]), fields[i + 1]);
		if (DATE_FIELD[type] != 0) pickDate(editor, DATE_FIELD[type], 2030, 5, 15);
		save(editor);
		// A new record shows the inserted toast, which tells an insert from an update.
		assertEquals(app.getString(R.string.toast_inserted), toastText());
	}

	private Activity openEditor(MainActivity main, int type) {
		return editor(main, type).get();
	}

	private ActivityController<? extends Activity> editor(MainActivity main, int type) {
		// The add menu opens the category dialog; picking position type starts that editor, which
		// controller then builds.
		shadowOf(main).clickMenuItem(R.id.additem);
		item(type);
		return controller(shadowOf(main).getNextStartedActivity());
	}

	private Activity openRow(MainActivity main, int group, int child) {
		ExpandableListView list = main.getExpandable();
		list.expandGroup(group);
		idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Taps the row by its flat position; the intent this starts is then built into the editor.
		list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
		return start(shadowOf(main).getNextStartedActivity());
	}

	private Activity start(Intent intent) {
		return controller(intent).get();
	}

	private ActivityController<? extends Activity> controller(Intent intent) {
		// Refreshes mLastPause so the new activity's resume does not count as a return after the
		// auto-logout timeout.
		app.mLastPause = System.currentTimeMillis();
		Class<? extends Activity> cls;
		try {
			// The class is loaded from the intent's component name, so any editor type can be
			// built without a switch; an unknown name fails the test.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Starts the list and waits until the loader shows the given number of groups (-1: any). */
	private MainActivity main(int groups) {
		app.mLastPause = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main, groups);
		return main;
	}

	private void waitFor(MainActivity main, int groups) {
		ExpandableListAdapter adapter = main.getExpandable().getExpandableListAdapter();
		// Polls for up to 10 seconds; if the count never matches, the final assertEquals reports
		// the expected and actual group counts.
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			if (groups < 0 || adapter.getGroupCount() == groups) {
				// With -1 there is no count to match, so a single 50 ms sleep and idle gives the
				// list time to fill.
				if (groups < 0) sleepIdle(50);
				return;
			}
			sleepIdle(20);
		} while (System.currentTimeMillis() < end);
		assertEquals(groups, adapter.getGroupCount());
	}

	private void sleepIdle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	private static void idle() {
		// Runs all tasks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> headers(MainActivity main) {
		ExpandableListView list = main.getExpandable();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Builds each group view from the adapter with no view to reuse, and reads its title
			// text, for example "Websites (2)".
			out.add(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.tv_group_name))
					.getText().toString());
		}
		return out;
	}

	private View childView(MainActivity main, int group, int child) {
		ExpandableListView list = main.getExpandable();
		// A new child view is built on each call, so callers fetch it again after a click changes
		// the row.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private void pickDate(Activity editor, int field, int year, int month, int day) {
		editor.findViewById(field).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is 0-based here, as the date picker expects.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void save(Activity editor) {
		// Save asks for confirmation; its positive button commits, and the editor must finish
		// afterwards.
		shadowOf(editor).clickMenuItem(R.id.save);
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Whether the dialog's window shows a text view with this text. */
	private static boolean shows(Dialog dialog, String text) {
		List<View> views = new ArrayList<View>();
		views.add(dialog.getWindow().getDecorView());
		// Breadth-first walk: children are appended to views as it goes, and the index loop visits
		// them in order until a TextView's text equals text exactly.
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
			if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		return false;
	}

	/** HoloEverywhere's toast shows its text in its own view. */
	private static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown; the cast assumes the toast's view is a TextView.
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	private static void item(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the item at position which, passing the same value as its id.
		dialog.getListView().performItemClick(null, which, which);
		idle();
	}

	private static void button(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Both helpers act on the latest dialog, so each must follow the click that opened it.
		dialog.getButton(which).performClick();
		idle();
	}
}
