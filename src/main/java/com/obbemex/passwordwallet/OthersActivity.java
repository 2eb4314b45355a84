/*
 * Screen for adding or editing one "Others" record (label, login id, password, notes). When the
 * launching intent carries extras, the row with the given id is loaded into the fields and the
 * menu also offers delete; otherwise a new record is created. Save checks that the label is not
 * blank, asks for confirmation, then updates or inserts with a random UUID and closes on success.
 * Tapping the dice image steps through dice faces and fills the password field from PassGenerator,
 * using the length stored in the SystemObject.
 */
package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.Others;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;

public class OthersActivity extends AutoLogoutActivity implements
		View.OnClickListener {

	/**
	 * Raw password read on save; kept untrimmed and passed as is to the Others model.
	 */
	private String passoword;
	/**
	 * Extras of the launching intent; non-null marks edit mode, and saveToDatabase uses this
	 * rather than tempRowId to choose update or insert.
	 */
	private Bundle retriveData;

	// ui
	private EditText etLabel, etId, etPassword, etNotes;
	// system related vars
	private String strPasswordLength, strUuid;
	private SystemObject sysObj;

	private long now;
	/**
	 * Row id of the record being edited, or -1 for a new record; the options menu shows delete
	 * only when it is above -1.
	 */
	private int tempRowId;
	private UUID uuid;
	private String loginId, notes, label;

	private final String key_row_id = "key_row_id";
	// vars for dice
	private String[] strAlbNumAlb;
	/**
	 * Direction of the dice walk: true steps the face index up, false steps it down.
	 */
	private boolean isSwitch;
	/**
	 * intDiceSelection is the current dice position, kept in 0..3 by startDiceAnimateAndRandom;
	 * prefsPasswordLength is the generated password length.
	 */
	private int intDiceSelection, prefsPasswordLength;
	private String stSubShuffled;
	private ImageView passwordGenerator;

	/**
	 * create function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.others_view);
		// Must run before getPackageData, which overwrites tempRowId in edit mode; in the other
		// order a real row id would be reset to -1.
		resetVariabel();
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		etLabel = (EditText) findViewById(R.id.et_name_others);
		etId = (EditText) findViewById(R.id.et_id_others);
		etPassword = (EditText) findViewById(R.id.et_password_or_pin);
		etNotes = (EditText) findViewById(R.id.et_notes_others);
		passwordGenerator = (ImageView) findViewById(R.id.iv_dice_others);
		passwordGenerator.setOnClickListener(this);

		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		// The stored length is turned into a string and parsed back; only the parsed int reaches
		// PassGenerator.
		prefsPasswordLength = Integer.parseInt(strPasswordLength);
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);

		getPackageData();

	}

	/**
	 * utility for this class, start the screen with default value.
	 */
	private void resetVariabel() {
		isSwitch = true;
		intDiceSelection = 1;
		stSubShuffled = null;
		tempRowId = -1;
	}

	/**
	 * check, if in edit mode, retrieve/reset the bundle value
	 */
	private void getPackageData() {

		// Any extras at all switch to edit mode; if the row id key is absent, getInt yields 0 and
		// row 0 is fetched.
		if ((retriveData = getIntent().getExtras()) != null) {

			this.setTitle(R.string.others_screen_title_edit);

			tempRowId = retriveData.getInt("key_others_row_id");
			Others others = DbAdapter.getSingleInstance()
					.fetchOthersSpecificRowData(tempRowId);

			etLabel.setText(others.getName());
			etLabel.setSelection(etLabel.length());

			etId.setText(others.getLoginId());
			etId.setSelection(etId.length());

			etPassword.setText(others.getPassword());
			etPassword.setSelection(etPassword.length());

			etNotes.setText(others.getNotes());
			etNotes.setSelection(etNotes.length());

			// Keeping the stored UUID lets an update write the record back under the same UUID.
			strUuid = others.getUuid();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);

		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// For example, tempRowId 5 shows delete, cancel and save, while -1 shows only cancel and
		// save.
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
		// The result of the super call is ignored; every item is reported as handled by returning
		// true.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		case R.id.delete:
			deleteOthers();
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The row id is saved so a recreated activity keeps edit or insert mode for the menu and
		// delete.
		outState.putInt(key_row_id, tempRowId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so this restored id replaces the one set there.
		tempRowId = savedInstanceState.getInt(key_row_id);
	}

	/**
	 * remove the data, if available
	 */
	private void deleteOthers() {

		if (tempRowId > -1) {

			confirmDelectRecord();
		}
	}

	/**
	 * confirmation dialog to delete the data
	 */
	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(
				R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(
				R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(
				R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DELETE DATA
				Others others = new Others();
				// Only the id is set, so the delete relies on the row id alone; on failure the
				// dialog closes and the screen stays open.
				others.setId(tempRowId);
				Boolean isSuccessDelete = others.delete();

				if (isSuccessDelete) {
					ToastUtils.toast(OthersActivity.this, R.string.toast_deleted, true);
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
	 * main function to validate, confirmation dialog
	 */
	private void insertOrEditFunction() {
		// The fields are trimmed, except the password: its spaces are part of it.
		this.label = etLabel.getText().toString().trim();
		this.loginId = etId.getText().toString().trim();
		this.passoword = etPassword.getText().toString();
		this.notes = etNotes.getText().toString().trim();

		// Length is checked after trimming, so a label of only spaces counts as empty and shows
		// the notice instead of the save dialog.
		if (this.label.length() == 0) {
			showNoticeAlertDialog(getString(R.string.dialog_name_required));
		} else {
			showSaveChangesDialog();
		}
	}

	/**
	 * confirmation dialog to add the data
	 */
	private void showSaveChangesDialog() {

		// Init Save changes dialog
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(
				getString(R.string.dialog_postive_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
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
	 * Final process for adding the data in the table
	 */
	protected void saveToDatabase() {

		now = System.currentTimeMillis();
		// In insert mode tempRowId is still -1 and strUuid is null until the UUID is set below.
		Others others = new Others(label, loginId, passoword, notes, tempRowId,
				strUuid, now, 0);

		// mode update
		if (retriveData != null) {

			Boolean isSuccessUpdate = others.update();

			if (isSuccessUpdate) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		} else { // mode insert

			// A fresh random UUID is made only for inserts; updates keep the one loaded in
			// getPackageData.
			uuid = UUID.randomUUID();
			strUuid = uuid.toString();
			others.setUuid(strUuid);

			Boolean isSuccessInsert = others.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// Only after a successful insert is IsNewRecordAdded called with the others group
				// name; updates skip it.
				new IsNewRecordAdded(OthersActivity.this)
						.updateGroupName(getString(R.string.others_group_name));

				finish();
			}
		}

	}

	/**
	 * notice dialog, if required field are empty
	 * 
	 * @param message
	 *            , pass the message
	 */
	private void showNoticeAlertDialog(String message) {

		AlertDialogUtils.showNoticeDialog(OthersActivity.this, message);
	}

	/**
	 * unsave changes dialog
	 */
	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(OthersActivity.this);
	}

	/**
	 * Override class, handling the start of main page
	 */
	@Override
	protected void startMainPage() {

		// In stealth mode the activity just finishes; otherwise LoginActivity starts in a new,
		// cleared task.
		killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(OthersActivity.this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}

	}

	/**
	 * method to help on dice animation and process the random password,
	 * handling on the dice.
	 */
	@Override
	public void onClick(View v) {
		// The only view given this listener is the dice image, so every click here generates a new
		// password.
		startDiceAnimateAndRandom();
		etPassword.requestFocus();
		etPassword.setSelection(etPassword.length());
	}

	/**
	 * method for 4 dice, animation logic and random the password
	 */
	private void startDiceAnimateAndRandom() {

		// Each click shows the face for the current value, then steps: starting at 1 with isSwitch
		// true the values run 1, 2, 3, 2, 1, 0, 1, 2, …, bouncing between 0 and 3.
		if (intDiceSelection == 0) {
			isSwitch = true;
			processRandomPassword();
			intDiceSelection++;

		} else if (intDiceSelection > 0 && intDiceSelection < 3) {

			if (isSwitch == true) {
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
	 * method to start animation and image on 4 dice
	 */
	private void processRandomPassword() {

		// animaition
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.scale_picture);
		passwordGenerator.startAnimation(rotate);

		// image

		int[] intArryDice = { R.drawable.die_1, R.drawable.die_2,
				R.drawable.die_3, R.drawable.die_4, R.drawable.die_5,
				R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
				R.drawable.die_9 };

		// Faces used: 1 shows die_1, 2 shows die_3, 3 shows die_7, 0 shows die_9; any other value
		// leaves the image unchanged.
		switch (intDiceSelection) {
		case 1:
			passwordGenerator
					.setImageResource(intArryDice[0]);
			break;
		case 2:
			passwordGenerator
					.setImageResource(intArryDice[2]);
			break;
		case 3:
			passwordGenerator
					.setImageResource(intArryDice[6]);
			break;
		case 0:
			passwordGenerator
					.setImageResource(intArryDice[8]);
			break;
		default:
			break;
		}
		// random password
		stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
		etPassword.setText(stSubShuffled);
		// Cleared right after use, so the generated text stays only in the password field.
		stSubShuffled = null;

	}

}
