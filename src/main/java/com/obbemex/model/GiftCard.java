/*
 * Gift cards (label, amount, expiry date, code, notes, plus an unencrypted last-reminder time) are
 * stored as a DBObject in the "giftcard" table through the DbAdapter singleton. insert and update
 * encrypt the text fields with KeyEncryption, stamp modTime, and pass the results together with
 * lastReminder and, for update, deleted. load reads the Cursor columns and then decrypts the same
 * text fields. The CSV methods share the CSV_ index constants for export and for validated import.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

public class GiftCard extends DBObject {
	
	public static final String TABLE_NAME="giftcard";
	
	public static final String ID="id";
	public static final String UUID="uuid";
	public static final String GIFT_LABEL="gift_label";
	public static final String GIFT_AMOUNT="gift_amount";
	public static final String GIFT_EXP_DT="gift_exp_dt";
	public static final String GIFT_CODE="gift_code";
	public static final String GIFT_NOTES="gift_notes";
	public static final String GIFT_LAST_REMINDER="gift_last_reminder";
	public static final String UPDATE_TIME="update_time";
	public static final String DELETED="deleted";

	/**
	 * GIFT_LAST_REMINDER is listed last. load reads it by name, so its position here does not
	 * affect loading.
	 */
	public static final String[] PROJECTION = { ID, UUID,GIFT_LABEL, GIFT_AMOUNT, GIFT_EXP_DT,
			GIFT_CODE, GIFT_NOTES, UPDATE_TIME,DELETED,GIFT_LAST_REMINDER };
	
	private String amount;
	private String expiryDate;
	private String code;
	private final String headerAmount="Amount: ";
	private final String headerGipExpDate="Expiry: ";
	/**
	 * Stored and loaded as a plain long and never passed through KeyEncryption. Only insert and
	 * update send it to the database.
	 */
	private long lastReminder;
	
	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	public GiftCard(){
		super();
	}
	
	/**
	 * Argument order differs from Email's constructor: here id comes before uuid, followed by
	 * modTime, deleted and lastReminder.
	 */
	public GiftCard(String name,String amount,String expiryDate,
			String code,String notes,int id,String uuid,long modTime,int deleted,long lastReminder){
		super(uuid,id,name,notes,modTime,deleted);
		this.amount=amount;
		this.expiryDate=expiryDate;
		this.code=code;
		this.lastReminder=lastReminder;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String dateExpired) {
		this.expiryDate = dateExpired;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2() {
		// A null amount is shown as "Amount: N.A."; otherwise the stored string is shown as is,
		// for example "Amount: 25.00".
		if(amount==null)
			return headerAmount+"N.A.";
		else
			return headerAmount+amount;
	}

	@Override
	public String getLine3() {
		return headerGipExpDate;
	}

	@Override
	public boolean insert() {
		String encName,encAmount,encExp,encCode,encNotes;
		try
		{
			// Encryption runs before any database work, so a failure returns false without
			// inserting a row and without changing modTime.
			KeyEncryption encKey=new KeyEncryption();	
			
			//Encrypt all the data
			encName=encKey.encryptString(name);
			encAmount=encKey.encryptString(amount);
			encExp=encKey.encryptString(expiryDate);
			encCode=encKey.encryptString(code);
			encNotes=encKey.encryptString(notes);
			
			//Update last time of modification
			modTime=System.currentTimeMillis();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		// The returned row id is only compared with -1 and is not copied into this.id.
		long id=DbAdapter.getSingleInstance().insertGiftCard(uuid, encName, encAmount, 
				encExp, encCode, encNotes,modTime,lastReminder);
		if(id>-1)
			return true;
		return false;
	}

	@Override
	public boolean load(Cursor cursor) {
		try
		{
			// Raw column values are assigned first and decrypted afterwards. On any exception
			// false is returned, and fields already set keep the undecrypted or partly decrypted
			// values.
			this.id=cursor.getInt(cursor.getColumnIndex(GiftCard.ID));
			this.uuid=cursor.getString(cursor.getColumnIndex(GiftCard.UUID));
			this.name=cursor.getString(cursor.getColumnIndex(GiftCard.GIFT_LABEL));
			this.amount=cursor.getString(cursor.getColumnIndex(GiftCard.GIFT_AMOUNT));
			this.expiryDate=cursor.getString(cursor.getColumnIndex(GiftCard.GIFT_EXP_DT));
			this.code=cursor.getString(cursor.getColumnIndex(GiftCard.GIFT_CODE));
			this.modTime=cursor.getLong(cursor.getColumnIndex(GiftCard.UPDATE_TIME));
			this.notes=cursor.getString(cursor.getColumnIndex(GiftCard.GIFT_NOTES));
			this.deleted=cursor.getInt(cursor.getColumnIndex(GiftCard.DELETED));
			this.lastReminder=cursor.getLong(cursor.getColumnIndex(GiftCard.GIFT_LAST_REMINDER));
			
			KeyEncryption encKey=new KeyEncryption();
			this.name=encKey.decryptString(name);
			this.amount=encKey.decryptString(amount);
			this.expiryDate=encKey.decryptString(expiryDate);
			this.code=encKey.decryptString(code);
			this.notes=encKey.decryptString(notes);
			
			return true;
		}catch(Exception ex)
		{
			return false;
		}
	}

	@Override
	public boolean update() {
		String encName,encAmount,encExp,encCode,encNotes;
		try
		{
			KeyEncryption encKey=new KeyEncryption();	
			
			//Encrypt all the data
			encName=encKey.encryptString(name);
			encAmount=encKey.encryptString(amount);
			encExp=encKey.encryptString(expiryDate);
			encCode=encKey.encryptString(code);
			encNotes=encKey.encryptString(notes);		
			
			//Update last time of modification
			modTime=System.currentTimeMillis();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		// The local id shadows the field, so the row key is written as this.id. deleted is written
		// too, which makes update the path for changing the deleted flag.
		long id=DbAdapter.getSingleInstance().updateGiftCard(this.id, encName, encAmount, 
				encExp, encCode, encNotes,modTime,lastReminder,deleted);
		if(id>-1)
			return true;
		return false;
	}

	@Override
	public boolean isFound(String keyWord) {
		//Split the searchable fields into words
		String[] nameKeywords=name.toLowerCase().split(" ");
		String[] notesKeywords=null;
		if(notes!=null)
			notesKeywords=notes.toLowerCase().split(" ");
		
		//Gather all the keywords from fields
		ArrayList<String> searchKeywordList=new ArrayList<String>();		
		for(String word:nameKeywords)
			searchKeywordList.add(word);
				
		if(notesKeywords!=null)
		{
			for(String word2:notesKeywords)
				searchKeywordList.add(word2);
		}
		String[] searchKeywords=searchKeywordList.toArray(
				new String[searchKeywordList.size()]);
		
		//Find keyword in keywords list
		for(String word:searchKeywords)
		{
			if(word.startsWith(keyWord))
				return true;
		}
		
		return false;
	}

	@Override
	public boolean delete()
	{
		long rowId=DbAdapter.getSingleInstance().deleteGiftCard(this.id);
		if(rowId>-1)
			return true;
		return false;
	}

	@Override
	public Model.TYPE getType() {		
		return Model.TYPE.GIFT_CARD;
	}

	@Override
	public DBObject clone() {		
		// Copies every field, including id and uuid, so the clone refers to the same database row.
		return new GiftCard(this.name,this.amount,this.expiryDate,
				this.code,this.notes,this.id,this.uuid,this.modTime,this.deleted,lastReminder);
	}	

	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}

	/**
	 * Indices into a CSV row, matching the order of getCSVValues and getCSVFields.
	 */
	public static final int CSV_NAME=0,CSV_AMOUNT=1,CSV_EXP=2,CSV_CODE=3,CSV_NOTES=4;

	@Override
	public String[] getCSVValues() {
		
		return (new String[] { name, amount, expiryDate, code, notes });
	}

	@Override
	public String[] getCSVFields() {
		// The header states the yyyyMMdd layout that importCSVFields checks for.
		return (new String[] { "Label", "Amount", "Expiry Date(yyyyMMdd)" , "Code","Notes" });
	}

	@Override
	public boolean importCSVFields(String[] fields, Model.ModelValidator modelValidator) throws Exception{
		if(fields!=null){
			int length=getCSVFields().length;
			// A row with fewer than five values throws the length error, and extra values are
			// ignored.
			if(fields.length<length)
				throw new Exception(modelValidator.getLengthError(length));				
		
			try{//Name
				name=modelValidator.validateStringWithException(fields[CSV_NAME]);			
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_NAME+1)+":"+ex.getMessage());
			}
			
			try{//Amount
				// The amount must pass validateDouble, and it is kept as the string that method
				// returns. A failure is reported as column 2.
				amount=modelValidator.validateDouble(fields[CSV_AMOUNT]);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_AMOUNT+1)+":"+ex.getMessage());
			}			
			
			try{//Expiry Date
				// The expiry date must parse as yyyyMMdd, for example 20251231. A failure is
				// reported as column 3.
				expiryDate=modelValidator.validateDateFormat(fields[CSV_EXP], "yyyyMMdd");
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_EXP+1)+":"+ex.getMessage());
			}	

			// The code and notes use validateString with no column-prefix wrapping, so any
			// exception they raise goes to the caller unchanged.
			code=modelValidator.validateString(fields[CSV_CODE]);//code
			notes=modelValidator.validateString(fields[CSV_NOTES]);//notes	
			
			return true;
		}
		
		return false;
	}
}
