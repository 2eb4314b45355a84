/*
 * Edits one credit card record. onCreate loads the card named by the intent's row id into the
 * form. The menu's save runs insertOrEditFunction's checks, then a confirmation dialog, then
 * saveToDatabase, which inserts or updates through the CreditCard model. The expiry is never
 * typed: MyDatePickerFragment reads and writes the activity's expDate field directly, and
 * validation and saving use that field rather than the text box. tempRowId and expDate survive
 * recreation through the saved-state bundle. When the auto-logout base ends the session,
 * startMainPage either just closes this screen or starts login in a new task, depending on the
 * stealth-mode preference.
 */
package com.obbemex.passwordwallet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.CreditCard;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.AutoLogoutSherlockFragmentActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyUrlValidator;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.DatePicker;

/**
 * Screen for adding a new credit card or editing a stored one. A tempRowId of -1 means a new card.
 * The expiry is kept as MMyyyy and the card type is the one-letter code of checkCreditValid.
 */
public class CreditCardActivity extends AutoLogoutSherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Decides two things: whether delete is shown and whether save updates or inserts.
	 */
	private int tempRowId;
	/**
	 * Carried through an edit unchanged. A value below 1 means no reminder time is recorded yet,
	 * and saving then stamps the current time.
	 */
	private long lastReminder;
	/**
	 * expDate is null until a date is picked or loaded. mUuid keeps a stored card's uuid so an
	 * update keeps it, and a new card gets a random one on insert.
	 */
	private String expDate, mUuid;

	private EditText etLabel, etNumber, etNameOnCard, etExpiryDate, etCcv, etPin, etRewardsUrl, etNotes;
	private ImageView ivBrowser;

	/**
	 * Bundle keys for the two values kept across recreation; the other fields are reloaded or
	 * restored by their views.
	 */
	private final String key_row_id = "key_row_id";
	private final String key_exp_date = "key_exp_date";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_view);
		// Starts from the new-card defaults; getPackageData overwrites them when a card was passed
		// in.
		resetVariabel();

		etLabel = (EditText) findViewById(R.id.et_credit_name);
		etNumber = (EditText) findViewById(R.id.et_card_number);
		etNameOnCard = (EditText) findViewById(R.id.et_name_on_card);
		etExpiryDate = (EditText) findViewById(R.id.et_card_expiry_date);
		etCcv = (EditText) findViewById(R.id.et_card_ccv);
		etPin = (EditText) findViewById(R.id.et_card_pin);
		etRewardsUrl = (EditText) findViewById(R.id.et_rewards_site_url);
		etNotes = (EditText) findViewById(R.id.et_card_notes);
		ivBrowser = (ImageView) findViewById(R.id.iv_rewards_browser);

		// The expiry box opens the date picker on click instead of taking typed text.
		etExpiryDate.setOnClickListener(this);
		ivBrowser.setOnClickListener(this);
		getPackageData();
	}

	private void resetVariabel() {
		tempRowId = -1;
		lastReminder = 0;
		expDate = null;
		mUuid = null;
	}

	/**
	 * Any extras at all switch to edit mode. The card is fetched by key_credit_card_row_id and
	 * every field is filled from it. With no extras the resetVariabel defaults stay, and the
	 * screen adds a new card.
	 */
	private void getPackageData() {
		Bundle retriveData = getIntent().getExtras();
		if (retriveData != null) {
			setTitle(R.string.credit_card_screen_title_edit);
			tempRowId = retriveData.getInt("key_credit_card_row_id");
			CreditCard card = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(tempRowId);
			etLabel.setText(card.getName());
			etNumber.setText(card.getNumber());
			etNameOnCard.setText(card.getUser());
			expDate = card.getExpDate();
			if (expDate != null) {
				// The text box gets the dashed display form, while expDate keeps the raw six
				// digits.
				etExpiryDate.setText(CreditCard.convertExpDateFormatWithDash(expDate));
			}
			etCcv.setText(card.getCcv());
			etPin.setText(card.getPin());
			etRewardsUrl.setText(card.getRewardsSiteUrl());
			etNotes.setText(card.getNotes());
			// Puts the cursor at the end of the label text.
			etLabel.setSelection(etLabel.length());
			lastReminder = card.getLastReminder();
			mUuid = card.getUuid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(key_row_id, tempRowId);
		outState.putString(key_exp_date, expDate);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate's getPackageData, so a picked but unsaved expiry wins over the
		// stored one after a rotation.
		tempRowId = savedInstanceState.getInt(key_row_id);
		expDate = savedInstanceState.getString(key_exp_date);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);
		// Delete is offered only when editing a stored card.
		menu.findItem(R.id.delete).setVisible(tempRowId > -1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.delete:
			// Guards against deleting a card that was never stored.
			if (tempRowId > -1) {
				confirmDeleteRecord();
			}
			break;
		case R.id.cancel:
			AlertDialogUtils.showUnsaveChangesDialog(this);
			break;
		case R.id.save:
			insertOrEditFunction();
			break;
		default:
			break;
		}
		return true;
	}

	private void confirmDeleteRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getString(R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CreditCard card = new CreditCard();
				card.setId(tempRowId);
				// On a failed delete the screen stays open with no message; the dialog closes
				// either way.
				if (card.delete()) {
					ToastUtils.toast(CreditCardActivity.this, R.string.toast_deleted, true);
					finish();
				}
				dialog.dismiss();
			}
		});
		deleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteDialog.create().show();
	}

	/**
	 * Checks the fields in order and reports only the first failure: label, card number (Luhn and
	 * length), expiry, then CCV and PIN when given, then the rewards URL.
	 */
	private void insertOrEditFunction() {
		String ccv = etCcv.getText().toString().trim();
		String pin = etPin.getText().toString().trim();
		if (etLabel.getText().toString().trim().length() == 0) {
			showNoticeAlertDialog(R.string.dialog_name_required, etLabel);
		} else if (CreditCard.checkCreditValid(etNumber.getText().toString().trim()).equals("X")) {
			showNoticeAlertDialog(R.string.dialog_card_number_invalid, etNumber);
		} else if (expDate == null) {
			showNoticeAlertDialog(R.string.dialog_expiry_date_required, etCcv);
		} else if (ccv.length() > 0 && !ccv.matches("[0-9]{3,4}")) {
			showNoticeAlertDialog(R.string.dialog_ccv_invalid, etCcv);
		} else if (pin.length() > 0 && !pin.matches("[0-9]{4,12}")) {
			showNoticeAlertDialog(R.string.dialog_pin_invalid, etPin);
		} else if (!MyUrlValidator.isMyUrlValide(etRewardsUrl.getText().toString().trim())) {
			showNoticeAlertDialog(R.string.dialog_website_url_invalid, etRewardsUrl);
		} else {
			// The save confirmation appears only once every check above has passed.
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog() {
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before saving, because saveToDatabase may finish the screen.
				dialog.dismiss();
				saveToDatabase();
			}
		});
		saveChangeDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		saveChangeDialog.create().show();
	}

	/**
	 * Builds the card from trimmed field text. The type code is derived again from the number, and
	 * an empty rewards URL is stored as null rather than as an empty string.
	 */
	protected void saveToDatabase() {
		String number = etNumber.getText().toString().trim();
		String url = etRewardsUrl.getText().toString().trim();
		CreditCard card = new CreditCard(etLabel.getText().toString().trim(), number,
				etNameOnCard.getText().toString().trim(), expDate, CreditCard.checkCreditValid(number),
				etCcv.getText().toString().trim(), etPin.getText().toString().trim(),
				url.length() == 0 ? null : url, etNotes.getText().toString().trim(), mUuid, tempRowId,
				System.currentTimeMillis(), 0, lastReminder);
		// When editing, a card with no reminder time recorded (lastReminder below 1) gets the
		// current time, and any other card keeps its own.
		if (tempRowId > -1) {
			if (lastReminder < 1) {
				card.setLastReminder(System.currentTimeMillis());
			}
			// A failed update or insert leaves the screen open with no toast.
			if (card.update()) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		} else {
			// A new card always starts its reminder time now and gets a fresh random UUID before
			// the insert.
			card.setLastReminder(System.currentTimeMillis());
			mUuid = UUID.randomUUID().toString();
			card.setUuid(mUuid);
			if (card.insert()) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
				new IsNewRecordAdded(this).updateGroupName(getString(R.string.credit_card_group_name));
				finish();
			}
		}
	}

	/**
	 * Shows the message and moves focus to the field at fault.
	 */
	private void showNoticeAlertDialog(int msgId, EditText focus) {
		AlertDialogUtils.showNoticeDialog(this, getString(msgId));
		focus.requestFocus();
	}

	@Override
	protected void startMainPage() {
		// Closes the other pending screens first. In stealth mode only this screen finishes;
		// otherwise login starts with NEW_TASK and CLEAR_TASK.
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_card_expiry_date:
			// Removes any earlier picker under the same tag before showing a new one, so two
			// pickers never stack.
			FragmentManager fm = getSupportFragmentManager();
			Fragment prev = fm.findFragmentByTag("datePicker");
			if (prev != null) fm.beginTransaction().remove(prev).commit();
			new MyDatePickerFragment().show(fm, "datePicker");
			break;
		case R.id.iv_rewards_browser:
			// goWebsiteIntent returns either a marker word or the address with a scheme added.
			// Only a real address is opened with ACTION_VIEW.
			String isValidUrl = MyUrlValidator.goWebsiteIntent(etRewardsUrl.getText().toString().trim());
			if (isValidUrl.equalsIgnoreCase("required")) {
				showNoticeAlertDialog(R.string.dialog_website_url_required, etRewardsUrl);
			} else if (isValidUrl.equalsIgnoreCase("invalid")) {
				showNoticeAlertDialog(R.string.dialog_website_url_invalid, etRewardsUrl);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(isValidUrl)));
			}
			break;
		}
	}

	/** Picks the expiry; only its month and year are kept, as MMyyyy. */
	@SuppressLint("ValidFragment")
	public static class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens on the stored expiry when there is one, else on the current month. The day is
			// fixed at 1. Example: expDate "072027" gives month 6 (zero-based, July) and year
			// 2027.
			CreditCardActivity activity = (CreditCardActivity) getActivity();
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH), year = c.get(Calendar.YEAR);
			if (activity.expDate != null) {
				month = Integer.parseInt(activity.expDate.substring(0, 2)) - 1;
				year = Integer.parseInt(activity.expDate.substring(2, 6));
			}
			return new DatePickerDialog(getActivity(), this, year, month, 1);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			CreditCardActivity activity = (CreditCardActivity) getActivity();
			// Calendar months are zero-based, hence month + 1: month 6 of 2027 becomes "072027".
			// Locale.US keeps the digits ASCII.
			activity.expDate = String.format(Locale.US, "%02d%04d", month + 1, year);
			activity.etExpiryDate.setText(CreditCard.convertExpDateFormatWithDash(activity.expDate));
		}
	}
}
