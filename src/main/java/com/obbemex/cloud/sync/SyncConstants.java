/*
 * Holds shared names and values for the sync code: the account and authority used to request
 * syncs, the process names compared in SyncBroadcast, and the merge buffer.
 */
package com.obbemex.cloud.sync;

public class SyncConstants {
	
	public static final String PROCESS_NAME = "com.obbemex.passwordwallet";
	public static final String PROCESS_NAME_PRO = "com.obbemex.passwordwallet10";
	
	public static final String CONTENT_AUTHORITY  = "com.obbemex.cloud.sync.android";
	public static final String ACCOUNT_NAME  = "passwordwallet";
	public static final String ACCOUNT_TYPE  = "com.obbemex.cloud.account";
	public static final String PREF_FILE_NAME= "SyncPrefs";
	public static final String REQUIRED_SYNC = "required_sync";
	
	/**
	 * Ten minutes in milliseconds, subtracted from the stored last-sync time before merging.
	 */
	public static final long SYNC_BUFFER = 600000L;
	
	public static final boolean IS_ENCRYPTED = true;

}
