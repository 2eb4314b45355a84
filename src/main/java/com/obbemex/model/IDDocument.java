/*
 * Holds one identity-document record and carries it between the form, the SQLite table, keyword
 * search and CSV import and export. Insert and update encrypt the eleven text fields into an array
 * in a fixed order that DbAdapter receives by position, and stamp modTime with the current time;
 * load reverses this by reading the plain columns and decrypting the rest from a cursor. The three
 * CSV methods share one column order, so a change to one must be made in all three.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

/**
 * Identity document details. Dates are yyyyMMdd text; every text field is stored encrypted.
 */
public class IDDocument extends DBObject {

	/**Table name*/
	public static final String TABLE_NAME= "iddocument";

	/*All columns*/
	public static final String ID= "id";
	/**
	 * load looks each of these names up through getColumnIndex, so each must match the table and
	 * be part of any query whose cursor is handed to load.
	 */
	public static final String UUID= "uuid";
	public static final String DOC_LABEL= "doc_label";
	public static final String DOC_NAME= "doc_name";
	public static final String DOC_ID= "doc_id";
	public static final String DOC_ISSUE_DT= "doc_issue_dt";
	public static final String DOC_DOB= "doc_dob";
	public static final String DOC_EXP_DT= "doc_exp_dt";
	public static final String DOC_BIRTH_PLACE= "doc_birth_place";
	public static final String DOC_ISSUE_PLACE= "doc_issue_place";
	public static final String DOC_NATIONALITY= "doc_nationality";
	public static final String DOC_SEX= "doc_sex";
	public static final String DOC_NOTES= "doc_notes";
	public static final String UPDATE_TIME= "update_time";
	public static final String DELETED= "deleted";
	/**Last reminder sent time*/
	public static final String DOC_LAST_REMINDER= "doc_last_reminder";

	/**All columns*/
	public static final String[] PROJECTION = new String[] {
		ID,		UUID,		DOC_LABEL,		DOC_NAME,		DOC_ID,
		DOC_ISSUE_DT,		DOC_DOB,		DOC_EXP_DT,		DOC_BIRTH_PLACE,
		DOC_ISSUE_PLACE,		DOC_NATIONALITY,		DOC_SEX,		DOC_NOTES,
		UPDATE_TIME,		DELETED,		DOC_LAST_REMINDER
	};

	/**
	 * Dates are yyyyMMdd text; after a CSV import dateOfBirth and expiryDate may be null.
	 * lastReminder is passed to DbAdapter as a plain long and is never encrypted.
	 */
	private String fullName;
	private String idNumber;
	private String issueDate;
	private String dateOfBirth;
	private String expiryDate;
	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String sex;
	private long lastReminder;

	/**
	 * Final, so DataObject's reflective JSON copy skips these labels along with the static
	 * constants.
	 */
	private final String headerIdNo= "ID No: ";
	private final String headerIssueDate= "Issue Date: ";

	/**
	 * Parameter order differs from field order (name first, then notes, id, uuid, modTime, deleted
	 * and lastReminder last); clone depends on matching it exactly.
	 */
	public IDDocument(String name, String fullName, String idNumber, String issueDate, String dateOfBirth, String expiryDate, String placeOfBirth, String placeOfIssue, String nationality, String sex, String notes, int id, String uuid, long modTime, int deleted, long lastReminder) {
		super(uuid, id, name, notes, modTime, deleted);

		this.fullName= fullName;
		this.idNumber= idNumber;
		this.issueDate= issueDate;
		this.dateOfBirth= dateOfBirth;
		this.expiryDate= expiryDate;
		this.placeOfBirth= placeOfBirth;
		this.placeOfIssue= placeOfIssue;
		this.nationality= nationality;
		this.sex= sex;
		this.lastReminder= lastReminder;
	}

	/**
	 * Leaves every field at its default for load or importCSVFields to fill.
	 */
	public IDDocument() {
		super();
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2() {
		return headerIdNo + idNumber;
	}

	@Override
	public String getLine3() {
		// Only the header: the list appends the formatted issue date.
		return headerIssueDate;
	}

	/**
	 * Index 0 is name, 1 to 9 follow the declared field order, 10 is notes; insertIDDocument and
	 * updateIDDocument take the entries by position, so this order and their argument order must
	 * change together. One failing field aborts the whole array.
	 */
	private String[] encryptFields() throws Exception {
		final KeyEncryption enc= new KeyEncryption();
		return new String[] {
			enc.encryptString(name), enc.encryptString(fullName), enc.encryptString(idNumber),
			enc.encryptString(issueDate), enc.encryptString(dateOfBirth), enc.encryptString(expiryDate),
			enc.encryptString(placeOfBirth), enc.encryptString(placeOfIssue), enc.encryptString(nationality),
			enc.encryptString(sex), enc.encryptString(notes)
		};
	}

	@Override
	public boolean insert() {
		final String[] e;
		try {
			e= encryptFields();
			// Stamped only after every field encrypts, so a failure returns false with modTime
			// unchanged; on success the row takes the current time, which DataObjectManager puts
			// back to the synced time afterwards.
			modTime= System.currentTimeMillis();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// Unlike update, no deleted flag is passed; -1 from DbAdapter means the row was not
		// inserted.
		return -1 != DbAdapter.getSingleInstance().insertIDDocument(uuid, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], e[10], modTime, lastReminder);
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
		// The row is chosen by id, not uuid, which is why DataObjectManager swaps in the local id
		// before calling; deleted is passed, so a record flagged deleted is saved through update.
		return DbAdapter.getSingleInstance().updateIDDocument(id, e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], e[10], modTime, lastReminder, deleted) > -1;
	}

	@Override
	public boolean delete() {
		// Removes by id; any result above -1 counts as success.
		return DbAdapter.getSingleInstance().deleteIDDocument(id) > -1;
	}

	@Override
	public boolean load(Cursor cursor) {
		try {
			// Plain columns come first, so if a later decryption throws, the object keeps these
			// values and any fields already decrypted, and load returns false.
			id= cursor.getInt(cursor.getColumnIndex(ID));
			uuid= cursor.getString(cursor.getColumnIndex(UUID));
			modTime= cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted= cursor.getInt(cursor.getColumnIndex(DELETED));
			lastReminder= cursor.getLong(cursor.getColumnIndex(DOC_LAST_REMINDER));

			final KeyEncryption enc= new KeyEncryption();
			name= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_LABEL)));
			fullName= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_NAME)));
			idNumber= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_ID)));
			issueDate= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_ISSUE_DT)));
			dateOfBirth= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_DOB)));
			expiryDate= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_EXP_DT)));
			placeOfBirth= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_BIRTH_PLACE)));
			placeOfIssue= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_ISSUE_PLACE)));
			nationality= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_NATIONALITY)));
			sex= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_SEX)));
			notes= enc.decryptString(cursor.getString(cursor.getColumnIndex(DOC_NOTES)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isFound(String keyword) {
		final ArrayList<String> searchList= new ArrayList<String>();
		for (String field : new String[] { name, fullName, idNumber, notes }) {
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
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
		return Model.TYPE.ID_DOCUMENT;
	}

	@Override
	public IDDocument clone() {
		// Same id, uuid and modTime, so the copy stands for the same row; the String fields are
		// shared, being immutable.
		return new IDDocument(name, fullName, idNumber, issueDate, dateOfBirth, expiryDate, placeOfBirth, placeOfIssue, nationality, sex, notes, id, uuid, modTime, deleted, lastReminder);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getCSVValues() {
		// Same order as getCSVFields and importCSVFields.
		return new String[]{name, fullName, idNumber, issueDate, dateOfBirth, expiryDate, placeOfBirth, placeOfIssue, nationality, sex, notes};
	}

	@Override
	public String[] getCSVFields() {
		// Eleven headers; their count is the minimum number of values importCSVFields accepts.
		return new String[]{"Label","Full Name","ID Number","Issue Date(yyyyMMdd)","Date Of Birth(yyyyMMdd)","Expiry Date(yyyyMMdd)","Place Of Birth","Place Of Issue","Nationality","Sex(M/F)","Notes"};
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
				fullName= modelValidator.validateStringWithException(fieldsArr[1]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(2) + ":" + e.getMessage());
			}

			try{
				idNumber= modelValidator.validateStringWithException(fieldsArr[2]);
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(3) + ":" + e.getMessage());
			}

			try{
				// Issue date is required: it must pass the non-empty check before the format
				// check.
				issueDate= modelValidator.validateDateFormat(modelValidator.validateStringWithException(fieldsArr[3]), "yyyyMMdd");
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(4) + ":" + e.getMessage());
			}

			try{
				// Optional: the raw value goes straight to the format check and an empty result
				// becomes null.
				dateOfBirth= emptyToNull(modelValidator.validateDateFormat(fieldsArr[4], "yyyyMMdd"));
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(5) + ":" + e.getMessage());
			}

			try{
				expiryDate= emptyToNull(modelValidator.validateDateFormat(fieldsArr[5], "yyyyMMdd"));
			}catch(Exception e){
				throw new Exception(modelValidator.getColumn(6) + ":" + e.getMessage());
			}

			// Not wrapped, so anything these throw carries no column prefix.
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
