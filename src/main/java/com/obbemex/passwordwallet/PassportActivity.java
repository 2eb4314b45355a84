/*
 * Lets the user create, edit or delete one passport record on an auto-logout screen, with three
 * date boxes that share one date-picker dialog. When the launching intent carries extras,
 * getPackageData loads the stored row and the screen is in edit mode; otherwise tempRowId stays -1
 * and saving adds a new record. Each date is held three ways: a Calendar that seeds the picker, a
 * display string shown in the box, and a compact year-month-day text that is the value stored.
 * Saving runs validation, then a confirmation dialog, then saveToDatabase, which updates or
 * inserts and closes the screen on success.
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
import com.obbemex.model.Passport;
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
 * The activity is its own listener for the three date boxes and the sex radio group, so all clicks
 * on those views arrive in onClick and onCheckedChanged below.
 */
public class PassportActivity extends AutoLogoutSherlockFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private EditText etLabel ,etPassportNumber,etFullName,etPlaceOfBirth,etPlaceOfIssue,etNationality,etNotes;
	private EditText etExpiryDate,etDateOfBirth,etIssueDate;
	/**
	 * Working copies of the form values; the date strings here hold the display format, not the
	 * stored format, and sex is set only by the radio group or by a loaded record, so it stays
	 * null for a new record where neither button was chosen.
	 */
	private String label,passportNumber,expiryDate,fullName,dateOfBirth,issueDate,placeOfBirth,placeOfIssue,nationality,sex,notes;
	/**
	 * lastReminder keeps the loaded record's value on update; a new record gets the current time
	 * at insert instead of this default of zero.
	 */
	private long now,lastReminder=0;
	/**
	 * Seeds the picker's starting date; the picker reads a calendar only when its box has text, so
	 * each must be non-null whenever its box is filled.
	 */
	private Calendar expCal ,birthDateCal,issueDateCal;
	/**
	 * Compact dates built as year plus two-digit month plus two-digit day; these, not the display
	 * strings, are passed to the Passport that gets stored.
	 */
	private String expiryDataTxt,birthDateTxt,issueDataTxt;
	/**
	 * -1 means a new record; any value above -1 is the row being edited and turns on the delete
	 * menu item and the update path.
	 */
	private int tempRowId;
	private UUID uuid;
    /**
     * Taken from the loaded record on edit so the update keeps it; replaced by a fresh random UUID
     * only when a new record is inserted.
     */
    private String mUuid;
	/**
	 * Exactly one is set before the shared picker is shown, and the picker reads them both to
	 * choose its start date and to decide which field receives the chosen date.
	 */
	private boolean isExpiryDatePicker,isBirthDatePicker,isIssueDatePicker;
	private Bundle bundle_retrive_data;
	private RadioGroup rgSex;
	private RadioButton rdMale,rdFemale;
	/**
	 * Values stored for sex, read from string resources; a loaded record's sex is matched against
	 * them ignoring case.
	 */
	private String maleChar,femaleChar;

	// Keys for the saved instance state
	private final String KEY_EXP = "key_exp";
	private final String KEY_BIRTH = "key_birth";
	private final String KEY_ISSUE = "key_issue";
	private final String KEY_EXP_DATE = "key_exp_date";
	private final String KEY_BIRTH_DATE = "key_birth_date";
	private final String KEY_ISSUE_DATE = "key_issue_date";
	private final String KEY_EXP_DATE_TXT = "key_exp_date_txt";
	private final String KEY_BIRTH_DATE_TXT = "key_birth_date_txt";
	private final String KEY_ISSUE_DATE_TXT = "key_issue_date_txt";
	private final String KEY_ROW_ID = "key_row_id";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passport_view);
		
		// Runs before getPackageData so a screen opened without extras starts in add mode with
		// tempRowId at -1 and every date empty.
		resetVariabel();
		
		maleChar = getResources().getString(R.string.male_char);
		femaleChar = getResources().getString(R.string.female_char);
		
		etLabel = (EditText)findViewById(R.id.et_passport_name);
		etPassportNumber = (EditText)findViewById(R.id.et_passport_number);
		etExpiryDate = (EditText)findViewById(R.id.et_passport_expiry_date);
		etFullName = (EditText)findViewById(R.id.et_full_name);
		etDateOfBirth = (EditText)findViewById(R.id.et_date_of_birth);
		etIssueDate = (EditText)findViewById(R.id.et_issue_date);
		etPlaceOfBirth = (EditText)findViewById(R.id.et_place_of_birth);
		etPlaceOfIssue = (EditText)findViewById(R.id.et_place_of_issue);
		etNationality = (EditText)findViewById(R.id.et_nationality);
		etNotes = (EditText)findViewById(R.id.et_passport_notes);
		rgSex = (RadioGroup)findViewById(R.id.radiogroup_sex);
		rdMale = (RadioButton)findViewById(R.id.radio_btn_male);
		rdFemale = (RadioButton)findViewById(R.id.radio_btn_female);
		
		etExpiryDate.setOnClickListener(this);
		etDateOfBirth.setOnClickListener(this);
		etIssueDate.setOnClickListener(this);
		rgSex.setOnCheckedChangeListener(this);
		
		// Must come after the views are looked up, because loading a record writes straight into
		// them.
		getPackageData();
		
	}
	
	/**
	 * Clears every date form, the picker flags and the row id back to the add-mode defaults.
	 */
	private void resetVariabel(){
		
		issueDate = null;
		dateOfBirth = null;
		expiryDate = null;
		
		issueDataTxt = null;
		birthDateTxt = null;
		expiryDataTxt = null;
		
		isExpiryDatePicker = false;
		isBirthDatePicker = false;
		isIssueDatePicker = false;
	
		expCal = null;
		birthDateCal = null;
		issueDateCal = null;
		
		tempRowId =-1;
	}
	
	/**
	 * Any extras at all switch the screen to edit mode; Bundle.getInt returns 0 if the row-id key
	 * is absent.
	 */
	private void getPackageData(){
		bundle_retrive_data = getIntent().getExtras();
		if (bundle_retrive_data!=null){
			setTitle(R.string.passport_screen_title_edit);
			tempRowId = bundle_retrive_data.getInt("key_passport_row_id");
			/**
			 * filter one particular passport details to display at the user interface,
			 */
			DbAdapter myInstance = DbAdapter.getSingleInstance();
			Passport passportObj = myInstance.fetchPassportSpecificRowData(tempRowId);
			
			etLabel.setText(passportObj.getName());
			etLabel.setSelection(etLabel.length());
			etPassportNumber.setText(passportObj.getPassportNumber());
			etPassportNumber.setSelection(etPassportNumber.length());
			
			// Dates are optional in the record; for each one present, the stored compact text is
			// kept as is, parsed into the calendar, and reformatted for display.
			if (passportObj.getExpiryDate()!=null){
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(passportObj.getExpiryDate());
				expiryDataTxt = passportObj.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal);
				etExpiryDate.setText(expiryDate);
			}
			
			etFullName.setText(passportObj.getFullName());
			etFullName.setSelection(etFullName.length());
			
			if (passportObj.getDateOfBirth()!=null){
				birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(passportObj.getDateOfBirth());
				birthDateTxt = passportObj.getDateOfBirth();
				dateOfBirth = MyDateFormat.calendarToStringFormater(birthDateCal);
				etDateOfBirth.setText(dateOfBirth);
			}
			
			if(passportObj.getIssueDate()!=null){
				issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(passportObj.getIssueDate());
				issueDataTxt = passportObj.getIssueDate();
				issueDate = MyDateFormat.calendarToStringFormater(issueDateCal);
				etIssueDate.setText(issueDate);
			}
			
			etPlaceOfBirth.setText(passportObj.getPlaceOfBirth());
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			etPlaceOfIssue.setText(passportObj.getPlaceOfIssue());
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			etNationality.setText(passportObj.getNationality());
			etNationality.setSelection(etNationality.length());
			etNotes.setText(passportObj.getNotes());
			etNotes.setSelection(etNotes.length());
			
			// If the stored value matches neither resource string, neither button is checked but
			// sex keeps the stored value, so an update writes it back unchanged.
			sex = passportObj.getSex();
			if (sex!=null && sex.equalsIgnoreCase(maleChar)){
				rdMale.setChecked(true);
			}else if(sex!=null && sex.equalsIgnoreCase(femaleChar)){
				rdFemale.setChecked(true);
			}
			
			lastReminder = passportObj.getLastReminder();
            mUuid = passportObj.getUuid();

        }
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Saves everything the picker and the save path depend on besides the box contents, since
		// the calendars themselves are not stored and are rebuilt on restore.
		outState.putInt(KEY_ROW_ID, tempRowId);
		outState.putString(KEY_EXP, expiryDate);
		outState.putString(KEY_BIRTH, dateOfBirth);
		outState.putString(KEY_ISSUE, issueDate);
		
		outState.putBoolean(KEY_EXP_DATE, isExpiryDatePicker);
		outState.putBoolean(KEY_BIRTH_DATE, isBirthDatePicker);
		outState.putBoolean(KEY_ISSUE_DATE, isIssueDatePicker);
		
		outState.putString(KEY_EXP_DATE_TXT, expiryDataTxt);
		outState.putString(KEY_BIRTH_DATE_TXT, birthDateTxt);
		outState.putString(KEY_ISSUE_DATE_TXT, issueDataTxt);
		
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate, so these values replace whatever getPackageData set
		// when the screen is recreated.
		super.onRestoreInstanceState(savedInstanceState);
		tempRowId = savedInstanceState.getInt(KEY_ROW_ID);
		expiryDate = savedInstanceState.getString(KEY_EXP);
		dateOfBirth = savedInstanceState.getString(KEY_BIRTH);
		issueDate = savedInstanceState.getString(KEY_ISSUE);
		
		
		isExpiryDatePicker = savedInstanceState.getBoolean(KEY_EXP_DATE);
		isBirthDatePicker = savedInstanceState.getBoolean(KEY_BIRTH_DATE);
		isIssueDatePicker = savedInstanceState.getBoolean(KEY_ISSUE_DATE);
		
		expiryDataTxt = savedInstanceState.getString(KEY_EXP_DATE_TXT);
		birthDateTxt = savedInstanceState.getString(KEY_BIRTH_DATE_TXT);
		issueDataTxt = savedInstanceState.getString(KEY_ISSUE_DATE_TXT);
		// The pickers read the calendars, so they are rebuilt from the saved dates.
		expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
		birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(birthDateTxt);
		issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(issueDataTxt);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
        MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        // Delete is offered only in edit mode; cancel and save are visible in both modes.
        if (tempRowId>-1){
        	deleteMenuItem.setVisible(true);
        	cancelMenuItem.setVisible(true);
        	saveMenuItem.setVisible(true);
        }else{
        	deleteMenuItem.setVisible(false);
        	cancelMenuItem.setVisible(true);
        	saveMenuItem.setVisible(true);
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled; the up button simply closes the screen without asking
		// about unsaved changes.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
            break;
		case R.id.delete:
			deletePassport();
			break;
		case R.id.cancel:
			unsaveChangesDialog();
			break;
		case R.id.save:
			insertOrEditFunction();
			break;
		default:
			break;
		}
		return true;
	}

	private void unsaveChangesDialog(){
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	/**
	 * In add mode there is no stored row, so the request is ignored.
	 */
	private void deletePassport(){
		if (tempRowId>-1){
			confirmDelectRecord();
		}
	}

	private void confirmDelectRecord(){
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setIcon(R.drawable.ic_dialog_alert);
        deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
        deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
        deleteDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the id is set on this Passport, which is all that is given for the delete;
                // on success a toast is shown and the screen closes, otherwise the dialog just
                // closes and the form stays open.
                Passport passportObj = new Passport();
                passportObj.setId(tempRowId);
                Boolean isSuccessDelete = passportObj.delete();
                if (isSuccessDelete){
                    ToastUtils.toast(PassportActivity.this, R.string.toast_deleted, true);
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
	 * Fields are trimmed, so text made only of spaces counts as empty; checks run in order name,
	 * passport number, expiry date, and only the first missing one is reported.
	 */
	private void insertOrEditFunction() {


		label=etLabel.getText().toString().trim();
		passportNumber=etPassportNumber.getText().toString().trim();
		expiryDate=etExpiryDate.getText().toString().trim();
		fullName=etFullName.getText().toString().trim();
		dateOfBirth=etDateOfBirth.getText().toString().trim();
		issueDate=etIssueDate.getText().toString().trim();
		placeOfBirth=etPlaceOfBirth.getText().toString().trim();
		placeOfIssue=etPlaceOfIssue.getText().toString().trim();
		nationality=etNationality.getText().toString().trim();
		notes =etNotes.getText().toString().trim();

		if (label.length()==0){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
		}else if(passportNumber.length()==0){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_passport_number_required));
			etPassportNumber.requestFocus();
		}else if(expiryDate.length()==0){
			// No focus request here; the dedicated dialog opens the expiry picker itself once the
			// user confirms.
			showNoticeDialogExpDate(getResources().getString(R.string.dialog_expiry_date_required));
		}else{
			// Reached only when all three required fields have text; the record is written only
			// after the user confirms.
			showSaveChangeDialog();
		}
	}


	private void showSaveChangeDialog() {
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
        saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
        saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
        saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes)) ;

        saveChangeDialog.setPositiveButton(getString(R.string.dialog_postive_btn),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first, because saveToDatabase may finish the activity.
                dialog.dismiss();
                saveToDatabase();
            }
        });
        saveChangeDialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        saveChangeDialog.create().show();
	}
	
	
	
	
	
	protected void saveToDatabase() {
		// Re-reads the boxes because the user can edit them while the confirmation dialog is up;
		// now is the time passed to the Passport.
		now = System.currentTimeMillis();
		label = etLabel.getText().toString().trim();
		passportNumber = etPassportNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();


		// Dates go in as the compact texts, which may still be null for an optional date that was
		// never picked.
		Passport passportOjb = new Passport(label,
                passportNumber,
                expiryDataTxt,
                fullName,
                birthDateTxt,
                issueDataTxt,
                placeOfBirth,
                placeOfIssue,
                nationality,
                sex,
                notes,
                tempRowId,
                mUuid,
                now,
                0,
                lastReminder);

		// Update keeps the loaded UUID and last reminder; the screen closes only if update reports
		// success, otherwise it stays open with the form intact.
		if (tempRowId > -1) {
			Boolean isSuccessUpdate = passportOjb.update();
			if (isSuccessUpdate) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		} else {
            // A new record's last reminder starts at the current time, and it gets a random UUID
            // that is stored in mUuid as well.
            passportOjb.setLastReminder(System.currentTimeMillis());
            uuid = UUID.randomUUID();
            mUuid = uuid.toString();
            passportOjb.setUuid(mUuid);
			Boolean isSuccessInsert = passportOjb.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
                // After a successful insert, the passport group name is passed to updateGroupName
                // before the screen closes.
                IsNewRecordAdded isNewRecordAdded = new IsNewRecordAdded(this);
                isNewRecordAdded.updateGroupName(getString(R.string.passport_group_name));
				finish();
			}
		}
	}


	@Override
	public void onClick(View view) {
		// Each date box sets only its own picker flag, shows the picker, then moves focus to the
		// next field and forces the soft keyboard visible, so typing resumes there after a date is
		// chosen.
		switch (view.getId()) {
		case R.id.et_passport_expiry_date:
			isExpiryDatePicker = true;
			isBirthDatePicker = false;
			isIssueDatePicker = false;
			myDatePicker();
			etFullName.requestFocus();
			etFullName.setSelection(etFullName.length());
			showKeyboard();
			break;

		case R.id.et_date_of_birth:
			isExpiryDatePicker = false;
			isBirthDatePicker = true;
			isIssueDatePicker = false;
			myDatePicker() ;
			etPlaceOfBirth.requestFocus();
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			showKeyboard();
			break;
		case R.id.et_issue_date:
			isExpiryDatePicker = false;
			isBirthDatePicker = false;
			isIssueDatePicker = true;
			myDatePicker() ;
			etPlaceOfIssue.requestFocus();
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id, such as -1 when the group is cleared, leaves sex unchanged.
		switch (checkedId) {
		case R.id.radio_btn_male:
			sex=maleChar;
			break;
		case R.id.radio_btn_female:
			sex=femaleChar;
			break;
		}
	}

	private void showNoticeAlertDialog(String message){
		AlertDialogUtils.showNoticeDialog(this, message);
	}
	/**
	 * Called by the auto-logout base; in stealth mode the screen only closes, otherwise the login
	 * screen starts with NEW_TASK and CLEAR_TASK, which clears the existing task's back stack.
	 */
	@Override
	protected void startMainPage() {
		
		AutoLogoutActivity.killAllThePendingScreen(PassportActivity.this);
		Boolean isStealthMode =	PreferenceManager.getDefaultSharedPreferences(PassportActivity.this).getBoolean("sp_key_stealth_mode", false);
		if(isStealthMode){
			finish();
		}else{
			Intent mainPage = new Intent(PassportActivity.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainPage);
		}
	}

	/**
	 * Shows the value of the expiryDate field; onDateSet assigns that field before calling this.
	 */
	public void setExpiryDateText(String text){
		etExpiryDate.setText(expiryDate);
	}
	public void setDateOfBirthText(String text){
		etDateOfBirth.setText(text);
	}
	
	public void setIssueDataText(String text){
		etIssueDate.setText(text);
	}
	
	/**
	 * Offers only an OK button, which opens the expiry picker the same way a tap on the expiry box
	 * does.
	 */
	private void showNoticeDialogExpDate(String message){
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this);
        notifyDialog.setIcon(R.drawable.ic_dialog_alert);
        notifyDialog.setTitle(getResources().getString(R.string.dialog_title_warn));
        notifyDialog.setMessage(message);
        notifyDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isExpiryDatePicker = true;
                isBirthDatePicker = false;
                isIssueDatePicker = false;
                myDatePicker();
                etFullName.requestFocus();
                etFullName.setSelection(etFullName.length());
                showKeyboard();
            }
        });
        notifyDialog.create().show();
	}
	
	/**
	 * Removes a picker still registered under the same tag before showing a new one under that
	 * tag.
	 */
	private void myDatePicker(){
		FragmentManager fm = getSupportFragmentManager();
		Fragment  fragment = fm.findFragmentByTag("datePicker");
		if (fragment != null) {
		  fm.beginTransaction().remove(fragment).commit();
		}
		
		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		myDatePickerFragment.show(getSupportFragmentManager(),"datePicker");
		
	}
	
	/**
	 * Static and created with no arguments, so it reads all its state from the hosting activity at
	 * the time each callback runs.
	 */
	@SuppressLint("ValidFragment")
	public static class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			PassportActivity activity = (PassportActivity) getActivity();
			int year,month,day;
			// A box with text means its calendar was set by loading, restoring or picking, so the
			// picker starts at that date; if the box is empty, or no flag is set, it starts at
			// today.
			if(activity.isExpiryDatePicker && activity.etExpiryDate.getText().toString().length()>0){
				year = activity.expCal.get(Calendar.YEAR);
				month = activity.expCal.get(Calendar.MONTH);
				day = activity.expCal.get(Calendar.DAY_OF_MONTH);
			}else if(activity.isBirthDatePicker && activity.etDateOfBirth.getText().toString().length()>0){
		        year = activity.birthDateCal.get(Calendar.YEAR);
		        month = activity.birthDateCal.get(Calendar.MONTH);
		        day = activity.birthDateCal.get(Calendar.DAY_OF_MONTH);
			}else if(activity.isIssueDatePicker && activity.etIssueDate.getText().toString().length()>0){
				year = activity.issueDateCal.get(Calendar.YEAR);;
				month = activity.issueDateCal.get(Calendar.MONTH);
				day = activity.issueDateCal.get(Calendar.DAY_OF_MONTH);
			}else{
				final Calendar mycalendar = Calendar.getInstance();
				year = mycalendar.get(Calendar.YEAR);
		        month = mycalendar.get(Calendar.MONTH);
		        day = mycalendar.get(Calendar.DAY_OF_MONTH);
			}
			
			
			// The month stays zero-based as Calendar returns it, which is what the dialog expects.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			PassportActivity activity = (PassportActivity) getActivity();
			String myYear,myMonth,myDate,myFullFormatDate;
			Calendar cal = Calendar.getInstance();
			// Hour, minute and second are set to zero so the calendar holds only the chosen day.
			cal.set(year, month, day,0,0,0);
			
			myYear =  String.valueOf(year);
			// Calendar months are zero-based, so one is added and single digits are padded: month
			// index 8 with day 5 gives "09" and "05".
			if ((month+1)<10){
				myMonth = "0" + String.valueOf(month+1);
			}else{
				myMonth = String.valueOf(month+1);
			}
			
			if(day<10){
				myDate =  "0" + String.valueOf(day);
			}else{
				myDate =  String.valueOf(day);
			}
			
			
			
			// Concatenation keeps a fixed width of four, two and two digits, so the compact text
			// parses back the same way in convertYYYYMMDDToCalendar.
			myFullFormatDate =myYear + myMonth + myDate;
			
			// The flags set in onClick or the expiry notice choose the target; all three copies of
			// that date are updated together so the picker, the box and the stored value agree.
			if (activity.isExpiryDatePicker){
				activity.expiryDataTxt = myFullFormatDate;
				activity.expCal = Calendar.getInstance();
				activity.expCal = cal;
				activity.expiryDate = MyDateFormat.calendarToStringFormater(cal);
				activity.setExpiryDateText(activity.expiryDate);
			}else if(activity.isBirthDatePicker){
				activity.birthDateTxt = myFullFormatDate;
				activity.birthDateCal = Calendar.getInstance();
				activity.birthDateCal = cal;
				activity.dateOfBirth = MyDateFormat.calendarToStringFormater(cal);
				activity.setDateOfBirthText(activity.dateOfBirth);
			}else if(activity.isIssueDatePicker){
				activity.issueDataTxt = myFullFormatDate;
				activity.issueDateCal = Calendar.getInstance();
				activity.issueDateCal = cal;
				activity.issueDate = MyDateFormat.calendarToStringFormater(cal);
				activity.setIssueDataText(activity.issueDate);
			}
			
		}
	}
	
	/**
	 * Applies to the whole window and stays in effect for later focus changes too.
	 */
	private void showKeyboard(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
}
