/*
 * Models one membership card record that is held as plain text in memory and stored encrypted in
 * the "membership" table. insert and update encrypt each text field with a new KeyEncryption,
 * stamp modTime and pass the results to the DbAdapter singleton. load reads a cursor row by column
 * name and then decrypts the same fields in place. CSV export (getCSVValues, getCSVFields) and
 * import (importCSVFields) share one fixed nine-column order. isFound gives a word-prefix search
 * over a few of the fields.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

/**
 * Membership details
 */
public class Membership extends DBObject {

	/**Table name*/
	public static final String TABLE_NAME= "membership";

	/*All columns*/
	public static final String ID= "id";
	public static final String UUID= "uuid";
	public static final String MEM_LABEL= "memb_label";
	public static final String MEMB_NAME= "memb_name";
	public static final String MEMB_NO= "memb_no";
	public static final String MEMB_EXP_DT= "memb_exp_dt";
	public static final String MEMB_URL= "memb_url";
	public static final String MEMB_LOGIN_ID= "memb_login_id";
	public static final String MEMB_LOGIN_PASS= "memb_login_pass";
	public static final String MEMB_PHONE= "memb_phone";
	public static final String MEMB_NOTES= "memb_notes";
	public static final String UPDATE_TIME= "update_time";
	public static final String DELETED= "deleted";
	/**Last reminder sent time*/
	public static final String MEMB_LAST_REMINDER= "memb_last_reminder";

	/*CSV Column indices
	 * All Columns excluding ID, UUID, UPDATE_TIME, DELETED, MEMB_LAST_REMINDER
	 * Both import and export csv must have same columns order*/
	public static final int CSV_NAME_IND= 0;
	/**
	 * importCSVFields reads fieldsArr by the literal positions 0 to 8, and getCSVValues and
	 * getCSVFields list values in this same order, so changing the order means changing all three
	 * places.
	 */
	public static final int CSV_NAME_ON_CARD_IND= 1;
	public static final int CSV_NUMBER_IND= 2;
	public static final int CSV_EXP_IND= 3;
	public static final int CSV_URL_IND= 4;
	public static final int CSV_LOGIN_IND= 5;
	public static final int CSV_PASS_IND= 6;
	public static final int CSV_PHONE_IND= 7;
	public static final int CSV_NOTES_IND= 8;

	/**All columns*/
	public static final String[] PROJECTION = new String[] {
		ID,		UUID,		MEM_LABEL,		MEMB_NAME,
		MEMB_NO,		MEMB_EXP_DT,		MEMB_URL,		MEMB_LOGIN_ID,
		MEMB_LOGIN_PASS,		MEMB_PHONE,		MEMB_NOTES,		UPDATE_TIME,
		DELETED,		MEMB_LAST_REMINDER
	};

	/**
	 * name and notes are handed to DBObject by the constructor; the fields declared here always
	 * hold decrypted values, and ciphertext exists only in the local copies built by insert and
	 * update.
	 */
	private String nameOnCard;
	private String number;
	private String websiteUrl;
	private String loginId;
	private String expiryDate;
	private String password;
	private String phoneNumber;
	/**
	 * Millisecond value stored as a long and never passed through KeyEncryption.
	 */
	private long lastReminder;

	/**
	 * Prefix for list lines; for example, number "1234" makes getLine2 return "Card No: 1234".
	 */
	private final String headerMembCardNo= "Card No: ";
	private final String headerMembExpiry= "Expiry: ";

	/**
	 * Sets every field in one step; clone relies on this to copy a record, including its id, uuid
	 * and deleted flag.
	 */
	public Membership(String name, String nameOnCard, String number, String websiteUrl, String loginId, String expiryDate, String password, String phoneNumber, String notes, int id, String uuid, long modTime, int deleted, long lastReminder) {
		super(uuid, id, name, notes, modTime, deleted);

		this.nameOnCard= nameOnCard;
		this.number= number;
		this.websiteUrl= websiteUrl;
		this.loginId= loginId;
		this.expiryDate= expiryDate;
		this.password= password;
		this.phoneNumber= phoneNumber;
		this.lastReminder= lastReminder;
	}

	/**
	 * Leaves the fields declared here at null or 0 until load or importCSVFields fills them.
	 */
	public Membership() {
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2() {
		return headerMembCardNo + number;
	}

	@Override
	public String getLine3() {
		// Only the header: the list appends the formatted expiry date. A null expiry gives an
		// empty line instead of a bare "Expiry: " header.
		return (expiryDate == null? "" : headerMembExpiry);
	}

	@Override
	public boolean insert() {
		// All nine text fields are encrypted before any database call, so a failure on any field
		// returns false with nothing written.
		final String encName, encNameOnCard, encNumber, encWebsiteUrl, encLoginId, encExpiryDate, encPassword, encPhoneNumber, encNotes;
		try {
			final KeyEncryption enc= new KeyEncryption();
			encName= enc.encryptString(this.name);
			encNameOnCard= enc.encryptString(this.nameOnCard);
			encNumber= enc.encryptString(this.number);
			encWebsiteUrl= enc.encryptString(this.websiteUrl);
			encLoginId= enc.encryptString(this.loginId);
			encExpiryDate= enc.encryptString(this.expiryDate);
			encPassword= enc.encryptString(this.password);
			encPhoneNumber= enc.encryptString(this.phoneNumber);
			encNotes= enc.encryptString(this.notes);
			// modTime changes only after every field encrypts, so a failed insert keeps the
			// earlier timestamp.
			modTime= System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// uuid and lastReminder are stored as given, unencrypted; unlike update, no deleted flag
		// is passed.
		return -1 != DbAdapter.getSingleInstance().insertMembership(uuid, encName, encNameOnCard, encNumber, encWebsiteUrl, encLoginId, encExpiryDate, encPassword, encPhoneNumber, encNotes, modTime, lastReminder);
	}

	@Override
	public boolean load(Cursor cursor) {
		// Columns are found by name, so their order in the cursor does not matter, but the cursor
		// must sit on a row that has every column in PROJECTION.
		boolean success= false;
		try {
			// First pass copies the stored ciphertext into the fields; an exception in either pass
			// returns false and may leave some fields holding ciphertext.
			id= cursor.getInt(cursor.getColumnIndex(ID));
			uuid= cursor.getString(cursor.getColumnIndex(UUID));
			name= cursor.getString(cursor.getColumnIndex(MEM_LABEL));
			nameOnCard= cursor.getString(cursor.getColumnIndex(MEMB_NAME));
			number= cursor.getString(cursor.getColumnIndex(MEMB_NO));
			expiryDate= cursor.getString(cursor.getColumnIndex(MEMB_EXP_DT));
			websiteUrl= cursor.getString(cursor.getColumnIndex(MEMB_URL));
			loginId= cursor.getString(cursor.getColumnIndex(MEMB_LOGIN_ID));
			password= cursor.getString(cursor.getColumnIndex(MEMB_LOGIN_PASS));
			phoneNumber= cursor.getString(cursor.getColumnIndex(MEMB_PHONE));
			notes= cursor.getString(cursor.getColumnIndex(MEMB_NOTES));
			modTime= cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted= cursor.getInt(cursor.getColumnIndex(DELETED));
			lastReminder= cursor.getLong(cursor.getColumnIndex(MEMB_LAST_REMINDER));

			// Second pass replaces each encrypted field with its plain text; id, uuid, modTime,
			// deleted and lastReminder were stored unencrypted and are left as read.
			final KeyEncryption enc= new KeyEncryption();
			name= enc.decryptString(this.name);
			nameOnCard= enc.decryptString(this.nameOnCard);
			number= enc.decryptString(this.number);
			expiryDate= enc.decryptString(this.expiryDate);
			websiteUrl= enc.decryptString(this.websiteUrl);
			loginId= enc.decryptString(this.loginId);
			password= enc.decryptString(this.password);
			phoneNumber= enc.decryptString(this.phoneNumber);
			notes= enc.decryptString(this.notes);

			success= true;
		} catch (Exception e) {
		}
		return success;
	}

	@Override
	public boolean update() {
		// Same encrypt-first steps as insert, so a failed encryption returns false before the row
		// is touched.
		final String encName, encNameOnCard, encNumber, encWebsiteUrl, encLoginId, encExpiryDate, encPassword, encPhoneNumber, encNotes;
		try {
			final KeyEncryption enc= new KeyEncryption();
			encName= enc.encryptString(this.name);
			encNameOnCard= enc.encryptString(this.nameOnCard);
			encNumber= enc.encryptString(this.number);
			encWebsiteUrl= enc.encryptString(this.websiteUrl);
			encLoginId= enc.encryptString(this.loginId);
			encExpiryDate= enc.encryptString(this.expiryDate);
			encPassword= enc.encryptString(this.password);
			encPhoneNumber= enc.encryptString(this.phoneNumber);
			encNotes= enc.encryptString(this.notes);
			modTime= System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Any result above -1 counts as success, including 0.
		return DbAdapter.getSingleInstance().updateMembership(id, encName, encNameOnCard, encNumber, encWebsiteUrl, encLoginId, encExpiryDate, encPassword, encPhoneNumber, encNotes, modTime, lastReminder, deleted) > -1;
	}

	@Override
	public boolean isFound(String keyword) {
		// Words are lowercased and split on single spaces, but keyword is compared as given, so
		// only a lowercase keyword can match letters. Example: name "Gold Club" gives "gold" and
		// "club", so keyword "cl" matches and "Cl" does not. notes may be null and is then
		// skipped. URL, login and phone are not searched.
		final String[] 
				nameTok= name.toLowerCase().split(" "),
				nameOnCardTok= nameOnCard.toLowerCase().split(" "),
				noTok= number.toLowerCase().split(" "),
				notesTok= (null != notes? 
						notes.toLowerCase().split(" ")
						: null);

		final ArrayList<String> searchList= new ArrayList<String>();

		for (String singleNameTok : nameTok) {
			searchList.add(singleNameTok);
		}
		for (String singleNameOnCardTok : nameOnCardTok) {
			searchList.add(singleNameOnCardTok);
		}
		for (String noTokSingle : noTok) {
			searchList.add(noTokSingle);
		}
		if(null != notesTok) for (String notesTokSingle : notesTok)
			searchList.add(notesTokSingle);

		final String[] allSearchableWords= searchList.toArray(new String[searchList.size()]);
		// Any word that starts with keyword ends the search, and an empty keyword matches the
		// first word.
		for(String singleWord : allSearchableWords){
			if(singleWord.startsWith(keyword))
				return true;
		}
		return false;
	}

	@Override
	public boolean delete() {
		// The row is chosen by id alone, and any result above -1 counts as success.
		return DbAdapter.getSingleInstance().deleteMembership(id) > -1;
	}

	public String getNameOnCard() {
		return nameOnCard;
	}

	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.MEMBERSHIP;
	}

	@Override
	public Membership clone() {
		// Copies field values into a new object; Strings are immutable, so sharing their
		// references is enough.
		return new Membership(name, nameOnCard, number, websiteUrl, loginId, expiryDate, password, phoneNumber, notes, id, uuid, modTime, deleted, lastReminder);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getCSVValues() {
		// Values come out decrypted, in the CSV order that importCSVFields reads back.
		return new String[]{name, nameOnCard, number, expiryDate, websiteUrl, loginId, password, phoneNumber, notes};
	}
	
	@Override
	public String[] getCSVFields() {
		// The expiry header names the same yyyyMMdd pattern that importCSVFields checks.
		return new String[]{"Label","Name On Card","Membership Number","Expiry Date(yyyyMMdd)","Website Url","Login Id","Password","Phone Number", "Notes"};
	}

	@Override
	public boolean importCSVFields(String[] fieldsArr,Model.ModelValidator modelValidator) throws Exception {
		// A null array returns false with no change, fewer than nine fields throws a length error,
		// and extra trailing fields are ignored. Fields are assigned in order, so when field n
		// fails, the earlier ones are already overwritten and the message carries the 1-based
		// column from getColumn(n+1).
		if(fieldsArr != null){
			final int lengthToValidate= getCSVFields().length;
			if(fieldsArr.length < lengthToValidate)
				throw new Exception(modelValidator.getLengthError(lengthToValidate));//Invalid number of fields

			try{
				name= modelValidator.validateStringWithException(fieldsArr[0]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(1) + ":" + e.getMessage());
			}
			
			try{
				nameOnCard= modelValidator.validateStringWithException(fieldsArr[1]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(2) + ":" + e.getMessage());
			}
			
			try{
				number= modelValidator.validateStringWithException(fieldsArr[2]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(3) + ":" + e.getMessage());
			}
			
			try{
				// Checked against the same yyyyMMdd pattern shown in the CSV header.
				expiryDate= modelValidator.validateDateFormat(fieldsArr[3], "yyyyMMdd");
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(4) + ":" + e.getMessage());
			}
			
			try{
				websiteUrl= modelValidator.validateURL(fieldsArr[4]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(5) + ":" + e.getMessage());
			}
			
			// loginId, password and notes are not wrapped in try blocks, so any error from them
			// carries no column prefix.
			loginId= modelValidator.validateString(fieldsArr[5]);
			
			password= modelValidator.validateString(fieldsArr[6]);
			
			try{
				phoneNumber= modelValidator.validatePhoneNumber(fieldsArr[7]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(8) + ":" + e.getMessage());
			}
			
			notes= modelValidator.validateString(fieldsArr[8]);
			
			return true;
		}
		return false;
	}
}
