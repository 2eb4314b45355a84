/*
 * Represents one stored credit card record and moves it between memory, an encrypted database row
 * and CSV text. load decrypts a row read through a Cursor, while insert and update encrypt each
 * text field with a fresh KeyEncryption and hand the results to the DbAdapter singleton, stamping
 * modTime first. The getLine methods build three display lines, isFound does a word-prefix search,
 * and the CSV methods share one column order fixed by the CSV_ index constants. The static
 * checkCreditValid runs a Luhn checksum and classifies the issuer from the digit pattern.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

public class CreditCard extends DBObject
{
	public static final String DELETED = "deleted";
	public static final String UUID = "uuid";
	public static final String ID = "id";
	public static final String TABLE_NAME = "creditcard";
	public static final String CC_LABEL = "cc_label";
	public static final String CC_NO = "cc_no";
	public static final String CC_USER = "cc_user";
	public static final String CC_EXP = "cc_exp";
	public static final String CC_CATEGORY = "cc_type";
	public static final String CC_CCV = "cc_ccv";
	public static final String CC_PIN = "cc_pin";
	public static final String CC_REWARD_URL = "cc_reward_url";
	public static final String CC_NOTES = "cc_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String CC_LAST_REMINDER = "cc_last_reminder";

	/**
	 * Every column load reads; load looks each one up by name, so a query must include all of them
	 * for load to succeed.
	 */
	public static final String[] PROJECTION = {
		ID,
		UUID,
		CC_LABEL,
		CC_NO,	
		CC_USER,
		CC_EXP,
		CC_CATEGORY,
		CC_CCV,		
		CC_PIN,		
		CC_REWARD_URL,		
		CC_NOTES,
		UPDATE_TIME,
		DELETED,
		CC_LAST_REMINDER
	};	

	//to be encrypted
	private String number;	
	private String user;	
	private String expDate;	
	private String category;	
	private String ccv;		
	private String pin;		
	private String rewardsSiteUrl;

	/**
	 * Kept as a plain long; unlike the text fields it is neither encrypted nor decrypted on the
	 * way to or from the database.
	 */
	private long lastReminder;
	
	/**
	 * Fixed labels prefixed to values in getLine2 and getLine3; both constructors must set them
	 * because they are final.
	 */
	private final String headerCardNo;
	private final String headerExpiry;
	private final String headerCCV;
	private final String headerPIN;
	
	/**
	 * Leaves super() implicit, so DBObject's no-arg constructor gives the new card a random UUID
	 * while id stays 0 and the card fields stay null.
	 */
	public CreditCard() { 
																
		
		headerCardNo = "Card No: ";
		headerExpiry = "Expiry: ";
		headerCCV = "CCV: ";
		headerPIN = "PIN: ";
		
	}
	
	/**
	 * Sets every field from arguments, keeping the given uuid and id; clone relies on this to copy
	 * an existing record.
	 */
	public CreditCard(
				String name, 
				String cre_number, 
				String cre_user, 
				String cre_expdate, 
				String cre_category,
				String cre_ccv,
				String cre_pin,
				String cre_url,
				String notes, 
				String uuid, 
				int id, 
				long modTime, 
				int deleted,
				long lastReminder
				) 
	{				
		super(uuid, id, name, notes, modTime, deleted);
		
		
		headerCardNo = "Card No: ";
		headerExpiry = "Expiry: ";
		headerCCV = "CCV: ";
		headerPIN = "PIN: ";
		
		this.number = cre_number;
		this.user = cre_user;
		this.expDate = cre_expdate;
		this.category = cre_category;
		this.ccv = cre_ccv;		
		this.pin = cre_pin;
		this.rewardsSiteUrl = cre_url;		
		this.lastReminder = lastReminder;
	}
	
	@Override
	public boolean load(Cursor cursor) {
		
		// Starts false and turns true only after every column read and every decryption succeeds;
		// any exception leaves it false, and fields set before the failure keep their new values.
		boolean loaded = false;
		
		try {
			this.id = cursor.getInt(cursor.getColumnIndex(ID));
			this.uuid = cursor.getString(cursor.getColumnIndex(UUID));
			this.name = cursor.getString(cursor.getColumnIndex(CC_LABEL));
			this.number = cursor.getString(cursor.getColumnIndex(CC_NO));
			this.user = cursor.getString(cursor.getColumnIndex(CC_USER));
			this.expDate = cursor.getString(cursor.getColumnIndex(CC_EXP));
			this.category = cursor.getString(cursor.getColumnIndex(CC_CATEGORY));
			this.ccv = cursor.getString(cursor.getColumnIndex(CC_CCV));
			this.pin = cursor.getString(cursor.getColumnIndex(CC_PIN));
			this.rewardsSiteUrl = cursor.getString(cursor.getColumnIndex(CC_REWARD_URL));
			this.notes = cursor.getString(cursor.getColumnIndex(CC_NOTES));
			this.modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			this.deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			// id, uuid, update time, deleted flag and last reminder are read as stored, so only
			// the text fields below go through decryption.
			this.lastReminder = cursor.getLong(cursor.getColumnIndex(CC_LAST_REMINDER));

			KeyEncryption enc = new KeyEncryption();
			this.name = enc.decryptString(name); 
			this.number = enc.decryptString(this.number); 
			this.user = enc.decryptString(user); 
			this.expDate = enc.decryptString(expDate); 
			this.category = enc.decryptString(category); 
			this.ccv = enc.decryptString(ccv); 
			this.pin = enc.decryptString(pin); 
			this.rewardsSiteUrl = enc.decryptString(rewardsSiteUrl); 
			this.notes = enc.decryptString(notes); 
			loaded = true;
			
		} catch (Exception e) {}
		
		return loaded;
	}	
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCcv() {
		return ccv;
	}

	public void setCcv(String ccv) {
		this.ccv = ccv;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRewardsSiteUrl() {
		return rewardsSiteUrl;
	}

	public void setRewardsSiteUrl(String rewardsSiteUrl) {
		this.rewardsSiteUrl = rewardsSiteUrl;
	}	

	@Override
	public int getDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public String getLine1() {
		return this.name;
	}

	@Override
	public String getLine2() {
		// For example number 4111111111111111 gives "Card No: 4111111111111111".
		return headerCardNo + this.number;
	}

	@Override
	public String getLine3() {
		
		// Expects expDate in MMYYYY form; with expDate 123456, ccv 789 and pin 0000 the result is
		// "Expiry: 12-3456 CCV: 789 PIN: 0000".
		String mExpDate = CreditCard.convertExpDateFormatWithDash(this.expDate);		
		return headerExpiry + mExpDate + " " + headerCCV + ccv + " " + headerPIN + pin;
	}

	@Override
	public boolean insert() {
		
		String encName;
		String encNumber;
		String encUser;
		String encExpDate;
		String encCategory;
		String encCcv;
		String encPin;
		String encRewardsSiteUrl;
		String encNotes;
		
		// All nine text fields are encrypted before any database call; if one encryption throws,
		// nothing is written and false is returned.
		try {			
			
			KeyEncryption enc = new KeyEncryption();
			
			encName = enc.encryptString(name);
			encNumber = enc.encryptString(number);
			encUser = enc.encryptString(user);
			encExpDate = enc.encryptString(expDate);
			encCategory = enc.encryptString(category);
			encCcv = enc.encryptString(ccv);
			encPin = enc.encryptString(pin);
			encRewardsSiteUrl = enc.encryptString(rewardsSiteUrl);
			encNotes = enc.encryptString(notes);
			// The timestamp is set only after encryption succeeds, so a failed insert leaves
			// modTime unchanged.
			this.modTime = System.currentTimeMillis();
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// uuid, modTime and lastReminder are passed unencrypted; a returned id of -1 is reported
		// as failure.
		long id = DbAdapter.getSingleInstance().insertCredit(uuid, encName, encNumber, encUser, encExpDate,
				encCategory, encCcv, encPin, encRewardsSiteUrl, encNotes, modTime, lastReminder);
		
		return (id == -1) ? false : true;
	}

	@Override
	public boolean update() {
		
		String encName;
		String encNumber;
		String encUser;
		String encExpDate;
		String encCategory;
		String encCcv;
		String encPin;
		String encRewardsSiteUrl;
		String encNotes;
		
		try {			
			
			KeyEncryption enc = new KeyEncryption();
			encName = enc.encryptString(name);
			encNumber = enc.encryptString(number);
			encUser = enc.encryptString(user);
			encExpDate = enc.encryptString(expDate);
			encCategory = enc.encryptString(category);
			encCcv = enc.encryptString(ccv);
			encPin = enc.encryptString(pin);
			encRewardsSiteUrl = enc.encryptString(rewardsSiteUrl);
			encNotes = enc.encryptString(notes);
			this.modTime = System.currentTimeMillis();
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// Targets the row by this.id and also writes the deleted flag, which insert does not pass;
		// any result above -1 counts as success.
		long id = DbAdapter.getSingleInstance().updateCreditCard(this.id, encName, encNumber, encUser, encExpDate, 
				encCategory, encCcv, encPin, encRewardsSiteUrl, encNotes, modTime, lastReminder, deleted);
		
		return (id > -1) ? true : false;
	}

	@Override
	public boolean delete() {
		// Removes by numeric id; the result is true for any count of zero or more.
		long count = DbAdapter.getSingleInstance().deleteCreditCard(id);
		return (count > -1) ? true : false;		
	}

	@Override
	public boolean isFound(String keyword) 
	{
		String[] notesWords = null;

		// Name, user and category are lowercased and split on single spaces; notes join only when
		// present. Card number, CCV, PIN and URL are not searched.
		String[] nameWords = name.toLowerCase().split(" ");	
		String[] userWords = user.toLowerCase().split(" ");
		String[] categoryWords = category.toLowerCase().split(" ");

		if (notes != null)
			notesWords = notes.toLowerCase().split(" ");

		ArrayList<String> searchList = new ArrayList<String>();

		for (String word : nameWords) {
			searchList.add(word);
		}

		for (String word : userWords) {
			searchList.add(word);
		}

		for (String word : categoryWords) {
			searchList.add(word);
		}

		if (notesWords != null)
			for (String word : notesWords) {
				searchList.add(word);
			}

		boolean found = false;
		String[] allSearchableWords = searchList.toArray(new String[searchList.size()]);

		// Matches when any word starts with keyword as given, e.g. name "My Visa Card" with
		// keyword "vi" hits on "visa"; the keyword itself is not lowercased here.
		for (String singleWord: allSearchableWords) {
			if (singleWord.startsWith(keyword)) {
				found = true;
				break;
			}
		}

		return found;
	}

	@Override
	public Model.TYPE getType() {		
		return Model.TYPE.CREDIT_CARD;
	}

	@Override
	public String getTableName() {
		return CreditCard.TABLE_NAME;
	}

	@Override
	public CreditCard clone() {		
		// Rebuilds through the full constructor, so isShowPassword, which that constructor does
		// not take, starts false on the copy.
		return new CreditCard(name, number, user, expDate, 
				category, ccv, pin, rewardsSiteUrl, notes, 
				uuid, id, modTime, deleted, lastReminder);
	}
	
	/**
	 * Returns "X" when the number is rejected, a one-letter brand code (V, M, A, D, J, N) when the
	 * Luhn check passes and a brand pattern matches, or "O" when the check passes but no pattern
	 * does.
	 */
	public static String checkCreditValid(String creditNo)
	{
		
		String cardPrefix = "O";
		
		String mCardNo = creditNo;
	
		// Dashes are removed before the length check, so "4111-1111-1111-1111" is measured as 16
		// digits.
		if (mCardNo.contains("-"))
			mCardNo = mCardNo.replaceAll("-","");
		
		int mCardNoLen = mCardNo.length();
			
		// Accepts 11 to 19 digits; shorter or longer input is rejected before any arithmetic.
		if ( mCardNoLen > 19 || mCardNoLen < 11) {			
			return "X";			
		}
		
		for (int i = 0; i < mCardNo.length(); i++)
		{
		    if (!Character.isDigit(mCardNo.charAt(i))) 	         
			return "X";
		}
		
		// Splits off the check digit; the remaining digits are reversed so index 0 is the digit
		// next to it.
		int lastCheckingDigit = Integer.parseInt(mCardNo.substring(mCardNo.length() - 1, mCardNo.length()));
		String checkingNo = mCardNo.substring(0, mCardNo.length() - 1);
		
		String revertedCheckingNo = new StringBuffer(checkingNo).reverse().toString();
		int[] arrDecimalCheckingNo = new int[revertedCheckingNo.length()];
		
		for (int i = 0; i < revertedCheckingNo.length(); i++)  
		    arrDecimalCheckingNo[i] = Character.digit(revertedCheckingNo.charAt(i), 10);
		
		// Doubles each digit at an even index of the reversed string, i.e. every second digit
		// counting left from the check digit, and subtracts 9 when the product exceeds 9 (7
		// doubles to 14, becomes 5).
		for (int i = 0; i < revertedCheckingNo.length(); i = i + 2)
		{
		    arrDecimalCheckingNo[i] = arrDecimalCheckingNo[i] * 2;	                  		
		    if (arrDecimalCheckingNo[i] > 9) 	                 
			arrDecimalCheckingNo[i] = arrDecimalCheckingNo[i] - 9;		    
		}
		
		int sum = 0;
		for (int i = 0; i < revertedCheckingNo.length(); i++)
		{		   
		    sum =  sum + arrDecimalCheckingNo[i]; 
		}
		
		// Passes when sum plus check digit is a multiple of 10. For 4111111111111111: reversed
		// body 111111111111114, seven doubled 1s give 14, the doubled 4 gives 8, seven plain 1s
		// give 7, sum 29, 9 + 1 = 10, so it passes and then matches the Visa pattern, giving "V".
		int decimalCode = sum % 10;			
		if (((decimalCode + lastCheckingDigit) % 10) == 0)
		{		    	

			// Patterns are tried in order on the dash-free digits and the first match wins.
			String regexVisaCard =  "^4[0-9]{12}(?:[0-9]{3})?$";
					  // Visa: length 13 or 16, prefix 4.

			String regexMasterCard = "^5[1-5][0-9]{14}$";
					    // Mastercard: length 16, prefix 51-55.
			
			String regexAmex = "^3[47][0-9]{13}$";
					    // American Express: length 15,	prefix 34 or 37.

			String regexDiscover = "^6(?:011|5[0-9]{2})[0-9]{12}$";
					    // Discover: length 16, prefix 6011 or 65.

			String regexJCB = "^(?:2131|1800|35\\d{3})\\d{11}$";
						// JCB

			String regexDinersClub = "^3(?:0[0-5]|[68][0-9])[0-9]{11}$";
						// Diners Club
			
			if (mCardNo.matches(regexVisaCard)) {			
				cardPrefix = "V";
			} else if (mCardNo.matches(regexMasterCard)) {			
				cardPrefix = "M";
			} else if (mCardNo.matches(regexAmex)) {			
				cardPrefix = "A";
			} else if (mCardNo.matches(regexDiscover)) {			
				cardPrefix = "D";
			} else if (mCardNo.matches(regexJCB)) {			
				cardPrefix = "J";
			} else if (mCardNo.matches(regexDinersClub)) {			
				cardPrefix = "N";
			}						
		} else {			
			return "X"; 
		}
		
		return cardPrefix;					
	}
	
	/**
	 * Needs at least six characters in MMYYYY order; "123456" becomes "12-3456". Shorter input
	 * makes substring throw.
	 */
	public static String convertExpDateFormatWithDash(String mExpDate)
	{
		String mDate = mExpDate.substring(0, 2);
		String mYear = mExpDate.substring(2, 6);
		
		return mDate + "-" + mYear;
	}
	
	// csv functions	
	@Override
	public String[] getCSVValues() {		
		// Values follow the same order as getCSVFields and the CSV_ indices, and go out as held in
		// memory, already decrypted.
		return new String[] {name, number, user, expDate, category, ccv, pin, rewardsSiteUrl, notes };
	}

	@Override
	public String[] getCSVFields() {		
		return new String[] {"Label", "Card Number", "Name On Card", "Expiry Date(MMYYYY)", 
				"Card Type", "Security Code(CCV)", "Card Pin", "Rewards Site Url", "Notes" };
	}
	
	/**
	 * Zero-based positions into an imported row; they must match the header order in getCSVFields.
	 */
	public static final int CSV_LABEL = 0;
	public static final int CSV_NUMBER = 1;
	public static final int CSV_USER = 2;
	public static final int CSV_EXP = 3;
	public static final int CSV_CATEGORY= 4;
	public static final int CSV_CCV = 5;
	public static final int CSV_PIN = 6;
	public static final int CSV_URL = 7;
	public static final int CSV_NOTES = 8;
	
	@Override
	public boolean importCSVFields(String[] fields, Model.ModelValidator modelvalidator) throws Exception {
		
		boolean imported = false;
		
		// A null row returns false rather than throwing; a row shorter than the nine headers
		// throws with the validator's length message.
		if (fields == null)
			return imported;
		
		int csvCount = this.getCSVFields().length;
		
		if (fields.length < csvCount)
			throw new Exception(modelvalidator.getLengthError(csvCount));	
		
		// Each column is checked in its own try so a failure is rethrown with the label from
		// getColumn, which takes the 1-based column number, followed by the original message.
		// Fields assigned before a failing column keep their new values.
		try {
			this.name = modelvalidator.validateStringWithException(fields[CSV_LABEL]);
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_LABEL + 1) + ":" + e.getMessage());
		}
		
		try {
			
			this.number = modelvalidator.validateStringWithException(fields[CSV_NUMBER]);
			// The value kept is the one validateCreditCard returns for the raw field; the first
			// call only has to not throw.
			this.number = modelvalidator.validateCreditCard(fields[CSV_NUMBER]);
			
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_NUMBER + 1) + ":" + e.getMessage());
		}
		
		try {
			
			this.user = modelvalidator.validateStringWithException(fields[CSV_USER]);
		
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_USER + 1) + ":" + e.getMessage());
		}
		
		try {
			
			this.expDate = modelvalidator.validateStringWithException(fields[CSV_EXP]);
			this.expDate = modelvalidator.validateDateFormat(fields[CSV_EXP], "MMyyyy");
			
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_EXP + 1) + ":" + e.getMessage());
		}
		
		try {
			
			this.category = modelvalidator.validateStringWithException(fields[CSV_CATEGORY]);
			this.category = modelvalidator.validateCreditCardType(fields[CSV_CATEGORY]);
			
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_CATEGORY + 1) + ":" + e.getMessage());
		}
		
		try {
				
			// Only validateNumber's result is stored; the first two calls act as checks that throw
			// on rejection, with length limits of 3 to 4 characters.
			modelvalidator.validateStringWithException(fields[CSV_CCV]);
			modelvalidator.validateStringLength(fields[CSV_CCV], 3, 4);
			this.ccv = modelvalidator.validateNumber(fields[CSV_CCV], false);
		
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_CCV + 1) + ":" + e.getMessage());
		}
		
		try {
			
			// The PIN goes through only the length check of 4 to 12 characters and validateNumber.
			modelvalidator.validateStringLength(fields[CSV_PIN], 4, 12);
			this.pin = modelvalidator.validateNumber(fields[CSV_PIN], false);
		
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_PIN + 1) + ":" + e.getMessage());
		}
		
		try {
			this.rewardsSiteUrl = modelvalidator.validateURL(fields[CSV_URL]);
		
		} catch (Exception e) {
			throw new Exception(modelvalidator.getColumn(CSV_URL + 1) + ":" + e.getMessage());
		}
		
		// Notes are read outside any try, so an exception here propagates without a column prefix.
		this.notes = modelvalidator.validateString(fields[CSV_NOTES]);
		
		imported = true;
		return imported;
	
	}
}
