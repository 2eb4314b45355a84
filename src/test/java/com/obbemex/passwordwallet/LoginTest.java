/*
 * Drives LoginActivity and the screens it leads to under Robolectric, acting as a user would. Each
 * test launches login with a launcher intent, types PINs on the keypad of the PIN dialog fragment
 * and clicks dialog buttons. It then checks the stored system row, toasts and started intents.
 * Several tests write the system row directly with createSystem, which skips the licence and
 * first-run steps. After each click the main looper is idled, so posted work, dialogs and fragment
 * commits have settled before the asserts read them.
 */
package com.obbemex.passwordwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.MyApplication;
import com.obbemex.pininputlib.PasswordDialog;
import com.obbemex.ui.utils.LeftDaysValidator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app, each path from the launcher: first run, PIN login, self-erase, recovery,
 * change of PIN, auto-logout and the trial.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Keypad button ids indexed by digit, so KEYS[c - '0'] maps a PIN character to its button; a
	 * non-digit character would index outside 0..9 and throw.
	 */
	private static final int[] KEYS = { R.id.button_zero, R.id.button_one, R.id.button_two,
			R.id.button_three, R.id.button_four, R.id.button_five, R.id.button_six,
			R.id.button_seven, R.id.button_eight, R.id.button_nine };

	@Test
	public void firstRunShowsLicenceThenSetsPinAndOpensMain() {
		// The first launch shows the licence dialog; declining it finishes the activity without
		// writing a system row.
		LoginActivity declined = launch();
		eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(declined.isFinishing());
		assertNull(system());

		// A second launch shows the licence again, since declining stored nothing; this time it is
		// accepted and PIN entry follows.
		LoginActivity login = launch();
		eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// A confirmation that differs starts over and stores nothing.
		type(login, "1234");
		type(login, "9999");
		assertEquals(login.getString(R.string.err_wrong_password), ShadowToast.getTextOfLatestToast());
		assertNull(system());
		// Two equal entries, the PIN and then its confirmation, create the row with that PIN and
		// start a 30-day trial.
		type(login, "1234");
		type(login, "1234");
		assertTrue(system().isPasswordMatch("1234"));
		assertEquals(30, LeftDaysValidator.trialVersionLeftDays());
		assertStarted(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void firstRunAfterAnEraseKeepsTheTrialBegunBefore() {
		// A trial start 31 days back: 31 * 24 * 60 * 60 * 1000 = 2,678,400,000 ms, which exceeds
		// Integer.MAX_VALUE (2,147,483,647), so the 31L keeps the product in long arithmetic.
		long begun = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
		// The start is kept in shared preferences apart from the database row, so the new first
		// run picks it up and the trial is already past its 30 days, giving negative days left.
		RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.TRIAL_PREFS, 0)
				.edit().putLong(LoginActivity.KEY_TRIAL_START, begun).commit();
		LoginActivity login = launch();
		eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		type(login, "1234");
		type(login, "1234");
		assertTrue(LeftDaysValidator.trialVersionLeftDays() < 0);
	}

	@Test
	public void wrongPinStaysRightPinOpensMain() {
		// The wrong PIN 4321 neither starts an activity nor finishes login; the row's PIN 1234
		// then opens main.
		createSystem("0");
		LoginActivity login = launch();
		type(login, "4321");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		type(login, "1234");
		assertStarted(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void selfEraseAfterTheSetNumberOfWrongPins() throws Exception {
		// With the selfErase argument "1", nine wrong PINs leave the row in place and the tenth
		// removes it.
		createSystem("1");
		LoginActivity login = launch();
		for (int i = 0; i < 9; i++) {
			type(login, "0000");
		}
		assertNotNull(system());
		type(login, "0000");
		android.app.AlertDialog alert = null;
		// Polls for the alert instead of checking once: up to 500 rounds of a 10 ms sleep and a
		// looper idle, about 5 seconds, ending as soon as one exists.
		for (int i = 0; i < 500 && alert == null; i++) {
			Thread.sleep(10);
			idle();
			alert = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(alert);
		assertEquals(login.getString(R.string.attempts_exceeded), shadowOf(alert).getTitle());
		assertNull(system());
		// Confirming the erase alert finishes the login screen.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void secretQuestionThenRecoveryWithWrongAndRightAnswer() {
		createSystem("0");
		LoginActivity login = launch();
		type(login, "1234");
		assertStarted(login, MainActivity.class);
		// Settings, secret question
		Activity setup = Robolectric.buildActivity(RecoverSetup.class,
				new Intent(login, RecoverSetup.class)).setup().get();
		((EditText) setup.findViewById(R.id.et_secret_question)).setText("First pet?");
		((EditText) setup.findViewById(R.id.et_secret_answer)).setText("Rex");
		// Saving the question and answer finishes the setup screen.
		setup.findViewById(R.id.btn_save_secret).performClick();
		assertTrue(setup.isFinishing());

		login = launch();
		// The recovery link belongs to the PIN dialog's view and stays invisible until a wrong PIN
		// is typed.
		View link = pinDialog(login).getView().findViewById(R.id.master_key_recover_link);
		assertEquals(View.INVISIBLE, link.getVisibility());
		type(login, "0000");
		assertEquals(View.VISIBLE, link.getVisibility());

		// A wrong answer shows a toast and starts nothing.
		answer(link, "cat");
		assertEquals(login.getString(R.string.recover_wrong_answer), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The answer was saved as "Rex"; " rex " is accepted, so the check ignores case and
		// surrounding spaces.
		answer(link, " rex ");
		assertStarted(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePin() {
		createSystem("0");
		LoginActivity login = launch();
		type(login, "1234");
		assertStarted(login, MainActivity.class);

		// Settings, new master key
		Activity change = Robolectric.buildActivity(ChangePassActivity.class,
				new Intent(login, ChangePassActivity.class)).setup().get();
		// The change screen asks for the current PIN first: a wrong one (1111) keeps it open, then
		// the right one is typed, then the new PIN twice.
		type(change, "1111");
		assertFalse(change.isFinishing());
		type(change, "1234");
		type(change, "5678");
		type(change, "5678");
		assertTrue(change.isFinishing());

		// After the change the old PIN no longer opens main; the new one does.
		LoginActivity again = launch();
		type(again, "1234");
		assertNull(shadowOf(again).getNextStartedActivity());
		type(again, "5678");
		assertStarted(again, MainActivity.class);
	}

	@Test
	public void autoLogoutAfterTheTimeoutReturnsToLogin() {
		createSystem("0");
		LoginActivity login = launch();
		type(login, "1234");
		// MainActivity is built from the intent login started, so it gets what a real start would
		// carry.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		assertFalse(main.get().isFinishing());
		main.pause().stop();
		((MyApplication) RuntimeEnvironment.getApplication()).mLastPause = System.currentTimeMillis() - 6000;
		main.restart().start().resume();
		assertTrue(main.get().isFinishing());
		assertStarted(main.get(), LoginActivity.class);
	}

	@Test
	public void trialNoticeThenExpiredScreen() {
		createSystem("0");
		LoginActivity login = launch();
		type(login, "1234");
		// Building MainActivity shows the trial notice; the row from createSystem ends 30 days
		// after today, so the text must mention 30.
		Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		// MainActivity's notice is a HoloEverywhere toast: its text is the toast's view.
		String notice = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
		assertTrue(notice, notice.contains("30"));

		// The stored end date is moved to yesterday.
		SystemObject sys = system();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The end date is stored as yyyyMMdd text, the same format createSystem writes; Locale.US
		// keeps the digits ASCII.
		sys.setTrialEndDate(new SimpleDateFormat("yyyyMMdd", Locale.US).format(yesterday.getTime()));
		sys.update();

		login = launch();
		type(login, "1234");
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		assertTrue(main.isFinishing());
		// An expired trial makes MainActivity finish and start TrialExpired.
		Intent expired = assertStarted(main, TrialExpired.class);
		Activity trial = Robolectric.buildActivity(TrialExpired.class, expired).setup().get();
		// TrialExpired shows its dialog when it is set up; the positive button starts a view
		// intent for the store page, checked by its data string.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(trial).getNextStartedActivity();
		assertEquals("market://details?id=com.obbemex.passwordwallet10", store.getDataString());
	}

	// ------------------------------------------------------------------ helpers

	private static LoginActivity launch() {
		// MAIN plus LAUNCHER makes the intent match what the home screen sends.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// Lets posted dialogs and the PIN fragment appear before callers look them up.
		idle();
		return login;
	}

	/** A system row as the first run writes it, with PIN 1234 and a 30-day trial from today. */
	private static void createSystem(String selfErase) {
		// Dates are yyyyMMdd text, today as the start and today plus 30 days as the end; insert
		// must report success or the test fails here.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar day = Calendar.getInstance();
		String start = format.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 30);
		assertTrue(new SystemObject(8, "1234", "", "", 1, start, format.format(day.getTime()),
				System.currentTimeMillis(), "0", "1", selfErase, "10", "30").insert());
	}

	private static SystemObject system() {
		// The database adapter is one shared instance, so this reads the row the activities wrote;
		// null means no row exists.
		return DbAdapter.getSingleInstance().getSystemObject();
	}

	private static void idle() {
		// Runs every task queued on the main looper, which is how the work posted by clicks and
		// fragment commits completes in these tests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog eula() {
		// The licence is taken to be the latest dialog shown; the cast assumes it is the
		// HoloEverywhere AlertDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (AlertDialog) dialog;
	}

	private static PasswordDialog pinDialog(Activity activity) {
		// Idles first so a pending fragment transaction has added the dialog before it is looked
		// up by its tag.
		idle();
		return (PasswordDialog) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag("pass_dialog");
	}

	/** Types the PIN on the keypad and presses OK. */
	private static void type(Activity activity, String pin) {
		// The same lookup serves LoginActivity and ChangePassActivity, so typing works on both.
		View keypad = pinDialog(activity).getView();
		for (char c : pin.toCharArray()) {
			keypad.findViewById(KEYS[c - '0']).performClick();
		}
		// OK submits the digits; the idle lets the activity react before the caller asserts.
		keypad.findViewById(R.id.button_ok).performClick();
		idle();
	}

	private static void answer(View recoverLink, String text) {
		recoverLink.performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The answer dialog's text box is found as the first EditText in its view tree, not by id.
		editText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first search returning the first EditText found, or null if the tree has none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first activity started by from with the given class, skipping services and others. */
	private static Intent assertStarted(Activity from, Class<?> cls) {
		Intent next;
		// Each getNextStartedActivity call removes an intent from the queue, so intents skipped
		// here are gone for later checks.
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
				return next;
			}
		}
		// fail throws, so the return after it is never reached.
		fail(cls.getSimpleName() + " was not started");
		return null;
	}
}
