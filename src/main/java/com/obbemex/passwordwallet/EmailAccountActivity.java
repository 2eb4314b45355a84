/*
 * Screen for creating or editing one stored email account entry, with login details, incoming and
 * outgoing server settings, and notes. When the intent carries extras, the record named by
 * "key_email_row_id" is loaded into the fields and its row id goes into tempRowId; otherwise
 * tempRowId stays -1. tempRowId is the shared state that decides whether delete is offered and
 * whether saving updates or inserts, and it survives recreation through the saved instance state.
 * Saving goes through required-field checks, then a confirmation dialog, then the Email model's
 * insert or update. The dice image fills the password field with a generated password.
 */
package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.obbemex.model.Email;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;

public class EmailAccountActivity extends AutoLogoutActivity implements
		View.OnClickListener {

	private EditText etName, etId, etPass, etNotes, etEmlPop, etEmlPopPort,
			etEmlSmtp, etEmlSmtpPort, etEmlPopSecType, etEmlSmtpSecType;
	private ImageView passGenerator;
	private String name, notes, emlId, emlPass, emlPop, emlSmtp,
			strPasswordLength, stSubShuffled, emlPopPort, emlSmtpPort,
			emlPopSecType, emlSmtpSecType, mUuid;
	/**
	 * Direction flag for the dice cycle: true while the dice counter climbs toward 3, false while
	 * it falls back toward 0.
	 */
	private boolean isSwitch;
	private String[] strAlbNumAlb;
	private int intDiceSelection, prefsPasswordLength;
	private UUID uuid;
	private long now;
	private Bundle bundle_retrive_data;
	private SystemObject sysObj;
	/**
	 * Row id of the record being edited, or -1 for a new record.
	 */
	private int tempRowId;
	private final String key_row_id = "key_row_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_account_view);
		// Only the random password length is taken from this object, in the lines below.
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		
		// Must run before getPackageData, so that a new entry keeps tempRowId at -1 and only an
		// edit overwrites it.
		resetVariabel();
		etName = (EditText) findViewById(R.id.et_email_title_name);
		etId = (EditText) findViewById(R.id.et_email_user_name);
		etPass = (EditText) findViewById(R.id.et_email_user_password);
		etEmlPop = (EditText) findViewById(R.id.et_incoming_server);
		etEmlPopPort = (EditText) findViewById(R.id.et_incoming_port);

		etEmlSmtp = (EditText) findViewById(R.id.et_outgoing_server);
		etEmlSmtpPort = (EditText) findViewById(R.id.et_outgoing_port);
		etNotes = (EditText) findViewById(R.id.et_email_notes);

		etEmlPopSecType = (EditText) findViewById(R.id.et_incoming_security_type);
		etEmlSmtpSecType = (EditText) findViewById(R.id.et_outgoing_security_type);
		passGenerator = (ImageView) findViewById(R.id.iv_email_dice);

		etPass.addTextChangedListener(new EditFieldsTextWacher(etPass));
		etEmlPop.addTextChangedListener(new EditFieldsTextWacher(etEmlPop));
		etEmlSmtp.addTextChangedListener(new EditFieldsTextWacher(etEmlSmtp));

		passGenerator.setOnClickListener(this);

		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		// The length goes through a String and back to an int; PassGenerator receives the int.
		prefsPasswordLength = Integer.parseInt(strPasswordLength);
		// Character pool handed to PassGenerator for each generated password.
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);
		
		// Runs last, because it writes into the EditTexts bound above.
		getPackageData();
	}

	private void resetVariabel() {
		isSwitch = true;
		stSubShuffled = null;
		intDiceSelection = 1;
		tempRowId = -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated edit screen would lose which row it is editing.
		outState.putInt(key_row_id, tempRowId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored value replaces the id that getPackageData read from the intent in onCreate,
		// because restoration runs after onCreate.
		tempRowId = savedInstanceState.getInt(key_row_id);
	}

	/**
	 * Any non-null extras switch the screen to edit mode. Each field is filled from the loaded
	 * Email, and its cursor is moved to the end of the text.
	 */
	private void getPackageData() {
		bundle_retrive_data = getIntent().getExtras();
		if (bundle_retrive_data != null) {
			setTitle(R.string.email_account_screen_title_edit);
			tempRowId = bundle_retrive_data.getInt("key_email_row_id");
			Email email = DbAdapter.getSingleInstance().fetchEmailSpecificRowData(tempRowId);
			
			etName.setText(email.getName());
			etName.setSelection(etName.length());
			etId.setText(email.getLoginId());
			etId.setSelection(etId.length());
			etPass.setText(email.getPass());
			etPass.setSelection(etPass.length());
			etEmlPop.setText(email.getPop());
			etEmlPop.setSelection(etEmlPop.length());
			etEmlPopPort.setText(email.getPopPort());
			etEmlPopPort.setSelection(etEmlPopPort.length());
			etEmlPopSecType.setText(email.getPopSecType());
			etEmlPopSecType.setSelection(etEmlPopSecType.length());
			etEmlSmtp.setText(email.getSmtp());
			etEmlSmtp.setSelection(etEmlSmtp.length());
			etEmlSmtpPort.setText(email.getSmtpPort());
			etEmlSmtpPort.setSelection(etEmlSmtpPort.length());
			etEmlSmtpSecType.setText(email.getSmtpSecType());
			etEmlSmtpSecType.setSelection(etEmlSmtpSecType.length());
			etNotes.setText(email.getNotes());
			etNotes.setSelection(etNotes.length());
			// Kept so that an update writes back the record's existing UUID instead of creating a
			// new one.
			mUuid = email.getUuid();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);
		
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// Delete is offered only in edit mode; cancel and save are shown in both modes.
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
		// The super result is ignored, and true is returned for every item, handled or not.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;

		case R.id.delete:
			deleteEmailAccount();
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
	
    private void unsaveChangesDialog() {
    	AlertDialogUtils.showUnsaveChangesDialog(this);
    }

	private void deleteEmailAccount() {
		// Repeats the menu rule, so delete can act only on an existing row.
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}

	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deleting needs only the row id. If delete() returns false, the dialog closes and
				// the screen stays open with no message.
				Email emailObj = new Email();
				emailObj.setId(tempRowId);
				Boolean isSuccessDelete = emailObj.delete();
				if (isSuccessDelete) {
					ToastUtils.toast(EmailAccountActivity.this, R.string.toast_deleted, true);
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
	 * Keeps the watched view so that one class can serve several fields by switching on the view
	 * id.
	 */
	public class EditFieldsTextWacher implements TextWatcher {
		private View view;

		EditFieldsTextWacher(View view) {
			this.view = view;
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			view.getId();
		}

		public void afterTextChanged(Editable s) {
			// Only the two server fields react; on any other id, such as the password field,
			// nothing happens.
			switch (view.getId()) {
			case R.id.et_incoming_server:
				incomingServerUrlCheck(s);
				break;
			case R.id.et_outgoing_server:
				outgoingServerUrlCheck(s);
				break;
			}
		}

		public void incomingServerUrlCheck(Editable s) {
			// Removes every space, not just leading or trailing ones: "mail. host.com" becomes
			// "mail.host.com". The cursor is then placed at the end of the cleaned text.
			String temp = s.toString().replaceAll(" ", "");
			// setText calls afterTextChanged again; the check above ends the loop
			if (!s.toString().equals(temp)) {
				etEmlPop.setText(temp);
				etEmlPop.setSelection(temp.length());// to maintain cursor
														// position
			}
		}

		public void outgoingServerUrlCheck(Editable s) {
			String temp = s.toString().replaceAll(" ", "");
			// setText calls afterTextChanged again; the check above ends the loop
			if (!s.toString().equals(temp)) {
				etEmlSmtp.setText(temp);
				etEmlSmtp.setSelection(temp.length());// to maintain cursor
														// position
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_email_dice:
			startDiceAnimateAndRandom();
			break;
		}
	}

	/**
	 * Each click moves intDiceSelection like a ping-pong between 0 and 3. Starting at 1 with
	 * isSwitch true, the counter goes 1→2→3, then 3→2 (isSwitch false), 2→1, 1→0, and at 0
	 * isSwitch resets and it goes 0→1 again. processRandomPassword runs before each step, so the
	 * die image reflects the value before the move.
	 */
	private void startDiceAnimateAndRandom() {
		if (intDiceSelection == 0) {
			isSwitch = true;
			processRandomPassword();
			intDiceSelection = intDiceSelection + 1;
		} else if (intDiceSelection > 0 && intDiceSelection < 3) {
			if (isSwitch) {
				processRandomPassword();
				intDiceSelection = intDiceSelection + 1;
			} else {
				processRandomPassword();
				intDiceSelection = intDiceSelection - 1;
			}
			/*
			 * To check whether intDiceSelection is equal to 3 to change
			 * the side.
			 */
		} else if (intDiceSelection == 3) {

			/*
			 * If intDiceSelection equal to 3 then switch the side and
			 * decrease intDiceSelection.
			 */
			processRandomPassword();
			intDiceSelection = intDiceSelection - 1;
			isSwitch = false;
		}
	}

	/**
	 * Plays the scale animation, picks the die face from the current counter (0, 1, 2 and 3 map to
	 * die_9, die_1, die_3 and die_7), then puts a freshly generated password into the password
	 * field.
	 */
	private void processRandomPassword() {
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.scale_picture);
		passGenerator.startAnimation(rotate);
		int[] intArryDice = { R.drawable.die_1, R.drawable.die_2,
				R.drawable.die_3, R.drawable.die_4, R.drawable.die_5,
				R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
				R.drawable.die_9 };

		switch (intDiceSelection) {
		case 0:
			passGenerator.setImageResource(intArryDice[8]);// die_9
			break;
		case 1:
			passGenerator.setImageResource(intArryDice[0]);// die_1
			break;
		case 2:
			passGenerator.setImageResource(intArryDice[2]);// die_3
			break;
		case 3:
			passGenerator.setImageResource(intArryDice[6]);// die_7
			break;
		}

		stSubShuffled = PassGenerator.processRandomPassword(
				prefsPasswordLength, strAlbNumAlb);
		// Setting the text also triggers the password field's watcher, which does nothing for this
		// id.
		etPass.setText(stSubShuffled);
		etPass.requestFocus();
		etPass.setSelection(etPass.length());
		// The reference to the generated password is cleared as soon as it is in the EditText.
		stSubShuffled = null;
	}

	private void insertOrEditFunction() {
		// All values but the password are trimmed, so input made only of spaces counts as empty.
		name = etName.getText().toString().trim();
		emlId = etId.getText().toString().trim();
		emlPass = etPass.getText().toString();
		emlPop = etEmlPop.getText().toString().trim();
		emlPopPort = etEmlPopPort.getText().toString().trim();
		emlPopSecType = etEmlPopSecType.getText().toString().trim();
		emlSmtp = etEmlSmtp.getText().toString().trim();
		emlSmtpPort = etEmlSmtpPort.getText().toString().trim();
		emlSmtpSecType = etEmlSmtpSecType.getText().toString().trim();
		notes = etNotes.getText().toString().trim();

		// Checks run in a fixed order, and only the first failure is reported, with focus moved to
		// that field. Security types and notes may be empty.
		if (name.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etName.requestFocus();
		} else if (emlId.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_user_name_required));
			etId.requestFocus();
		} else if (emlPass.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_password_required));
			etPass.requestFocus();
		} else if (emlPop.length() < 1) {
			// showing notice dialog
			showNoticeAlertDialog(getResources().getString(R.string.dialog_incoming_server_required));
			etEmlPop.requestFocus();
		} else if (emlPopPort.length() < 1) {
			// showing notice dialog
			showNoticeAlertDialog(getResources().getString(R.string.dialog_port_required));
			etEmlPopPort.requestFocus();
		} else if (emlSmtp.length() < 1) {
			// showing notice dialog
			showNoticeAlertDialog(getResources().getString(R.string.dialog_outgoing_server_required));
			etEmlSmtp.requestFocus();
		} else if (emlSmtpPort.length() < 1) {
			// showing notice dialog
			showNoticeAlertDialog(getResources().getString(R.string.dialog_port_required));
			etEmlSmtpPort.requestFocus();
		} else {
			// Nothing is written until the user confirms in this dialog.
			showSaveChangeDialog();
		}
	}

	private void showSaveChangeDialog() {
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getResources().getString(
				R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getResources().getString(
				R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getResources().getString(
				R.string.dialog_postive_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before saving, because a successful save finishes
						// the activity.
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

		final AlertDialog alert = saveChangeDialog.create();
		alert.show();
	}

	/**
	 * Uses the values captured by insertOrEditFunction, so it must run only after validation has
	 * passed. The Email is built with the current time and a last argument of 0. If the update or
	 * insert returns false, no message is shown and the screen stays open.
	 */
	protected void saveToDatabase() {
		now = System.currentTimeMillis();
		Email emailObj = new Email(name, emlId, emlPass, emlPop, emlPopPort, emlPopSecType, emlSmtp,
				emlSmtpPort, emlSmtpSecType, notes, mUuid, tempRowId, now, 0);

		if (tempRowId > -1) {
			Boolean isSuccessUpdate = emailObj.update();
			if (isSuccessUpdate) {
				toast(getResources().getString(R.string.toast_updated));
				finish();
			}
		} else {
			// A new record gets a random UUID just before insert; edited records keep the UUID
			// loaded in getPackageData.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			emailObj.setUuid(mUuid);
			
			Boolean isSuccessInsert = emailObj.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(EmailAccountActivity.this, R.string.toast_inserted, true);
				// After a successful insert, the email group name is passed to IsNewRecordAdded
				// before the screen closes.
				new IsNewRecordAdded(EmailAccountActivity.this).updateGroupName(getString(R.string.email_group_name));
				finish();
			}
		}
	}

	private void showNoticeAlertDialog(String message) {
		AlertDialogUtils.showNoticeDialog(this, message);
	}

	// redirect user for login
	@Override
	protected void startMainPage() {
		// Called by AutoLogoutActivity when the user must log in again; other open screens are
		// closed first.
		AutoLogoutActivity.killAllThePendingScreen(this);
		// check stealth mode
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("sp_key_stealth_mode", false);

		if (isStealthMode) {
			finish();
		} else {
			// NEW_TASK together with CLEAR_TASK starts login as the root of a fresh task, so Back
			// cannot return to the protected screens.
			startActivity(new Intent(this, LoginActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
	
	/**
	 * Shows a toast from a plain string; used for the update message, while insert and delete use
	 * resource ids directly.
	 */
	private void toast(String str) {
		ToastUtils.toastWithString(this, str, true);
	}
}
