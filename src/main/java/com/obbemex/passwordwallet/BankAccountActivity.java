/*
 * Screen for adding a new bank account record or editing an existing one. onCreate binds the input
 * fields and then calls getPackageData; when the launching intent carries extras, that method
 * loads the stored row into the fields and sets tempRowId. tempRowId then drives the rest of the
 * screen: it decides whether Delete appears in the menu and whether saving updates the row or
 * inserts a new one with a fresh UUID. Saving runs in a fixed order: check the required fields,
 * ask for confirmation in a dialog, write to the database, then close the screen if the write
 * succeeded. The phone icon opens the dialer with the phone banking number, and an auto-logout
 * either closes the screen or returns to the login screen.
 */
package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.cloud.utils.Utils;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.pininputlib.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;

public class BankAccountActivity extends AutoLogoutActivity implements View.OnClickListener{

	private EditText etLabel;
	private EditText etAccountNumber;
	private EditText etAccountName;
	private EditText etAtmPin;
	private EditText etAccountType;
	private EditText etPhoneBankingPin;
	private EditText etPhoneBankingNumber;
	private EditText etBank;
	private EditText etCustomerHotline;
	private EditText etNotes;
	
	private ImageView ivPhoneCall;
	
	/**
	 * Row id of the record being edited, or -1 for a new record; any value above -1 shows the
	 * Delete item, allows deletion, and makes saving an update instead of an insert.
	 */
	private int tempRowId;
	/**
	 * Null for a new record until an insert gives it a random UUID; when editing it holds the
	 * loaded record's UUID, so an update keeps the same identifier.
	 */
	private String mUuid;
	private UUID uuid;
	/**
	 * Bundle key under which tempRowId is kept across instance-state save and restore.
	 */
	private final String key_row_id = "key_row_id";
	private Bundle bundle_retrive_data;
	/**
	 * The values below are trimmed snapshots taken by insertOrEditFunction; saveToDatabase reads
	 * them later, after the user confirms, rather than reading the fields again.
	 */
	private String label;
	private String accountNumber;
	private String accountName;
	private String atmPin;
	private String accountType;
	private String phoneBankingPin;
	private String phoneBankingNumber;
	private String bank;
	private String customerHotline;
	private String notes;
	private long now;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The up arrow enabled here is handled in onOptionsItemSelected, where it simply finishes
		// the screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_accout_view);
		
        // Starts in new-record mode, so a launch without extras stays an insert.
        resetVariabel();
		
		etLabel = (EditText) findViewById(R.id.et_bank_lable);
		etAccountNumber = (EditText) findViewById(R.id.et_account_number);
		etAccountName = (EditText) findViewById(R.id.et_account_name);
		etAtmPin = (EditText) findViewById(R.id.et_atm_pin);
		etAccountType = (EditText) findViewById(R.id.et_account_type);
		etPhoneBankingPin = (EditText) findViewById(R.id.et_banking_pin);
		etPhoneBankingNumber = (EditText) findViewById(R.id.et_banking_number);
		ivPhoneCall = (ImageView) findViewById(R.id.iv_phone_call); 
		etBank = (EditText) findViewById(R.id.et_bank);
		etCustomerHotline = (EditText) findViewById(R.id.et_customer_hotline);
		etNotes = (EditText) findViewById(R.id.et_bank_notes);
		
		ivPhoneCall.setOnClickListener(this);
		// Must run after the views are bound, because it writes the loaded values into them.
		getPackageData();
	}
	
	private void resetVariabel() {
		tempRowId = -1;
	}
	
	private void getPackageData() {
		// Any extras at all put the screen in edit mode; if the row-id key is absent,
		// Bundle.getInt returns 0, so row 0 is fetched.
		bundle_retrive_data = getIntent().getExtras();
		if (bundle_retrive_data != null) {
			tempRowId = bundle_retrive_data.getInt("key_bank_account_row_id");
			setTitle(R.string.bank_account_screen_title_edit);
			BankAcc bankAcc = DbAdapter.getSingleInstance().fetchBankAccSpecificRowData(tempRowId);
			etLabel.setText(bankAcc.getName());
	        // Each setSelection call puts the cursor at the end of the loaded text.
	        etLabel.setSelection(etLabel.length());
	        etAccountNumber.setText(bankAcc.getAccNumber());
	        etAccountNumber.setSelection(etAccountNumber.length());
	        etAccountName.setText(bankAcc.getAccName());
	        etAccountName.setSelection(etAccountName.length());
	        etAtmPin.setText(bankAcc.getAtmPin());
	        etAtmPin.setSelection(etAtmPin.length());
	        etAccountType.setText(bankAcc.getAccType());
	        etAccountType.setSelection(etAccountType.length());
	        etPhoneBankingPin.setText(bankAcc.getPhonePin());
	        etPhoneBankingPin.setSelection(etPhoneBankingPin.length());
	        etPhoneBankingNumber.setText(bankAcc.getPhoneNo());
	        etPhoneBankingNumber.setSelection(etPhoneBankingNumber.length());
	        etBank.setText(bankAcc.getBank());
	        etBank.setSelection(etBank.length());
	        etCustomerHotline.setText(bankAcc.getHotline());
	        etCustomerHotline.setSelection(etCustomerHotline.length());
	        etNotes.setText(bankAcc.getNotes());
	        etNotes.setSelection(etNotes.length());
	        // Kept so that saveToDatabase passes the existing UUID along on update.
	        mUuid = bankAcc.getUuid();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.add_item_menu, menu);
            
            MenuItem deleteMenuItem = menu.findItem(R.id.delete);
            MenuItem cancelMenuItem = menu.findItem(R.id.cancel);
            MenuItem saveMenuItem = menu.findItem(R.id.save);
            
            // Delete is offered only for an existing record; Cancel and Save always show.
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
		// The method returns true for every item, so each selection counts as handled here.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
        case R.id.save:
        	insertOrEditFunction();
        	break;
        case R.id.delete:
        	deleteBankAccount();
        	break;
        case R.id.cancel:
        	unsaveChangesDialog();
        	break;
        default:
        	break;
		}
		
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the row id is saved; the field text is reloaded by getPackageData or kept by the
		// views' own state.
		outState.putInt(key_row_id, tempRowId);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the saved value replaces whatever getPackageData set; a new
		// record saved as -1 comes back as -1.
		tempRowId = savedInstanceState.getInt(key_row_id);
	}
	
	private void deleteBankAccount() {
		// Nothing happens in new-record mode, even if delete is reached.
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
				Boolean isSuccessDelete;
				// A blank BankAcc with only the id set is enough to delete the row.
				BankAcc bankAccObj = new BankAcc();
				
				bankAccObj.setId(tempRowId);
				isSuccessDelete = bankAccObj.delete();
				// If the delete fails, only the dialog closes; the screen stays open and no
				// message is shown.
				if (isSuccessDelete) {
					ToastUtils.toast(BankAccountActivity.this, R.string.toast_deleted, true);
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
	 * Only label, account number and account name are required, and they are checked in that
	 * order. The first empty one shows a notice and gets focus; for example, a label of two spaces
	 * trims to "" and stops the save at the name check. The other fields may be empty.
	 */
	private void insertOrEditFunction() {
		label = etLabel.getText().toString().trim();
		accountNumber = etAccountNumber.getText().toString().trim();
		accountName = etAccountName.getText().toString().trim();
		atmPin = etAtmPin.getText().toString().trim();
		accountType = etAccountType.getText().toString().trim();
		phoneBankingPin = etPhoneBankingPin.getText().toString().trim();
		phoneBankingNumber = etPhoneBankingNumber.getText().toString().trim();
		bank = etBank.getText().toString().trim();
		customerHotline = etCustomerHotline.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		
		if (label.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
        	etLabel.requestFocus();
        } else if (accountNumber.length() == 0) {
        	showNoticeAlertDialog(getResources().getString(R.string.dialog_account_number_required));
        	etAccountNumber.requestFocus();
        } else if (accountName.length() == 0) {
        	showNoticeAlertDialog(getResources().getString(R.string.dialog_account_name_required));
        	etAccountName.requestFocus();
        } else {
        	showSaveChangeDialog();
        }
	}
	
	private void showSaveChangeDialog() {
    	AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
    	saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
    	saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
    	saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
    	saveChangeDialog.setPositiveButton(getString(R.string.dialog_postive_btn), new DialogInterface.OnClickListener() {
		@Override
    	public void onClick(DialogInterface dialog, int which) {
			// The dialog is closed first, because a successful save finishes the activity.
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
	
	protected void saveToDatabase() {
		now = System.currentTimeMillis();
        // The object is built from the trimmed snapshots, with the current time in milliseconds.
        // For an insert, mUuid is still null at this point and is set further down.
        BankAcc bankAcc = new BankAcc(label, accountNumber, accountName, atmPin, accountType, phoneBankingPin, phoneBankingNumber, bank, customerHotline, mUuid, tempRowId, notes, now, 0);
        
        if (tempRowId > -1) {
        	Boolean isSuccessUpdate;
        	isSuccessUpdate = bankAcc.update();
        	if (isSuccessUpdate) {
				ToastUtils.toast(BankAccountActivity.this, R.string.toast_updated, true);
        		finish(); // Finish current activity
        	}
        } else {
        	Boolean isSuccessInsert;
        	
        	// The random UUID is also stored in mUuid.
        	uuid = UUID.randomUUID();
        	mUuid = uuid.toString();
        	bankAcc.setUuid(mUuid);
        	
        	isSuccessInsert = bankAcc.insert();
        	if (isSuccessInsert) {
				ToastUtils.toast(BankAccountActivity.this, R.string.toast_inserted, true);
                // After a successful insert, IsNewRecordAdded is called with the bank group name
                // string before the screen closes.
                new IsNewRecordAdded(this).updateGroupName(getString(R.string.bank_group_name));
				finish(); // Finish current activity
        	}
        }
	}
	
	/**
	 * The shared dialog decides how Cancel is handled.
	 */
	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}
	
	private void showNoticeAlertDialog(String notices) {
		AlertDialogUtils.showNoticeDialog(this, notices);
	}

	/**
	 * Holds the view it watches so the callbacks can branch on that view's id; every branch
	 * currently does nothing.
	 */
	public class EditFieldsTextWacher implements TextWatcher{
		private View view;
		EditFieldsTextWacher(View view) {
			this.view = view;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (view.getId()) {
			case R.id.et_bank_lable:
				break;
			default:
				break;
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			switch (view.getId()) {
			case R.id.et_bank_lable:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears pending screens first, then reads "sp_key_stealth_mode" (default false): in stealth
	 * mode the screen just closes; otherwise the login screen opens.
	 */
	@Override
	protected void startMainPage() {
		//Closing any pending screen.
		AutoLogoutActivity.killAllThePendingScreen(this);
		
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
    	
    	if(isStealthMode){
    		finish();
    	}else{
    		//Starting Lock Screen
            Intent intent =new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		startActivity(intent);	
    	}
	}
	/**
	 * Only the phone icon registers this listener, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v) {
		
		String phoneNumber = etPhoneBankingNumber.getText().toString().trim();
		// An empty number shows a notice and moves focus to the number field instead of dialing.
		if(phoneNumber.length() > 0){
			if (Utils.SystemFeatures.hasFeatures(BankAccountActivity.this, PackageManager.FEATURE_TELEPHONY)) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call. The URI is the resource prefix joined to the trimmed number.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				String tel = getResources().getString(R.string.tel);
				callIntent.setData(Uri.parse(tel + phoneNumber));
				startActivity(callIntent);
			} else {
				// On devices without telephony, a toast is shown instead.
				ToastUtils.toast(BankAccountActivity.this, R.string.err_no_call_feature, true);
			}	
			
		}else{
			showNoticeAlertDialog(getResources().getString(R.string.dialog_phone_number_required));
			etPhoneBankingNumber.requestFocus();
		}
		
		
	}
}
