/*
 * Screen for creating or editing a membership record, covering card name, number, expiry, website,
 * login, password, phone and notes. onCreate binds the views. If the launching intent carries
 * extras, it loads that row into the fields; otherwise tempRowId stays -1, which marks a new
 * record and decides menu items and insert versus update. Saving runs from field validation to a
 * confirm dialog to saveToDatabase, which inserts with a fresh UUID or updates, then starts a
 * favicon download. The expiry date lives in expCal, expiryDate and expiryDataTxt; the nested
 * picker fragment writes all three, and instance state carries them across recreation.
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
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.Membership;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.pininputlib.AutoLogoutSherlockFragmentActivity;
import com.obbemex.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.MyUrlValidator;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.DatePicker;

/**
 * Serves as click listener for the expiry field and the two icons, and as text watcher for the
 * website URL field only.
 */
public class MembershipActivity extends AutoLogoutSherlockFragmentActivity implements View.OnClickListener, TextWatcher{
	
	// date picker
	private Calendar expCal;
	/**
	 * expiryDate is the display text shown in the field; expiryDataTxt is the yyyyMMdd string that
	 * onDateSet builds and saveToDatabase stores. Both stay null until a date is picked or loaded.
	 */
	private String expiryDate, expiryDataTxt;
	/**
	 * Set true before the picker opens; onDateSet writes its result only while this is true, and
	 * it survives recreation through saved state.
	 */
	private boolean isExpiryDatePicker;
	
	//database
	private int tempRowId;
	/**
	 * now stamps each save; lastReminder stays 0 for a new record and is loaded from the row when
	 * editing.
	 */
	private long now, lastReminder=0;
	/**
	 * Filled by insertOrEditFunction and read later by saveToDatabase. mUuid comes from the loaded
	 * row, or is generated on insert.
	 */
	private String label, nameOnCard, membershipNumber, websiteUrl, loginId, password, phoneNumber, notes, mUuid;
	private UUID uuid; 
	private SystemObject sysObj;
	
	// random layout
	private int intDiceSelection = 1;
	/**
	 * Direction flag for the dice cycle: true counts intDiceSelection up, false counts it down.
	 */
	private boolean isSwitch = true;
	
	/**
	 * Holds a generated password only until it is placed in the field, then is set back to null.
	 */
	private String stSubShuffled = null;
	/**
	 * Character set from resources, handed to PassGenerator for every generated password.
	 */
	private String[] strAlbNumAlb;
	
	// setup
	private String strPasswordLength;
	/**
	 * prefsPasswordLength keeps the length from the system object, and it is the value passed to
	 * the generator.
	 */
	private int prefsPasswordLength, randomPasswordLength;
	
	private EditText etLabel, etNameOnCard, etMembershipNumber, etExpiryDate, etWebsiteUrl, etLoginId,
	etPassword, etPhoneNumber, etNotes;
	private ImageView webBrowser, passwordGenerator;
	
	/**
	 * Launch extras; non-null means edit mode.
	 */
	private Bundle retriveData;
	
	// url
	private String reFormatUrl = "";
	
	// saved instance state keys
	private final String key_exp = "key_exp";
	private final String key_exp_date = "key_exp_date";
	private final String key_exp_date_txt = "key_exp_date_txt";
	private final String key_row_id = "key_row_id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_view);
		
		// The system object supplies the random password length read below.
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		
		// Sets tempRowId to -1 and clears date and dice state before getPackageData may overwrite
		// them.
		resetVariabel();
		
		etLabel 			= (EditText)findViewById(R.id.et_name_memb);
		etNameOnCard 		= (EditText)findViewById(R.id.et_name_on_card_memb);
		etMembershipNumber 	= (EditText)findViewById(R.id.et_membership_number);
		etExpiryDate 		= (EditText)findViewById(R.id.et_expiry_date_memb);
		
		etWebsiteUrl = (EditText)findViewById(R.id.et_web_url_memb);
		// Only this field is watched, so afterTextChanged can safely assume its editable is the
		// URL field.
		etWebsiteUrl.addTextChangedListener(this);
		etLoginId 			= (EditText)findViewById(R.id.et_login_id_memb);
		etPassword 			= (EditText)findViewById(R.id.et_password_memb);
		etPhoneNumber 		= (EditText)findViewById(R.id.et_phone_number_memb);
		etNotes 			= (EditText)findViewById(R.id.et_notes_memb);
		
		// image
		webBrowser 			= (ImageView)findViewById(R.id.iv_web_browser_memb);
		passwordGenerator 	= (ImageView)findViewById(R.id.iv_dice_memb);
		
		// set listener
		etExpiryDate.setOnClickListener(this);
		
		webBrowser.setOnClickListener(this);
		passwordGenerator.setOnClickListener(this);
		
		// password length
		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		randomPasswordLength = Integer.parseInt(strPasswordLength);
		prefsPasswordLength = randomPasswordLength;
		randomPasswordLength = 16;
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);
		
		// Must run after all views are found, because it writes straight into them.
		getPackageData();
	}

	// reset the variables
	private void resetVariabel(){
		 expiryDate 		= null;
		 expiryDataTxt 		= null;
		isExpiryDatePicker 	= false;
		tempRowId 			= -1;
		 stSubShuffled 		= null;
		intDiceSelection 	= 1;
		isSwitch 			= true;
		expCal				= null;
		
	}
	
	private void getPackageData(){
		 retriveData = getIntent().getExtras();
		 
		 if (retriveData != null) {
		 setTitle(R.string.membership_screen_title_edit);
		 // Bundle.getInt gives 0 when the key is absent, so extras without this key would load row
		 // 0.
		 tempRowId 	= retriveData.getInt("key_membership_row_id");
		 Membership myMemb = DbAdapter.getSingleInstance().fetchMembshipSpecificRowData(tempRowId);

		 etLabel.setText(myMemb.getName());
		 etLabel.setSelection(etLabel.length());
		 
		 etNameOnCard.setText(myMemb.getNameOnCard());
		 etNameOnCard.setSelection(etNameOnCard.length());
		 
		 etMembershipNumber.setText(myMemb.getNumber());
		 etMembershipNumber.setSelection(etMembershipNumber.length());
		 
		 // Expiry is optional. A stored yyyyMMdd value is turned into a Calendar for the picker
		 // and into display text for the field.
		 if (myMemb.getExpiryDate() != null) {
			 expCal =  MyDateFormat.convertYYYYMMDDToCalendar(myMemb.getExpiryDate());
			 expiryDataTxt = myMemb.getExpiryDate();
			 expiryDate = MyDateFormat.calendarToStringFormater(expCal);
			 etExpiryDate.setText(expiryDate);
		 }
		 
		 etWebsiteUrl.setText(myMemb.getWebsiteUrl());
		 etWebsiteUrl.setSelection(etWebsiteUrl.length());
		 
		 etLoginId.setText(myMemb.getLoginId());
		 etLoginId.setSelection(etLoginId.length());
		 
		 etPassword.setText(myMemb.getPassword());
		 etPassword.setSelection(etPassword.length());
		 
		 etPhoneNumber.setText(myMemb.getPhoneNumber());
		 etPhoneNumber.setSelection(etPhoneNumber.length());
		 
		 etNotes.setText(myMemb.getNotes());
		 etNotes.setSelection(etNotes.length());
		 
		 // Kept so an update writes the same reminder time and uuid back.
		 lastReminder = myMemb.getLastReminder();
		 mUuid = myMemb.getUuid();
		 	
		 }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// expCal is not saved: onRestoreInstanceState rebuilds it from expiryDataTxt.
		outState.putInt(key_row_id, tempRowId);
		// All four values are read back by onRestoreInstanceState under the same keys.
		outState.putString(key_exp, expiryDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so these saved values override whatever getPackageData just loaded
		// from the database.
		tempRowId 			= savedInstanceState.getInt(key_row_id);
		expiryDate 			= savedInstanceState.getString(key_exp);
		isExpiryDatePicker 	= savedInstanceState.getBoolean(key_exp_date);
		expiryDataTxt 		= savedInstanceState.getString(key_exp_date_txt);
		expCal 				= MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 	getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);

			MenuItem deleteMenuItem = menu.findItem(R.id.delete);
			MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
			MenuItem saveMenuItem = menu.findItem(R.id.save);

			// Delete appears only for an existing row; cancel and save are always shown.
			if (tempRowId > -1) {
				deleteMenuItem.setVisible(true);
				cancelMenuItem.setVisible(true);
				saveMenuItem.setVisible(true);
			} else {
				deleteMenuItem.setVisible(false);
				cancelMenuItem.setVisible(true);
				saveMenuItem.setVisible(true);
			}

	  return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first; the method then returns true, so every item
		// counts as handled.
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// Up closes without prompting, unlike cancel, which shows the unsaved-changes dialog.
			finish();
			break;
			
		case R.id.delete:
			deleteMembership();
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
	
	private void deleteMembership(){
		// Guarded so a record that was never saved cannot be deleted.
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}
	
	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), new android.content.DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A Membership carrying only the id is enough for delete.
				Membership myMemb = new Membership();
				myMemb.setId(tempRowId);
				Boolean isSuccessDelete = myMemb.delete();
				// On failure the dialog just closes and the screen stays open with no message.
				if (isSuccessDelete) {
					ToastUtils.toast(MembershipActivity.this, R.string.toast_deleted, true);
					finish();
				}
				dialog.dismiss();
			}
		});
		
		deleteDialog.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		deleteDialog.create().show();
	}
	
	/**
	 * Copies every field into member variables that saveToDatabase reads later, so this must run
	 * before any save. Checks run in order: name, name on card, number, URL. The first failure
	 * shows a notice and focuses that field, and the confirm dialog appears only if all pass.
	 */
	private void insertOrEditFunction(){
		 label 				= etLabel.getText().toString().trim();
		 nameOnCard 		= etNameOnCard.getText().toString().trim();
		 membershipNumber 	= etMembershipNumber.getText().toString().trim();
		 expiryDate 		= etExpiryDate.getText().toString().trim();
		 websiteUrl 		= etWebsiteUrl.getText().toString().trim();
		 loginId 			= etLoginId.getText().toString().trim();
		 // Not trimmed, so leading and trailing spaces in a password are kept.
		 password 			= etPassword.getText().toString();
		 phoneNumber 		= etPhoneNumber.getText().toString().trim();
		 notes 				= etNotes.getText().toString().trim();
		 
		 boolean isWebmailUrlValid = MyUrlValidator.isMyUrlValide(websiteUrl);
		 
		if (label.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
		} else if ( nameOnCard.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_on_card_required));
			etNameOnCard.requestFocus();
		}else if ( membershipNumber.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_memebership_number_required));
			etMembershipNumber.requestFocus();
		} else if (!isWebmailUrlValid) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_website_url_invalid));
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
		} else {
			showSaveChangesDialog();
		}
	}
	
	/**
	 * Show save changes dialog 
	 */
	private void showSaveChangesDialog() {
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getString(R.string.dialog_postive_btn), new 
				android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The save happens only after the user confirms here; cancel leaves the
						// fields unsaved.
						dialog.dismiss();
						saveToDatabase();
					}
				});
		
		saveChangeDialog.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		saveChangeDialog.create().show();
	}
	
	/**
	 * Uses the values captured by insertOrEditFunction. The expiry passed is expiryDataTxt in
	 * yyyyMMdd form, not the display text.
	 */
	protected void saveToDatabase(){
		now = System.currentTimeMillis();
		
			Membership myMem = new Membership(label, nameOnCard, membershipNumber,
				websiteUrl, loginId, expiryDataTxt, password, phoneNumber, 
				notes, tempRowId, mUuid, now, 0, lastReminder);
			
		if (tempRowId > -1) { // if update
			 // On update, a reminder time is seeded with the current time only when none was
			 // recorded (below 1) and an expiry exists.
			 if (lastReminder < 1 && expiryDataTxt != null) {
				 myMem.setLastReminder(System.currentTimeMillis());
				 }

			 Boolean isSuccessUpdate = myMem.update();

			// On failure nothing is shown and the screen stays open.
			if (isSuccessUpdate) {
				downloadFavicon();

				ToastUtils.toast(MembershipActivity.this, R.string.toast_updated, true);
				finish();
			}
		} else { // if new record					 
		
			// A new record with an expiry gets its reminder time set to now.
			if (expiryDataTxt != null) {
				myMem.setLastReminder(System.currentTimeMillis());
			}

			// generate unique uuid
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			myMem.setUuid(mUuid);
			Boolean isSuccessInsert = myMem.insert();
				
			if (isSuccessInsert) {
				ToastUtils.toast(MembershipActivity.this, R.string.toast_inserted, true);		
				// Only an insert reports the membership group name to IsNewRecordAdded.
				new IsNewRecordAdded(this).updateGroupName(getString(R.string.membership_group_name));
				downloadFavicon();
				finish();
			} 
		}
	}
	
	private void downloadFavicon() {
		// Reads the field again instead of the websiteUrl member.
		String mUrl = etWebsiteUrl.getText().toString().trim();
		
		// An empty URL skips the download.
		if (mUrl != null && mUrl.length() > 0) {
			DownloadFaviconAsyncTask mTask = new DownloadFaviconAsyncTask();
			mTask.execute(new String[] {mUrl});
		}
	}

	private void showNoticeAlertDialog (String displayText) {
		AlertDialogUtils.showNoticeDialog(this, displayText);
	}
	
	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}
	
	@Override
	protected void startMainPage() {
		// Clears pending screens first. In stealth mode the screen just closes; otherwise
		// LoginActivity starts with NEW_TASK and CLEAR_TASK, which replaces the current task.
		AutoLogoutActivity.killAllThePendingScreen(this);
		
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
				MembershipActivity.this).getBoolean("sp_key_stealth_mode", false);

		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.et_expiry_date_memb:
			// Set before the picker opens so onDateSet will accept the chosen date.
			isExpiryDatePicker = true;
			myDatePicker();
			// Focus moves to the URL field while the dialog is up.
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
			showKeyboard();
			break;
			
		case R.id.iv_web_browser_memb:
			goWebsiteIntent();
		break;
		
		case R.id.iv_dice_memb:
			showKeyboard();
			startDiceAnimateAndRandom();
			etPassword.requestFocus();
			etPassword.setSelection(etPassword.length());
			break;
		} // end switch
	}
	
	/**
	 * DatePicker Function
	 */
	private void myDatePicker() {
		 
		// Removes any earlier fragment tagged datePicker before showing a new one, so two pickers
		// do not stack.
		FragmentManager fm = getSupportFragmentManager();
		Fragment prev = fm.findFragmentByTag("datePicker");
	      if (prev != null) {
	      FragmentTransaction ft = fm.beginTransaction();
	      ft.remove(prev);
	      ft.commit();
	     }
	      
		MyDatePickerFragment newFragment = new MyDatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	// Date picker dialog for the expiry date
	@SuppressLint("ValidFragment")
	public static class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The fragment reads and writes the host's fields directly, so it needs a
			// MembershipActivity host.
			MembershipActivity activity = (MembershipActivity) getActivity();
			int year, month, day;

			// The stored date is used only when activity.expCal is set and the field is not empty.
			// Otherwise the picker starts on today.
			if (activity.isExpiryDatePicker && activity.expCal != null && activity.etExpiryDate.getText().toString().length() > 0) {
				year = activity.expCal.get(Calendar.YEAR);
				month = activity.expCal.get(Calendar.MONTH);
				day = activity.expCal.get(Calendar.DAY_OF_MONTH);
			} else {
			// Use the current date as the default date for the picker
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			}

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this,  year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			MembershipActivity activity = (MembershipActivity) getActivity();
			Calendar selectedDate = Calendar.getInstance();
			// Hour, minute and second are zeroed so the Calendar holds just the picked day.
			selectedDate.set(year, month, day, 0, 0, 0);
			
			String myYear = String.valueOf(year);
			String myMonth = null;
			// The picker's month is 0-based. For example, month 2 and day 7 give myRealMonth 3,
			// then "03" and "07", and the result is the four-digit year followed by "0307".
			int myRealMonth = month + 1;
			if (myRealMonth < 10){
				myMonth = "0".concat(String.valueOf(myRealMonth));
			} else {
				myMonth = String.valueOf(myRealMonth);
			}
			String myDate = null;
			if (day < 10) {
				myDate = "0".concat(String.valueOf(day));
			} else {
				myDate = String.valueOf(day);
			}
			
			String myFullFormatDate = myYear + myMonth + myDate;

			// Results are ignored unless the activity flagged an expiry pick.
			if (activity.isExpiryDatePicker){
				activity.expiryDataTxt = myFullFormatDate;
				activity.expCal = Calendar.getInstance();
				// activity.expCal ends up pointing at selectedDate, the same instance, so the next picker
				// opens on this date.
				activity.expCal = selectedDate;
				activity.expiryDate = MyDateFormat.calendarToStringFormater(selectedDate);

				// setExpiryDateText writes the expiryDate field, which was set on the line above.
				activity.setExpiryDateText(activity.expiryDate);

			}
		}
	}// end MyDatePickerFragment class
	
	private void goWebsiteIntent() {
		reFormatUrl = etWebsiteUrl.getText().toString().trim();
		// The validator returns "required" for empty input, "invalid" for a bad URL, or else a URL
		// string to open. The markers are compared without regard to case.
		String isValidUrl=MyUrlValidator.goWebsiteIntent(reFormatUrl);
		
		if(isValidUrl.equalsIgnoreCase("required")){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_website_url_required));
			etWebsiteUrl.requestFocus();
		}
		
		else if (isValidUrl.equalsIgnoreCase("invalid")){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_website_url_invalid));
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
		}
		
		else{
			// ACTION_VIEW lets whichever installed app handles the URI open it.
			final Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse(isValidUrl));
			startActivity(openWebsites);
		}
		
	}
	
	/**
	 * Each tap makes one password while intDiceSelection bounces. Starting at 1 with isSwitch
	 * true, the run goes 1, 2, 3; at 3 it turns down to 2 and clears isSwitch, then goes 1, 0; at
	 * 0 it sets isSwitch and climbs again.
	 */
	private void startDiceAnimateAndRandom(){
		
		if (intDiceSelection == 0){
			isSwitch = true;
			processRandomPassword();
			intDiceSelection = intDiceSelection + 1;
		}
		else if (intDiceSelection > 0 && intDiceSelection < 3){
			if(isSwitch){
				processRandomPassword();
				intDiceSelection = intDiceSelection + 1;
			}

			else{
				processRandomPassword();
				intDiceSelection = intDiceSelection - 1;
			}

		}

		else if (intDiceSelection == 3){
			processRandomPassword();
			intDiceSelection = intDiceSelection - 1;
			isSwitch = false;
		}
	}
	
	
	private void processRandomPassword() {
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.scale_picture);
		passwordGenerator.startAnimation(rotate);
		int intArryDice[] = {R.drawable.die_1, R.drawable.die_2,
				R.drawable.die_3, R.drawable.die_4, R.drawable.die_5,
				R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
				R.drawable.die_9};
		
				// Maps states 0, 1, 2 and 3 to die images at indices 8, 0, 2 and 6. The image
				// reflects the state before this tap changes it.
				switch (intDiceSelection) {
				case 0:
						passwordGenerator.setImageResource(intArryDice[8]);
					break;
				case 1:	
						passwordGenerator.setImageResource(intArryDice[0]);
					break;
				case 2:
						passwordGenerator.setImageResource(intArryDice[2]);
					break;
					
				case 3:
						passwordGenerator.setImageResource(intArryDice[6]);
					break;

				default:
					break;
			}

				// The length used is prefsPasswordLength from the system object.
				stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
				
			etPassword.setText(stSubShuffled);	
				
			stSubShuffled = null;
	}
	
	
	public void setExpiryDateText(String reformDate) {
		// Writes the expiryDate field into the expiry EditText.
		etExpiryDate.setText(expiryDate);
	}
	
	private void showKeyboard(){
		// Asks the window to show the soft keyboard whenever it gains focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Left empty; only afterTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// strip spaces from the website url
		String result = s.toString().replaceAll(" ", "");
		// setText fires this watcher again, but the second pass finds no spaces, so this check
		// stops the loop. For example, "a b" becomes "ab" and the cursor moves to index 2.
		if (!s.toString().equals(result)) {
			etWebsiteUrl.setText(result);
			etWebsiteUrl.setSelection(result.length());
		}
	}
}
