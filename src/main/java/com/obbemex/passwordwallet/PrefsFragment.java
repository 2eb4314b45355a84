/*
 * Builds the app's settings screen from a preference XML and keeps each setting in step with the
 * SystemObject loaded from DbAdapter. Toggles and list choices arrive through
 * onSharedPreferenceChanged, which copies the new value into sysObj and calls update(). Plain
 * clicks arrive through onPreferenceClick, which opens dialogs or activities and starts background
 * tasks for backup, restore, import, export, purge and clearing the database. The stealth-mode
 * toggle is applied in two steps: the click handler reverts it and shows a dialog, and only a
 * confirmed dialog lets the change listener apply it. Restoring a backup asks for the backup's
 * master key unless it matches the current one.
 */
package com.obbemex.passwordwallet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.obbemex.backup.BackupUtils;
import com.obbemex.backup.CSVImportExportUtil;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.utils.AmazonAppStore;
import com.obbemex.cloud.utils.SamsungAppStore;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DataObject;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.pininputlib.HoloPasswordDialog;
import com.obbemex.pininputlib.Utils;
import com.obbemex.ui.AsyncTask.BackupDataAsyncTask;
import com.obbemex.ui.AsyncTask.ClearDatabaseAsyncTask;
import com.obbemex.ui.AsyncTask.ExportDataAsyncTask;
import com.obbemex.ui.AsyncTask.ImportDataAsyncTask;
import com.obbemex.ui.AsyncTask.PurgeDataAsyncTask;
import com.obbemex.ui.AsyncTask.RestoreDataAsyncTask;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.FilesModTimeSort;
import com.obbemex.ui.utils.LeftDaysValidator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.holoeverywhere.preference.ListPreference;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceCategory;
import org.holoeverywhere.preference.PreferenceFragment;
import org.holoeverywhere.preference.SharedPreferences;

@SuppressWarnings("deprecation")
public class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Gate for the stealth-mode change listener. stealthModOnClick clears it, the dialog's confirm
	 * button sets it, and onStealthModeChanged clears it again after applying the change, so a
	 * revert done by code is never applied.
	 */
	private boolean isStealthModeClick = false;
	/**
	 * Sorted file list behind the import file picker, kept as a field so the picker's click index
	 * can look up the chosen file.
	 */
	private List<File> fileList;
	/**
	 * Shared preferences backing this screen. The listener is registered on it in onCreate and
	 * removed in onDestroy, and the stealth calculator keys are written through it.
	 */
	private SharedPreferences sharedPref;
	private ListPreference randmPassLenListPref;
	private ListPreference lookAheadListPref;
	private CheckBoxPreference chkBoxStealthModePrefs;
	private CheckBoxPreference enableSelfErase;
	private Preference clearAllDatabase;
	private CheckBoxPreference hidePassword;
	private Preference setNewMasterKey;
	private Preference cloudSync;
	private Preference viewOurOtherApp;
	private Preference prefsUpgradeFullVersion;
	private Preference importData;
	private Preference exportData;
	private Preference backupDate;
	private Preference restoreDate;
	private Preference purgeOlderData;
	private Preference expiryDateReminderFrequency;
	private Preference setNumberOfAttempts;
	//Pro Category
	private PreferenceCategory pMoreCategory;

	private Preference changeSecretAnswer;
	
	/**
	 * Trial days left as text, used in the upgrade summary. trialRemainingDaysCheck sets it only
	 * when the validator returns zero or more.
	 */
	private String remainingDays;
	/**
	 * Stored settings record that every handler reads and changes. Each change is saved with
	 * update(), and onResume loads it again.
	 */
	private SystemObject sysObj;
	
	/*
	 *  Import items
	 */
	private CheckBox chkBoxIsHeaderPrinted;
	/**
	 * Import dialog views. Their text is checked by the Import button to decide whether a file and
	 * a record type were chosen.
	 */
	private TextView tvSelectImportFile;
	private TextView tvSelectImportFileType;
	
	/**
	 * Edit fields of the frequency, purge and attempts dialogs. They are kept as fields because
	 * the dialog buttons and EditFieldsTextWacher read and write them after the creating method
	 * returns.
	 */
	private EditText etIntervalDays;
	private EditText etPurgeOlderDays;
	private EditText etNumberOfAttempts;
	/**
	 * Current import choices. The file comes from the file picker and the type from the type
	 * picker, and both stay set across later opens of the import dialog.
	 */
	private File mImportFile;
	private Model.TYPE mMolelType = null;
	/**
	 * Record type labels, filled by getTypeName each time a type row is drawn, so they are present
	 * before any row can be clicked.
	 */
	private String[] mTypeList;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The preferences must be inflated before any findPreference call below. sysObj must be
		// loaded before the setup helpers read from it.
		addPreferencesFromResource(R.xml.preferences);
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		
		sharedPref = getPreferenceScreen().getSharedPreferences();
		// This fragment listens for every preference write, including the ones its own code makes,
		// and onSharedPreferenceChanged filters them by key.
		sharedPref.registerOnSharedPreferenceChangeListener(this);

		// Each helper binds one preference and seeds it from sysObj. The stealth helper must run
		// before the Kindle check below, which uses chkBoxStealthModePrefs.
		hidePasswordOnCreateSetup();
		randomPassLenOnCreateSetup();
		stealthModeOnCreateSetup();
		reminderFreqOnCreateSetup();
		setNewMasterKeyOnCreateSetup();
		enableSelfEraseOnCreateSetup();
		setNumberOfAttemptsOncreateSetup();
		lookAheadListPrefOnCreateSetup();

		pMoreCategory = (PreferenceCategory)findPreference("sp_more_category");
		
		backupDate = findPreference("sp_key_backup_data");
		restoreDate = findPreference("sp_key_restore_data");
	
		prefsUpgradeFullVersion = findPreference("sp_key_upgrade_full_version");
		
		// On Kindle Fire devices under the Amazon store build, stealth mode is disabled and its
		// summary is replaced by an explanation.
		if(Constants.APP_STORE == Constants.STORE.AMAZON && AmazonAppStore.isKindleFire()) {
			chkBoxStealthModePrefs.setEnabled(false);
			chkBoxStealthModePrefs.setSummary(getString(R.string.err_stealth_kindle));
		}
		
		// Pro builds drop the upgrade entry. Other builds disable backup and restore, mark them
		// pro-only, and compute the trial days before the upgrade summary is built from them.
		if (Constants.isPro()) 
		{	
			pMoreCategory.removePreference(prefsUpgradeFullVersion);
		} 
		else
		{	
			backupDate.setEnabled(false);
			restoreDate.setEnabled(false);

			backupDate.setSummary(R.string.pro_only);
			restoreDate.setSummary(R.string.pro_only);			

			// This must run before upgradeFullVersionOncreateSetup, because the summary
			// concatenates remainingDays.
			trialRemainingDaysCheck();
			upgradeFullVersionOncreateSetup();
		}
		
		changeSecretAnswer = findPreference("sp_key_set_secret_ques_ans");
		changeSecretAnswer.setOnPreferenceClickListener(this);
		
		cloudSync = findPreference("sp_key_cloud_sync");
		cloudSync.setOnPreferenceClickListener(this);
		// The listeners are attached even on non-pro builds. There the preferences are disabled,
		// so they do not receive clicks.
		backupDate.setOnPreferenceClickListener(this);
		restoreDate.setOnPreferenceClickListener(this);

		purgeOlderData = findPreference("sp_key_purge_all_data");
		purgeOlderData.setOnPreferenceClickListener(this);
		
		viewOurOtherApp = findPreference("sp_key_view_our_other_app");
		viewOurOtherApp.setOnPreferenceClickListener(this);
	
		clearAllDatabase = findPreference("sp_key_clear_database");
		clearAllDatabase.setOnPreferenceClickListener( this);
		
		importData = findPreference("sp_key_import_data");
		importData.setOnPreferenceClickListener(this);
		
		exportData = findPreference("sp_key_export_data");
		exportData.setOnPreferenceClickListener(this);
		
	}
	
	private void lookAheadListPrefOnCreateSetup() 
	{
		lookAheadListPref = (ListPreference) findPreference("sp_key_exp_reminder_look_ahead");
		// The list is seeded from the stored value. Later picks are saved by onLookAheadChanged
		// through the change listener.
		lookAheadListPref.setValue(sysObj.getRemLookAhead());
		lookAheadListPref.setOnPreferenceClickListener(this);
			
	}

	private void setNumberOfAttemptsOncreateSetup() {
		setNumberOfAttempts = findPreference("sp_key_set_number_of_attempt");
		setNumberOfAttempts.setOnPreferenceClickListener(this);
	}

	private void enableSelfEraseOnCreateSetup() {
		enableSelfErase = (CheckBoxPreference) findPreference("sp_key_enable_self_erase");
		// The stored value is a numeric string. "0" leaves the box unchecked, and any other number
		// checks it.
		boolean isSelfErase = Integer.valueOf(sysObj.getIsSelfErase()) == 0 ? false : true;
		enableSelfErase.setChecked(isSelfErase);
		enableSelfErase.setOnPreferenceClickListener(this);
		
	}

	private void setNewMasterKeyOnCreateSetup() {
		setNewMasterKey = findPreference("sp_key_set_new_master_key");
		setNewMasterKey.setOnPreferenceClickListener(this);
		
	}

	private void reminderFreqOnCreateSetup() {
		expiryDateReminderFrequency = findPreference("sp_key_exp_reminder_frequency");
		expiryDateReminderFrequency.setOnPreferenceClickListener(this);
	}

	private void upgradeFullVersionOncreateSetup() 
	{
		prefsUpgradeFullVersion.setTitle(getString(R.string.sp_upgrade_to_full_version));
		// The summary is the first trial text, a tab, the remaining days, a tab, and the second
		// trial text.
		prefsUpgradeFullVersion.setSummary(getString(R.string.sp_trial_version_desc_1) + "\t"
				+ remainingDays + "\t" + getString(R.string.sp_trial_version_desc_2));
		prefsUpgradeFullVersion.setOnPreferenceClickListener(this);
	}

	private void stealthModeOnCreateSetup() 
	{
		chkBoxStealthModePrefs = (CheckBoxPreference) findPreference("sp_key_stealth_mode");
		setStealthModeSummary();
		chkBoxStealthModePrefs.setOnPreferenceClickListener(this);
	}

	private void setStealthModeSummary() {
		String stealthModeSummary_1 = getResources().getString(R.string.sp_stealth_mode_summary_part_1);
		String stealthModeSummary_2 = sysObj.getPass();
		String stealthModeSummary_3 = getResources().getString(R.string.sp_stealth_mode_summary_part_2);
		// The summary is part one, a tab, '*' followed by the value from getPass, a tab, and part
		// two. onResume calls this again so the text follows the stored value.
		String stealthModeSummary = stealthModeSummary_1 + '\t' + '*' + stealthModeSummary_2 + '\t' + stealthModeSummary_3;
		chkBoxStealthModePrefs.setSummary(stealthModeSummary);
	}

	private void randomPassLenOnCreateSetup() 
	{
		randmPassLenListPref = (ListPreference) findPreference("sp_key_list_randm");
		String randmPassLen = String.valueOf(sysObj.getRandPassLen());
		// The stored int length becomes the selected list value, and it is also appended to the
		// summary text. For example, 12 selects "12" and the summary ends in "12".
		randmPassLenListPref.setValue(randmPassLen);
		randmPassLenListPref.setSummary(getString(R.string.sp_randm_pass_len_summary) + randmPassLen);
		randmPassLenListPref.setOnPreferenceClickListener(this);
	}

	private void hidePasswordOnCreateSetup() 
	{
		hidePassword = (CheckBoxPreference) findPreference("sp_key_hide_password");
		// Hide Password
		int isShowPass = sysObj.getShowPass();
		boolean isHidePass = getIsHidePass();
		// The checkbox is checked exactly when getShowPass returns 1, matching onHidePassChanged,
		// which stores 1 for checked.
		isHidePass = isShowPass == 1 ? true : false;
		hidePassword.setChecked(isHidePass);
		hidePassword.setOnPreferenceClickListener(this);
	}

	private boolean getIsHidePass() {
		int isShowPass = sysObj.getShowPass();
		boolean isHidePass = isShowPass == 1 ? true: false;
		return isHidePass;
	}

	
	/**
	 * Keys are matched case-insensitively. Any key not listed here, such as the calculator keys
	 * written by calulatorSettingChanges, is ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		if(key.equalsIgnoreCase("sp_key_hide_password"))
		{
			onHidePassChanged(sharedPreferences);			
		}
		else if(key.equalsIgnoreCase("sp_key_list_randm"))
		{
			onPasswordLengthChanged(sharedPreferences);
		}
		else if(key.equalsIgnoreCase("sp_key_stealth_mode"))
		{
			// Only applied once the user has confirmed the stealth mode dialog
			if(isStealthModeClick)
			  onStealthModeChanged(sharedPreferences);
		}
		else if(key.equalsIgnoreCase("sp_key_enable_self_erase"))
		{
			
			enableSelfErase(sharedPreferences);
		}
		else if(key.equalsIgnoreCase("sp_key_exp_reminder_look_ahead"))
		{
			
			onLookAheadChanged(sharedPreferences);
		}

	}

	private void onLookAheadChanged(SharedPreferences sharedPreferences) 
	{
		// The value falls back to "0" when the key has no stored value. It is saved as the string
		// the list supplies.
		String mLookAhead = sharedPreferences.getString("sp_key_exp_reminder_look_ahead", "0");
		sysObj.setRemLookAhead(mLookAhead);
		sysObj.update();
	}

	private void enableSelfErase(SharedPreferences sharedPreferences) 
	{
		boolean isSelfErase = sharedPreferences.getBoolean("sp_key_enable_self_erase", false);
		// Saved as "1" or "0", the same form that enableSelfEraseOnCreateSetup reads back.
		String selfErase = isSelfErase? "1": "0";
		
		sysObj.setIsSelfErase(selfErase);
		sysObj.update();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// sysObj is reloaded because other screens opened from here may have changed the stored
		// record. The stealth summary is rebuilt from the fresh value.
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		setStealthModeSummary();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    // The same preferences object is fetched again and unregistered, pairing with the
	    // registration in onCreate.
	    sharedPref = getPreferenceScreen().getSharedPreferences();
	    sharedPref.unregisterOnSharedPreferenceChangeListener(this);

	}

	private void onStealthModeChanged(SharedPreferences sharedPreferences) {
		
		// The pro and standard builds use different package and login activity names, chosen by
		// Constants.isPro().
		String pkg = null;
		if (Constants.isPro())
			pkg = "com.obbemex.passwordwallet10";
		else
			pkg = "com.obbemex.passwordwallet";

		String cls = null;
		if (Constants.isPro())
			cls = "com.obbemex.passwordwallet10.LoginActivity";
		else
			cls = "com.obbemex.passwordwallet.LoginActivity";

		boolean isStealthMode = sharedPreferences.getBoolean(
				"sp_key_stealth_mode", false);
		PackageManager pm = getActivity().getPackageManager();
		
		// Stealth mode hides the launcher entry of the login activity
		if (isStealthMode) 
		{
			// The calculator state is reset first. The login activity component is then disabled
			// when stealth mode turns on and enabled again when it turns off.
			calulatorSettingChanges(isStealthMode);
			Utils.System.setComponentEnabled(pkg, cls, pm, false);
		} 
		else 
		{
			calulatorSettingChanges(isStealthMode);
			Utils.System.setComponentEnabled(pkg, cls, pm, true);
		}
		// The gate is cleared so later writes to this key are ignored until the dialog is
		// confirmed again.
		isStealthModeClick = false;
	}

	/**
	 * Resets the stored calculator state for the stealth mode calculator
	 */
	private void calulatorSettingChanges(Boolean isStealthMode) 
	{
		// Turning stealth on writes empty strings to the three calculator keys, and turning it off
		// writes "0". Each key is committed separately, and the change listener ignores these
		// keys.
		if(isStealthMode)
		{
			sharedPref.edit().putString("mLastInput", "").commit();
			sharedPref.edit().putString("mLastOp", "").commit();
			sharedPref.edit().putString("mTempResult", "").commit();	
		}
		else
		{
			sharedPref.edit().putString("mLastInput", "0").commit();
			sharedPref.edit().putString("mLastOp", "0").commit();
			sharedPref.edit().putString("mTempResult", "0").commit();	
		}
	}

	/**
	 * All changes to the length of the password will be saved and updated 
	 * @param sharedPreferences
	 */
	private void onPasswordLengthChanged(SharedPreferences sharedPreferences) 
	{
		// The new length is shown in the summary before it is parsed and saved. For example,
		// choosing "16" gives a summary ending in "16" and stores 16.
		final String randomLengthStr = sharedPreferences.getString("sp_key_list_randm", "");
		randmPassLenListPref.setSummary( getString(R.string.sp_randm_pass_len_summary) + randomLengthStr );
		int randomLen = Integer.parseInt(randomLengthStr);
		sysObj.setRandPassLen(randomLen);
		sysObj.update();
	}

	/**
	 * All changes to the hide password  will be saved and updated 
	 * @param sharedPreferences
	 */
	private void onHidePassChanged(SharedPreferences sharedPreferences) 
	{
		// A checked box stores 1 and an unchecked box stores 0 through setShowPass. The default
		// true is used only if the key has no stored value.
		boolean hideRandmPass = sharedPreferences.getBoolean("sp_key_hide_password", true);
		 int isHidden = hideRandmPass? 1:0;
		sysObj.setShowPass(isHidden);
		sysObj.update();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		boolean retVal = false;

		// The action-bar home item closes the hosting activity. Every other item goes to the
		// superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The keys must match those in the preference XML. The two keys that have empty branches
		// are saved by onSharedPreferenceChanged instead.
		String key = preference.getKey();
		if (key.equalsIgnoreCase("sp_key_stealth_mode")) {
			stealthModOnClick();

		} else if (key.equalsIgnoreCase("sp_key_cloud_sync")) {
			// CLOUD SYNC  SETTING
			showCloudDialog();
		
		} 
		else if (key.equalsIgnoreCase("sp_key_set_new_master_key")) {
			setNewMasterKey();
		
		} 
		else if (key.equalsIgnoreCase("sp_key_set_secret_ques_ans")) {
			setNewSecretQuesAndAns();
			
		} else if (key.equalsIgnoreCase("sp_key_enable_self_erase")) {
			// Handled in onSharedPreferenceChanged
			
		}else if (key.equalsIgnoreCase("sp_key_set_number_of_attempt")) {
			setNumberOfAttempts();
		
		}
		else if (key.equalsIgnoreCase("sp_key_backup_data")) {
			//  backup data 
			runBackupData();
		
		}
		else if (key.equalsIgnoreCase("sp_key_restore_data")) {
			runRestoreData();
		
		}
		else if (key.equalsIgnoreCase("sp_key_import_data")) {
			runImportData();
		
		}
		else if (key.equalsIgnoreCase("sp_key_export_data")) {
			
			runExportData();
		
		}
		else if (key.equalsIgnoreCase("sp_key_purge_all_data")) {
			
			runPurgeAllData();
		
		}
		else if (key.equalsIgnoreCase("sp_key_clear_database")) {
			
			clearAllDatabaseDialog();
		
		}
		
		else if (key.equalsIgnoreCase("sp_key_exp_reminder_look_ahead")) {
			// Handled in onSharedPreferenceChanged
		}
		else if (key.equalsIgnoreCase("sp_key_exp_reminder_frequency")) {
			
			showReminderFrequencyDialg();
		
		}
		else if (key.equalsIgnoreCase("sp_key_upgrade_full_version")) 
		{
			// Go full version 
			showDialogBuyFullVersion();
		}
		else if (key.equalsIgnoreCase("sp_key_view_our_other_app")) 
		{
			viewOurOtherAppIntent();
			
		}
		// Returning false leaves the click unconsumed, so the framework's own handling that
		// follows the listener, such as a list preference's picker, still runs.
		return false;
	}
	
	private void exportData() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sp_export_data_dialog_title));
		// MyTypeAdapter takes its labels from getTypeName and its items from getType, so row i
		// exports the type that getType(i) returns.
		final MyTypeAdapter adapter = new MyTypeAdapter(getActivity(),android.R.layout.simple_list_item_1, Arrays.asList(Model.TYPE.values()));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				Model.TYPE type = adapter.getItem(which);
				// The chosen type is exported in the background. The task is created fresh on each
				// pick because an AsyncTask runs only once.
				ExportDataAsyncTask exportDataAsyncTask = new ExportDataAsyncTask(getActivity(), type);
				exportDataAsyncTask.execute();
			}
		});
		
		final AlertDialog show = builder.create();
		show.show();
		
	}
	
	
	private void runImportData() 
	{
		// Each run* entry checks that external storage is mounted before opening its dialog or
		// task, and shows a notice otherwise.
		if(isSDCardMounted())
		{
			importData();
		} 
		else
		{
			alertDialogShow(R.string.sp_sd_card_unmounted);
		}
	}
	
	
	private void runExportData() 
	{
		if(isSDCardMounted())
		{
			exportData();
		}
		else
		{
			alertDialogShow(R.string.sp_sd_card_unmounted);
		}
	}

	private void runRestoreData() 
	{
		if(isSDCardMounted())
		{
			// restoreData throws when the backup listing is null. The catch turns that into the
			// "no backup file found" notice.
			try {
				restoreData();
			} catch (Exception e) 
			{
				alertDialogShow(R.string.sp_no_backup_file_found);
			}
		}
		else
		{
			alertDialogShow(R.string.sp_sd_card_unmounted);
		}
	}

	private void runBackupData()
	{
		if(isSDCardMounted())
		{
			backupData();
		}
		else
		{
			alertDialogShow(R.string.sp_sd_card_unmounted);
		}
	}
	
	
	private void runPurgeAllData() 
	{
		
		if(isSDCardMounted())
		{
			purgeAllData();
		}
		else
		{
			alertDialogShow(R.string.sp_sd_card_unmounted);
		}
		
	}
	
	private void importData() 
	{
		// The import dialog holds two clickable text views, one opening a file picker and one
		// opening a type picker, plus a header checkbox. Their state stays in fields until the
		// Import button reads it.
		View mView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.import_layout_inflater, null);
		
		tvSelectImportFile = (TextView) mView.findViewById(R.id.tv_select_import_file);
		tvSelectImportFileType = (TextView) mView.findViewById(R.id.tv_select_import_file_type);
		chkBoxIsHeaderPrinted = (CheckBox) mView.findViewById(R.id.chk_box_is_header_printed);
		
		// Set to default checked
		chkBoxIsHeaderPrinted.setChecked(true);
		
		tvSelectImportFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				showSelctImportFile();
			}
		});
		
		tvSelectImportFileType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				showSelctImportFileType();
			}
		});
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(getString(R.string.sp_import_data_title));
		
		// Set Positive Button
		mBuilder.setPositiveButton(getString(R.string.m_import), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				/*
				 *	Check weather mImportFile is selected or not 
				 */
				int tvFileNameLenCount = tvSelectImportFile.getText().toString().length();
				int tvDataTypeLenCount = tvSelectImportFileType.getText().toString().length();
				// The import runs only if a type was picked and both labels have text. Otherwise a
				// "nothing to import" notice is shown.
				if(mMolelType != null && tvFileNameLenCount > 0 && tvDataTypeLenCount > 0)
				{
					boolean isHeaderPrinted = chkBoxIsHeaderPrinted.isChecked();
					toRunImPortData(isHeaderPrinted);
				}
				else
				{
					AlertDialogUtils.showNoticeDialog(getActivity(), getString(R.string.nothing_to_import));
				}
				
			}
		});
		
		// Set Negative Button 
		mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		
		mBuilder.setView(mView);
		AlertDialog mDialog = mBuilder.create();
		mDialog.show();
		
	}
	
	protected void showSelctImportFileType() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.select_record_type));
		
		final MyTypeAdapter adapter = new MyTypeAdapter(getActivity(),
				android.R.layout.simple_list_item_1, Arrays.asList(Model.TYPE
						.values()));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both the type and its label are taken from position which. The label array was
				// filled by getTypeName while the rows were drawn.
				mMolelType = adapter.getItem(which);
				tvSelectImportFileType.setText(mTypeList[which]);
			}
		});
		
		final AlertDialog show = builder.create();
		show.show();
	}

	/**
	 * @param isHeaderPrinted 
	 */
	protected void toRunImPortData(boolean isHeaderPrinted) 
	{
		// The task gets the type and file chosen in the pickers, plus whether the file's first row
		// is a header.
		ImportDataAsyncTask importDataAsyncTask = new ImportDataAsyncTask(getActivity(), mMolelType,  mImportFile, isHeaderPrinted);
		importDataAsyncTask.execute();
	}

	protected void showSelctImportFile() {
		
		
		// The files are sorted before the picker is built, so the index passed to onClick refers
		// to the sorted fileList.
		fileList = CSVImportExportUtil.getImportFiles();
		if (fileList.size() > 0)
		{
			fileList = fileListSorting(fileList);
			// Custom List adaptor
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle( getString(R.string.select_file_to_import));
			FileAdapter fileAdapter = new FileAdapter(getActivity(), android.R.id.text1, fileList);
			
			builder.setAdapter(fileAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mImportFile = fileList.get(which);
					tvSelectImportFile.setText(mImportFile.getName());
				}
			});
			AlertDialog show = builder.create();
			show.show();
		}
		else
		{
			AlertDialogUtils.showNoticeDialog(getActivity(), getString(R.string.nothing_to_import));
		}
	}
	
	/**
	 * @param fileList
	 * @return the list ordered by modification time
	 */
	private List<File> fileListSorting(List<File> fileList) 
	{
		// The list is copied into an array for FilesModTimeSort, and the result is written back
		// into the same list in place. The returned list is therefore the argument list itself, in
		// the new order.
		File[] findings = new File[fileList.size()];
		for (int i = 0; i < fileList.size(); i++) {
			findings[i] = fileList.get(i);
		}
		findings = FilesModTimeSort.sortings(findings);
		for (int i = 0; i < (findings.length); i++) {
			fileList.set(i, findings[i]);
		}
		
		return fileList;
	}

	
	private void setNewSecretQuesAndAns() 
	{
		Intent i = new Intent(getActivity(), RecoverSetup.class);
		startActivity(i);
	
	}
	
	
	private void setNewMasterKey() {
		Intent i = new Intent(getActivity(), ChangePassActivity.class);
		startActivity(i);
		
		
	}
	
	private void purgeAllData() 
	{		
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View mView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.purge_data_inflater, null);
		etPurgeOlderDays = (EditText) mView.findViewById(R.id.et_purch_older_days);
		
		// The field starts with the last saved purge days and the cursor at the end, which is set
		// after show().
		String numberOfPurchDays = sysObj.getPurgeDays();
		etPurgeOlderDays.setText(numberOfPurchDays);
		etPurgeOlderDays.addTextChangedListener(new EditFieldsTextWacher(etPurgeOlderDays));
		mBuilder.setTitle(getString(R.string.sp_purge_data));
			
		/* Ok */
		mBuilder.setPositiveButton(getString(R.string.sp_purge), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The trimmed text must be non-empty and parse to zero or more. Only then is it
				// saved as the new purge days and the purge started. For example, "7" purges with
				// 7 and stores "7", while empty or negative input shows a notice and clears the
				// field.
				if (etPurgeOlderDays.getText().toString().trim().length() > 0) {
					String mDaysBack = etPurgeOlderDays.getText().toString()
							.trim();
					int daysBack = Integer.valueOf(mDaysBack);
					if (daysBack > 0 || daysBack == 0) {
						sysObj.setPurgeDays(mDaysBack);
						sysObj.update();
						purgeOlderData(daysBack);
					} else {
						alertDialogShow(R.string.number_of_day_is_required);
						etPurgeOlderDays.setText("");
					}

				} else {
					alertDialogShow(R.string.number_of_day_is_required);
					etPurgeOlderDays.setText("");
				}

			}
		});
		
		
		
		mBuilder.setView(mView);
		AlertDialog mDialog = mBuilder.create();
		mDialog.show();
		
		etPurgeOlderDays.setSelection(etPurgeOlderDays.length());
		etPurgeOlderDays.requestFocus();
	}

	/**
	 * @param daysBack
	 */
	protected void purgeOlderData(int daysBack)
	{
		// The number of days is passed as the task's execute argument.
		PurgeDataAsyncTask purgeDataAsynTask = new PurgeDataAsyncTask(getActivity());
		purgeDataAsynTask.execute(daysBack);
	}

	/**
	 * Shows a notice dialog whose text is the string resource with the given id.
	 */
	protected void alertDialogShow(int id) {
		AlertDialogUtils.showNoticeDialog(getActivity(), getString(id));
	
	}
	
	private void clearAllDatabaseDialog() 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setIcon(R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(R.string.sp_clear_database_title);
		dialogBuilder.setMessage(R.string.sp_clear_database_msg);

		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
				// The database is cleared only from the OK button of this confirmation dialog.
				clearAllDatabase();
			
			}
		});

		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		dialogBuilder.create().show();
		
	}
	
	protected void clearAllDatabase() 
	{
		// The clear runs in a background task. The two boolean flags are passed through to
		// ClearDatabaseAsyncTask unchanged.
		ClearDatabaseAsyncTask clearDatabaseAsyncTask= new ClearDatabaseAsyncTask(getActivity(), false , false);
		clearDatabaseAsyncTask.execute();

	}

	private void setNumberOfAttempts() 
	{
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View mView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.number_of_attempts_inflater, null);
		
		etNumberOfAttempts = (EditText) mView.findViewById(R.id.et_number_of_attempts);
		// The field starts with the stored attempts count. The watcher caps typed values above 100
		// at 100.
		etNumberOfAttempts.setText(sysObj.getNumAttempt());
		etNumberOfAttempts.addTextChangedListener(new EditFieldsTextWacher(etNumberOfAttempts));
		mBuilder.setTitle(getResources().getString(R.string.sp_set_number_of_attempt_title));
		
		/* Ok */
		mBuilder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
				// The input must be non-empty and greater than 9 to be saved. For example, "5"
				// shows the required notice and "25" is stored as "25".
				if (etNumberOfAttempts.getText().toString().length() > 0
						&& Integer.valueOf(etNumberOfAttempts.getText().toString()) > 9) 
				{
					String attempts = etNumberOfAttempts.getText().toString();
					int mAttempts = Integer.valueOf(attempts);

					if (mAttempts < 101 || mAttempts > 9) 
					{
						sysObj.setNumAttempt(attempts);
						sysObj.update();
					}
				} 
				else 
				{
					alertDialogShow(R.string.sp_number_of_attempts_is_required);
				}
				
			}
		});
		
		mBuilder.setView(mView);
		AlertDialog mDialog = mBuilder.create();
		mDialog.show();
		etNumberOfAttempts.setSelection(etNumberOfAttempts.length());
		etNumberOfAttempts.requestFocus();
	}
	
	private void viewOurOtherAppIntent() {
		
		// The app store to open is chosen by the build's store setting. For Samsung, a missing
		// store activity produces a toast instead of a crash.
		switch(Constants.APP_STORE) {
		case PLAY: {
			String url = "market://search?q=pub:\"Example+Studio\"";
			Intent viewOurOtherApp = new Intent(Intent.ACTION_VIEW);
			viewOurOtherApp.setData(Uri.parse(url));
			startActivity(viewOurOtherApp);
			break;
		}
		case SAMSUNG:
			try {
				SamsungAppStore.startSamsungAppStore(getActivity(), "samsungapps://SellerDetail/SELLER_ID");
			} catch (ActivityNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.msg_activity_not_found), android.widget.Toast.LENGTH_LONG).show();
			}
			break;
		case AMAZON:
			AmazonAppStore.startProductPageByPackageName(getActivity(), Constants.isPro() ? "com.obbemex.passwordwallet10" : "com.obbemex.passwordwallet");
			break;
		}
		
	}

	private void backupData() 
	{
		// The storage is checked again here even though runBackupData already checked it, so this
		// method is also guarded when called on its own.
		if (isSDCardMounted()) 
		{
			BackupDataAsyncTask backupDataAsynTask = new BackupDataAsyncTask(getActivity());
			backupDataAsynTask.execute();
		} 
		else
		{
			alertDialogShow(R.string.sp_sd_card_unmounted);
		}

	}

	private boolean isSDCardMounted() 
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void restoreData()
	{
		
		// A null listing throws, and runRestoreData reports it. An empty listing shows the same
		// notice through the else branch.
		File[] mFiles = BackupUtils.getBackupFiles();
		if (mFiles == null)
		{
			throw new NullPointerException("No Backup File Found");
		}
		if(mFiles.length > 0 )
		{
			List<File> list = new ArrayList<File>();
			for (File f : mFiles) 
			{
				list.add(f);
			}
			if (list.size() == 0) 
			{
				throw new NullPointerException("No backup data");
			}
			else 
			{
				File[] mF = new File[list.size()];
				for (int i = 0; i < list.size(); i++) 
				{
					mF[i] = list.get(i);
				}
				// sortedFile keeps the same order as the labels built below, so the clicked index
				// selects the matching file.
				final File[] sortedFile = FilesModTimeSort.sortings(mF);
				
				String[] fileNames = new String[sortedFile.length];
				
				for (int i = 0; i < sortedFile.length; i++) 
				{
					// The label is the name up to the first ".db" match. For example, "12345.db"
					// gives "12345".
					fileNames[i] = sortedFile[i].getName().split(".db")[0];
				}
				Object[] mLongFileNames = new Object[fileNames.length];
				
				
				// Backup files are named by their creation timestamp
				for (int i = 0; i < fileNames.length; i++) 
				{
					try 
					{
						// Names that parse as a number are kept as Long, and any other name is
						// kept as text.
						mLongFileNames[i] = Long.valueOf(fileNames[i]);
					}catch (NumberFormatException e) 
					{
						mLongFileNames[i] = fileNames[i];
					}
				}
				
				Object[] mSortedFileNames = new Object[mLongFileNames.length];
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for (int i = 0; i < mLongFileNames.length; i++)
				{
					try
					{
						// A numeric name is treated as epoch milliseconds and formatted as
						// "yyyy-MM-dd HH:mm:ss" in the device time zone. Non-numeric names are
						// shown unchanged.
						mSortedFileNames[i] = formatter.format(Long.valueOf(mLongFileNames[i].toString()));
					}catch (NumberFormatException e)
					{
						mSortedFileNames[i] = mLongFileNames[i];
					}
				}
				
				
				String[] mFinalName = new String[mSortedFileNames.length];
				
				for (int i = 0; i < mSortedFileNames.length; i++)
				{
					mFinalName[i] = mSortedFileNames[i].toString();
				}
				
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						getActivity());
				mBuilder.setTitle(R.string.sp_select_backup_file)
						.setItems(mFinalName,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) 
												{
													// The file is restored by the index of the clicked
													// label in sortedFile.
													selectedRestore(sortedFile[which]);
													dialog.dismiss();
												}
											});
				AlertDialog mAlertDialog = mBuilder.create();
				mAlertDialog.show();
			}
		}
		else
		{
			alertDialogShow(R.string.sp_no_backup_file_found);
		}
	
	}
	
	
	/**
	 * @param file
	 */
	protected void selectedRestore(File file) {
		// BackupUtils.restore reads the file into a DataObject. A null result is shown as a
		// restore failure, and anything else goes on to master-key confirmation.
		DataObject dataObject = BackupUtils.restore(file);
		if (dataObject != null) 
		{
			conformMasterKey(dataObject);
		}
		else 
		{
			alertDialogShow(R.string.sp_data_restore_failure);
		}
	}
	
	/**
	 * @param dto
	 */
	private void conformMasterKey( final DataObject dto) 
	{
		final SystemObject system = dto.getSystem();
		String pass = DbAdapter.getSingleInstance().getSystemObject().getPass();
		// If the backup's stored key matches the current key, the confirmation dialog opens
		// directly. Otherwise the user must type the backup's key.
		if (system.isPasswordMatch(pass)) 
		{
			showDialgConformRestore(dto);
		} 
		else 
		{
			final HoloPasswordDialog dialog = 
					new HoloPasswordDialog(HoloPasswordDialog.MODE.VERIFY_MODE,
					4, 16);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Any earlier dialog with the "pass_dialog" tag is removed first, so only one password
			// dialog is showing.
			Fragment fragment = fm.findFragmentByTag("pass_dialog");
			if (fragment != null) {
				fm.beginTransaction().remove(fragment).commit();
			}
			dialog.setResultListener(new HoloPasswordDialog.OnSetPassword(){
				
				@Override
				public void onDismiss() 
				{
				}
				
				@Override
				public void setPassword(HoloPasswordDialog dialog, String result) 
				{
					// A matching entry moves on to the restore confirmation. A wrong entry closes
					// the dialog and shows an alert whose OK button calls conformMasterKey again,
					// so the prompt repeats until the key matches or the user backs out.
					if (system.isPasswordMatch(result)) 
					{
						showDialgConformRestore(dto);
						 dialog.dismiss();
					} 
					else 
					{
						showAlertDialogForWrongPass(dialog, dto);
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "pass_dialog");
		}

	}
	
	/**
	 * @param dialog
	 * @param dto
	 */
	protected void showAlertDialogForWrongPass(HoloPasswordDialog dialog, final DataObject dto) 
	{
		dialog.dismiss();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setIcon(R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(R.string.incorrect_master_key);
		dialogBuilder.setMessage(R.string.msg_key_entered_incorrect);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The password prompt is reopened for the same backup data.
				conformMasterKey(dto);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	
	
	/**
	 * @param dto
	 */
	private void showDialgConformRestore(final DataObject dto) 
	{

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder.setIcon(R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(R.string.sp_restore_data_title);
		dialogBuilder.setMessage(R.string.sp_restore_data_msg);

		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The restore starts only after this second confirmation. The DataObject read
				// earlier is passed to execute.
				RestoreDataAsyncTask restoreDataAsynTask = new RestoreDataAsyncTask(getActivity());
				restoreDataAsynTask.execute(dto);
			}
		});

		dialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialogBuilder.create().show();
	}
	
	
	/**
	 * Show Cloud Dialog
	 */
	private void showCloudDialog() 
	{	
		
		Intent i = new Intent(getActivity(), CloudSettingActivity.class);
		startActivity(i);

	}
	
	
	private void showReminderFrequencyDialg() 
	{
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		
		View mView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reminder_frequency_inflater, null);
		etIntervalDays = (EditText) mView.findViewById(R.id.et_interval_days);
		// The field starts with the stored reminder frequency. The watcher caps typed values above
		// 30 at 30.
		String intervaldays = sysObj.getRemFreq();
		etIntervalDays.setText(intervaldays);
		etIntervalDays.addTextChangedListener(new EditFieldsTextWacher(etIntervalDays));
		mBuilder.setTitle(getString(R.string.expiry_reminder_frequency));
		
		/* Ok */
		mBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
					// The input must be non-empty and greater than 0. For example, "0" shows the
					// required notice and "14" is stored as "14".
					if(etIntervalDays.getText().toString().length() > 0 && Integer.valueOf(etIntervalDays.getText().toString()) > 0)
					{
						String intervalDays = etIntervalDays.getText().toString();						
						int mIntervalDays = Integer.valueOf(intervalDays);
						
						if( mIntervalDays < 31 || mIntervalDays > 0)
						{
							sysObj.setRemFreq(intervalDays);
							sysObj.update();	
						}
					}
					else
					{
						alertDialogShow(R.string.sp_expiry_reminder_frequency_requried);
					}
				
			}
		});
		
		mBuilder.setView(mView);
		AlertDialog mDialog = mBuilder.create();
		mDialog.show();
		
		etIntervalDays.setSelection(etIntervalDays.length());
		etIntervalDays.requestFocus();
		
	}

	

	private void stealthModOnClick() {
		// isStealthMode holds the value the click just stored. The checkbox is set back to the old
		// state while the gate is false, so the listener ignores that write.
		isStealthModeClick = false;
		boolean isStealthMode = sharedPref.getBoolean("sp_key_stealth_mode",
				false);
		// Revert the toggle until the user confirms the dialog
		if (isStealthMode) {
			chkBoxStealthModePrefs.setChecked(false);
		} else {
			chkBoxStealthModePrefs.setChecked(true);
		}

		AlertDialog.Builder stealthModeBuilder = new AlertDialog.Builder(
				getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.stealth_mode_info, null);

		stealthModeBuilder.setTitle(getString(R.string.dialog_stealth_title));
		if (isStealthMode) 
		{
			stealthModeBuilder.setPositiveButton(
					getString(R.string.dialog_enable_stealth_mode),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The gate is set before the checkbox is set back to the new value.
							// That write reaches onSharedPreferenceChanged, which then applies
							// stealth mode.
							isStealthModeClick = true;
							
							if (isStealthMode) {
								chkBoxStealthModePrefs.setChecked(true);
							} else {
								chkBoxStealthModePrefs.setChecked(false);
							}

						}
					});
		} 
		else 
		{
			// The button text says "disable" when the new value is off. Its handler has the same
			// gate-then-restore steps as the enable branch.
			stealthModeBuilder.setPositiveButton(getResources().getString(R.string.dialog_disable_stealth_mode),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							isStealthModeClick = true;
							if (isStealthMode)
							{
								chkBoxStealthModePrefs.setChecked(true);
							}
							else 
							{
								chkBoxStealthModePrefs.setChecked(false);
							}
						}
					});
		}
		stealthModeBuilder.setView(view);
		AlertDialog stealthModeDiloag = stealthModeBuilder.create();
		stealthModeDiloag.show();
	}
	
	/**
	 * Show a dialog before jumping to the app store to buy the full version
	 */
	private void showDialogBuyFullVersion() 
	{
		AlertDialog.Builder expiredDialog = new AlertDialog.Builder(getActivity());
		expiredDialog.setIcon(R.drawable.app_icon);
		expiredDialog.setTitle(getString(R.string.dialog_expired_title_2));
		expiredDialog.setMessage(getString(R.string.dialog_expired_msg_2));
		expiredDialog.setPositiveButton(getString(R.string.dialog_expired_btn_2), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The store page opens only if the user presses the dialog's button. Dismissing
				// the dialog does nothing.
				intentToAppStore();
			}
		});
		AlertDialog expiredAlertDialog = expiredDialog.create();

		expiredAlertDialog.show();
	}
	
	protected void intentToAppStore() 
	{
		// Each store opens the pro product page. On Amazon, the package name depends on
		// Constants.isPro().
		switch (Constants.APP_STORE) {
		case PLAY: 
		{
			String url = "market://details?id=com.obbemex.passwordwallet10";
			Intent goAppStore = new Intent(Intent.ACTION_VIEW);
			goAppStore.setData(Uri.parse(url));
			startActivity(goAppStore);
			break;
		}
		case SAMSUNG:
			try {
				SamsungAppStore.startSamsungAppStore(getActivity(), "samsungapps://ProductDetail/com.obbemex.passwordwallet10");
			} catch (ActivityNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.msg_activity_not_found), android.widget.Toast.LENGTH_LONG).show();
			}
			break;
		case AMAZON:
			AmazonAppStore.startProductPageByPackageName(getActivity(), Constants.isPro() ? "com.obbemex.passwordwallet10" : "com.obbemex.passwordwallet");
			break;
		}
	}
	
	/**
	 * Calculates trial version left days
	 * 
	 */
	private void trialRemainingDaysCheck() 
	{
		int leftDay = LeftDaysValidator.trialVersionLeftDays();
		// A negative count leaves remainingDays unchanged.
		if (leftDay > -1) 
		{
			this.remainingDays = String.valueOf(leftDay);
		}

	}
	
	/** 
	 * Opens the trial expired screen and closes this one
	 */
	private void alertDialogForOurOfPeriod() 
	{
	
		Intent trialExpired = new Intent(getActivity(),
				TrialExpired.class);
		// The trial-expired screen starts in a new, cleared task, and this activity finishes, so
		// Back does not return to the settings.
		trialExpired.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(trialExpired);
		getActivity().finish();
	}
	
	
	/**
	 * Custom ListAdaptor
	 * File List Adaptor
	 *
	 */
	public class FileAdapter extends ArrayAdapter<File> {
		private LayoutInflater inflater;


		public FileAdapter(Context context, int resourceId, List<File> fileList) {
			super(context, resourceId, fileList);
			inflater = LayoutInflater.from(context);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated here, so the row resource given to the constructor is not used
				// for display. Each row shows only the file's name.
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);

			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(getItem(position).getName());
			return convertView;
		}
	}
	
	/*
	 *  Type Item Adaptor
	 */
	public class MyTypeAdapter extends ArrayAdapter<Model.TYPE> 
	{
		private LayoutInflater inflater;

		public MyTypeAdapter(Context context, int textViewResourceId, List<Model.TYPE> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Model.TYPE getItem(int position) {
			getType(position);
			return getType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);

			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			// The label comes from getTypeName. Calling it also fills mTypeList, which the type
			// picker reads on click.
			tv.setText(getTypeName(position));
			return convertView;
		}
		
	}

	public String getTypeName(int position)
	{
		// The string array is reloaded on each call. Positions 0 to 8 return the matching label
		// and any other position returns null, so the array's order must match getType's order.
		mTypeList = getResources().getStringArray(R.array.st_category_list);
		switch (position)
		{
		case 0:
			return (mTypeList[0]);
		case 1:
			return  (mTypeList[1]);
		case 2:
			return  (mTypeList[2]);
		case 3:
			return (mTypeList[3]);
		case 4:
			return  (mTypeList[4]);
		case 5:
			return  (mTypeList[5]);
		case 6:
			return  (mTypeList[6]);
		case 7:
			return  (mTypeList[7]);
		case 8:
			return  (mTypeList[8]);
			
		}

		return null;
	}
	
	/**
	 * @param position
	 * @return the record type at the given list position
	 */
	public Model.TYPE getType(int position)
	{
		// Positions 0 to 8 map to a fixed type order, and any other position returns null. The
		// labels in getTypeName and the rows shown by MyTypeAdapter depend on this order.
		switch (position)
		{
		case 0:
			return (Model.TYPE.WEBSITE);
		case 1:
			return  (Model.TYPE.CREDIT_CARD);
		case 2:
			return  (Model.TYPE.BANK_ACCOUNT);
		case 3:
			return (Model.TYPE.EMAIL);
		case 4:
			return  (Model.TYPE.PASSPORT);
		case 5:
			return  (Model.TYPE.ID_DOCUMENT);
		case 6:
			return  (Model.TYPE.MEMBERSHIP);
		case 7:
			return  (Model.TYPE.GIFT_CARD);
		case 8:
			return  (Model.TYPE.OTHERS);
			
		}

		return null;
	}
	
	
	/**
	 * 
	 * Watch text change in number of attempts filed in number of attempt
	 * dialog
	 * Watch text change in Interval days filed in Reminder frequency dialog
	 * 
	 */
	private class EditFieldsTextWacher implements TextWatcher {

		/**
		 * view identifies which field is being watched. The text lengths from onTextChanged are
		 * kept for afterTextChanged to check.
		 */
		private View view;
		private int mNumberOfAttemptsLen;
		private int mIntervalDayTextLen;

		EditFieldsTextWacher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The current length is recorded for the attempts and interval fields only. Other
			// fields, such as the purge days field, fall to default and are not clamped.
			switch (view.getId()) {
			case R.id.et_number_of_attempts:
				mNumberOfAttemptsLen = s.length();
				break;
			case R.id.et_interval_days:
				mIntervalDayTextLen = s.length();
				break;
			default:
				break;
			}

		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			// Clamp the entered values to their maximum
			switch (view.getId()) 
			{

			case R.id.et_number_of_attempts:
				// Values over 100 are replaced by "100" with the cursor at the end. For example,
				// typing "250" shows "100". Setting the text fires this watcher again, and 100 is
				// not over 100, so it stops there.
				if (mNumberOfAttemptsLen > 0 && Integer.valueOf(s.toString()) > 100) 
				{
					// The edit goes through the etNumberOfAttempts field rather than view, so that
					// field must point to the watched view, which setNumberOfAttempts ensures.
					etNumberOfAttempts.setText("100");
					etNumberOfAttempts.setSelection(etNumberOfAttempts.length());

				}
				break;
			case R.id.et_interval_days:
				// The interval is capped the same way at 30. For example, "45" becomes "30", and
				// the second pass leaves 30 unchanged.
				if (mIntervalDayTextLen > 0 && Integer.valueOf(s.toString()) > 30) 
				{
					etIntervalDays.setText("30");
					etIntervalDays.setSelection(etIntervalDays.length());

				}
				break;

			}

		}
	}

}
