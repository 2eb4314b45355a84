/*
 * Picks one stored record and opens it in a floating window, with only dialogs as its interface.
 * onCreate lists the record types that have non-deleted entries. onResume shows them in a type
 * dialog, and a choice there opens a list of that type's records. Picking a record writes its id
 * and label to the default shared preferences, shows either the credit-card or the general
 * floating window, and finishes the activity. isCreditcard carries the credit-card choice from
 * getGroups to showStandoutWindow, and labels and rowId carry the listed records from showRecords
 * to its click listener.
 */
package com.obbemex.passwordwallet;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockActivity;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Model;
import com.obbemex.pininputlib.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

import wei.mark.standout.StandOutWindow;

public class GetItemList extends SherlockActivity implements DialogInterface.OnKeyListener,
		DialogInterface.OnCancelListener {

	private List<Category> group;
	
	private String [] groupNames;
	private boolean isCreditcard = false;
	
	
	private Category website;
	private Category creditCard;
	private Category email;
	private Category others;
	private Category bank;
	private Category passport;
	private Category idDocument;
	private Category membership;
	private Category giftCard;
	
	
	
	
	private String KEY_CREDIT_CARD_ITEM;
	
	private String webGroupName;
	private String creditGroupName;
	private String emailGroupName;
	private String bankGroupName;
	private String passportGroupName;
	private String idDocumentGroupName;
	private String membershipGroupName;
	private String giftCardGroupName;
	private String othersGroupName;
	
	private String [] labels;
	private int [] rowId;
	/** The type or record dialog on show; onPause dismisses it and onResume shows the type dialog again. */
	private AlertDialog shownDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_version_expired);
		((MyApplication) getApplicationContext()).mLastPause = System.currentTimeMillis();
		
		
		
		variabelInitialize();
		listSetup();
		
		// Closes any floating record windows of both kinds before the picker appears.
		StandOutWindow.closeAll(this, StandoutGeneralWin.class);
		StandOutWindow.closeAll(this, StandoutWallet.class);
		
	}

	private void variabelInitialize() {
		
		webGroupName = getResources().getString(R.string.website_group_name);
		creditGroupName = getResources().getString(R.string.credit_card_group_name);
		emailGroupName = getResources().getString(R.string.email_group_name);
		bankGroupName = getResources().getString(R.string.bank_group_name);
		passportGroupName = getResources().getString(R.string.passport_group_name);
		idDocumentGroupName = getResources().getString(R.string.id_document_group_name);
		membershipGroupName = getResources().getString(R.string.membership_group_name);
		giftCardGroupName = getResources().getString(R.string.gift_card_group_name);
		othersGroupName = getResources().getString(R.string.others_group_name);
		
	}

	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_CREDIT_CARD_ITEM, isCreditcard);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		savedInstanceState.getBoolean(KEY_CREDIT_CARD_ITEM, false);
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Categories are added in a fixed order and only when the count is above zero. A Category
	 * field stays null for an empty type, but getGroups only reaches types whose names appear in
	 * groupNames.
	 */
	private void listSetup(){
		
		group = new ArrayList<Category>();
		
		
		
		if(getCategoryItemsSize(Model.TYPE.WEBSITE) > 0){
			website = new Category();
			website.name = webGroupName;
			group.add(website);
		}
		
		if(getCategoryItemsSize(Model.TYPE.CREDIT_CARD) > 0){
			creditCard = new Category();
			creditCard.name = creditGroupName;
			group.add(creditCard);
		}
		
		if(getCategoryItemsSize(Model.TYPE.BANK_ACCOUNT) > 0){
			bank = new Category();
			bank.name = bankGroupName;
			group.add(bank);
		}
		
		if(getCategoryItemsSize(Model.TYPE.EMAIL) > 0){
			email = new Category();
			email.name = emailGroupName;
			group.add(email);
		}
		
		if(getCategoryItemsSize(Model.TYPE.PASSPORT) > 0){
			passport = new Category();
			passport.name = passportGroupName;
			group.add(passport);
		}
		
		if(getCategoryItemsSize(Model.TYPE.ID_DOCUMENT) > 0){
			idDocument = new Category();
			idDocument.name = idDocumentGroupName;
			group.add(idDocument);
		}
		
		if(getCategoryItemsSize(Model.TYPE.MEMBERSHIP) > 0){
			membership = new Category();
			membership.name = membershipGroupName;
			group.add(membership);
		}
		
		if(getCategoryItemsSize(Model.TYPE.GIFT_CARD) > 0){
			giftCard = new Category();
			giftCard.name = giftCardGroupName;
			group.add(giftCard);
		}
		
		if(getCategoryItemsSize(Model.TYPE.OTHERS) > 0){
			others = new Category();
			others.name = othersGroupName;
			group.add(others);
		}
		
		addCategoriesToList();
	}

	/**
	 * Counts the records of one type that are not marked deleted, through the shared DbAdapter
	 * instance.
	 */
	private int getCategoryItemsSize(Model.TYPE mType) {
		return DbAdapter.getSingleInstance().fetchNonDeletedCountByType(mType);
	}

	/**
	 * Keeps the group order, so the dialog's "which" index lines up with groupNames in getGroups.
	 */
	private void addCategoriesToList() {
		
		int groupSize = group.size();
		groupNames = new String[groupSize];
		
		for(int i = 0; i < groupSize; i++){
			groupNames[i] = group.get(i).name;	
		}
		
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// groupNames is built once, in onCreate. Counts changed while the activity lives are not
		// shown until it is created again.
		alertDialogSetup();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses whichever dialog is showing. onResume then builds the type dialog again, so a
		// record list that was open at pause comes back as the type list.
		if (shownDialog != null) shownDialog.dismiss();
	}

	private void alertDialogSetup() {
		String title = getResources().getString(R.string.select_record_type);
		
		shownDialog = new AlertDialog.Builder(this).setTitle(title).setItems(groupNames, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getGroups(which);
				
			}
		})
		.setOnCancelListener(this)
		.create();
		shownDialog.show();
		
	}

	
	/**
	 * Finds the category by its display name rather than its position. For example, with only
	 * Website and Passport present, which=1 gives the passport name and branch. The branch loads
	 * that type's full record list into the Category, and only the credit-card branch sets
	 * isCreditcard.
	 */
	protected void getGroups(int which) {
		
		String name = groupNames[which];
		
		if(name.equalsIgnoreCase(webGroupName)){
			website.setItems(DbAdapter.getSingleInstance().getWebsites());
			showRecords(website);
		}else if(name.equalsIgnoreCase(creditGroupName)){
			
		
			isCreditcard = true;
			creditCard.setItems(DbAdapter.getSingleInstance().getCreditCards());
			showRecords(creditCard);
		}else if(name.equalsIgnoreCase(bankGroupName)){
			bank.setItems(DbAdapter.getSingleInstance().getBankAcc());
			showRecords(bank);
		}else if(name.equalsIgnoreCase(emailGroupName)){
			email.setItems(DbAdapter.getSingleInstance().getEmail());
			showRecords(email);
		}else if(name.equalsIgnoreCase(passportGroupName)){
			passport.setItems(DbAdapter.getSingleInstance().getPassport());
			showRecords(passport);
		}else if(name.equalsIgnoreCase(idDocumentGroupName)){
			idDocument.setItems(DbAdapter.getSingleInstance().getIDDocument());
			showRecords(idDocument);
		}else if(name.equalsIgnoreCase(membershipGroupName)){
			membership.setItems(DbAdapter.getSingleInstance().getMembership());
			showRecords(membership);
		}else if(name.equalsIgnoreCase(giftCardGroupName)){
			giftCard.setItems(DbAdapter.getSingleInstance().getGiftCard());
			showRecords(giftCard);
		}else if(name.equalsIgnoreCase(othersGroupName)){
			others.setItems(DbAdapter.getSingleInstance().getOthers());
			showRecords(others);
		}
		
		
		
	}

	/**
	 * Builds parallel arrays of names and ids from the category's items. They are fields so the
	 * click listener can read them, and one index picks both the id and the label.
	 */
	private void showRecords(final Category ctg) {
		
		final String groupName = ctg.name;
		
		int categroyCount = ctg.getItems().size();
		labels = new String [categroyCount];
		rowId = new int [categroyCount];
		
		for(int i = 0; i < categroyCount; i++){
			labels[i] = ctg.getItems().get(i).getName();
			rowId[i] = ctg.getItems().get(i).getId();
		}
		
		shownDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.select_a_record))
		.setItems(labels, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The record id, label and group name go to showStandoutWindow, which decides
				// which window and which preference keys to use.
				showStandoutWindow(rowId[which], labels[which], groupName);
				
			}
		})
		.setOnKeyListener(this)
		.setOnCancelListener(this)
		.setView(null)
		.create();
		shownDialog.show();
		
	}

	/**
	 * Each preference is written and committed on its own. Credit cards use their own keys and the
	 * StandoutWallet window, while every other type also stores its group name for
	 * StandoutGeneralWin. Both windows are shown with id 1.
	 */
	protected void showStandoutWindow(int mRowId, String label, String groupName) {
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(isCreditcard){
			sPref.edit().putInt("key_credit_card_row_id", mRowId).commit();
			sPref.edit().putString("key_credit_name", label).commit();
			StandOutWindow.show(this, StandoutWallet.class, 1);
			// Clears the flag so a later pick in this activity does not go to the credit-card
			// window.
			isCreditcard = false;
		}else{
			sPref.edit().putInt("key_general_row_id", mRowId).commit();
			sPref.edit().putString("key_general_label", label).commit();
			sPref.edit().putString("key_general_group_name", groupName).commit();
			StandOutWindow.show(this, StandoutGeneralWin.class, 1);
		}
		

		
		// Ends the activity, leaving only the floating window on screen.
		finish();
		
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		// Returning false lets the dialog handle the key as well, so Back can also cancel it and
		// reach onCancel.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		finish();
	}
	
	
	/**
	 * Groups one record type's display name with its records. The name is set in listSetup, and
	 * the items are filled only when getGroups selects the type.
	 */
	public class Category {
		private String name;
		private List<DBObject> items;
		
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public List<DBObject> getItems() {
			return items;
		}
		public void setItems(List<DBObject> items) {
			this.items = items;
		}
	
	}
	

}
