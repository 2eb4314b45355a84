/*
 * Represents a free-form "other" wallet entry with a label, login id, password and notes, built on
 * DBObject's shared fields (name, notes, id, uuid, modTime, deleted). Each write encrypts every
 * text field with a fresh KeyEncryption before passing ciphertext to the DbAdapter singleton; load
 * reads a cursor row and decrypts the same fields back. The CSV methods share one column order:
 * label, id, password, notes. importCSVFields fills the entry from a row through ModelValidator,
 * and a separate insert call stores it.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;

public class Others extends DBObject {
		
		public static final String 	TABLE_NAME  		= "other";
		public static final String 	ID 					= "id";
		public static final String 	UUID 				= "uuid";
		public static final String 	OTH_LABEL 			= "oth_label";
		public static final String 	OTH_ID 				= "oth_id";
		public static final String 	OTH_PASS 			= "oth_pass";
		public static final String 	OTH_NOTES 			= "oth_notes";
		public static final String 	UPDATE_TIME 		= "update_time";
		public static final String 	DELETED 			= "deleted";
		
		/**
		 * Column names a query must select for load to find every field by name.
		 */
		public static final String[] PROJECTION = new String[]{ 
		                                                      ID, 
		                                                      UUID,
		                                                      OTH_LABEL, 
		                                                      OTH_ID, OTH_PASS, OTH_NOTES, 
		                                                      UPDATE_TIME, DELETED }; 
		
		/**
		 * Positions in a CSV row; they must stay in step with getCSVFields and getCSVValues.
		 */
		public static final int 	CSV_LABEL_IND			= 0;
		public static final int 	CSV_LOGIN_IND			= 1;
		public static final int 	CSV_PASS_IND			= 2;
		public static final int 	CSV_NOTES_IND			= 3;
		
		private String 				loginId;
		private String 				password;
		
		private final String 		headerOthersID 		= 	"ID: ";
		private final String 		headerOthersPass 	= 	"Password/PIN: ";
		
		public Others() {
				
				super();	
		}
		
		/**
		 * Argument order differs from the super call: label becomes name, and id comes after notes
		 * here.
		 */
		public Others( 
				String label, String loginId, String password, String notes, 
				int id, String uuid, long modTime, int deleted ) {
				
				super( uuid, id, label, notes, modTime, deleted );
				
				this.loginId = loginId;
				this.password = password;
		}
		
		@Override
		public String getLine1() {
				
				return name;
		}
		
		@Override
		public String getLine2() {
				
				// Shows the first present field in priority order: login id, then password, then
				// notes, else empty.
				String title = loginId != null ? headerOthersID + loginId : 										// ID: [loginId]
								loginId == null && password != null ? headerOthersPass + " " + password : 			// Password/PIN: [password]
								loginId == null && password == null && notes != null ? notes :	"";					// [notes]
				
				return title;
		}
		
		@Override
		public String getLine3() {
					
				String title = loginId != null && password != null ? headerOthersPass + " " + password : 			// Password/PIN: [password]
								loginId != null && password == null && notes != null ? notes :						// [notes]
								loginId == null && password != null && notes != null ? notes : 						// [notes]
								loginId == null && password == null && notes == null ? "" : "";						// nothing
				
				return title;
		}
		
		/**
		 * Returns false without touching the database if any encryption fails, leaving modTime
		 * unchanged since it is set only after all four succeed.
		 */
		@Override
		public boolean insert() {
				
				boolean success;
				String encName = null;
				String encLoginId = null;
				String encPassword = null;
				String encNotes = null;
				
				try {
							
						KeyEncryption enc = 	new KeyEncryption();
						
						encName = 				enc.encryptString(name);
						encLoginId = 			enc.encryptString(loginId);
						encPassword = 			enc.encryptString(password);
						encNotes = 				enc.encryptString(notes);
						modTime = 				System.currentTimeMillis();
				} catch ( Exception e ) {
						
						e.printStackTrace();
						return false;
				}
				
				DbAdapter db = 		DbAdapter.getSingleInstance();
				long result = 		db.insertOthers( uuid, encName, encLoginId, encPassword, encNotes, modTime );
				// The adapter's insert result is compared with -1, the failure value Android's
				// SQLite insert returns.
				success = 			result != -1;
				
				return success;
		}

		/**
		 * Any failure, such as a missing column or failed decryption, returns false and may leave
		 * fields partly overwritten with ciphertext.
		 */
		@Override
		public boolean load( Cursor cursor ) {
				
				boolean result;
				
				try {
				
						id = 				cursor.getInt(cursor.getColumnIndex(ID));
						uuid = 				cursor.getString(cursor.getColumnIndex(UUID));
						name = 				cursor.getString(cursor.getColumnIndex(OTH_LABEL));
						loginId = 			cursor.getString(cursor.getColumnIndex(OTH_ID));
						password = 			cursor.getString(cursor.getColumnIndex(OTH_PASS));
						notes = 			cursor.getString(cursor.getColumnIndex(OTH_NOTES));
						modTime = 			cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
						deleted = 			cursor.getInt(cursor.getColumnIndex(DELETED));
						// Decryption runs only after every column is read, so name, loginId,
						// password and notes hold ciphertext until this point.
						KeyEncryption enc = new KeyEncryption();
						
						name = 				enc.decryptString(name);
						loginId = 			enc.decryptString(loginId);
						password = 			enc.decryptString(password);
						notes = 			enc.decryptString(notes);
						result = 			true;
				} catch (Exception e) {
						
						result = false;
				}
				
				return result;
		}

		/**
		 * Writes by id and stores the current deleted flag, so a soft-delete set on this object is
		 * saved here.
		 */
		@Override
		public boolean update() {
				
				long result;
				String encName = null;
				String encLoginId = null;
				String encPassword = null;
				String encNotes = null;
				
				try {
							
						KeyEncryption enc = 	new KeyEncryption();
						
						encName = 				enc.encryptString(name);
						encLoginId = 			enc.encryptString(loginId);
						encPassword = 			enc.encryptString(password);
						encNotes = 				enc.encryptString(notes);
						modTime = 				System.currentTimeMillis();
				} catch ( Exception e ) {
					
					e.printStackTrace();
					return false;
				}
				
				DbAdapter db = 				DbAdapter.getSingleInstance();
				
				result = 					db.updateOthers(id, encName, encLoginId, encPassword, encNotes, modTime, deleted);
				
				return result > -1;
		}
		
		/**
		 * Name and notes are lowercased and split on single spaces; a hit is any word starting
		 * with the keyword as given, e.g. name "Home Router" with keyword "rou" is true.
		 */
		@Override
		public boolean isFound( String keyword ) {
				
				boolean result = false;
				String[] nameWords = null;
				String[] notesWords = null;
				ArrayList<String> searchList = new ArrayList<String>();
				
				nameWords = name.toLowerCase().split(" ");
				
				for ( String s : nameWords ) {
						
						searchList.add(s);
				}
			
				if ( notes != null ) 
						notesWords = notes.toLowerCase().split(" ");
				
				if ( notesWords != null ) {
						
						for ( String s : notesWords ) 
								searchList.add(s);
				}
				
				String[] allSearchableWords = searchList.toArray(new String[searchList.size()]);
				
				for ( String singleWord : allSearchableWords ) {
						
						if ( singleWord.startsWith(keyword) ) {
								
								result = true;
								break;
						}
				}
				
				return result;
		}
		
		@Override
		public boolean delete() {
				
				// Deletes by id alone, so the entry must have been loaded or given its stored id
				// first.
				return DbAdapter.getSingleInstance().deleteOthers(id) > -1;
		}
		
		public String getLoginId() {
				
				return loginId;
		}
		
		public void setLoginId( String loginId ) {
				
				this.loginId = loginId;
		}
		
		public String getPassword() {
				
				return password;
		}
		
		public void setPassword( String password ) {
				
				this.password = password;
		}

		@Override
		public Model.TYPE getType() {
				
				return Model.TYPE.OTHERS;
		}

		/**
		 * Copies every field, including id and uuid, so the clone refers to the same stored row.
		 */
		@Override
		public Others clone() {
			
				return new Others( name, loginId, password, notes, id, uuid, modTime, deleted );
		}
		
		@Override
		public String getTableName() {
			
			return TABLE_NAME;
		}

		/**
		 * Plaintext values in CSV column order; null fields stay null in the array.
		 */
		@Override
		public String[] getCSVValues() {
			
			return new String[] {
						
						name, loginId, password, notes
			};
		}

		@Override
		public String[] getCSVFields() {

			return new String[] {
					
					"Label", "ID", "Password/Pin", "Notes"
			};
		}
		
		/**
		 * Returns false for a null row; otherwise fills the fields or throws, and fields after the
		 * fourth are ignored.
		 */
		@Override
		public boolean importCSVFields( String[] importFields, Model.ModelValidator modelValidator ) throws Exception {
						
				boolean imported = false;
				
				if ( importFields != null ) {
						
						int requiredFieldLength = getCSVFields().length;
						// A row with fewer than four fields is rejected before any field is read.
						if ( importFields.length < requiredFieldLength ) {
								throw new Exception(modelValidator.getLengthError(requiredFieldLength));
						}
					
						try {
						
								name = modelValidator.validateStringWithException(importFields[CSV_LABEL_IND]);
						} catch ( Exception e ) {
						
								// Wraps the error with a 1-based column label, so a blank label
								// reports column 1.
								throw new Exception(modelValidator.getColumn(CSV_LABEL_IND+1) + ":" + e.getMessage());
						}
						
						// Login id, password and notes are optional; blank values become empty
						// strings.
						loginId = modelValidator.validateString(importFields[CSV_LOGIN_IND]);
						password = modelValidator.validateString(importFields[CSV_PASS_IND]);
						notes = modelValidator.validateString(importFields[CSV_NOTES_IND]);
						
						imported = true;
				}
				
				return imported;
		}
}
