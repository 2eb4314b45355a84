/*
 * Holds one passport record and carries it between the form, the SQLite table, keyword search and
 * CSV import and export. Insert and update encrypt the eleven text fields into a positional array
 * for DbAdapter and stamp modTime with the current time, while load reads the plain columns and
 * decrypts the rest from a cursor. The CSV values, headers and import all use one column order,
 * with the passport number and expiry date ahead of the personal details.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

/**
 * Passport details. Dates are yyyyMMdd text; every text field is stored encrypted.
 */
public class Passport extends DBObject {

	/**Table name*/
	public static final String TABLE_NAME= "passport";

	/*All columns*/
	public static final String ID= "id";
	/**
	 * load finds each of these names through getColumnIndex, so each must match the table and be
	 * part of any query whose cursor is handed to load.
	 */
	public static final String UUID= "uuid";
	public static final String PASS_LABEL= "pass_label";
	public static final String PASS_NO= "pass_no";
	public static final String PASS_EXP_DT= "pass_exp_dt";
	public static final String PASS_NAME= "pass_name";
	public static final String PASS_DOB= "pass_dob";
	public static final String PASS_ISSUE_DT= "pass_issue_dt";
	public static final String PASS_BIRTH_PLACE= "pass_birth_place";
	public static final String PASS_ISSUE_PLACE= "pass_issue_place";
	public static final String PASS_NATIONALITY= "pass_nationality";
	public static final String PASS_SEX= "pass_sex";
	public static final String PASS_NOTES= "pass_notes";
	public static final String UPDATE_TIME= "update_time";
	public static final String DELETED= "deleted";
	/**Last reminder sent time*/
	public static final String PASS_LAST_REMINDER= "pass_last_reminder";

	/**All columns*/
	public static final String[] PROJECTION = new String[] {
		ID,		UUID,		PASS_LABEL,		PASS_NO,		PASS_EXP_DT,
		PASS_NAME,		PASS_DOB,		PASS_ISSUE_DT,		PASS_BIRTH_PLACE,
		PASS_ISSUE_PLACE,		PASS_NATIONALITY,		PASS_SEX,		PASS_NOTES,
		UPDATE_TIME,		DELETED,		PASS_LAST_REMINDER
	};

	/**
	 * Dates are yyyyMMdd text; after a CSV import dateOfBirth and issueDate may be null, but
	 * expiryDate is required. lastReminder goes to DbAdapter as a plain long, unencrypted.
	 */
	private String passportNumber;
	private String expiryDate;
	private String fullName;
	private String dateOfBirth;
	private String issueDate;
	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String sex;
	private long lastReminder;

	/**
	 * Final, so the reflective JSON copy in DataObject leaves these display labels out.
	 */
	private final String headerPassNo= "Passport No: ";
	private final String headerPassExpiry= "Expiry: ";

	/**
	 * Parameter order is name, the nine detail fields, notes, then id, uuid, modTime, deleted and
	 * lastReminder; clone passes its values in exactly this order.
	 */
	public Passport(String name, String passportNumber, String expiryDate, String fullName, String dateOfBirth, String issueDate, String placeOfBirth, String placeOfIssue, String nationality, String sex, String notes, int id, String uuid, long modTime, int deleted, long lastReminder) {
		super(uuid, id, name, notes, modTime, deleted);

		this.passportNumber= passportNumber;
		this.expiryDate= expiryDate;
		this.fullName= fullName;
		this.dateOfBirth= dateOfBirth;
		this.issueDate= issueDate;
		this.placeOfBirth= placeOfBirth;
		this.placeOfIssue= placeOfIssue;
		this.nationality= nationality;
		this.sex= sex;
		this.lastReminder= lastReminder;
	}

	/**
	 * Leaves every field at its default for load or importCSVFields to fill.
	 */
	public Passport() {
		super();
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2() {
		return headerPassNo + passportNumber;
	}

	@Override
	public String getLine3() {
		// Only the header: the list appends the formatted expiry date.
		return headerPassExpiry;
	}

	/**
	 * Index 0 is name, 10 is notes and 1 to 9 follow the declared field order; insertPassport and
	 * updatePassport read the entries by position, so both sides must be reordered together. Any
	 * single failure aborts the whole array.
	 */
	private String[] encryptFields() throws Exception {
		final KeyEncryption enc= new KeyEncryption();
		return new String[] {
			enc.encryptString(name), enc.encryptString(passportNumber), enc.encryptString(expiryDate),
			enc.encryptString(fullName), enc.encryptString(dateOfBirth), enc.encryptString(issueDate),
			enc.encryptString(placeOfBirth), enc.encryptString(placeOfIssue), enc.encryptString(nationality),
			enc.encryptString(sex), enc.encryptString(notes)
		};
	}

	@Override
	public boolean insert() {
		final String[] e;
		try {
			e= encryptFields();
			// Set only once encryption has succeeded, so a false return leaves modTime as it was;
			// a successful write records the current time, and the sync merge restores the synced
			// time afterwards.
			modTime= System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// No deleted flag is passed on insert; -1 from DbAdapter means the row was not inserted.
		return -1 != DbAdapter.getSingleInstance().insertPassport(uuid, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], e[10], modTime, lastReminder);
	}

	@Override
	public boolean update() {
		final String[] e;
		try {
			e= encryptFields();
			modTime= System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// The row is chosen by id, so a record read from a backup needs the local id set first, as
		// DataObjectManager does; the deleted flag is written too.
		return DbAdapter.getSingleInstance().updatePassport(id, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], e[10], modTime, lastReminder, deleted) > -1;
	}

	@Override
	public boolean delete() {
		// Removes by id; any result above -1 counts as success.
		return DbAdapter.getSingleInstance().deletePassport(id) > -1;
	}

	@Override
	public boolean load(Cursor cursor) {
		try {
			// Plain columns are read before any decryption, so a throw part way leaves these and
			// the already decrypted fields set while load returns false.
			id= cursor.getInt(cursor.getColumnIndex(ID));
			uuid= cursor.getString(cursor.getColumnIndex(UUID));
			modTime= cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted= cursor.getInt(cursor.getColumnIndex(DELETED));
			lastReminder= cursor.getLong(cursor.getColumnIndex(PASS_LAST_REMINDER));

			final KeyEncryption enc= new KeyEncryption();
			name= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_LABEL)));
			passportNumber= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_NO)));
			expiryDate= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_EXP_DT)));
			fullName= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_NAME)));
			dateOfBirth= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_DOB)));
			issueDate= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_ISSUE_DT)));
			placeOfBirth= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_BIRTH_PLACE)));
			placeOfIssue= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_ISSUE_PLACE)));
			nationality= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_NATIONALITY)));
			sex= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_SEX)));
			notes= enc.decryptString(cursor.getString(cursor.getColumnIndex(PASS_NOTES)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isFound(String keyword) {
		final ArrayList<String> searchList= new ArrayList<String>();
		for (String field : new String[] { name, fullName, passportNumber, notes }) {
			if (field != null)
				for (String word : field.toLowerCase().split(" "))
					searchList.add(word);
		}
		for (String word : searchList) {
			if (word.startsWith(keyword))
				return true;
		}
		return false;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public String getPlaceOfIssue() {
		return placeOfIssue;
	}

	public void setPlaceOfIssue(String placeOfIssue) {
		this.placeOfIssue = placeOfIssue;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.PASSPORT;
	}

	@Override
	public Passport clone() {
		// Keeps id, uuid and modTime, so the copy refers to the same row; Strings are shared as
		// they cannot change.
		return new Passport(name, passportNumber, expiryDate, fullName, dateOfBirth, issueDate, placeOfBirth, placeOfIssue, nationality, sex, notes, id, uuid, modTime, deleted, lastReminder);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getCSVValues() {
		// Same order as getCSVFields and importCSVFields.
		return new String[]{name, passportNumber, expiryDate, fullName, dateOfBirth, issueDate, placeOfBirth, placeOfIssue, nationality, sex, notes};
	}

	@Override
	public String[] getCSVFields() {
		// Eleven headers; this count is the least number of values importCSVFields accepts.
		return new String[]{"Label","Passport Number","Expiry Date(yyyyMMdd)","Full Name","Date Of Birth(yyyyMMdd)","Issue Date(yyyyMMdd)","Place Of Birth","Place Of Issue","Nationality","Sex(M/F)","Notes"};
	}

	@Override
	public boolean importCSVFields(String[] fieldsArr, Model.ModelValidator modelValidator) throws Exception {
		if(fieldsArr != null){
			final int lengthToValidate= getCSVFields().length;
			if(fieldsArr.length < lengthToValidate)
				throw new Exception(modelValidator.getLengthError(lengthToValidate));

			try{
				name= modelValidator.validateStringWithException(fieldsArr[0]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(1) + ":" + e.getMessage());
			}

			try{
				passportNumber= modelValidator.validateStringWithException(fieldsArr[1]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(2) + ":" + e.getMessage());
			}

			try{
				// Expiry date is required: the non-empty check runs before the format check.
				expiryDate= modelValidator.validateDateFormat(modelValidator.validateStringWithException(fieldsArr[2]), "yyyyMMdd");
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(3) + ":" + e.getMessage());
			}

			// Full name is optional here, unlike in IDDocument, and its errors carry no column
			// prefix.
			fullName= modelValidator.validateString(fieldsArr[3]);

			try{
				// Optional dates: the raw value is format-checked and an empty result becomes
				// null.
				dateOfBirth= emptyToNull(modelValidator.validateDateFormat(fieldsArr[4], "yyyyMMdd"));
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(5) + ":" + e.getMessage());
			}

			try{
				issueDate= emptyToNull(modelValidator.validateDateFormat(fieldsArr[5], "yyyyMMdd"));
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(6) + ":" + e.getMessage());
			}

			// Not wrapped, so anything these throw reaches the caller without a column prefix.
			placeOfBirth= modelValidator.validateString(fieldsArr[6]);
			placeOfIssue= modelValidator.validateString(fieldsArr[7]);
			nationality= modelValidator.validateString(fieldsArr[8]);

			try{
				sex= modelValidator.validateGender(fieldsArr[9]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(10) + ":" + e.getMessage());
			}

			notes= modelValidator.validateString(fieldsArr[10]);

			return true;
		}
		return false;
	}

	/** An optional date left blank is stored as null, as the screen does when no date is picked. */
	private static String emptyToNull(String date) {
		// A null argument throws here; inside importCSVFields that surfaces as the error of the
		// column being read.
		return date.length() == 0 ? null : date;
	}
}
