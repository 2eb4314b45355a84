/*
 * Represents one saved website login: a label, login ID, password, URL and notes. It is built on
 * DBObject, which supplies the id, uuid, name, notes, modTime and deleted values passed to its
 * constructor. insert and update encrypt the five string fields with KeyEncryption before passing
 * them to the DbAdapter singleton, and load decrypts them from a Cursor row. The class also
 * supplies three display lines, a word-prefix search over the label and notes, a copy, and CSV
 * export and import. The CSV columns follow the fixed order given by the CSV_* indices.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

public class Website extends DBObject {
	
	public static final String TABLE_NAME="website";
	
	/**
	 * Column names read by load and listed in PROJECTION.
	 */
	public static final String ID="id";
	public static final String UUID="uuid";
	public static final String WEB_LABEL="web_label";
	public static final String WEB_USEID="web_id";
	public static final String WEB_PASS="web_pass";
	
	public static final String WEB_URL="web_url";
	public static final String WEB_NOTES="web_notes";
	public static final String UPDATE_TIME="update_time";
	public static final String DELETED = "deleted";
	
	/**
	 * Positions within a CSV row. They must agree with the order of getCSVFields and getCSVValues.
	 */
	public static final int CSV_NAME_IND = 0;
	public static final int CSV_LOGIN_IND = 1;
	public static final int CSV_PASS_IND = 2;
	public static final int CSV_URL_IND = 3;
	public static final int CSV_NOTES_IND = 4;
	
	

	/**
	 * Lists every column load reads, so a query using this projection gives load all it needs.
	 */
	public static final String[] PROJECTION=new String[]{
		WEB_LABEL,
		WEB_USEID,
		WEB_PASS,
		WEB_URL,
		WEB_NOTES,
		UUID,
		ID,
		UPDATE_TIME,
		DELETED,
		};

	
	private String loginId;
	private String pass;
	private String url;
	
	private final String headerLoginId = "Login ID: ";
	private final String headerPassword = "Password: "; 
	
	
	public Website() {
		
	}
	
	/**
	 * The argument order differs from the superclass's: the call below passes uuid and id first,
	 * then label, notes, modTime and deleted.
	 */
	public Website(String webLabel, String webUseId, String webPass,
			String webUrl, String webNotes, String uuid, int id, long modTime, int deleted) {
		super(uuid, id, webLabel, webNotes, modTime, deleted);

		this.loginId = webUseId;
		this.pass = webPass;
		this.url = webUrl;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	

	/**
	 * The same read-then-decrypt pattern as other model objects, except that exceptions are
	 * swallowed without printing. Fields set before a failure keep their values. id, uuid, modTime
	 * and deleted are stored unencrypted.
	 */
	@Override
	public boolean load(Cursor cursor) {
		boolean result = true ; 

		try {
			id = cursor.getInt(cursor.getColumnIndex(ID));
			uuid = cursor.getString(cursor.getColumnIndex(UUID));
			name = cursor.getString(cursor.getColumnIndex(WEB_LABEL));
			loginId = cursor.getString(cursor.getColumnIndex(WEB_USEID));
			pass = cursor.getString(cursor.getColumnIndex(WEB_PASS));
			url = cursor.getString(cursor.getColumnIndex(WEB_URL));
			notes = cursor.getString(cursor.getColumnIndex(WEB_NOTES));
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted = cursor.getInt(cursor.getColumnIndex(DELETED)) ; 
			
			KeyEncryption encrypt = new KeyEncryption() ; 
			name = encrypt.decryptString(name) ; 
			loginId = encrypt.decryptString(loginId) ;
			pass  = encrypt.decryptString(pass) ; 
			url = encrypt.decryptString(url) ; 
			notes = encrypt.decryptString(notes) ; 

		} catch (Exception e) {
			result = false ; 
		}

		return result;
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2() {
		return headerLoginId + loginId;
	}

	/**
	 * Returns the decrypted password in plain text; for example, pass "abc" gives "Password: abc".
	 */
	@Override
	public String getLine3() {
		return headerPassword + pass;
	}

	/**
	 * Encrypts the five text fields, and the uuid is passed as is. modTime on this object is set
	 * only after every field has encrypted successfully. The new row id is not stored back into
	 * id.
	 */
	@Override
	public boolean insert() {
        String m_WebLabel = null;
        String m_WebUseId = null;
        String m_WebPass = null;
        String m_WebUrl = null;
        String m_WebNotes = null;
        try {
            KeyEncryption encrypt = new KeyEncryption() ;
            m_WebLabel = encrypt.encryptString(name);
            m_WebUseId = encrypt.encryptString(loginId);
            m_WebPass = encrypt.encryptString(pass);
            m_WebUrl = encrypt.encryptString(url);
            m_WebNotes = encrypt.encryptString(notes);
            this.modTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }

		long resultId = DbAdapter.getSingleInstance().insertWebsite(
				uuid, m_WebLabel, m_WebUseId, m_WebPass, m_WebUrl, m_WebNotes, modTime);
		return (resultId > -1) ? true : false;
	}

	/**
	 * Sends id and deleted unencrypted. modTime is set on this object before the database call, so
	 * it changes even if the update itself fails.
	 */
	@Override
	public boolean update() {
        String m_WebLabel = null ;
        String m_WebUseId = null ;
        String m_WebPass = null ;
        String m_WebUrl = null ;
        String m_WebNotes = null ;

        try {
            KeyEncryption encrypt = new KeyEncryption();
            m_WebLabel = encrypt.encryptString(name);
            m_WebUseId = encrypt.encryptString(loginId);
            m_WebPass = encrypt.encryptString(pass);
            m_WebUrl = encrypt.encryptString(url);
            m_WebNotes = encrypt.encryptString(notes);
            modTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }

		long resultId = DbAdapter.getSingleInstance().updateWebsite(id, m_WebLabel, m_WebUseId, m_WebPass, m_WebUrl, m_WebNotes, modTime, deleted);
		return (resultId > -1 ) ? true : false;
	}

	/**
	 * Removes the row matching id; a result of -1 is treated as failure.
	 */
	@Override
	public boolean delete() {
		
		long resultId = DbAdapter.getSingleInstance().deleteWebsite(id);
		return (resultId > -1 ) ? true : false;

	}
	
	/**
	 * Lowercases the label and notes, splits them on single spaces, and returns true if any word
	 * starts with s. s is compared exactly as given, so for the label "My Bank", "ba" matches but
	 * "Ba" does not. Null notes are skipped, but name must be non-null. An empty s matches any
	 * entry, because split always yields at least one word.
	 */
	@Override
	public boolean isFound(String s){
		boolean isFound = false;
		String[] notesArray = null; 
		String[] masterArray = null;
		ArrayList<String> searchLists = new ArrayList<String>();

		String[] nameArray = name.toLowerCase().split(" ");
		if (notes != null)
			notesArray = notes.toLowerCase().split(" ");

		for(String string : nameArray){
			searchLists.add(string);
		}
		
		if(notesArray != null)
		for (String string : notesArray) {
			searchLists.add(string);
		}

		masterArray =  searchLists.toArray(new String[searchLists.size()]);
		
		
		for ( String string : masterArray) {
			if(string.startsWith(s)){
				isFound = true;
				break;
			}
		}
		return isFound;
	}


	@Override
	public Model.TYPE getType() {
		return Model.TYPE.WEBSITE;
	}
	
	/**
	 * Builds a new Website through the constructor, copying every field including id, uuid and
	 * deleted.
	 */
	@Override
	public DBObject clone() {
		return new Website(name, loginId, pass, url, notes, uuid, id, modTime, deleted);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Header order matches the CSV_* indices and the order of getCSVValues.
	 */
	@Override
	public String[] getCSVFields() {
		return new String[] {"Label",
				"Login ID","Password","Web Login URL","Notes"};
	}

	@Override
	public String[] getCSVValues() {
		return new String[] {name,loginId, pass, url, notes};
	}

	/**
	 * A null row returns false and changes nothing, and a row shorter than the header count throws
	 * the validator's length error. Each required field's validation error is rethrown prefixed
	 * with its 1-based column; for example, a bad URL at index 3 reports column 4. Fields accepted
	 * before a failing one keep their new values, and columns beyond the fifth are ignored.
	 */
	@Override
	public boolean importCSVFields(String[] row, Model.ModelValidator v) throws Exception {
		boolean result = false;

		if (row != null) {
			int expectedLength = getCSVFields().length;
			if (row.length < expectedLength) {
				throw new Exception(v.getLengthError(expectedLength));
			} else {
				try {
					name = v.validateStringWithException(row[CSV_NAME_IND]);
				} catch (Exception e) {
					throw new Exception(v.getColumn(CSV_NAME_IND+1) + ":" + e.getMessage());
				}

				try {
					loginId = v.validateStringWithException(row[CSV_LOGIN_IND]);
				} catch (Exception e) {
					throw new Exception(v.getColumn(CSV_LOGIN_IND+1) + ":" + e.getMessage());
				}

				try {
					pass = v.validateStringWithException(row[CSV_PASS_IND]);
				} catch (Exception e) {
					throw new Exception(v.getColumn(CSV_PASS_IND+1) + ":" + e.getMessage());
				}
				
				try {
					url = v.validateURL(row[CSV_URL_IND]);
				} catch (Exception e) {
					throw new Exception(v.getColumn(CSV_URL_IND+1) + ":" + e.getMessage());
				}
				
				// Notes use the non-throwing validator, so this step cannot stop the import.
				notes = v.validateString(row[CSV_NOTES_IND]);
				result = true;
			}
		}

		return result;
	}


}
