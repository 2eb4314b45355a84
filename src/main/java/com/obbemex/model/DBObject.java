/*
 * Abstract base for stored records, holding the fields every record type shares: local id, uuid,
 * name, notes, modification time and a deleted flag, plus a show-password flag kept on the object.
 * Subclasses supply loading from a Cursor, insert, update, delete, keyword search, three display
 * lines, cloning and CSV export and import. The base itself only answers questions about the
 * deleted flag and modTime and offers plain accessors.
 */
package com.obbemex.model;

import android.database.Cursor;

import java.util.UUID;

public abstract class DBObject 
{
	/**
	 * Values for the deleted field; isDeleted tests against the literal 1, which equals DELETED.
	 */
	static public int DELETED = 1;
	static public int NOT_DELETED = 0;
	
	protected String uuid;
	protected int id;
	protected String name;
	protected String notes;		
	protected long modTime;	

	protected int deleted;
	protected boolean isShowPassword;
	
	/**
	 * A new record gets a random UUID; id stays 0 until set.
	 */
	public DBObject() { uuid = UUID.randomUUID().toString();  }
	
	/**
	 * Keeps the given uuid as is, with no new UUID generated, for rebuilding records that already
	 * exist.
	 */
	public DBObject(String uuid, int id, String name, 
			String notes, long modTime, int deleted) 
	{
		 
		this.uuid = uuid; 
		this.id = id;
		this.name = name;		
		this.notes = notes;
		this.modTime = modTime;				
		this.deleted = deleted;
	}

	public abstract boolean load(Cursor record);	

	public abstract boolean insert();

	public abstract boolean update();

	public abstract boolean delete();

	public abstract boolean isFound(String keyword);
	
	public abstract Model.TYPE getType();
	
	public abstract String getLine1();

	public abstract String getLine2();

	public abstract String getLine3();
	
	public abstract String getTableName();	
	
	@Override
	public abstract DBObject clone();	
	
	public boolean isDeleted()
	{
		return (deleted == 1) ? true : false;
	}
	
	/**
	 * True only when modTime is strictly after time; equal timestamps give false.
	 */
	public boolean isLater(long time)
	{
		return (modTime > time) ? true: false;
	}
	
	public boolean isShowPassword() {
		return isShowPassword;
	}

	public void setShowPassword(boolean isShowPassword) {
		this.isShowPassword = isShowPassword;
	}
	
	
    // Public Getters and Setters
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public long getModTime() {
		return modTime;
	}

	public void setModTime(long modTime) {
		this.modTime = modTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	
	// Import CSV
	public abstract String[] getCSVValues();	
	public abstract String[] getCSVFields();
	public abstract boolean importCSVFields(String[] fields, Model.ModelValidator modelvalidator) throws Exception;	
}
