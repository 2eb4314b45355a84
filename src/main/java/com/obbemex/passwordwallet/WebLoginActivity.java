/*
 * Screen for adding or editing one website login: name, login ID, password, URL and notes.
 * onCreate binds the fields, then getPackageData picks the mode. If the intent carries extras, the
 * stored row is loaded into the fields and tempRowId rises above -1, which shows Delete and makes
 * Save an update. Otherwise tempRowId stays -1 and Save inserts with a new UUID. Save runs through
 * field validation, a confirmation dialog and then saveToDatabase, which also starts a favicon
 * download. The dice icon fills the password field with a generated password.
 */
package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyUrlValidator;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;

/**
 * Listens for clicks on the dice and browser icons; menu actions arrive through
 * onOptionsItemSelected.
 */
public class WebLoginActivity extends AutoLogoutActivity implements View.OnClickListener {
	private EditText etWebsiteName, etLoginID, etUserPassword, etWebUrl, etNotes;
	private ImageView ivDice, ivWebsite;
	private  String strWebsiteName, strID, strUserPassword, strNotes,
	strPasswordLength, uuid;
	/**
	 * tempRowId is -1 for a new record and holds the database row id when editing; the menu,
	 * delete and save paths all branch on it.
	 */
	private int intDiceSelection, prefsPasswordLength, tempRowId;
	private boolean isSwitch;
	private Website webObject;
	private String[] strAlbNumAlb;
	/**
	 * mOriginalUrl is captured during validation or when opening the browser, and is the URL that
	 * saveToDatabase stores and downloadFavicon uses.
	 */
	private String stSubShuffled, mOriginalUrl;
	private Bundle bunble;

	private long now;
	private SystemObject sysObj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_login_view);
		// The system object supplies the length used for generated passwords.
		sysObj = DbAdapter.getSingleInstance().getSystemObject();

		// Must run before getPackageData, which may overwrite the -1 row id set here.
		resetVariabel();
		etWebsiteName = (EditText) findViewById(R.id.id_website_title_name);
		// Watchers go on four fields, but only the URL field's watcher changes anything.
		etWebsiteName.addTextChangedListener(new EditFieldsTextWacher(
				etWebsiteName));
		etLoginID = (EditText) findViewById(R.id.et_web_login_id);
		etLoginID.addTextChangedListener(new EditFieldsTextWacher(etLoginID));
		etUserPassword = (EditText) findViewById(R.id.et_user_password);
		etUserPassword.addTextChangedListener(new EditFieldsTextWacher(
				etUserPassword));
		etWebUrl = (EditText) findViewById(R.id.et_weburl);
		etWebUrl.addTextChangedListener(new EditFieldsTextWacher(etWebUrl));

		etNotes = (EditText) findViewById(R.id.et_notes);

		ivDice = (ImageView) findViewById(R.id.iv_dice);
		ivDice.setOnClickListener(this);

		ivWebsite = (ImageView) findViewById(R.id.iv_web_login_browser);
		ivWebsite.setOnClickListener(this);

		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		// The length is turned into a string and parsed back, so prefsPasswordLength equals
		// getRandPassLen().
		prefsPasswordLength = Integer.parseInt(strPasswordLength);
		// Character-set strings handed to PassGenerator along with the length.
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);

		// Has to follow the findViewById calls because it writes into those fields.
		getPackageData();

	}

	/**
	 * Start state for the dice: position 1, counting upward.
	 */
	private void resetVariabel() {
		isSwitch = true;
		intDiceSelection = 1;
		stSubShuffled = null;
		tempRowId = -1;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);

		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// Delete is offered only when an existing row is being edited, since a new record has
		// nothing to remove.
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
		// Every item is reported as handled by returning true, whatever the superclass returned.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.delete:
			deleteWebsite();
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

	/**
	 * Events created for onClick method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dice:
			startDiceAnimateAndRandom();
			break;
		case R.id.iv_web_login_browser:
			goWebsiteIntent();
			break;
		default:
			break;
		}
	}

	/**
	 * Retrieved data from edited page for updating.
	 */
	private void getPackageData() {

		// Any extras at all switch to edit mode; Bundle.getInt returns 0 when the key is absent,
		// so that case still counts as editing row 0.
		if ((bunble = getIntent().getExtras()) != null) {
			setTitle(R.string.website_screen_title_Edit);
			tempRowId = bunble.getInt("key_web_row_id");
			Website web = DbAdapter.getSingleInstance().fetchWebsiteSpecificRowData(tempRowId);
			etWebsiteName.setText(web.getName());
			etWebsiteName.setSelection(etWebsiteName.length());
			etLoginID.setText(web.getLoginId());
			etLoginID.setSelection(etLoginID.length());
			etUserPassword.setText(web.getPass());
			etUserPassword.setSelection(etUserPassword.length());
			etWebUrl.setText(web.getUrl());
			etWebUrl.setSelection(etWebUrl.length());
			etNotes.setText(web.getNotes());
			etNotes.setSelection(etNotes.length());
			// Kept so an update writes back the same UUID instead of generating one.
			uuid = web.getUuid();

		}

	}

	/**
	 * Affirmative response for deleting the current editing record.
	 */
	private void deleteWebsite() {
		// Guard so a new, unsaved record never reaches the delete confirmation.
		if (tempRowId > -1) {
			confirmDelectRecord();
		}

	}

	/**
	 * Alert dialog notify user to decide to saved or not.
	 */
	private void unsaveChangesDialog() {

		AlertDialogUtils.showUnsaveChangesDialog(this);

	}

	/**
	 * Alert dialog confirmation to delete current record.
	 */
	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(
				R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(
				R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(
				R.string.dialog_postive_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String urlName = etWebUrl.getText().toString();
						webObject = new Website();
						// Only the row id is set on this Website before delete is called.
						webObject.setId(tempRowId);
						Boolean isSuccessDelete = webObject
								.delete();
						// On failure the dialog just closes and the screen stays open with its
						// data.
						if (isSuccessDelete) {
							if (urlName != null && urlName.length() > 0){
							}
							ToastUtils.toast(WebLoginActivity.this, R.string.toast_deleted,
									true);
							finish();
						}

						dialog.dismiss();

					}

				});
		deleteDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		deleteDialog.create().show();
	}

	/**
	 * Checking user input filed whether empty or and validate website url input.
	 */
	private void insertOrEditFunction() {

		// Name, ID and URL are trimmed, but the password is not, so its leading and trailing
		// spaces are kept and count toward the empty check.
		strWebsiteName = etWebsiteName.getText().toString().trim();
		strID = etLoginID.getText().toString().trim();
		strUserPassword = etUserPassword.getText().toString();
		mOriginalUrl = etWebUrl.getText().toString().trim();

		// Checks run in order (name, ID, password, URL); the first failure shows a notice and
		// focuses its field, and only when all pass is the save confirmation shown. Notes are
		// never checked.
		Boolean isMyUrlValid = MyUrlValidator.isMyUrlValide(mOriginalUrl); // true for a valid url

		if (strWebsiteName.length() == 0) {
			showNotifyDialog(getResources().getString(
					R.string.dialog_web_login_name_required));
			etWebsiteName.requestFocus();
		} else if (strID.length() == 0) {
			showNotifyDialog(getResources().getString(
					R.string.dialog_login_id_required));
			etLoginID.requestFocus();
		} else if (strUserPassword.length() == 0) {
			showNotifyDialog(getResources().getString(
					R.string.dialog_password_required));
			etUserPassword.requestFocus();
		} else if (!isMyUrlValid) {
			showNotifyDialog(getResources().getString(
					R.string.dialog_url_invalid));
			etWebUrl.requestFocus();
		} else {

			showSaveChangeDialog();
		}

	}

	/**
	 * Asks the user to confirm saving the changes.
	 */
	private void showSaveChangeDialog() {

		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);

		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog
				.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(
				getString(R.string.dialog_postive_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving happens only after the user confirms; Cancel leaves the fields
						// untouched.
						dialog.dismiss();
						saveToDatabase();

					}
				});
		saveChangeDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		saveChangeDialog.create().show();
	}

	/**
	 * Saved the data to the database
	 */
	protected void saveToDatabase() {

		// Timestamp of this save, passed into the Website along with the fields.
		now = System.currentTimeMillis();
		strWebsiteName = etWebsiteName.getText().toString().trim();
		strID = etLoginID.getText().toString().trim();
		strUserPassword = etUserPassword.getText().toString();
		// Notes are read only here, after validation, and stored trimmed; the URL comes from
		// mOriginalUrl as captured in insertOrEditFunction.
		strNotes = etNotes.getText().toString().trim();
		webObject = new Website(strWebsiteName, strID, strUserPassword, mOriginalUrl,
				strNotes, uuid, tempRowId, now, 0);
		

		// An update keeps the UUID loaded in getPackageData; an insert creates a random one and
		// sets it before inserting.
		if (tempRowId > -1) {
			Boolean isSuccessUpdate = webObject.update();
			if (isSuccessUpdate) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				// If the write fails, none of the toast, favicon download or finish happens, and
				// the user stays on the screen.
				downloadFavicon();
				finish();
			}

		} else {

			uuid = UUID.randomUUID().toString();
			webObject.setUuid(uuid);
			Boolean isSuccessInsert = webObject.insert();
			if ( isSuccessInsert) {
	          ToastUtils.toast(this, R.string.toast_inserted, true);

			  // After a successful insert, the website group name is passed to
			  // IsNewRecordAdded.updateGroupName.
			  new IsNewRecordAdded(this).updateGroupName(getString(R.string.website_group_name));

				downloadFavicon();
				finish();
			}

		}
	}

	private void downloadFavicon() {
	  // An empty URL skips the download entirely.
	  if (mOriginalUrl != null && mOriginalUrl.length() > 0) {
      DownloadFaviconAsyncTask mTask = new DownloadFaviconAsyncTask();
      mTask.execute(new String[]{mOriginalUrl});
    }
    
  }

	private void showNotifyDialog(String message) {
	  AlertDialogUtils.showNoticeDialog(this, message);
	}

	/**
	 * Creating a scaling transformation animation for the dice button to click.
	 */
	private void startDiceAnimateAndRandom() {

		// intDiceSelection bounces between 0 and 3, with isSwitch as the direction. From the start
		// value 1 going up it runs 1, 2, 3, then turns at 3 to 2, 1, 0, then turns at 0 to 1, 2,
		// and so on. Every click generates a new password.
		if (intDiceSelection == 0) {
			isSwitch = true;
			processRandomPassword();
			intDiceSelection++;
		} else if (intDiceSelection > 0 && intDiceSelection < 3) {

			if (isSwitch) {
				processRandomPassword();
				intDiceSelection++;
			} else {
				processRandomPassword();
				intDiceSelection--;
			}

		} else if (intDiceSelection == 3) {

			processRandomPassword();

			intDiceSelection--;
			isSwitch = false;
		}

	}

	/**
	 * Creating a random password generator and pass data back to the User
	 * password edit filed.
	 */
	private void processRandomPassword() {

		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.scale_picture);
		ivDice.startAnimation(rotate);

		int[] intArryDice = { R.drawable.die_1, R.drawable.die_2,
				R.drawable.die_3, R.drawable.die_4, R.drawable.die_5,
				R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
				R.drawable.die_9 };

		// The image depends on the position before this click changes it: 0 shows die_9, 1 shows
		// die_1, 2 shows die_3 and 3 shows die_7.
		switch (intDiceSelection) {
		case 0:
			ivDice.setImageResource(intArryDice[8]);
			break;
		case 1:
			ivDice.setImageResource(intArryDice[0]);
			break;
		case 2:
			ivDice.setImageResource(intArryDice[2]);
			break;
		case 3:
			ivDice.setImageResource(intArryDice[6]);
			break;
		}

		// The new password replaces the field's content and the cursor moves to its end. The
		// shared field is cleared afterwards, so the password lives only in the EditText.
		stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength,
				strAlbNumAlb);
		etUserPassword.setText(stSubShuffled);
		etUserPassword.requestFocus();
		etUserPassword.setSelection(etUserPassword.length());
		stSubShuffled=null;
	}

	/**
	 * Present object to the action Intent.ACTION_VIEW for urls.
	 */
	private void goWebsiteIntent() {

		mOriginalUrl = etWebUrl.getText().toString().trim();

		// The validator returns either the URL to open or the marker strings "required" or
		// "invalid", which are compared without regard to case.
		String  isValidUrl = MyUrlValidator.goWebsiteIntent(mOriginalUrl);// the url to open, or "required" / "invalid"

		if (isValidUrl.equalsIgnoreCase("required")) {
			showNotifyDialog(getResources().getString(R.string.dialog_url_required));
			etWebUrl.requestFocus();
		}else if (isValidUrl.equalsIgnoreCase("invalid")) {
			showNotifyDialog(getResources().getString(
					R.string.dialog_url_invalid));
			etWebUrl.requestFocus();
			etWebUrl.setSelection(etWebUrl.length());
		} else {

			Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW with the URL lets the system choose which app opens it.
			openWebsites.setData(Uri.parse(isValidUrl));
			startActivity(openWebsites);
		}

	}
	
	@Override
	  protected void onStop() {
	    super.onStop();
	  }

	
	
	/*
	 * Closes the screen in stealth mode, otherwise returns to the login screen.
	 */
	@Override
  protected void startMainPage() {
	  // Called by AutoLogoutActivity when the session ends; all pending screens are closed first.
	  AutoLogoutActivity.killAllThePendingScreen(this);
	  // Stealth mode defaults to off when the preference has never been set.
	  boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
    if (isStealthMode) {
      finish();
    }else {
      // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task, so the back button
      // cannot return to these records.
      startActivity(new Intent(this, LoginActivity.class).addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
    
  }


  /**
   * One watcher per field; it uses the watched view's id to decide whether to act.
   */
  public class EditFieldsTextWacher implements TextWatcher {

		private View view;

		EditFieldsTextWacher(View view) {
			this.view = view;
		}

		@Override
		public void afterTextChanged(Editable mEditable) {

			switch (view.getId()) {

			case R.id.et_weburl: {

				// urls may not contain spaces
				String result = mEditable.toString().replaceAll(" ", "");
				if (!mEditable.toString().equals(result)) {
					// setText fires afterTextChanged again, but the second pass finds no spaces
					// and the equals check ends the recursion.
					etWebUrl.setText(result);
					// Without this the cursor would jump to the start after the text is replaced.
					etWebUrl.setSelection(result.length());
				}

			}

				break;

			default:
				break;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence mCharSequence,
				int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence mCharSequence, int start,
				int before, int count) {
			// Every view id falls through to the default case, so no view changes anything here.
			switch (view.getId()) {

			default:
				break;
			}

		}

	}
}
