/*
 * Email credentials (login, password, incoming POP and outgoing SMTP server settings, notes) are
 * held as a DBObject that is written to and read from the "email" table through the DbAdapter
 * singleton. insert and update pass every text field through KeyEncryption.encryptString, stamp
 * modTime, and then hand the results to DbAdapter; load reads raw columns from a Cursor and then
 * decrypts them. getLine1 to getLine3 give the label, user name and password for display, and
 * isFound does prefix search over words. getCSVValues, getCSVFields and importCSVFields share the
 * CSV_ column indices so that an exported row can be read back in the same order.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

public class Email extends DBObject {
	public static final String TABLE_NAME="email";
	
	public static final String ID="id";
	public static final String UUID="uuid";
	public static final String EML_LABEL="eml_label";
	public static final String EML_ID="eml_id";
	public static final String EML_PASS="eml_pass";	
	public static final String EML_POP="eml_pop";
	public static final String EML_POP_PORT="eml_pop_port";
	public static final String EML_POP_SEC_TYPE="eml_pop_sec_type";	
	public static final String EML_SMTP="eml_smtp";
	public static final String EML_SMTP_PORT="eml_smtp_port";
	public static final String EML_SMTP_SEC_TYPE="eml_smtp_sec_type";	
	public static final String EML_NOTES="eml_notes";
	public static final String UPDATE_TIME="update_time";
	public static final String DELETED="deleted";

	/**
	 * Column list for queries on this table. It names every column that load reads, so a column
	 * added here also needs a matching read in load and a matching argument in the DbAdapter
	 * insert and update calls.
	 */
	public static final String[] PROJECTION = { ID, UUID,EML_LABEL, EML_ID, EML_PASS,
			EML_POP,EML_POP_PORT,EML_POP_SEC_TYPE,
			EML_SMTP,EML_SMTP_PORT,EML_SMTP_SEC_TYPE,			
			EML_NOTES, UPDATE_TIME,
			DELETED };
	
	private String loginId;
	private String pass;
	/**
	 * Prefix that getLine2 puts before the login, for example "Username: bob".
	 */
	private final String headerUserName="Username: ";
	private final String headerPassword="Password: ";
	private String pop;
	private String popPort;
	private String popSecType;	
	private String smtp;
	private String smtpPort;
	private String smtpSecType;
	
	public Email(){
		super();
	}
	
	/**
	 * Argument order differs from GiftCard's constructor: here uuid comes before id, so callers
	 * must not copy argument lists between the two classes.
	 */
	public Email(String label,String login,String password,
			String pop,String popPort,String popSecType,
			String smtp,String smtpPort,String smtpSecType,
			String notes,String uuid,int id,long modTime,int deleted){
		super(uuid,id,label,notes,modTime,deleted);
		this.loginId=login;
		this.pass=password;
		this.pop=pop;
		this.popPort=popPort;
		this.popSecType=popSecType;
		this.smtp=smtp;
		this.smtpPort=smtpPort;
		this.smtpSecType=smtpSecType;
	}
	
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public String getPop() {
		return pop;
	}

	public void setPop(String pop) {
		this.pop = pop;
	}

	public String getPopPort() {
		return popPort;
	}

	public void setPopPort(String popPort) {
		this.popPort = popPort;
	}

	public String getPopSecType() {
		return popSecType;
	}

	public void setPopSecType(String popSecType) {
		this.popSecType = popSecType;
	}

	public String getSmtp() {
		return smtp;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpSecType() {
		return smtpSecType;
	}

	public void setSmtpSecType(String smtpSecType) {
		this.smtpSecType = smtpSecType;
	}

	@Override
	public String getLine1() {		
		// name is the label field inherited from DBObject, and it is stored in the EML_LABEL
		// column.
		return name;
	}

	@Override
	public String getLine2() {
		return headerUserName+loginId;
	}

	@Override
	public String getLine3() {		
		// Returns the decrypted password in plain text with its header, for example "Password:
		// secret".
		return headerPassword+pass;
	}

	@Override
	public boolean insert() {		
		String encName,encLoginId,encPass,encPop,encPopPort,encPopSecType,
				encSmtp,encSmtpPort,encSmtpSecType,encNotes;
		try
		{
			// All fields are encrypted before any database call, so if any encryption throws,
			// nothing is inserted and modTime keeps its old value.
			KeyEncryption encKey=new KeyEncryption();	
			
			//Encrypt all the data
			encName=encKey.encryptString(name);
			encLoginId=encKey.encryptString(loginId);
			encPass=encKey.encryptString(pass);
	
			encPop=encKey.encryptString(pop);
			encPopPort=encKey.encryptString(popPort);
			encPopSecType=encKey.encryptString(popSecType);
			
			encSmtp=encKey.encryptString(smtp);
			encSmtpPort=encKey.encryptString(smtpPort);
			encSmtpSecType=encKey.encryptString(smtpSecType);
			
			encNotes=encKey.encryptString(notes);		
			
			//Update last time of modification
			modTime=System.currentTimeMillis();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		// The row is keyed by uuid, and the row id DbAdapter returns is only checked, not stored
		// into this.id. Any value of -1 or less is reported as failure.
		long id=DbAdapter.getSingleInstance().insertEmail(uuid, encName, encLoginId, encPass, 
				encPop,encPopPort,encPopSecType,
				encSmtp,encSmtpPort,encSmtpSecType,
				encNotes,modTime);
		if(id>-1)
			return true;
		return false;
	}

	@Override
	public boolean load(Cursor cursor) {
		try
		{
			// Every column is read first and decrypted afterwards. If a column is missing or
			// decryption throws partway, false is returned, and the fields already assigned keep
			// whatever was read or decrypted up to that point.
			id=cursor.getInt(cursor.getColumnIndex(Email.ID));
			uuid=cursor.getString(cursor.getColumnIndex(Email.UUID));
			name=cursor.getString(cursor.getColumnIndex(Email.EML_LABEL));
			loginId=cursor.getString(cursor.getColumnIndex(Email.EML_ID));
			pass=cursor.getString(cursor.getColumnIndex(Email.EML_PASS));
			
			pop=cursor.getString(cursor.getColumnIndex(Email.EML_POP));
			popPort=cursor.getString(cursor.getColumnIndex(Email.EML_POP_PORT));
			popSecType=cursor.getString(cursor.getColumnIndex(Email.EML_POP_SEC_TYPE));
			
			smtp=cursor.getString(cursor.getColumnIndex(Email.EML_SMTP));
			smtpPort=cursor.getString(cursor.getColumnIndex(Email.EML_SMTP_PORT));
			smtpSecType=cursor.getString(cursor.getColumnIndex(Email.EML_SMTP_SEC_TYPE));
			
			notes=cursor.getString(cursor.getColumnIndex(Email.EML_NOTES));
			// modTime and deleted are stored as plain numbers and are not decrypted.
			modTime=cursor.getLong(cursor.getColumnIndex(Email.UPDATE_TIME));
			deleted=cursor.getInt(cursor.getColumnIndex(Email.DELETED));
			
			KeyEncryption encKey=new KeyEncryption();
			name=encKey.decryptString(name);			
			loginId=encKey.decryptString(loginId);
			pass=encKey.decryptString(pass);
			
			pop=encKey.decryptString(pop);
			popPort=encKey.decryptString(popPort);
			popSecType=encKey.decryptString(popSecType);
			
			smtp=encKey.decryptString(smtp);
			smtpPort=encKey.decryptString(smtpPort);
			smtpSecType=encKey.decryptString(smtpSecType);
			
			notes=encKey.decryptString(notes);
			
			return true;
		}catch(Exception ex)
		{
			return false;
		}
	}

	@Override
	public boolean update() {
		// update follows the same encrypt-then-store order as insert, but it targets the existing
		// row by this.id and also writes the current deleted flag. Soft-deleting therefore goes
		// through update with deleted set, while delete removes the row.
		String encName,encLoginId,encPass,encPop,encPopPort,encPopSecType,
				encSmtp,encSmtpPort,encSmtpSecType,encNotes;
		try
		{
			KeyEncryption encKey=new KeyEncryption();	
			
			//Encrypt all the data
			encName=encKey.encryptString(name);
			encLoginId=encKey.encryptString(loginId);
			encPass=encKey.encryptString(pass);
	
			encPop=encKey.encryptString(pop);
			encPopPort=encKey.encryptString(popPort);
			encPopSecType=encKey.encryptString(popSecType);
			
			encSmtp=encKey.encryptString(smtp);
			encSmtpPort=encKey.encryptString(smtpPort);
			encSmtpSecType=encKey.encryptString(smtpSecType);
			
			encNotes=encKey.encryptString(notes);		
			
			//Update last time of modification
			modTime=System.currentTimeMillis();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		// The local variable id shadows the field, which is why the row key is written as this.id.
		long id=DbAdapter.getSingleInstance().updateEmail(this.id, encName, encLoginId, 
				encPass,encPop,encPopPort,encPopSecType,
				encSmtp,encSmtpPort,encSmtpSecType,
				encNotes,modTime,deleted);
		if(id>-1)
			return true;
		return false;
	}
	
	@Override
	public boolean delete()
	{
		// Removes the row by its numeric id. The outcome is judged only by the returned value
		// being greater than -1.
		long rowId=DbAdapter.getSingleInstance().deleteEmail(this.id);
		if(rowId>-1)
			return true;
		return false;	
	}

	@Override
	public boolean isFound(String keyWord) {
		//Split the searchable fields into words
		String[] nameKeywords=name.toLowerCase().split(" ");
		String[] loginIdKeywords=loginId.toLowerCase().split(" ");
		String[] notesKeywords=null;
		if(notes!=null)
			notesKeywords=notes.toLowerCase().split(" ");
		
		//Gather all the keywords from fields
		ArrayList<String> searchKeywordList=new ArrayList<String>();		
		for(String word:nameKeywords)
			searchKeywordList.add(word);
		for(String word1:loginIdKeywords)
			searchKeywordList.add(word1);
			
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
	public Model.TYPE getType() {
		return Model.TYPE.EMAIL;
	}
	
	@Override
	public DBObject clone() {	
		// The copy is built from the current field values, including id, uuid, modTime and
		// deleted, so saving it with update rewrites the same row.
		return new Email(name,loginId,pass,
				pop,popPort,popSecType,
				smtp,smtpPort,smtpSecType,
				notes,uuid,id,modTime,deleted);
	}

	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}

	/**
	 * Positions of each value in a CSV row. They follow the order of getCSVValues and
	 * getCSVFields, and importCSVFields reads fields by them, so all four must be changed
	 * together.
	 */
	public static final int CSV_LABEL=0,
			CSV_LOGIN=1,CSV_PASS=2,
			CSV_POP=3,CSV_POP_PORT=4,CSV_POP_SEC=5,
			CSV_SMTP=6,CSV_SMTP_PORT=7,CSV_SMTP_SEC=8,CSV_NOTES=9;

	@Override
	public String[] getCSVValues() {
		return (new String[] { name, loginId, pass, 
				pop,popPort,popSecType,smtp,smtpPort,smtpSecType,notes });
	}


	@Override
	public String[] getCSVFields() {
		// Both security columns have the same header text, so they are only told apart by
		// position.
		return (new String[] { "Label", "User Name", "Password" ,
				"Incoming Server","Pop Port","Security Type",
				"Outgoing Server","Smtp Port","Security Type",
				"Notes" });
	}

	@Override
	public boolean importCSVFields(String[] fields, Model.ModelValidator modelValidator) throws Exception{
		// A null row returns false. A row shorter than the ten headers throws the validator's
		// length error, and extra trailing values are ignored.
		if(fields!=null){
			int length=getCSVFields().length;
			// Fields are assigned one at a time, so a failure on a later column leaves the earlier
			// fields of this object already overwritten.
			if(fields.length<length)
				throw new Exception(modelValidator.getLengthError(length));				
		
			try{//Label
				name=modelValidator.validateStringWithException(fields[CSV_LABEL]);
			}catch(Exception ex){
				// Errors are prefixed with the 1-based column number, so a bad label gives the
				// text for column 1.
				throw new Exception(modelValidator.getColumn(CSV_LABEL+1)+":"+ex.getMessage());
			}
			
			try{//User Name
				loginId=modelValidator.validateStringWithException(fields[CSV_LOGIN]);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_LOGIN+1)+":"+ex.getMessage());
			}
			
			try{//Password
				pass=modelValidator.validateStringWithException(fields[CSV_PASS]);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_PASS+1)+":"+ex.getMessage());
			}
			
			try{//Incoming Server
				pop=modelValidator.validateStringWithException(fields[CSV_POP]);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_POP+1)+":"+ex.getMessage());
			}
			
			try{//Pop Port (Incoming Port)
				// The first call's result is discarded; it only runs for its exception. The value
				// kept is the one returned by validateNumber.
				modelValidator.validateStringWithException(fields[CSV_POP_PORT]);
				popPort=modelValidator.validateNumber(fields[CSV_POP_PORT], false);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_POP_PORT+1)+":"+ex.getMessage());
			}
			
			// The security types and the notes go through validateString without a try block, so
			// any exception from them reaches the caller without a column prefix.
			popSecType=modelValidator.validateString(fields[CSV_POP_SEC]);//Security type				
			
			try{//Outgoing Server
				smtp=modelValidator.validateStringWithException(fields[CSV_SMTP]);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_SMTP+1)+":"+ex.getMessage());
			}
			
			try{//SMTP Port (Outgoing Port)
				modelValidator.validateStringWithException(fields[CSV_SMTP_PORT]);
				smtpPort=modelValidator.validateNumber(fields[CSV_SMTP_PORT], false);
			}catch(Exception ex){
				throw new Exception(modelValidator.getColumn(CSV_SMTP_PORT+1)+":"+ex.getMessage());
			}
			
			smtpSecType=modelValidator.validateString(fields[CSV_SMTP_SEC]);//Security type
			notes=modelValidator.validateString(fields[CSV_NOTES]);
			
			return true;
		}
		
		return false;
	}
}
