/*
 * Checked exception carrying an ERROR_TYPE chosen when it is built, which getMessage turns into a
 * fixed text.
 */
package com.obbemex.cloud;

public class SyncException extends Exception {

	private static final long serialVersionUID = 1L;
	private ERROR_TYPE ERROR = ERROR_TYPE.UNKNOWN_ERROR;
	
	public SyncException(ERROR_TYPE type){
		ERROR = type;
	}
	
	/**
	 * Gets error type
	 * 
	 * @return
	 */
	public ERROR_TYPE getError(){
		return ERROR;
	}
	
	/**
	 * Gets string message.
	 */
	@Override
	public String getMessage(){
		super.getMessage();
		// The returned text depends only on ERROR; any message held by the superclass is not used.
		switch(ERROR){
		case UNKNOWN_ERROR:
			return "error: unknown";
		case DATABASE_MISSING_ERROR:
			return "error: database not found";
		case AUTHENTICATION_ERROR:
			return "error: authentication error";
		case PASSWORD_MISMATCH_ERROR:
			return "error: password mismatch";
		}
		return "error: unknown";
	}
	
	/**
	 * Each constant has its own text in getMessage, and a new constant would get the unknown
	 * message.
	 */
	public enum ERROR_TYPE {
		UNKNOWN_ERROR, DATABASE_MISSING_ERROR, AUTHENTICATION_ERROR, PASSWORD_MISMATCH_ERROR;
	}

}
