/*
 * Holds one bank account record in memory as plaintext and moves it to and from the database and
 * CSV. load reads a cursor row and decrypts each text column, while insert and update encrypt the
 * same values with KeyEncryption and pass them to the DbAdapter singleton, stamping modTime with
 * the current time first. The inherited id, uuid, name, notes, modTime and deleted fields from
 * DBObject are read and written directly alongside the account fields. getLine1 to getLine3 build
 * display text, isFound does a word-prefix search, and the CSV methods export and import ten
 * columns in the order fixed by the CSV_ indices.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

public class BankAcc extends DBObject{
	
	public final static String TABLE_NAME = "bank";

	//table columns
	
	public final static String ID = "id";
	public final static String UUID = "uuid";
	public final static String BANK_LABEL = "bank_label";
	public final static String ACC_NO = "acc_no";
	public final static String ACC_NAME = "acc_name";
	public final static String ACC_ATM_PIN = "acc_atm_pin";
	public final static String ACC_TYPE = "acc_type";
	public final static String ACC_PHONE_PIN = "acc_phone_pin";
	public final static String ACC_PHONE_NO = "acc_phone_no";
	public final static String ACC_BANK_NAME = "acc_bank_name";
	public final static String ACC_HOTLINE = "acc_hotline";
	public final static String ACC_NOTES = "acc_notes";
	public static final String DELETED = "deleted";
	public static final String UPDATE_TIME = "update_time";
	
    /**
     * Lists every column that load reads by name; if a query leaves one out, getColumnIndex
     * returns -1, the read throws, and load returns false.
     */
    public static String[] PROJECTION = {
    	ID, UUID, 
		BANK_LABEL, ACC_NO, ACC_NAME, ACC_ATM_PIN, ACC_TYPE, ACC_PHONE_PIN, ACC_PHONE_NO, ACC_BANK_NAME, ACC_HOTLINE, ACC_NOTES, UPDATE_TIME,
		DELETED
    };
	
	/**
	 * These hold decrypted values; only the copies written by insert and update are encrypted.
	 */
	private String accNumber;
	private String accName;
	private String atmPin;
	private String accType;
	private String phonePin;
	private String phoneNo;
	private String bank;
	private String hotline;
	
	/**
	 * Final labels prefixed to values in getLine2 and getLine3, so both constructors must assign
	 * them.
	 */
	private final String headerAccountNo;
	private final String headerAtmPin;
	private final String headerPhonePin;
	
	/**
	 * Leaves every account field null until setters or load fill them.
	 */
	public BankAcc () {
		this.headerAccountNo = "Account No: ";
		this.headerAtmPin = "ATM PIN: ";
		this.headerPhonePin = "Phone PIN: ";
	}
	
	/**
	 * The label comes first while uuid and id come near the end; clone depends on this exact
	 * parameter order.
	 */
	public BankAcc (String label, String acc_no, String acc_name, String atm_pin, String acc_type, String phone_pin, String phone_no, String bank_name, String hotline, String uuid, int id, String notes, long mod_time, int deleted) {
		super(uuid, id, label, notes, mod_time, deleted);
		this.headerAccountNo = "Account No: ";
		this.headerAtmPin = "ATM PIN: ";
		this.headerPhonePin = "Phone PIN: ";
		this.accNumber = acc_no;
		this.accName = acc_name;
		this.atmPin = atm_pin;
		this.accType = acc_type;
		this.phonePin = phone_pin;
		this.phoneNo = phone_no;
		this.bank = bank_name;
		this.hotline = hotline;


	}
	
	public String getLine1() {
		return this.name;
	}
	
	public String getLine2() {
		return this.headerAccountNo + this.accNumber;
	}
	
	public String getLine3() {
		// With atmPin "1234" and phonePin "5678" this gives "ATM PIN: 1234\t\tPhone PIN: 5678"; a
		// null value is rendered as the text "null".
		return this.headerAtmPin + this.atmPin + "\t\t" + this.headerPhonePin + this.phonePin;
	}
	
	/**
	 * Raw column values are read first and then decrypted in place. Any exception, whether from a
	 * missing column or from decryption, is swallowed and yields false, and the fields assigned
	 * before it keep their values, which may still be encrypted.
	 */
	public boolean load(Cursor cur) {
		boolean success = false;
		try {
			this.id = cur.getInt(cur.getColumnIndex(ID));
			this.uuid = cur.getString(cur.getColumnIndex(UUID));
			this.name = cur.getString(cur.getColumnIndex(BANK_LABEL));
			this.accNumber = cur.getString(cur.getColumnIndex(ACC_NO));
			accName = cur.getString(cur.getColumnIndex(ACC_NAME));
			atmPin = cur.getString(cur.getColumnIndex(ACC_ATM_PIN));
			accType = cur.getString(cur.getColumnIndex(ACC_TYPE));
			phonePin = cur.getString(cur.getColumnIndex(ACC_PHONE_PIN));
			phoneNo = cur.getString(cur.getColumnIndex(ACC_PHONE_NO));
			bank = cur.getString(cur.getColumnIndex(ACC_BANK_NAME));
			hotline = cur.getString(cur.getColumnIndex(ACC_HOTLINE));
			this.notes = cur.getString(cur.getColumnIndex(ACC_NOTES));
			this.modTime = cur.getLong(cur.getColumnIndex(UPDATE_TIME));
			this.deleted = cur.getInt(cur.getColumnIndex(DELETED));
			
			// id, uuid, update time and the deleted flag are stored unencrypted, so only the ten
			// text fields go through decryptString.
			KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(name);
			accNumber = enc.decryptString(accNumber);
			accName = enc.decryptString(accName);
			atmPin = enc.decryptString(atmPin);
			accType = enc.decryptString(accType);
			phonePin = enc.decryptString(phonePin);
			phoneNo = enc.decryptString(phoneNo);
			bank = enc.decryptString(bank);
			hotline = enc.decryptString(hotline);
			notes = enc.decryptString(notes);
			
			success = true;
			
		} catch (Exception e) {
		}
		return success;
	}	
	
	/**
	 * If encryption fails, this returns false before the database is touched. Otherwise success
	 * means the adapter returned something other than -1. The returned row id is not copied into
	 * this.id.
	 */
	public boolean insert() {
		String eName;
		String eAccNumber;
		String eAccName;
		String eAtmPin;
		String eAccType;
		String ePhonePin;
		String ePhoneNo;
		String eBank;
		String eHotline;
		String eNotes;
		try{
			KeyEncryption enc = new KeyEncryption();
			eName = enc.encryptString(name);
			eAccNumber = enc.encryptString(accNumber);
			eAccName = enc.encryptString(accName);
			eAtmPin = enc.encryptString(atmPin);
			eAccType = enc.encryptString(accType);
			ePhonePin = enc.encryptString(phonePin);
			ePhoneNo = enc.encryptString(phoneNo);
			eBank = enc.encryptString(bank);
			eHotline = enc.encryptString(hotline);
			eNotes = enc.encryptString(notes);
			// modTime changes in memory only when every field has encrypted without error.
			modTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		long rowid = DbAdapter.getSingleInstance().insertBankAccount(uuid, eName, eAccNumber, eAccName, eAtmPin, eAccType, ePhonePin, ePhoneNo, eBank, eHotline, eNotes, modTime);
		return rowid != -1;
	}
	 
	/**
	 * Rows are matched by id rather than uuid, and the current deleted flag is written back with
	 * the other fields. Any result above -1, including 0, is reported as success.
	 */
	public boolean update() {
		String eName;
		String eAccNumber;
		String eAccName;
		String eAtmPin;
		String eAccType;
		String ePhonePin;
		String ePhoneNo;
		String eBank;
		String eHotline;
		String eNotes;
		try {
			KeyEncryption enc = new KeyEncryption();
			eName = enc.encryptString(name);
			eAccNumber = enc.encryptString(accNumber);
			eAccName = enc.encryptString(accName);
			eAtmPin = enc.encryptString(atmPin);
			eAccType = enc.encryptString(accType);
			ePhonePin = enc.encryptString(phonePin);
			ePhoneNo = enc.encryptString(phoneNo);
			eBank = enc.encryptString(bank);
			eHotline = enc.encryptString(hotline);
			eNotes = enc.encryptString(notes);
			modTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		long rowid = DbAdapter.getSingleInstance().updateBankAccount(id, eName, eAccNumber, eAccName, eAtmPin, eAccType, ePhonePin, ePhoneNo, eBank, eHotline, eNotes, modTime, deleted);
		return (rowid > -1);
	}
	 
	/**
	 * Only the id is passed to the adapter; the in-memory deleted field is left as it was.
	 */
	public boolean delete() {
		boolean success = false;
		long rowid = DbAdapter.getSingleInstance().deleteBankAccount(id);
		success = (rowid > -1);
		return success;
	}
	 
	
	/**
	 * Name, account number, account name, and account type and notes when non-null, are lowercased
	 * and split on single spaces. The result is true when any word starts with str. str itself is
	 * not lowercased, so with name "Main Savings" the query "sav" matches but "Sav" does not. An
	 * empty str matches every record. name, accNumber and accName must be non-null here.
	 */
	public boolean isFound(String str) {
		boolean found = false;
		String lowerCaseWord = name.toLowerCase();
		String[] names = lowerCaseWord.split(" ");
		lowerCaseWord = accNumber.toLowerCase();
		String[] acc_nos = lowerCaseWord.split(" ");
		lowerCaseWord = accName.toLowerCase();
		String[] acc_names = lowerCaseWord.split(" ");
		String[] notes = null;
		String[] acc_types = null;
		
		if(this.notes!=null) {
			lowerCaseWord = this.notes.toLowerCase();
			notes = lowerCaseWord.split(" ");
		}
		if(this.accType!=null) {
			lowerCaseWord = this.accType.toLowerCase();
			acc_types = lowerCaseWord.split(" ");
		}
		
		ArrayList<String> searchables = new ArrayList<String>();
		for(String singleName:names){
			searchables.add(singleName);
		}
		for(String singleAcc:acc_nos){
			searchables.add(singleAcc);
		}
		for(String singleAcc:acc_names){
			searchables.add(singleAcc);
		}
		if(acc_types!=null) {
			for(String acc_singleType:acc_types){
				searchables.add(acc_singleType);
			}
		}
		if(notes!=null) {
			for(String singleNote:notes){
				searchables.add(singleNote);
			}
		}
		// Bank, phone number, hotline and PINs are never part of the search.
		String[] searchableItems = searchables.toArray(new String[searchables.size()]);
		for(String singleStr:searchableItems) {
			if(singleStr.startsWith(str)) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public String getAccNumber() {
		return accNumber;
	}

	public void setAccNumber(String accNumber) {
		this.accNumber = accNumber;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getAtmPin() {
		return atmPin;
	}

	public void setAtmPin(String atmPin) {
		this.atmPin = atmPin;
	}

	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getPhonePin() {
		return phonePin;
	}

	public void setPhonePin(String phonePin) {
		this.phonePin = phonePin;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}
	
	@Override
	public Model.TYPE getType() {
		return Model.TYPE.BANK_ACCOUNT;
	}
	
	@Override
	public BankAcc clone() {
		// Builds a copy through the full constructor; the String fields are shared between the
		// copy and the original.
		return new BankAcc(name, accNumber, accName, atmPin, accType, phonePin, phoneNo, bank, hotline, uuid, id, notes, modTime, deleted);
	}

	/**
	 * Each index is a position in getCSVValues, in getCSVFields and in the array read by
	 * importCSVFields; all four must stay in step.
	 */
	public static final int CSV_LABEL = 0;
	public static final int CSV_ACC_NO = 1;
	public static final int CSV_ACC_NAME = 2;
	public static final int CSV_ATM_PIN = 3;
	public static final int CSV_ACC_TYPE = 4;
	public static final int CSV_PHONE_PIN = 5;
	public static final int CSV_PHONE_NO = 6;
	public static final int CSV_BANK = 7;
	public static final int CSV_HOTLINE = 8;
	public static final int CSV_NOTES = 9;

	@Override
	public String[] getCSVValues() {
		return new String[] {name, accNumber, accName, atmPin, accType, phonePin, phoneNo, bank, hotline, notes};
	}
	
	@Override
	public String[] getCSVFields() {
		return new String[] { "Label", "Account Number", "Account Name", "Atm Pin", "Account Type", "Phone Banking Pin", "Phone Banking No", "Bank", "Customer Hotline", "Notes" };
	}

	/**
	 * Returns false without change when fields is null, and throws a length error when there are
	 * fewer than ten columns; extra columns are ignored. Each failed validation is rethrown with a
	 * 1-based column from getColumn, so a bad ATM PIN at index 3 reports column 4. Fields are
	 * assigned as they pass, so a failure partway leaves the earlier ones changed, and uuid, id
	 * and modTime are never touched.
	 */
	@Override
	public boolean importCSVFields(String[] fields, Model.ModelValidator modelValidator) throws Exception {
		boolean success = false;
		if(fields!=null) {
			int length = getCSVFields().length;
			if(fields.length<length) {
				throw new Exception(modelValidator.getLengthError(length));
			}
			try {
				name = modelValidator.validateStringWithException(fields[CSV_LABEL]);
			} catch (Exception e) {
				throw new Exception(modelValidator.getColumn(CSV_LABEL + 1) + ":" + e.getMessage());
			}
			try {
				accNumber = modelValidator.validateStringWithException(fields[CSV_ACC_NO]);
			} catch (Exception e) {
				throw new Exception(modelValidator.getColumn(CSV_ACC_NO + 1) + ":" + e.getMessage());
			}
			try {
				accName = modelValidator.validateStringWithException(fields[CSV_ACC_NAME]);
			} catch (Exception e1) {
				throw new Exception(modelValidator.getColumn(CSV_ACC_NAME + 1) + ":" + e1.getMessage());
			}
			try {
				// PINs are checked with validateNumber and phone numbers with validatePhoneNumber,
				// while free-text columns use validateString or validateStringWithException.
				atmPin = modelValidator.validateNumber(fields[CSV_ATM_PIN], false);
			} catch (Exception e1) {
				throw new Exception(modelValidator.getColumn(CSV_ATM_PIN + 1) + ":" + e1.getMessage());
			}
			// Unlike its neighbours, this call is not wrapped, so any exception it throws carries
			// no column prefix.
			accType = modelValidator.validateString(fields[CSV_ACC_TYPE]);
			try {
				phonePin = modelValidator.validateNumber(fields[CSV_PHONE_PIN], false);
			} catch (Exception e1) {
				throw new Exception(modelValidator.getColumn(CSV_PHONE_PIN + 1) + ":" + e1.getMessage());
			}
			try {
				phoneNo = modelValidator.validatePhoneNumber(fields[CSV_PHONE_NO]);
			} catch (Exception e1) {
				throw new Exception(modelValidator.getColumn(CSV_PHONE_NO + 1) + ":" + e1.getMessage());
			}
			bank = modelValidator.validateString(fields[CSV_BANK]);
			try {
				hotline = modelValidator.validatePhoneNumber(fields[CSV_HOTLINE]);
			} catch (Exception e1) {
				throw new Exception(modelValidator.getColumn(CSV_HOTLINE + 1) + ":" + e1.getMessage());
			}
			notes = modelValidator.validateString(fields[CSV_NOTES]);
			success = true;
		}
		return success;
	}
	
}
