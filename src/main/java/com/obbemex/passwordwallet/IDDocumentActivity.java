/*
 * Creates or edits one ID document record. If the launching intent carries extras, the form is
 * filled from the stored row; otherwise it starts empty as a new record. The user picks three
 * dates through one shared date-picker dialog fragment. Required fields are checked, and after
 * confirmation the record is inserted or updated. Each date is held in three forms that must stay
 * in step: a Calendar that seeds the picker, the yyyyMMdd text that is stored, and the display
 * string shown in the field. Three boolean flags, set just before the dialog opens, tell the
 * picker which date to write.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.IDDocument;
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

public class IDDocumentActivity extends AutoLogoutSherlockFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	/**
	 * Identifier of the edited record, copied from the stored row. For a new record it is set to a
	 * random UUID string just before the insert.
	 */
	private String mUuid;
	private UUID uuid;
	/**
	 * Calendar form of each date, read by the picker fragment to preselect the stored date. Each
	 * must be non-null whenever its date field shows text.
	 */
	private Calendar expCal, birthDateCal, issueDateCal;
	/**
	 * expiryDataTxt, birthDateTxt and issueDataTxt hold the yyyyMMdd text handed to the database.
	 * expiryDate, dateOfBirth and issueDate hold the display text shown in the fields. The
	 * remaining strings are read from the form when saving.
	 */
	private String placeOfIssue, placeOfBirth, label, maleChar, femaleChar,
			nationality, notes, fullName, idNumber, expiryDataTxt,
			birthDateTxt, issueDataTxt, expiryDate, dateOfBirth, issueDate;
	private EditText etLabel, etExpiryDate, etDateOfBirth, etPlaceOfIssue,
			etPlaceOfBirth, etNationality, etNotes, etFullName, etIdNumber,
			etIssueDate;
	private RadioGroup rgSex;
	private RadioButton rdMale, rdFemale;
	/**
	 * At most one of these is true at a time. The picker fragment reads them to know which date it
	 * is editing.
	 */
	private boolean isExpiryDatePicker, isBirthDatePicker, isIssueDatePicker;
	private Bundle retriveData;
	/**
	 * lastReminder stays 0 for a new record and is copied from the stored row when editing.
	 */
	private long now, lastReminder = 0;

	/**
	 * -1 means a new record; any value above -1 is the database row being edited, and it decides
	 * the menu items and insert versus update.
	 */
	private int tempRowId = 0;

	/**
	 * Holds maleChar, femaleChar or the stored value; it stays null when neither button was
	 * checked.
	 */
	private String sex = null;

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
	 */
	private final String key_exp = "key_exp", key_birth = "key_birth",
			key_issue = "key_issue", key_exp_date = "key_exp_date",
			key_birth_date = "key_birth_date", key_issue_date = "key_issue_date",
			key_exp_date_txt = "key_exp_date_txt",
			key_birth_date_txt = "key_birth_date_txt",
			key_issue_date_txt = "key_issue_date_txt",
			key_row_id = "key_row_id";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_document_view);

		resetVariabel();
		
		maleChar = getResources().getString(R.string.male_char);
		femaleChar = getResources().getString(R.string.female_char);
		etLabel = (EditText) findViewById(R.id.et_name_doc);
		etFullName = (EditText) findViewById(R.id.et_full_name_doc);
		etIdNumber = (EditText) findViewById(R.id.et_id_number_doc);
		etIssueDate = (EditText) findViewById(R.id.et_doc_issue_date);
		etDateOfBirth = (EditText) findViewById(R.id.et_date_of_birth_doc);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_doc);
		etPlaceOfBirth = (EditText) findViewById(R.id.et_place_of_birth_doc);
		etPlaceOfIssue = (EditText) findViewById(R.id.et_place_of_issue_doc);
		etNationality = (EditText) findViewById(R.id.et_nationality_doc);
		etNotes = (EditText) findViewById(R.id.et_passport_notes_doc);

		rgSex = (RadioGroup) findViewById(R.id.radiogroup_sex_doc);
		rdMale = (RadioButton) findViewById(R.id.radio_btn_male_doc);
		rdFemale = (RadioButton) findViewById(R.id.radio_btn_female_doc);

		etExpiryDate.setOnClickListener(this);
		etDateOfBirth.setOnClickListener(this);
		etIssueDate.setOnClickListener(this);

		resetVariabel();

		rgSex.setOnCheckedChangeListener(this);

		// Runs after the views and listeners exist, because it writes into the fields and checks a
		// radio button, which also reaches onCheckedChanged.
		getPackageData();
	}

	private void resetVariabel()
	{
		issueDate = dateOfBirth = expiryDate = issueDataTxt = birthDateTxt = expiryDataTxt = null;
		isExpiryDatePicker = isBirthDatePicker = isIssueDatePicker = false;
		expCal = birthDateCal = issueDateCal = null;
		tempRowId = -1;
	}

	private void getPackageData()
	{
		// Any extras mean edit mode: the row id is read from them and the stored record is loaded.
		if( (retriveData = getIntent().getExtras()) != null )
		{
			setTitle(R.string.id_document_screen_title_edit);
			tempRowId = retriveData.getInt("key_id_document_row_id");

			IDDocument idDoc = DbAdapter.getSingleInstance().fetchIDDocumentSpecificRowData(tempRowId);
			etLabel.setText(idDoc.getName());
			// Puts the cursor after the loaded text.
			etLabel.setSelection(etLabel.length());
			
			etFullName.setText(idDoc.getFullName());
			etFullName.setSelection(etFullName.length());
			
			etIdNumber.setText(idDoc.getIdNumber());
			etIdNumber.setSelection(etIdNumber.length());
			
			// The stored date is yyyyMMdd text and is kept as is for saving. It is also converted
			// to a Calendar for the picker and to a display string for the field. A null date
			// leaves all three forms null and the field empty.
			if(idDoc.getIssueDate() != null)
			{
				issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getIssueDate());
				issueDataTxt = idDoc.getIssueDate();
				issueDate = MyDateFormat.calendarToStringFormater(issueDateCal);
				etIssueDate.setText(issueDate);	
			}

			if(idDoc.getDateOfBirth() != null)
			{
				birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getDateOfBirth());
				birthDateTxt = idDoc.getDateOfBirth();
				dateOfBirth = MyDateFormat.calendarToStringFormater(birthDateCal);
				etDateOfBirth.setText(dateOfBirth);	
			}
			
			if(idDoc.getExpiryDate() != null)
			{
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getExpiryDate());
				expiryDataTxt = idDoc.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal);
				etExpiryDate.setText(expiryDate);	
			}

			
			etPlaceOfBirth.setText(idDoc.getPlaceOfBirth());
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			
			etPlaceOfIssue.setText(idDoc.getPlaceOfIssue());
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			
			etNationality.setText(idDoc.getNationality());
			etNationality.setSelection(etNationality.length());
			
			etNotes.setText(idDoc.getNotes());
			etNotes.setSelection(etNotes.length());

			sex = idDoc.getSex();
			// The stored value is matched case-insensitively against the two resource characters.
			// Any other value checks neither button, but it stays in sex and is saved back
			// unchanged.
			if(sex != null && sex.equalsIgnoreCase(maleChar))
			{
				rdMale.setChecked(true);
			}
			else if(sex != null && sex.equalsIgnoreCase(femaleChar))
			{
				rdFemale.setChecked(true);
			}

			// Both are carried over so an update keeps them.
			lastReminder = idDoc.getLastReminder();
			mUuid = idDoc.getUuid();
		}
	}

	/**
	 * Saves the row id, which picker is open, and both text forms of each date. The Calendar
	 * fields are rebuilt from the yyyyMMdd text on restore.
	 */
	protected void onSaveInstanceState( Bundle outState )
	{
		outState.putInt(key_row_id, tempRowId);

		outState.putString(key_exp, expiryDate);
		outState.putString(key_birth, dateOfBirth);
		outState.putString(key_issue, issueDate);

		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putBoolean(key_birth_date, isBirthDatePicker);
		outState.putBoolean(key_issue_date, isIssueDatePicker);

		outState.putString(key_exp_date_txt, expiryDataTxt);
		outState.putString(key_birth_date_txt, birthDateTxt);
		outState.putString(key_issue_date_txt, issueDataTxt);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds each Calendar from its saved yyyyMMdd text, so a date picked before recreation
	 * still preselects in the picker.
	 */
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		tempRowId = savedInstanceState.getInt(key_row_id);

		expiryDate = savedInstanceState.getString(key_exp);
		dateOfBirth = savedInstanceState.getString(key_birth);
		issueDate = savedInstanceState.getString(key_issue);

		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		isBirthDatePicker = savedInstanceState.getBoolean(key_birth_date);
		isIssueDatePicker = savedInstanceState.getBoolean(key_issue_date);

		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		birthDateTxt = savedInstanceState.getString(key_birth_date_txt);
		issueDataTxt = savedInstanceState.getString(key_issue_date_txt);
		expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
		birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(birthDateTxt);
		issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(issueDataTxt);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// Delete is shown only when an existing row is being edited.
		if(tempRowId > -1)
		{
			deleteMenuItem.setVisible(true);
			cancelMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		}
		else
		{
			deleteMenuItem.setVisible(false);
			cancelMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The superclass sees the item first. Every item, handled or not, returns true.
	 */
	public boolean onOptionsItemSelected( MenuItem item )
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;

			case R.id.delete:
				deleteIDDocument();
				break;

			case R.id.cancel:
				unsaveChangesDialog();
				break;

			case R.id.save:
 				insertOrEditFunction();
				break;
		}
		return true;
	}

	private void deleteIDDocument()
	{
		// Nothing happens for a new record, since no row exists yet.
		if(tempRowId > -1)
			confirmDelectRecord();
	}

	private void confirmDelectRecord()
	{
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				// Deletion needs only the row id, so a fresh IDDocument carrying just that id is
				// used. On failure the dialog closes and the screen stays open.
				IDDocument idDocObj = new IDDocument();
		        idDocObj.setId(tempRowId);
		        Boolean isSuccessDelete = idDocObj.delete();

				if(isSuccessDelete)
				{
					ToastUtils.toast(IDDocumentActivity.this, R.string.toast_deleted, true);
					finish();
				}
				dialog.dismiss();
			}
		});

		deleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		});

		AlertDialog delDialog = deleteDialog.create();
		delDialog.show();
	}

	/**
	 * Copies every field into the instance fields that saveToDatabase uses later. It then checks
	 * label, full name, ID number and issue date in that order and stops at the first empty one.
	 * The issue date is the only required date; its warning opens the picker. The date strings
	 * read here are display text, and saving uses the yyyyMMdd forms instead.
	 */
	private void insertOrEditFunction()
	{
		label = etLabel.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		idNumber = etIdNumber.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();

		if(label.length() == 0)
		{
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
		}
		else if(fullName.length() == 0)
		{
			showNoticeAlertDialog(getResources().getString(R.string.dialog_full_name_required));
			etFullName.requestFocus();
		}
		else if(idNumber.length() == 0)
		{
			showNoticeAlertDialog(getResources().getString(R.string.dialog_id_number_required));
			etIdNumber.requestFocus();
		}
		else if(issueDate.length() == 0)
		{
			showNoticeDialogExpDate(getResources().getString(R.string.dialog_issue_date_required));
		}
		else
		{
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog()
	{
		// Saving happens only on the positive button; cancel leaves the form untouched.
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getResources().getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getResources().getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				saveToDatabase(); // save to database
			}
		});

		saveChangeDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		});

		AlertDialog saveDialog = saveChangeDialog.create();
		saveDialog.show();
	}

	/**
	 * Builds the record from the values captured by insertOrEditFunction, the yyyyMMdd date texts,
	 * sex, row id, uuid and the current time. The activity closes only when the database call
	 * reports success.
	 */
	protected void saveToDatabase()
	{
		now = System.currentTimeMillis();
		IDDocument idDocument = new IDDocument(label, fullName, idNumber, issueDataTxt, birthDateTxt, expiryDataTxt,
				placeOfBirth, placeOfIssue, nationality, sex, notes, tempRowId, mUuid, now, 0, lastReminder);

		Boolean isSuccessUpdate;
		Boolean isSuccessInsert;

		if(tempRowId > -1)
		{
			// When editing, a reminder timestamp is set only if none was set before and an expiry
			// date exists.
			if(lastReminder < 1 && expiryDataTxt != null)
				idDocument.setLastReminder(System.currentTimeMillis());

			isSuccessUpdate = idDocument.update();
			if(isSuccessUpdate)// updated in database
			{
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		}
		else
		{
			// For a new record the timestamp is set when the expiry text is longer than three
			// characters. A picked date such as 20300115 has eight.
			if(expiryDataTxt != null && expiryDataTxt.length() > 3)
				idDocument.setLastReminder(System.currentTimeMillis());

			// Each insert gets a new random UUID, also kept in mUuid.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			idDocument.setUuid(mUuid);

			isSuccessInsert = idDocument.insert();
			if(isSuccessInsert)// inserted to database
			{
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// After a successful insert, this records the document group name and raises the
				// new-record flag in shared preferences.
				new IsNewRecordAdded(this).updateGroupName(getString(R.string.id_document_group_name));
				finish();
			}
		}
	}

	private void showNoticeAlertDialog( String message )
	{
		AlertDialogUtils.showNoticeDialog(this, message);
	}

	private void unsaveChangesDialog()
	{
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	/**
	 * Clears pending screens. If the stealth-mode preference is on, it only finishes; otherwise it
	 * starts the login screen in a new task that replaces the old one.
	 */
	protected void startMainPage()
	{
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		if(isStealthMode)
		{
			finish();
		}
		else
		{
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	/**
	 * Each date field sets its flag before opening the picker, because the fragment reads the
	 * flags when it builds its dialog. Focus then moves to a text field and the keyboard is
	 * requested.
	 */
	public void onClick( View v )
	{
		switch (v.getId())
		{
			case R.id.et_expiry_date_doc:
				isExpiryDatePicker = true;
				isBirthDatePicker = false;
				isIssueDatePicker = false;
				myDatePicker();

				etPlaceOfIssue.requestFocus();
				etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
				showKeyboard();
				break;

			case R.id.et_date_of_birth_doc:
				isExpiryDatePicker = false;
				isBirthDatePicker = true;
				isIssueDatePicker = false;
				myDatePicker();

				etPlaceOfBirth.requestFocus();
				etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
				showKeyboard();
				break;

			case R.id.et_doc_issue_date:
				isExpiryDatePicker = false;
				isBirthDatePicker = false;
				isIssueDatePicker = true;
				myDatePicker();

				etPlaceOfIssue.requestFocus();
				etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
				showKeyboard();
				break;
			default:
				break;
		}
	}

	/**
	 * Keeps sex in step with the radio buttons; other ids leave it unchanged.
	 */
	public void onCheckedChanged( RadioGroup group, int checkedId )
	{
		switch (checkedId)
		{
			case R.id.radio_btn_male_doc:
				sex = maleChar;
				break;

			case R.id.radio_btn_female_doc:
				sex = femaleChar;
				break;
			default:
				break;
		}
	}

	/**
	 * Warning shown when the issue date is empty. Its only button opens the picker set to the
	 * issue date.
	 */
	private void showNoticeDialogExpDate( String message )
	{
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this);
		notifyDialog.setIcon(R.drawable.ic_dialog_alert);
		notifyDialog.setTitle(getResources().getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(message);
		notifyDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();

				isExpiryDatePicker = false;
				isBirthDatePicker = false;
				isIssueDatePicker = true;
				myDatePicker();

				etPlaceOfIssue.requestFocus();
				etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
				showKeyboard();
			}
		});

		AlertDialog noticeDialog = notifyDialog.create();
		noticeDialog.show();
	}

	/**
	 * Called by the picker fragment to show the chosen date in its field.
	 */
	public void setExpiryDateText( String str )
	{
		this.etExpiryDate.setText(str);
	}

	public void setDateOfBirthText( String str )
	{
		this.etDateOfBirth.setText(str);
	}

	public void setIssueDataText( String str )
	{
		this.etIssueDate.setText(str);
	}

	/**
	 * Removes any picker still registered under the tag before showing a new one, so picker
	 * dialogs do not pile up.
	 */
	private void myDatePicker()
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag("datePicker");
		if(prev != null)
			fm.beginTransaction().remove(prev).commit();

		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		myDatePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Static, so the system can recreate it with the activity. It reads and writes the date
	 * fields and picker flags of the activity it is attached to.
	 */
	@SuppressLint("ValidFragment")
	public static class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		/**
		 * Preselects a stored date only when that field's flag is set and its field shows text.
		 * This relies on the matching Calendar being set whenever the field has text. Otherwise
		 * today's date is used.
		 */
		public Dialog onCreateDialog( Bundle savedInstanceState )
		{
			IDDocumentActivity activity = (IDDocumentActivity) getActivity();
			// Use the stored date of the chosen field, or the current date, as the default date in the picker
			final Calendar c;
			int year, month, day;

			if(activity.isExpiryDatePicker && activity.etExpiryDate.getText().toString().length() > 0)
			{
				c = activity.expCal;
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			else if(activity.isBirthDatePicker && activity.etDateOfBirth.getText().toString().length() > 0)
			{
				c = activity.birthDateCal;
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			else if(activity.isIssueDatePicker && activity.etIssueDate.getText().toString().length() > 0)
			{
				c = activity.issueDateCal;
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			else
			{
				c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet( DatePicker view, int year, int month, int day )
		{
			IDDocumentActivity activity = (IDDocumentActivity) getActivity();
			Calendar c = Calendar.getInstance();
			// Time of day is set to midnight; milliseconds keep the value from getInstance.
			c.set(year, month, day, 0, 0, 0);
			String myYear = String.valueOf(year);
			String myDate, myMonth;
			String myFullFormatDate = null;

			// The picker's month is zero-based, so it is stepped up before padding. Example: 5
			// March 2030 arrives as 2030, 2, 5 and becomes 20300305.
			month = month + 1;

			// Month and day are zero-padded to two digits so a four-digit year gives
			// eight-character yyyyMMdd text.
			if(month < 10)
			{
				myMonth = "0" + String.valueOf(month);
			}
			else
			{
				myMonth = String.valueOf(month);
			}

			if(day < 10)
			{
				myDate = "0" + String.valueOf(day);
			}
			else
			{
				myDate = String.valueOf(day);
			}

			myFullFormatDate = myYear + myMonth + myDate;

			// The flags decide which date receives all three forms. If no flag is set, the chosen
			// date is dropped.
			if(activity.isExpiryDatePicker)
			{
				activity.expiryDataTxt = myFullFormatDate;
				activity.expCal = c;
				activity.expiryDate = MyDateFormat.calendarToStringFormater(activity.expCal);
				activity.setExpiryDateText(activity.expiryDate);
			}
			else if(activity.isBirthDatePicker)
			{
				activity.birthDateTxt = myFullFormatDate;
				activity.birthDateCal = c;
				activity.dateOfBirth = MyDateFormat.calendarToStringFormater(activity.birthDateCal);
				activity.setDateOfBirthText(activity.dateOfBirth);
			}
			else if(activity.isIssueDatePicker)
			{
				activity.issueDataTxt = myFullFormatDate;
				activity.issueDateCal = c;
				activity.issueDate = MyDateFormat.calendarToStringFormater(activity.issueDateCal);
				activity.setIssueDataText(activity.issueDate);
			}
		}
	}

	/**
	 * Asks the window to keep the soft keyboard visible.
	 */
	private void showKeyboard()
	{
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
