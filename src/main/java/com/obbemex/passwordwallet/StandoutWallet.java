/*
 * Shows one stored credit card in a floating window run as a StandOut service, and lets the user
 * copy its fields to the clipboard from the title-bar drop-down menu. When the window is built,
 * createAndAttachView reads the card row id from default shared preferences, loads that row
 * through DbAdapter and caches its fields, and the menu Runnables read those cached fields later,
 * so the menu actions rely on the view having been created first. The notification message reads
 * the key_credit_name preference and then resets it to empty. Closing the window stops the
 * service, and onDestroy overwrites the clipboard with an empty string.
 */
package com.obbemex.passwordwallet;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.CreditCard;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class StandoutWallet extends StandOutWindow{
	/**
	 * Loaded from resources in onCreate and put in front of the card name in the persistent
	 * notification message.
	 */
	private String tapToClose  = "";
	
	//Credit Card
	private int credit_row_id;
	/**
	 * The card fields below are set in createAndAttachView and read by the drop-down Runnables;
	 * expiryDate is already in its dashed form.
	 */
	private String creditNameOnCard;
	private String creditNumber;
	private String expiryDate;
	private String creditPin;
	private String ccv;
	private String creditType;
	private String creditNotes;
	/**
	 * Resource labels put in front of the expiry date and CCV values in their text views.
	 */
	private String expiryDateTitle;
	private String ccvTitle;
	
	/**
	 * Clip label passed to every proceedClipboard call in this class, including the clearing call
	 * in onDestroy.
	 */
	private String lable = "label";
	
	@Override
	protected void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		tapToClose = getResources().getString(R.string.tap_to_close);
	}
	
	@Override
	protected String getAppName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to an empty string when the key is absent; getPersistentNotificationMessage
		// resets this same key, after which this also returns an empty string until the key is set
		// again.
		String appName = sp.getString("key_credit_name", "");
		return appName;
	}

	@Override
	protected int getAppIcon() {
		return R.drawable.ic_standout_app;
	}

	/*
	 * Have the title bar contains drop down button widget. 
	 */
	@Override
	protected List<DropDownListItem> getDropDownItems(final int id) {
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		
		// Every item in the menu uses the same platform radio-button icon.
		int icon = android.R.drawable.btn_radio;

		items.add(
				new DropDownListItem(icon, getResources().getString(R.string.copy_name_on_card), new Runnable() {
					@Override
					public void run() {
						proceedClipboard(lable, creditNameOnCard);
						toast(getResources().getString(R.string.toast_card_name_copied));
					}
				}) 
		);
		items.add(
				new DropDownListItem(icon, getResources().getString(R.string.copy_card_number), new Runnable() {
					@Override
					public void run() {
						// Strips every non-digit so the copied number has no separators, e.g.
						// "4111-1111 1111 1111" becomes "4111111111111111".
						String noDesh = creditNumber.replaceAll("\\D", "");
						proceedClipboard(lable, noDesh);
						toast(getResources().getString(R.string.toast_card_number_copied));
					}
				}) 
		);

		items.add(
				new DropDownListItem(icon, getResources().getString(R.string.copy_card_exp_date), new Runnable() {
					@Override
					public void run() {
						proceedClipboard(lable, expiryDate);
						toast(getResources().getString(R.string.toast_exp_date_copied));
					}
				}) 
		);

		items.add(
				new DropDownListItem(icon, getResources().getString(R.string.copy_card_ccv), new Runnable() {
					@Override
					public void run() {
						proceedClipboard(lable, ccv);
						toast(getResources().getString(R.string.toast_ccv_copied));
					}
				}) 
		);

		items.add(
				new DropDownListItem(icon, getResources().getString(R.string.copy_card_pin), new Runnable() {
					@Override
					public void run() {
						// A card without a PIN copies an empty string, which still replaces
						// whatever was on the clipboard; the toast is the same in both branches.
						if(creditPin!=null){
							proceedClipboard(lable, creditPin);
							toast(getResources().getString(R.string.toast_card_pin));
						} else{
							proceedClipboard(lable, "");
							toast(getResources().getString(R.string.toast_card_pin));
						}

					}
				}) 
		);
		
		items.add(
				new DropDownListItem(icon, getResources().getString(R.string.copy_card_notes), new Runnable() {
					@Override
					public void run() {

						// Same null handling as the PIN: a card with no notes copies an empty
						// string.
						if(creditNotes!=null){
							proceedClipboard(lable, creditNotes);
							toast(getResources().getString(R.string.toast_card_notes));
						} else{
							proceedClipboard(lable, "");
							toast(getResources().getString(R.string.toast_card_notes));
						}
					}
				}) 
		);
		
		
		items.add(new DropDownListItem(icon, getResources().getString(R.string.other_records), new Runnable() {
					@Override
					public void run() {
						// A service has no activity task of its own, so NEW_TASK is needed to
						// start an activity from here; CLEAR_TASK starts the record list in a
						// fresh task.
						Intent getAnotherRecordActivity = new Intent(StandoutWallet.this, GetItemList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(getAnotherRecordActivity);
						// The floating window is closed once the record list has been started.
						close(id);
					}
				}) 
		);

		return items;
	}

	/*
	 * Stops the service and returns false.
	 */
	@Override
	protected boolean onClose(int id, Window window) {
		stopSelf();		
		return false;
	}

	@Override
	protected void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with attachToRoot true, so the returned view is the frame itself and the
		// lookups below search the inflated layout through it.
		View view = inflater.inflate(R.layout.standout_window, frame, true);
		TextView tvNameOnCard = (TextView) view.findViewById(R.id.name_on_card_stand);
		TextView tvCardNumber	= (TextView) view.findViewById(R.id.card_number_stand);
		TextView tvExpireDate   = (TextView) view.findViewById(R.id.exp_date_stand);
		TextView tvCcv		  	= (TextView) view.findViewById(R.id.ccv_stand);
		ImageView ivCardType 	= (ImageView) view.findViewById(R.id.iv_credit_card_type_stand);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The row to show comes from default preferences, with 1 used when the key is missing.
		credit_row_id = sp.getInt("key_credit_card_row_id", 1);
		
		expiryDateTitle = getResources().getString(R.string.expiry_stand);
		ccvTitle = getResources().getString(R.string.ccv);
		
		CreditCard creditCard = new CreditCard();
		// The empty CreditCard built on the line above is replaced by the fetched row; the values
		// below are cached in fields for the drop-down actions.
		creditCard = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(credit_row_id);
		
		creditNameOnCard	= creditCard.getUser();
		creditNumber = creditCard.getNumber();
		// The expiry date is reformatted with a dash once here, and that form is both shown and
		// copied.
		expiryDate  = CreditCard.convertExpDateFormatWithDash(creditCard.getExpDate());
		ccv			= creditCard.getCcv();
		creditPin	= creditCard.getPin();
		creditType	= creditCard.getCategory();
		creditNotes	= creditCard.getNotes();
		
		creditImageSettings(ivCardType, creditType);
		tvNameOnCard.setText(creditNameOnCard);
		tvCardNumber.setText(creditNumber);
		// Title and value are joined with one space, e.g. a title "Exp" and a date "12-25" show as
		// "Exp 12-25".
		tvExpireDate.setText(expiryDateTitle+" "+expiryDate);
		tvCcv.setText(ccvTitle +" "+ccv);
	}
	
	/**
	 * Picks the card-type image by a one-letter category, ignoring case; any other letter leaves
	 * the image the layout already set.
	 */
	private void creditImageSettings(ImageView ivCardType, String creditType) {
		if(creditType.equalsIgnoreCase("V")){
			ivCardType.setImageResource(R.drawable.visa_icon);		
		}
		else if(creditType.equalsIgnoreCase("M")){
			ivCardType.setImageResource(R.drawable.mastercard_icon);		
		}
		else if(creditType.equalsIgnoreCase("A")){
			ivCardType.setImageResource(R.drawable.amex_icon);		
		}
		else if(creditType.equalsIgnoreCase("D")){
			ivCardType.setImageResource(R.drawable.discover_icon);		
		}
		else if(creditType.equalsIgnoreCase("J")){
			ivCardType.setImageResource(R.drawable.jcb_icon);		
		}
		else if(creditType.equalsIgnoreCase("N")){
			ivCardType.setImageResource(R.drawable.diners_icon);		
		}
		else if(creditType.equalsIgnoreCase("O")){
			ivCardType.setImageResource(R.drawable.other_credit_card_icon);		
		}
	}
	
	@Override
	protected StandOutWindow.LayoutParams getParams(int id, Window window) {
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();

		int screenWidth  = metrics.widthPixels;

		// Width is half the screen width, capped at 360 px: a 1080 px screen gives 360 by 270, a
		// 600 px screen gives 300 by 225.
		int width;
		if(screenWidth > 720 ){
			width = 720;
			width = width/2;
		} else {
			width = screenWidth/2;
		}
		// Height is three quarters of the width, using integer division.
		int height = width*3/4;
		return new StandOutWindow.LayoutParams(id, width, height,
				Integer.MAX_VALUE, 100);
	}

	// the window can be dragged by its body, stays within the screen edges
	// and comes to the front when tapped
	@Override
	protected int getFlags(int id) {
		return StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_TILE_ENABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
	}

	@Override
	protected String getPersistentNotificationMessage(int id) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String appName = sp.getString("key_credit_name", "");
		// Resets the stored name right after reading it, so later reads of key_credit_name,
		// getAppName included, get an empty string.
		sp.edit().putString("key_credit_name", "").commit();
		return tapToClose + " " + appName;
	}

	@Override
	protected Intent getPersistentNotificationIntent(int id) {
		// Tapping the notification sends the StandOut close intent for this window.
		return StandOutWindow.getCloseIntent(this, StandoutWallet.class, id);
	}

	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String data) {

		// Honeycomb and later put a labelled ClipData on the clipboard; older versions use the
		// text clipboard, which takes no label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText(label, data);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);	 
			clipboard.setText(data);
		}
	}
	
	private void toast(String text){
		ToastUtils.toastWithString(this, text, true);
	}
	
	@Override
	protected boolean onShow(int id, Window window) {
		return super.onShow(id, window);
	}
	
	@Override
	protected boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return super.onKeyEvent(id, window, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Overwrites the clipboard with an empty string as the service ends, so copied card data
		// does not stay there afterwards.
		proceedClipboard(lable, "");
	}
}
