/*
 * Shows one stored wallet record in a floating StandOut window and offers each field of it for
 * copying to the clipboard. When the window's view is built, the group name and row id are read
 * from default SharedPreferences, and the stored group name is then cleared. The group name picks
 * a loader that fetches the row through DbAdapter and fills two lists built side by side: display
 * lines for the text views, and label/value pairs for the drop-down copy menu. The notification
 * message reads the record label and then clears that preference too. Closing the window stops the
 * service, and destroying it overwrites the clipboard with empty text.
 */
package com.obbemex.passwordwallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.Website;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class StandoutGeneralWin extends StandOutWindow{

	/**
	 * Display lines, each shaped "label:\nvalue", in on-screen order; recreated by each record
	 * loader, with passwords and PINs masked.
	 */
	private ArrayList<String> nameAndContent;
	private String bankGroupName;
	private String creditGroupName;
	private String membershipGroupName;
	private String emailGroupName;
	private String webGroupName;
	private String groupName;
	/**
	 * Database row of the record to show; setupRecord defaults it to 1 when the preference is
	 * absent.
	 */
	private int row_id;
	/**
	 * Localized "tap to close" text, loaded in onCreate and prefixed to the notification message.
	 */
	private String tapToClose = "";
	private String passportGroupName;
	private String idDocumentGroupName;
	private String giftCardGroupName;
	/**
	 * Localized placeholder shown in place of a field that is null in the record.
	 */
	private String na;
	private String othersGroupName;
	
	/**
	 * Copy-menu entries in the order the loader added them; values are unmasked, and missing
	 * fields are stored as "".
	 */
	private List<MyItem> myItemList;
	/**
	 * Fixed label given to every clip this window puts on the clipboard, including the empty clip
	 * set in onDestroy.
	 */
	private String label = "label";
	
	/**
	 * One copyable field: the localized field label shown in the menu and the raw value that gets
	 * copied.
	 */
	public class MyItem{
		String label = "";
		String value = "";
	}

	@Override
	protected void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}


	/**
	 * Loads the two strings once, so every record loader can use tapToClose and na without further
	 * resource lookups.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		tapToClose = getResources().getString(R.string.tap_to_close);
		na = getResources().getString(R.string.na);

	}

	/**
	 * Returns the stored record label, or "" when it is absent; getPersistentNotificationMessage
	 * clears the same key, so after that runs this returns "".
	 */
	@Override
	protected String getAppName()
	{
		SharedPreferences prefs = PreferenceManager.
				getDefaultSharedPreferences(this);
		String appLabel = prefs.
				getString("key_general_label", "");

		return appLabel;
	}    

	@Override
	protected int getAppIcon()
	{

		return R.drawable.ic_standout_app;
	}    


	/**
	 * Builds the menu from myItemList as it stands, so a loader must already have filled it, which
	 * happens in createAndAttachView. It adds one copy entry per field and then a final entry that
	 * leaves this window for the record list.
	 */
	@Override
	protected List<DropDownListItem> getDropDownItems(final int id)
	{
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		final String txtCopied =getResources().getString(R.string.toast_has_copied); 
		final String copy = getResources().getString(R.string.copy); 

		// Each runnable captures its own item, so tapping an entry copies that field's value even
		// after the loop has moved on.
		for (final MyItem item: myItemList){
		items.add(new DropDownListItem(
				android.R.drawable.btn_radio, 
				copy + " - " + item.label,
				
				new Runnable(){
					@Override 
					public void run(){
						// Copies the raw value, not the masked display text; a missing field
						// copies "".
						proceedClipboard(label, item.value);
						toast("'"+item.label+"' " + txtCopied);
					}
				})
				);
		}

		items.add(new DropDownListItem(
				android.R.drawable.btn_radio, 
				getResources().getString(R.string.other_records),
				new Runnable(){
					@Override 
					public void run(){
						// Starting an activity from a service context needs
						// FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also clears any existing task before
						// GetItemList opens.
						Intent getAnotherRecordActivity = new Intent(
								StandoutGeneralWin.this , 
								GetItemList.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(getAnotherRecordActivity);
						// Closes this window after the activity is launched; onClose then stops
						// the service.
						close(id);
					}
				})
				);

		return items;
	}
	
	/**
	 * Stops the whole service when this window closes; returning false lets the close go ahead.
	 */
	@Override
	protected boolean onClose(int id, Window window) {
		stopSelf();
		return false;
	}
	
	
	/**
	 * The group names must be resolved before setupRecord, because setupRecord compares the stored
	 * group against them. The inflated layout is attached straight into the frame.
	 */
	@Override
	protected void createAndAttachView(int id, FrameLayout frame) {

		listOutAllGroupName();
		setupRecord();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.standout_general_window, frame, true);

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.standout_pass_wallet);
		// Stays 0 throughout the loop, so every TextView gets id 0, and each BELOW rule names that
		// same id.
		int prevTextViewId = 0;

		// The LinearLayout shows children in the order they are added, so nameAndContent's order
		// is the on-screen order.
		for (String s:nameAndContent){
			TextView tv = new TextView(this);
			tv.setId(prevTextViewId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, prevTextViewId);
			tv.setLayoutParams(params);

			tv.setBackgroundResource(R.drawable.list_section_divider_holo_light);
			tv.setTextColor(Color.BLACK);

			tv.setText(s);
			// Padding values are pixels, not density-independent units.
			tv.setPadding(12, 0, 7, 9);
			layout.addView(tv, params);
		}
	}

	/**
	 * The width is half the screen width, capped at 360 px, and the height is three quarters of
	 * the width. Examples: a 1080 px screen is capped to 720, so width 360 and height 270; a 600
	 * px screen gives width 300 and height 225. For the website group the height is 15 px less
	 * (255 or 210).
	 */
	@Override
	protected StandOutWindow.LayoutParams getParams(int id, Window window) {
		
		DisplayMetrics metrics = getBaseContext().
				getResources().getDisplayMetrics();

		int screenWidth = metrics.widthPixels;
		
		 if (screenWidth > 720){
			 screenWidth = 720;
			 screenWidth = screenWidth/2;
		 }else{
			 screenWidth = screenWidth/2;
		 }
		int screenHigh;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This is the key that setupRecord resets to "", so the 15 px website reduction depends on
		// this method running before setupRecord.
		String recordGroupName = prefs.
				getString("key_general_group_name", "");
		String mWebGroupName = getResources().getString(R.string.website_group_name);

		if (recordGroupName.equalsIgnoreCase(mWebGroupName)){
			screenHigh = (screenWidth*3/4 - 15);
		}else{
			screenHigh = screenWidth*3/4;
		}

		// Integer.MAX_VALUE is passed as the x position and 100 as the y position.
		return new StandOutWindow.LayoutParams(id, screenWidth ,screenHigh, Integer.MAX_VALUE, 100);
	}

	/**
	 * Bit flags OR'd together: system window decoration, dragging by the body, staying inside the
	 * screen edges, edge tiling, and coming to the front on tap.
	 */
	@Override
	protected int getFlags(int id) {
		return StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_TILE_ENABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
	}
	/**
	 * Tapping the persistent notification sends the StandOut close intent for this window id.
	 */
	@Override
	protected Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this, StandoutGeneralWin.class, id);
	}
	/**
	 * Caches the localized group names that setupRecord matches against; they must be loaded
	 * before setupRecord runs.
	 */
	private void listOutAllGroupName(){
		webGroupName = getResources().getString(R.string.website_group_name);
		creditGroupName = getResources().getString(R.string.credit_card_group_name);
		emailGroupName = getResources().getString(R.string.email_group_name);
		bankGroupName = getResources().getString(R.string.bank_group_name);
		passportGroupName= getResources().getString(R.string.passport_group_name);
		idDocumentGroupName = getResources().getString(R.string.id_document_group_name);
		membershipGroupName = getResources().getString(R.string.membership_group_name);
		giftCardGroupName = getResources().getString(R.string.gift_card_group_name);
		othersGroupName = getResources().getString(R.string.others_group_name);

	}

	
	/**
	 * Reads which record to show and dispatches to the matching loader. Matching ignores case and
	 * stops at the first hit; if nothing matches, no loader runs.
	 */
	private void setupRecord(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	
		row_id = prefs.getInt("key_general_row_id", 1);
		groupName = prefs.getString("key_general_group_name", "");
		// commit() writes the change synchronously, so any later read of this key in the process
		// gets "" until something writes it again.
		prefs.edit().putString("key_general_group_name", "").commit();
		
		if (groupName.equalsIgnoreCase(webGroupName)){
			getWebRecord();
		}else if(groupName.equalsIgnoreCase(creditGroupName)){
			getCreditRecord();
		}else if(groupName.equalsIgnoreCase(emailGroupName)){
			getEmailRecord();
		}else if(groupName.equalsIgnoreCase(bankGroupName)){
			getBankRecord();
		}else if(groupName.equalsIgnoreCase(passportGroupName)){
			getPassportRecord();
		}else if(groupName.equalsIgnoreCase(idDocumentGroupName)){
			getIdDocumentRecord();
		}else if(groupName.equalsIgnoreCase(membershipGroupName)){
			getMembershipRecord();
		}else if(groupName.equalsIgnoreCase(giftCardGroupName)){
			getGiftCardRecord();
		}else if(groupName.equalsIgnoreCase(othersGroupName)){
			getOthersRecord();
		}
		
	}
	/**
	 * Shared loader pattern: fetch the row by row_id, start both lists fresh, then handle each
	 * field in turn. A present field gets a copy entry with its value and a display line with that
	 * value. A null field gets a copy entry with "" and a display line with na. The name goes only
	 * into the copy menu, never into the display lines.
	 */
	private void getGiftCardRecord() {
		GiftCard giftCard = DbAdapter.getSingleInstance().fetchGiftCardSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		if (giftCard.getName() != null)
			addItemToList(getResources().getString(R.string.card_name),giftCard.getName());

		if (giftCard.getAmount()==null){
			addItemToList(getResources().getString(R.string.amount),"");
			nameAndContent.add(getResources().getString(R.string.amount)+":\n"+na);
		}else{
			addItemToList(getResources().getString(R.string.amount),giftCard.getAmount());
			nameAndContent.add(getResources().getString(R.string.amount) +":\n"+giftCard.getAmount());
		}
		

		if (giftCard.getExpiryDate()==null){
			addItemToList(getResources().getString(R.string.expiry_date),"");
			nameAndContent.add(getResources().getString(R.string.expiry_date) +":\n"+na);
		}else{
			// The stored expiry date is parsed through convertYYYYMMDDToCalendar and then
			// formatted for display; the same string goes to both lists.
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(giftCard.getExpiryDate()));
	
			addItemToList(getResources().getString(R.string.expiry_date),expDate);
			nameAndContent.add(getResources().getString(R.string.expiry_date) +":\n"+expDate);
		}
		
		
		if (giftCard.getCode()== null){
			addItemToList(getResources().getString(R.string.code),"");
			nameAndContent.add(getResources().getString(R.string.code) +":\n"+na);
		}else{
			addItemToList(getResources().getString(R.string.code),giftCard.getCode());
			nameAndContent.add(getResources().getString(R.string.code) +":\n"+giftCard.getCode());
		}
		
		if (giftCard.getNotes()==null){
			addItemToList(getResources().getString(R.string.notes),"");
			nameAndContent.add(getResources().getString(R.string.notes) +":\n"+na);
		}else{
			addItemToList(getResources().getString(R.string.notes),giftCard.getNotes());
			nameAndContent.add(getResources().getString(R.string.notes) +":\n"+giftCard.getNotes());
		}
		
	}
	/**
	 * For websites, the name, password and URL are copy-only and never displayed. The login id is
	 * skipped completely when it is null, while null notes still show na.
	 */
	private void getWebRecord() {
		Website website = DbAdapter.getSingleInstance().fetchWebsiteSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String labelName = getResources().getString(R.string.website_title_name);
		String labelLoginId = getResources().getString(R.string.web_login_id);
		String labelPassword = getResources().getString(R.string.password);
		String labelWebUrl = getResources().getString(R.string.tv_web_url);
		String labelNotes = getResources().getString(R.string.notes);

		if (website.getName() != null)
			addItemToList(labelName,website.getName());

		if (website.getLoginId()!=null){
			addItemToList(labelLoginId,website.getLoginId());
			nameAndContent.add(labelLoginId+":\n" + website.getLoginId());
		}


		if (website.getPass() != null)
			addItemToList(labelPassword, website.getPass());

		// A missing URL still gets a copy entry, so the menu always contains a URL item, whose
		// value may be "".
		if (website.getUrl()==null){ 
			addItemToList(labelWebUrl, "");
		}else{

			addItemToList(labelWebUrl,website.getUrl());
		}

		if (website.getNotes() == null){
			addItemToList(labelNotes, "");
			nameAndContent.add(labelNotes+":\n"+na);
		}else{
			addItemToList(labelNotes,website.getNotes());
			nameAndContent.add(labelNotes+":\n" + website.getNotes());
			}

	}
	/**
	 * Loader for records in the "others" group. The login id, password and notes each show na when
	 * missing, and the password is masked on screen.
	 */
	private void getOthersRecord() {

		Others oths = DbAdapter.getSingleInstance().fetchOthersSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String lableNotes  = getResources().getString(R.string.notes);
		String labelPass = getResources().getString(R.string.password_or_pin);
		String labelLoginId = getResources().getString(R.string.tv_id);
		String labelName = getResources().getString(R.string.general_name);

		if (oths.getName() != null)
			addItemToList(labelName,oths.getName());

		if (oths.getLoginId()==null){
			addItemToList(labelLoginId,"");
			nameAndContent.add(labelLoginId +":\n"+na);

		}else{
			addItemToList(labelLoginId,oths.getLoginId());
			nameAndContent.add(labelLoginId +":\n"+oths.getLoginId());

		}

		if (oths.getPassword() == null){
			addItemToList(labelPass,"");
			nameAndContent.add(labelPass +":\n"+na);
		}else{
			addItemToList(labelPass,oths.getPassword());
			// "(?s)." matches every character, line breaks included, so each one becomes "*". For
			// example, "pa\nss" becomes "*****", which shows the length but not the content.
			nameAndContent.add(labelPass +":\n"+ oths.getPassword().replaceAll("(?s).", "*"));
		}

		if (oths.getNotes() == null){
			addItemToList(lableNotes,"");
			nameAndContent.add(lableNotes +":\n"+na);
			}else{
			addItemToList(lableNotes,oths.getNotes());
			nameAndContent.add(lableNotes +":\n"+ oths.getNotes());
		}
	}
	/**
	 * For memberships, the name on the card is listed only when present. Every later field gets
	 * both a copy entry and a display line, with na when it is null.
	 */
	private void getMembershipRecord() {
		Membership membership = DbAdapter.getSingleInstance().fetchMembshipSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String labelCardName = getResources().getString(R.string.card_name);
		String labelNameOnCard = getResources().getString(R.string.tv_name_on_card);
		String labelMembNumber = getResources().getString(R.string.membership_number);
		String labelExpDate = getResources().getString(R.string.expiry_date);
		String labelWebsiteUrl = getResources().getString(R.string.website_url);
		String labelWebLoginId = getResources().getString(R.string.web_login_id);
		String labelPassword = getResources().getString(R.string.password);
		String labelPhoneNumber = getResources().getString(R.string.phone_number);
		String labelNotes = getResources().getString(R.string.notes);

		if (membership.getName() != null)
			addItemToList(labelCardName, membership.getName());
		if (membership.getNameOnCard()!= null ){
			addItemToList(labelNameOnCard, membership.getNameOnCard());
			nameAndContent.add(labelNameOnCard+":\n"+membership.getNameOnCard());
		}
		
		if (membership.getNumber()==null){ 
			addItemToList(labelMembNumber, "");
			nameAndContent.add(labelMembNumber +":\n"+na);
		}else{
			addItemToList(labelMembNumber, membership.getNumber());
			nameAndContent.add(labelMembNumber +":\n"+membership.getNumber());

		}

		if (membership.getExpiryDate()==null){
			addItemToList(labelExpDate, "");
			nameAndContent.add(labelExpDate+":\n"+na);

		}else{
			// Same date conversion as the gift card expiry, so the copied value is the formatted
			// date rather than the stored form.
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(membership.getExpiryDate()));
			addItemToList(labelExpDate, expDate);
			nameAndContent.add(labelExpDate+":\n"+expDate);
		}

		if (membership.getWebsiteUrl()==null){
			addItemToList(labelWebsiteUrl,"");
			nameAndContent.add(labelWebsiteUrl +":\n"+na);
		}else{
			addItemToList(labelWebsiteUrl,membership.getWebsiteUrl());
			nameAndContent.add(labelWebsiteUrl +":\n"+membership.getWebsiteUrl());
		}

		if (membership.getLoginId()==null){ 	
			addItemToList(labelWebLoginId, "");
			nameAndContent.add(labelWebLoginId +":\n"+na);
		}else{
			addItemToList(labelWebLoginId,membership.getLoginId());
			nameAndContent.add(labelWebLoginId +":\n"+membership.getLoginId());

		}

		if (membership.getPassword() == null ){
			addItemToList(labelPassword, "");
			nameAndContent.add(labelPassword +":\n"+na);
		}else{
			addItemToList(labelPassword,membership.getPassword());
			// The display line masks the password character by character, while the copy entry
			// keeps the clear value.
			nameAndContent.add(labelPassword +":\n"+ membership.getPassword().replaceAll("(?s).", "*") );

		}

		if ( membership.getPhoneNumber() == null){
			addItemToList(labelPhoneNumber, "");
			nameAndContent.add(labelPhoneNumber+":\n"+na);
		}else{
			addItemToList(labelPhoneNumber , membership.getPhoneNumber());
			nameAndContent.add(labelPhoneNumber+":\n"+membership.getPhoneNumber());
		}

		if (membership.getNotes() == null){
			addItemToList(labelNotes, "");
			nameAndContent.add(labelNotes +":\n"+na);
		}else{
			addItemToList(labelNotes, membership.getNotes());
			nameAndContent.add(labelNotes +":\n"+ membership.getNotes());
		}
	}


	/**
	 * For ID documents, the full name, id number and issue date are added only when present. Every
	 * field from date of birth onward is always added, showing na when missing.
	 */
	private void getIdDocumentRecord() {
		IDDocument idDoc = DbAdapter.getSingleInstance().fetchIDDocumentSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String labelName = getResources().getString(R.string.general_name);
		String labelFullName= getResources().getString(R.string.full_name);
		String labelIdNumber = getResources().getString(R.string.id_number);
		String labelIssueDate = getResources().getString(R.string.issue_date);
		String labelDateOfBirth = getResources().getString(R.string.date_of_birth);
		String labelExpDate = getResources().getString(R.string.expiry_date);
		String labelPlaceOfBirth = getResources().getString(R.string.place_of_birth);
		String labelPlaceOfIssue = getResources().getString(R.string.place_of_issue);
		String labelNationality = getResources().getString(R.string.nationality);
		String labelSex = getResources().getString(R.string.sex);
		String labelNotes = getResources().getString(R.string.notes);
		
		
		if (idDoc.getName() != null)
			addItemToList(labelName ,idDoc.getName());
		if (idDoc.getFullName() !=null){
			addItemToList(labelFullName, idDoc.getFullName());
			nameAndContent.add(labelFullName+":\n" + idDoc.getFullName());
		}
		if(idDoc.getIdNumber() != null){
			addItemToList(labelIdNumber , idDoc.getIdNumber());
			nameAndContent.add(labelIdNumber+":\n" +idDoc.getIdNumber());
		}
		// A null issue date is skipped completely, unlike the date of birth and expiry date below,
		// which fall back to na.
		if (idDoc.getIssueDate() != null){
			String issueDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getIssueDate()));
			addItemToList(labelIssueDate , issueDate);
			nameAndContent.add(labelIssueDate+":\n" +issueDate);
			}
		
		if (idDoc.getDateOfBirth() == null){
			addItemToList(labelDateOfBirth, "");
			nameAndContent.add(labelDateOfBirth+":\n"+na);
			
		}else{
			String birthDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getDateOfBirth()));
			addItemToList(labelDateOfBirth, birthDate);
			nameAndContent.add(labelDateOfBirth+":\n" +birthDate);
		}
			
		if (idDoc.getExpiryDate()==null){
			addItemToList(labelExpDate,"");
			nameAndContent.add(labelExpDate+":\n"+na);

		}else{
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(idDoc.getExpiryDate()));
			addItemToList(labelExpDate,expDate);
			nameAndContent.add(labelExpDate+":\n" +expDate);
		}
		
		if (idDoc.getPlaceOfBirth()== null){
			addItemToList(labelPlaceOfBirth,"");
			nameAndContent.add(labelPlaceOfBirth+":\n"+na);

		}else{

			addItemToList(labelPlaceOfBirth,idDoc.getPlaceOfBirth());
			nameAndContent.add(labelPlaceOfBirth+":\n" +idDoc.getPlaceOfBirth());
		}

		if (idDoc.getPlaceOfIssue()== null){
			addItemToList(labelPlaceOfIssue,"");
			nameAndContent.add(labelPlaceOfIssue+":\n"+na);

		}else{

			addItemToList(labelPlaceOfIssue,idDoc.getPlaceOfIssue());
			nameAndContent.add(labelPlaceOfIssue+":\n" +idDoc.getPlaceOfIssue());
		}
		
		if (idDoc.getNationality() == null){
			addItemToList(labelNationality,"");
			nameAndContent.add(labelNationality+":\n"+na);

		}else{
			addItemToList(labelNationality,idDoc.getNationality());
			nameAndContent.add(labelNationality+":\n" +idDoc.getNationality());
		}
		
		if (idDoc.getSex() == null){
			addItemToList(labelSex,"");
			nameAndContent.add(labelSex+":\n"+na);

		}else{
			addItemToList(labelSex,idDoc.getSex());
			nameAndContent.add(labelSex+":\n" +idDoc.getSex());
		}
		
		if (idDoc.getNotes() == null){
			addItemToList(labelNotes,"");
			nameAndContent.add(labelNotes+":\n"+na);

		}else{
			addItemToList(labelNotes,idDoc.getNotes());
			nameAndContent.add(labelNotes+":\n" +idDoc.getNotes());
		}
		
	}
	/**
	 * For passports, the display order is passport number, expiry date, full name, date of birth
	 * and issue date, then the remaining fields; this differs from the order the labels are
	 * declared in. The number and expiry date are omitted when null, and the rest fall back to na.
	 */
	private void getPassportRecord() {
		Passport passport = DbAdapter.getSingleInstance().fetchPassportSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String labelName = getResources().getString(R.string.general_name);
		String labelPassportNumber = getResources().getString(R.string.passport_number);
		String labelFullName = getResources().getString(R.string.full_name);
		String labelIssueDate= getResources().getString(R.string.issue_date);
		String labelDateOfBirth = getResources().getString(R.string.date_of_birth);
		String labelExpDate = getResources().getString(R.string.expiry_date);
		String labelPlaceOfBirth = getResources().getString(R.string.place_of_birth);
		String labelPlaceOfIssue = getResources().getString(R.string.place_of_issue);
		String labelNationality = getResources().getString(R.string.nationality);
		String labelSex = getResources().getString(R.string.sex);
		String labelNotes = getResources().getString(R.string.notes);
		
		
		if (passport.getName() != null)
			addItemToList(labelName ,passport.getName());
		if (passport.getPassportNumber() != null){
			addItemToList(labelPassportNumber, passport.getPassportNumber());
			nameAndContent.add(labelPassportNumber+":\n" + passport.getPassportNumber());
		}
		
		if (passport.getExpiryDate() != null ) {

			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(passport.getExpiryDate()));
			addItemToList(labelExpDate,expDate);
			nameAndContent.add(labelExpDate+":\n" +expDate);
		}

		if (passport.getFullName() == null){
			addItemToList(labelFullName,"");
			nameAndContent.add(labelFullName+":\n"+na);

		}else{
			addItemToList(labelFullName,passport.getFullName());
			nameAndContent.add(labelFullName+":\n" +passport.getFullName());
		}

		if (passport.getDateOfBirth() == null){
			addItemToList(labelDateOfBirth, "");
			nameAndContent.add(labelDateOfBirth+":\n"+na);
			
		}else{
			String birthDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(passport.getDateOfBirth()));
			addItemToList(labelDateOfBirth, birthDate);
			nameAndContent.add(labelDateOfBirth+":\n" +birthDate);
		
		}
		
		if (passport.getIssueDate()==null){
			addItemToList(labelIssueDate,"");
			nameAndContent.add(labelIssueDate+":\n"+na);

		}else{
			String issueDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(passport.getIssueDate()));
			addItemToList(labelIssueDate,issueDate);
			nameAndContent.add(labelIssueDate+":\n" +issueDate);
		}
		
		if (passport.getPlaceOfBirth()== null){
			addItemToList(labelPlaceOfBirth,"");
			nameAndContent.add(labelPlaceOfBirth+":\n"+na);

		}else{

			addItemToList(labelPlaceOfBirth,passport.getPlaceOfBirth());
			nameAndContent.add(labelPlaceOfBirth+":\n" +passport.getPlaceOfBirth());
		}

		if (passport.getPlaceOfIssue()== null){
			addItemToList(labelPlaceOfIssue,"");
			nameAndContent.add(labelPlaceOfIssue+":\n"+na);

		}else{

			addItemToList(labelPlaceOfIssue,passport.getPlaceOfIssue());
			nameAndContent.add(labelPlaceOfIssue+":\n" +passport.getPlaceOfIssue());
		}
		
		if (passport.getNationality() == null){
			addItemToList(labelNationality,"");
			nameAndContent.add(labelNationality+":\n"+na);

		}else{
			addItemToList(labelNationality,passport.getNationality());
			nameAndContent.add(labelNationality+":\n" +passport.getNationality());
		}
		
		if (passport.getSex() == null){
			addItemToList(labelSex,"");
			nameAndContent.add(labelSex+":\n"+na);

		}else{
			addItemToList(labelSex,passport.getSex());
			nameAndContent.add(labelSex+":\n" +passport.getSex());
		}
		
		if (passport.getNotes() == null){
			addItemToList(labelNotes,"");
			nameAndContent.add(labelNotes+":\n"+na);

		}else{
			addItemToList(labelNotes,passport.getNotes());
			nameAndContent.add(labelNotes+":\n" +passport.getNotes());
		}
		
	}
	private void getCreditRecord() {
		

	}
	/**
	 * For email, every field except notes is left out of both lists when it is null. The port and
	 * security-type labels are used for both the incoming and the outgoing server, so their
	 * position (after the incoming or the outgoing server line) is the only thing that tells the
	 * two apart.
	 */
	private void getEmailRecord() {
		Email email = DbAdapter.getSingleInstance().fetchEmailSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String labelName = getResources().getString(R.string.general_name);
		String labelEmailName = getResources().getString(R.string.email_user_name);
		String labelPassword = getResources().getString(R.string.password);
		String labelIncomingServer = getResources().getString(R.string.incoming_server);
		String labelPort = getResources().getString(R.string.port);
		String lableSecurityType = getResources().getString(R.string.security_type);
		String lableOutgoingServer = getResources().getString(R.string.outgoing_server);
		String labelNotes = getResources().getString(R.string.notes);

		if (email.getName() != null)
			addItemToList(labelName,email.getName());

		if (email.getLoginId()!=null){
			addItemToList(labelEmailName,email.getLoginId());
			nameAndContent.add(labelEmailName+":\n" + email.getLoginId());
		}

		if (email.getPass()!=null){
			addItemToList(labelPassword,email.getPass());
			// Only the on-screen password is masked; the copy entry added just above holds the
			// clear password.
			nameAndContent.add(labelPassword+":\n" + email.getPass().replaceAll("(?s).", "*"));
		}

		if (email.getPop()!=null){
			addItemToList(labelIncomingServer,email.getPop());
			nameAndContent.add(labelIncomingServer+":\n" + email.getPop());
		}

		if (email.getPopPort()!=null){
			addItemToList(labelPort, email.getPopPort());
			nameAndContent.add(labelPort+":\n" + email.getPopPort());
		}

		if (email.getPopSecType()!=null){
			addItemToList(lableSecurityType,email.getPopSecType());
			nameAndContent.add(lableSecurityType+":\n" + email.getPopSecType());
		}

		if (email.getSmtp()!=null){
			addItemToList(lableOutgoingServer, email.getSmtp());
			nameAndContent.add(lableOutgoingServer+":\n" + email.getSmtp());
		}

		if (email.getSmtpPort()!=null){
			// Adds a second entry with the same label as the incoming port; duplicates are allowed
			// in both lists.
			addItemToList(labelPort,email.getSmtpPort());
			nameAndContent.add(labelPort+":\n" + email.getSmtpPort());
		}

		if (email.getSmtpSecType()!=null){
			addItemToList(lableSecurityType,email.getSmtpSecType());
			nameAndContent.add(lableSecurityType+":\n" + email.getSmtpSecType());
		}

		if (email.getNotes()==null){
			addItemToList(labelNotes,"");
			nameAndContent.add(labelNotes+":\n"+na);
		}else{
			addItemToList(labelNotes,email.getNotes());
			nameAndContent.add(labelNotes+":\n" + email.getNotes());
		}

	
	}
	/**
	 * For bank accounts, the account number and account name are left out when null; the remaining
	 * fields fall back to na. The ATM PIN and the phone-banking PIN are both masked on screen.
	 */
	private void getBankRecord() {
		
		BankAcc bank = DbAdapter.getSingleInstance().fetchBankAccSpecificRowData(row_id);
		nameAndContent = new ArrayList<String>();
	myItemList = new ArrayList<MyItem>();

		String labelName = getResources().getString(R.string.general_name);
		String labelAccNumber = getResources().getString(R.string.account_number);
		String labelAccName= getResources().getString(R.string.account_name);
		String labelAtmPin = getResources().getString(R.string.atm_pin);
		String labelAccType = getResources().getString(R.string.txt_account_type);
		String labelBankingPin = getResources().getString(R.string.phone_banking_pin);
		String labelBankingNumber = getResources().getString(R.string.phone_banking_number);
		String labelBank = getResources().getString(R.string.bank);
		String labelCustomerHotline = getResources().getString(R.string.customer_hotline);
		String labelNotes = getResources().getString(R.string.notes);

		if (bank.getName() != null)
			addItemToList(labelName,bank.getName());

		if (bank.getAccNumber()!=null){
			addItemToList(labelAccNumber,bank.getAccNumber());
			nameAndContent.add(labelAccNumber+":\n" + bank.getAccNumber());
		}

		if (bank.getAccName()!=null){
			addItemToList(labelAccName,bank.getAccName());
			nameAndContent.add(labelAccName+":\n" +bank.getAccName());
		}

		if (bank.getAtmPin()==null){
			addItemToList(labelAtmPin,"");
			nameAndContent.add(labelAtmPin+":\n"+na);

		}else{
			addItemToList(labelAtmPin,bank.getAtmPin());
			// The masked text has the same number of characters as the PIN, e.g. "1234" becomes
			// "****".
			nameAndContent.add(labelAtmPin+":\n" + bank.getAtmPin().replaceAll("(?s).", "*"));
		}

		if (bank.getAccType()==null){
			addItemToList(labelAccType,"");
			nameAndContent.add(labelAccType+":\n"+na);

		}else{
			addItemToList(labelAccType,bank.getAccType());
			nameAndContent.add(labelAccType+":\n" +bank.getAccType());
		}

		if (bank.getPhonePin()==null) {
			addItemToList(labelBankingPin,"");
			nameAndContent.add(labelBankingPin+":\n"+na);

		}else{
			addItemToList(labelBankingPin,bank.getPhonePin());
			nameAndContent.add(labelBankingPin+":\n" + bank.getPhonePin().replaceAll("(?s).", "*"));
		}

		if (bank.getPhoneNo()==null) {
			addItemToList(labelBankingNumber,"");
			nameAndContent.add(labelBankingNumber+":\n"+na);

		}else{
			addItemToList(labelBankingNumber ,bank.getPhoneNo());
			nameAndContent.add(labelBankingNumber+":\n" + bank.getPhoneNo());
		}

		if (bank.getBank()==null) {
			addItemToList(labelBank,"");
			nameAndContent.add(labelBank+":\n"+na);

		}else{
			addItemToList(labelBank,bank.getBank());
			nameAndContent.add(labelBank+":\n" + bank.getBank());
		}

		if (bank.getHotline()== null){
			addItemToList(labelCustomerHotline,"");
			nameAndContent.add(labelCustomerHotline+":\n"+na);

		}else{
			addItemToList(labelCustomerHotline,bank.getHotline());
			nameAndContent.add(labelCustomerHotline +":\n"+ bank.getHotline());
		}

		if (bank.getNotes()==null) {
			addItemToList(labelNotes,"");
			nameAndContent.add(labelNotes+":\n"+na);

		}else{
			addItemToList(labelNotes,bank.getNotes());
			nameAndContent.add(labelNotes+":\n" +bank.getNotes());
		}

	}

	/**
	 * Public so the drop-down runnables and onDestroy share one clipboard path. The lint
	 * suppression covers the ClipData API, which is reached only inside the version check.
	 */
	@SuppressLint("NewApi") 
	public void proceedClipboard(String label, String data){

		// From Honeycomb on, the clip is a labelled ClipData set as the primary clip; older
		// releases use the text ClipboardManager, which takes no label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
					getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = 
					android.content.ClipData.newPlainText(label, data);
			clipboard.setPrimaryClip(clip);
		}else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
					getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(data);
		}
	}

	private void toast(String message){

		ToastUtils.toastWithString(this, message, true);
	}

	@Override
	protected boolean onShow(int id, Window window) {
		return super.onShow(id, window);

	}

	@Override
	protected boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return super.onKeyEvent(id, window, event);

	}
	/**
	 * Builds the notification text as tapToClose, a space, then the stored label; for example, the
	 * label "Bank" gives "<tap to close> Bank". The label key is then cleared, so a later call, or
	 * a later getAppName, sees "" and this method returns tapToClose followed by a single space.
	 */
	@Override
	protected String getPersistentNotificationMessage(int id){

		SharedPreferences prefs = PreferenceManager.
				getDefaultSharedPreferences(this);
		String appLabel = prefs.
				getString("key_general_label", "");
		prefs.edit().putString("key_general_label", "").commit();
		return new StringBuilder(tapToClose).append(" ").append(appLabel).toString();
	}

	
	//to trigger clipboard to empty when destroyed
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Replaces whatever this window last copied with an empty clip under the same label.
		proceedClipboard(label, "");
	}
	/**
	 * Appends in call order, which becomes the drop-down order. The loader must create myItemList
	 * before the first call, and the same label may appear more than once.
	 */
	private void addItemToList(String label, String value){
		MyItem item = new MyItem();
		item.label=label;
		item.value=value;
		myItemList.add(item);
	}
}
