/*
 * Creates or edits a single gift card record. onCreate binds the form fields; if the launching
 * intent carries extras, it loads the stored card by row id and fills the form. tempRowId is -1
 * for a new card and holds the row id when editing, which decides the menu items shown and whether
 * save inserts or updates. The expiry date comes from a nested DialogFragment that reads and
 * writes this activity's expiry fields, and those fields survive rotation through the instance
 * state bundle. Saving requires a non-blank name and a confirmation dialog, and the activity
 * finishes only when the database call succeeds.
 */
package com.obbemex.passwordwallet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.GiftCard;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.AutoLogoutSherlockFragmentActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.DatePicker;

/**
 * Listens for clicks only on the expiry date field, which opens the date picker instead of taking
 * typed text.
 */
public class GiftCardActivity extends AutoLogoutSherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Holds the most recently created dialog; the button listeners dismiss through this field
	 * rather than their dialog argument, so it is assigned before show().
	 */
	private AlertDialog alertDialog;

	/**
	 * -1 means a new card; any value above -1 is the row being edited and enables delete and
	 * update.
	 */
	private int tempRowId;

	private EditText etCode, etExpiryDate, etAmount, etLabel, etNotes;

	/**
	 * Seeds the picker's default date; set on load, on restore from expiryDataTxt and in
	 * onDateSet.
	 */
	private Calendar expCal;

	/**
	 * expiryDataTxt is the stored digit form (four-digit year, two-digit month, two-digit day) or
	 * null; expiryDate is the display text from MyDateFormat.
	 */
	private String expiryDate, label, amount, notes, code, expiryDataTxt;

	/**
	 * lastReminder stays 0 until a stored card supplies one or a save with an expiry sets it to
	 * the current time.
	 */
	private long now, lastReminder;

	/**
	 * Set when the expiry field is clicked; onDateSet writes back only while it is true.
	 */
	private boolean isExpiryDatePicker;

	private Bundle retriveData;

	private UUID uuid;

	/**
	 * Loaded from the stored card when editing; replaced by a new random UUID on insert.
	 */
	private String mUuid;
	/**
	 * Keys for the instance state bundle; they must match between save and restore.
	 */
	private final String key_exp = "key_exp";
	private final String key_exp_date = "key_exp_date";
	private final String key_exp_date_txt = "key_exp_date_txt";
	private final String key_row_id = "key_row_id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_card_view);
		// Runs before getPackageData so a new card starts with row -1 and no expiry, while edit
		// mode then overwrites these values.
		resetVariabel();

		etLabel = (EditText) findViewById(R.id.et_name_gif);
		etAmount = (EditText) findViewById(R.id.et_amount_gif);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_gif);
		etCode = (EditText) findViewById(R.id.et_code_gif);
		etNotes = (EditText) findViewById(R.id.et_notes_gif);
		etExpiryDate.setOnClickListener(this);
		getPackageData();
	}

	/**
	 * Reset all global variables
	 */
	private void resetVariabel() {
		tempRowId = -1;
		expiryDate = null;
		expiryDataTxt = null;
		isExpiryDatePicker = false;
		isExpiryDatePicker = false;
		lastReminder = 0;
		expCal = null;
	}

	/**
	 * Retrieve the gift card passed in the intent extras, if any
	 */
	private void getPackageData() {
		retriveData = getIntent().getExtras();
		if (retriveData != null) {
			setTitle(R.string.gift_card_screen_title_edit);
			// Bundle.getInt yields 0 if extras exist without this key.
			tempRowId = retriveData.getInt("key_gift_card_row_id");
			GiftCard giftCard = DbAdapter.getSingleInstance().fetchGiftCardSpecificRowData(tempRowId);
			etLabel.setText(giftCard.getName());
			etLabel.setSelection(etLabel.length());
			etAmount.setText(giftCard.getAmount());
			etAmount.setSelection(etAmount.length());
			// Expiry is optional; when null, the field stays empty and expCal stays null.
			if(giftCard.getExpiryDate() != null){
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(giftCard.getExpiryDate()); 
				expiryDataTxt = giftCard.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal);
				etExpiryDate.setText(expiryDate);
			}
			etCode.setText(giftCard.getCode());
			etCode.setSelection(etCode.length());
			etNotes.setText(giftCard.getNotes());
			etNotes.setSelection(etNotes.length());
			// Kept so an update preserves the stored reminder time and UUID.
			lastReminder = giftCard.getLastReminder();
			mUuid = giftCard.getUuid();
		}
	}

	/**
	 * Save data on screen rotate or slide keyboard activity
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// Only row id and expiry state are saved; expCal is rebuilt from expiryDataTxt on restore.
		outState.putInt(key_row_id, tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restore data on screen rotate or slide keyboard activity
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		tempRowId = savedInstanceState.getInt(key_row_id);
		expiryDate = savedInstanceState.getString(key_exp);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		// The date picker reads the expiry calendar, so rebuild it from the saved date
		if (expiryDataTxt != null) {
			expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);	
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
		MenuItem saveMenuItem = menu.findItem(R.id.save);
		// Delete appears only when editing an existing row; cancel and save always show.
		if (tempRowId > -1) { 
			deleteMenuItem.setVisible(true);
			cancelMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		}
		else{
			deleteMenuItem.setVisible(false);
			cancelMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always reports the item as handled by returning true, whatever the superclass returns.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.delete:
				deleteGiftCard();
				break;
			case R.id.cancel:
				unsaveChangesDialog();
				break;
			case R.id.save:
				insertOrEditFunction();
				break;
			default: break;
		}
		return true;
	}

	private void deleteGiftCard() {
		// Guards against deleting when no stored row exists.
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}
	
	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the id is set, so delete works from the row id alone.
						GiftCard giftCard = new GiftCard();
						giftCard.setId(tempRowId);
						Boolean isSuccessDelete = giftCard.delete();
						// On failure the dialog just closes and the form stays open.
						if (isSuccessDelete) {
							ToastUtils.toast(GiftCardActivity.this, 
									R.string.toast_deleted, true);
							finish();
						}
						alertDialog.dismiss();
					}
				});
		deleteDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = deleteDialog.create();
		alertDialog.show();	
	}
	
	
	private void insertOrEditFunction() {
		// Whitespace-only names count as empty because of trim().
		if (etLabel.getText().toString().trim().length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
		} else {
			showSaveChangesDialog();
		}
	}
	
	private void showSaveChangesDialog() {
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getResources().getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getResources().getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						saveToDatabase();
					}
				});
		saveChangeDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = saveChangeDialog.create();
		alertDialog.show();	
	}

	@SuppressWarnings("deprecation")
	protected void saveToDatabase() {
		// The current time goes into the constructor alongside the form values.
		now = System.currentTimeMillis();
		label = etLabel.getText().toString().trim();
		amount = etAmount.getText().toString().trim();
		code = etCode.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		
		// expiryDataTxt is null if no expiry was ever loaded or picked.
		GiftCard gifCard = new GiftCard(label, amount, expiryDataTxt,
				code, notes, tempRowId, mUuid, now, 0, lastReminder);
		
		if (tempRowId > -1) {
			// When editing, a reminder time is set only if none was recorded and an expiry exists;
			// otherwise the loaded lastReminder is kept.
			if (lastReminder < 1 && expiryDataTxt != null) {
				gifCard.setLastReminder(System.currentTimeMillis());
			}
			
			Boolean isSuccessUpdate =  gifCard.update();
			if (isSuccessUpdate) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		} else {
			//Insert new record
			if (expiryDataTxt != null) {
				// A new card with an expiry records the save time as its last reminder.
				gifCard.setLastReminder(System.currentTimeMillis());
			}
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			gifCard.setUuid(mUuid);
			
			Boolean isSuccessInsert =  gifCard.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// After a successful insert, the gift card group name is passed to
				// IsNewRecordAdded before closing.
				new IsNewRecordAdded(this).updateGroupName(getString(R.string.gift_card_group_name));		
				finish();
			}
		}
	}
	
	
	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}
	
	
	private void showNoticeAlertDialog(String msg) {
		AlertDialogUtils.showNoticeDialog(this, msg);
	}

	@Override
	protected void startMainPage() {
		// Clears pending screens first; the stealth-mode preference, default false, then chooses
		// between just finishing and opening the login screen.
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).
				getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			// NEW_TASK with CLEAR_TASK starts login in a fresh task with no earlier activities
			// beneath it.
			startActivity(new Intent(this, LoginActivity.class).
					addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_expiry_date_gif:
			// The flag must be set before the fragment builds its dialog, because onCreateDialog
			// and onDateSet both read it.
			isExpiryDatePicker = true;
			myDatePicker();
			// Focus moves to the code field with the cursor at its end, and the soft keyboard is
			// forced visible.
			etCode.requestFocus();
			etCode.setSelection(etCode.length());
			showKeyboard();
			break;
		}
	}

	private void myDatePicker() {
		FragmentManager fm = getSupportFragmentManager();
		// Removes any picker already tagged "datePicker" so two pickers never stack.
		Fragment fragment =  fm.findFragmentByTag("datePicker");
		if (fragment != null) fm.beginTransaction().remove(fragment).commit();
		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		myDatePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Displays the expiryDate field, so callers set that field before calling.
	 */
	public void setExpiryDateText(String expiryDateText){
		etExpiryDate.setText(expiryDate);
	}

	private void showKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Reads and writes the host's private fields through getActivity(), so it must be hosted by
	 * GiftCardActivity.
	 */
	@SuppressLint("ValidFragment")
	public static class MyDatePickerFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			GiftCardActivity activity = (GiftCardActivity) getActivity();
			// Use the stored expiry date, or else the current date, as the default date in the picker
			Calendar c = null;
			int year = 0, month = 0, day = 0;
			// expCal is read only when the field shows text; every path that fills the field also
			// sets expCal or rebuilds it from expiryDataTxt.
			if (activity.isExpiryDatePicker && activity.etExpiryDate.getText().toString().length() > 0) {
				year = activity.expCal.get(Calendar.YEAR);
				month = activity.expCal.get(Calendar.MONTH);
				day = activity.expCal.get(Calendar.DAY_OF_MONTH);
			} else {
				c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			GiftCardActivity activity = (GiftCardActivity) getActivity();
			Calendar selectedCalendar = Calendar.getInstance();
			// Hour, minute and second are zeroed; set() leaves milliseconds from getInstance().
			selectedCalendar.set(year, month, day, 0, 0, 0);
			String myFullFormatDate;
			String myYear, myMonth, myDate;
			myYear = String.valueOf(year);
			// DatePicker months are zero-based, so month 0 becomes 1 and is padded to "01"; day 5
			// becomes "05", giving the year followed by "0105".
			month += 1;
			if (month < 10) {
				myMonth = "0" + String.valueOf(month);
			} else {
				myMonth = String.valueOf(month);
			}
			if (day < 10) {
				myDate = "0" + String.valueOf(day);
			} else {
				myDate = String.valueOf(day);
			}
			// This concatenated string is the same form that convertYYYYMMDDToCalendar parses on
			// load and restore.
			myFullFormatDate = myYear + myMonth + myDate;

			if (activity.isExpiryDatePicker) {
				activity.expiryDataTxt = myFullFormatDate;
				// The fresh instance is replaced at once by selectedCalendar, which becomes
				// expCal.
				activity.expCal = Calendar.getInstance();
				activity.expCal = selectedCalendar;
				activity.expiryDate = MyDateFormat.calendarToStringFormater(selectedCalendar);
				activity.setExpiryDateText(activity.expiryDate);
			} 
		}
	}

}
