/*
 * Holds one row of the systems table: the master password, its hint question and answer, the
 * random password length, the show-password flag, trial dates, reminder settings, self-erase
 * settings, attempt count, purge days and a modification time. The fields hold plaintext in
 * memory. insert and update encrypt each string field with a fresh KeyEncryption and hand the
 * ciphertext, the plain ints and the current time to the DbAdapter singleton. load reads the
 * current Cursor row by the column-name constants and decrypts the same string fields in place. So
 * ciphertext only ever exists in locals passed to the database or read from it.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

public class SystemObject implements Cloneable{
	
	public static final String TABLE_NAME="systems";
	
	/**
	 * Column names used by load to find values in a Cursor. insert and update pass values by
	 * position to DbAdapter, so their argument order must match DbAdapter's parameters, not these
	 * names.
	 */
	public static final String SYSTEM_ID="id";
	public static final String PASSWORD="password";
	public static final String RAND_PASS_LEN="rand_pass_len";
	public static final String PASS_HINT_QUES="pass_hint_ques";
	public static final String PASS_HINT_ANS="pass_hint_ans";
	public static final String SHOW_PASS="show_pass";
	public static final String TRIAL_START_DATE="trial_start_date";
	public static final String TRIAL_END_DATE="trial_end_date"; 
	public static final String REM_LOOK_AHEAD="rem_look_ahead";
	public static final String REM_FREQ="rem_freq";
	public static final String IS_SELF_ERASE = "is_self_erase";
	public static final String NUM_ATTEMPT = "num_attempt";
	public static final String PURGE_DAYS = "purge_days";
	/**
	 * Maps to the update_time column; load reads it into modTime.
	 */
	public static final String UPDATA_TIME="update_time";
	
	
	
	
	private String password;
	private int randPassLen;
	private String hintQues;
	private String hintAns;
	/**
	 * Not set by either constructor or by insert; only load or setId assign it. update uses it to
	 * pick the row to change.
	 */
	private int id;
	private int showPass;
	private String trialStartDate;
	private String trialEndDate;
	/**
	 * Milliseconds since the epoch as read by load. insert and update send a fresh time to the
	 * database but leave this field unchanged, so after either call it still holds the earlier
	 * value.
	 */
	private long modTime;
	private String remLookAhead;
	private String remFreq;
	private String isSelfErase;
	private String numAttempt;
	private String purgeDays;
	
	public SystemObject() {
		
		
		
	}
	
	/**
	 * Sets every persisted field except id, which stays 0 until load or setId.
	 */
	public SystemObject(int m_RandPassLen , 
			String m_Passoword,
			String m_HintQues ,
			String m_HintAns,	
			int m_ShowPass , 
			String m_TrialStartDate , 
			String m_TrialEndDate ,
			long m_ModTime,
			String m_RemLookAhead, 
			String m_RemFreq , 
			String m_IsSelfErase , 
			String m_NumAttempt,
			String m_PurgeDays) {

	
		
		
		randPassLen = m_RandPassLen ;
		password = m_Passoword ;
		hintQues = m_HintQues ; 
		hintAns = m_HintAns	;
		showPass = m_ShowPass ;
		trialStartDate = m_TrialStartDate ; 
		trialEndDate = m_TrialEndDate ;
		modTime = m_ModTime ;
		remLookAhead = m_RemLookAhead ; 
		remFreq = m_RemFreq ;
		isSelfErase = m_IsSelfErase ;
		numAttempt = m_NumAttempt ; 
		purgeDays = m_PurgeDays ; 
		
		
		
		
	}
	
	/**
	 * Any exception from creating KeyEncryption or encrypting a field returns false before the
	 * database is touched. randPassLen and showPass are stored as plain integers.
	 */
	public boolean insert() {
		int m_RandPassLen = randPassLen ;
		String m_Passoword = null ;
		String m_HintQues = null ; 
		String m_HintAns = null	;
		int m_ShowPass = showPass ;
		String m_TrialStartDate = null ; 
		String m_TrialEndDate = null ;
		// Placeholder only; it is replaced below once encryption has succeeded.
		long m_ModTime = -1;
		String m_RemLookAhead = null ; 
		String m_RemFreq = null ;
		String m_IsSelfErase = null ;
		String m_NumAttempt = null ; 
		String m_PurgeDays = null ; 
		
		try {
			KeyEncryption encrypt = new KeyEncryption(); 
			m_Passoword = encrypt.encryptString(password) ;
			m_HintQues = encrypt.encryptString(hintQues) ; 
			m_HintAns = encrypt.encryptString(hintAns) ;
			m_TrialStartDate = encrypt.encryptString(trialStartDate) ; 
			m_TrialEndDate =encrypt.encryptString(trialEndDate) ; 
			m_RemLookAhead =encrypt.encryptString(remLookAhead) ; 
			m_RemFreq =encrypt.encryptString(remFreq) ;
			m_IsSelfErase =encrypt.encryptString(isSelfErase) ; 
			m_NumAttempt =encrypt.encryptString(numAttempt) ; 
			m_PurgeDays =encrypt.encryptString(purgeDays) ; 
			
		} catch (Exception e) {
			e.printStackTrace();
			return false ; 
		}
		
		m_ModTime = System.currentTimeMillis() ; 
		
		long resultId = DbAdapter.getSingleInstance().insertPassword(m_RandPassLen, m_Passoword, m_HintQues, m_HintAns, m_ShowPass, m_TrialStartDate, m_TrialEndDate, m_ModTime, m_RemLookAhead, m_RemFreq, m_IsSelfErase, m_NumAttempt, m_PurgeDays) ;
		// A returned row id of 0 or more counts as success; -1 gives false.
		return (resultId > -1) ? true : false ; 
		
		
	}
	
	/**
	 * The cursor must already be positioned on a row. Any exception while reading or decrypting
	 * returns false, but fields assigned before the failure keep their new values. The object may
	 * then be partly loaded, with some string fields still holding ciphertext.
	 */
	public boolean load(Cursor cursor) {
		boolean result = true ; 
		
		
			try {
				id=cursor.getInt(cursor.getColumnIndex(SYSTEM_ID));
				password=cursor.getString(cursor.getColumnIndex(PASSWORD));
				randPassLen=cursor.getInt(cursor.getColumnIndex(RAND_PASS_LEN));
				hintQues=cursor.getString(cursor.getColumnIndex(PASS_HINT_QUES));
				hintAns=cursor.getString(cursor.getColumnIndex(PASS_HINT_ANS));
				showPass=cursor.getInt(cursor.getColumnIndex(SHOW_PASS));
				trialStartDate=cursor.getString(cursor.getColumnIndex(TRIAL_START_DATE));
				trialEndDate=cursor.getString(cursor.getColumnIndex(TRIAL_END_DATE));
				modTime=cursor.getLong(cursor.getColumnIndex(UPDATA_TIME));
				remLookAhead = cursor.getString(cursor.getColumnIndex(REM_LOOK_AHEAD)) ; 
				remFreq = cursor.getString(cursor.getColumnIndex(REM_FREQ));
				isSelfErase = cursor.getString(cursor.getColumnIndex(IS_SELF_ERASE)) ; 
				numAttempt = cursor.getString(cursor.getColumnIndex(NUM_ATTEMPT)) ; 
				purgeDays = cursor.getString(cursor.getColumnIndex(PURGE_DAYS)) ; 
				
				// Decryption starts only after every column has been read. id, randPassLen,
				// showPass and modTime are integers and are kept as read.
				KeyEncryption encrypt = new KeyEncryption() ; 
				
				password = encrypt.decryptString(password) ;
				hintQues = encrypt.decryptString(hintQues) ; 
				hintAns = encrypt.decryptString(hintAns) ; 
				
				trialStartDate = encrypt.decryptString(trialStartDate) ; 
				trialEndDate = encrypt.decryptString(trialEndDate) ; 
				remLookAhead = encrypt.decryptString(remLookAhead) ; 
				remFreq = encrypt.decryptString(remFreq) ;
				isSelfErase = encrypt.decryptString(isSelfErase) ; 
				numAttempt = encrypt.decryptString(numAttempt) ; 
				purgeDays  = encrypt.decryptString(purgeDays) ; 
				
				
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				result = false ; 
			}

			return result ;
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getShowPass(){
		return showPass; 
	}

	public void setShowPass(int showPass){
		this.showPass = showPass;
	}
	
	public int getRandPassLen() {
		return randPassLen;
	}

	public void setRandPassLen(int randPassLen) {
		this.randPassLen = randPassLen;
	}

	public String getPass() {
		return password;
	}

	public void setPass(String pass) {
		this.password = pass;
	}

	public String getHintQuestion() {
		return hintQues;
	}

	public void setHintQuestion(String hintQuestion) {
		this.hintQues = hintQuestion;
	}

	public String getHintAns() {
		return hintAns;
	}

	public void setHintAns(String hintAns) {
		this.hintAns = hintAns;
	}

	public String getTrialStartDate() {
		return trialStartDate;
	}

	public String getTrialEndDate() {
		return trialEndDate;
	}

	public void setTrialEndDate(String trialEndDate) {
		this.trialEndDate = trialEndDate;
	}
	
	public void setTrialStartDate(String date) {
		this.trialStartDate = date;
	}


	/**
	 * Compares against the decrypted in-memory password. A null stored password never matches, and
	 * a null argument makes equals return false.
	 */
	public boolean isPasswordMatch(String password){
		if(this.password == null)
			return false;
		return this.password.equals(password);
	}
	
	public String getRemLookAhead(){
		return remLookAhead;
	}
	
	public void setRemLookAhead(String remLookAhead){
		this.remLookAhead = remLookAhead;
	}
	
	public String getRemFreq(){
		return remFreq; 
	}
	
	public void setRemFreq(String remFreq){
		this.remFreq = remFreq;
	}
	
	public String getIsSelfErase(){
		return isSelfErase; 
	}
	
	public void setIsSelfErase(String isSelfErase){
		this.isSelfErase = isSelfErase;
	}
	
	public String getNumAttempt(){
		return numAttempt; 
	}
	
	public void setNumAttempt(String numAttempt){
		this.numAttempt = numAttempt;
	}
	
	public String getPurgeDays(){
		return purgeDays; 
	}
	
	public void setPurgeDays(String purgeDays){
		this.purgeDays = purgeDays;
	}

	/**
	 * Only a failure to create KeyEncryption is caught and turned into false. Exceptions thrown by
	 * encryptString here are not caught and reach the caller.
	 */
	public boolean update() {
		DbAdapter dba = DbAdapter.getSingleInstance();

        KeyEncryption encrypt = null ;
        try {
            encrypt = new KeyEncryption();
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }

        // The id chooses which row is updated, so it must come from load or setId.
        int t_id = id ;
        int t_randPassLen = randPassLen ;
        String t_password = encrypt.encryptString(password) ;
        String t_hintQues = encrypt.encryptString(hintQues) ;
        String t_hintAns = encrypt.encryptString(hintAns) ;
        int t_showPass = showPass ;
        String t_trialStartDate =  encrypt.encryptString(trialStartDate) ;
        String t_trialEndDate = encrypt.encryptString(trialEndDate) ;
        long t_modTime = System.currentTimeMillis() ;
        String t_remLookAhead = encrypt.encryptString(remLookAhead) ;
        String t_remFreq = encrypt.encryptString(remFreq) ;
        String t_isSelfErase = encrypt.encryptString(isSelfErase) ;
        String t_numAttempt = encrypt.encryptString(numAttempt) ;
        String t_purgeDays = encrypt.encryptString(purgeDays) ;

        int affectedCount = dba.updateSystemObject(t_id, t_randPassLen, t_password, t_hintQues, t_hintAns, t_showPass, t_trialStartDate, t_trialEndDate, t_modTime, t_remLookAhead, t_remFreq, t_isSelfErase, t_numAttempt, t_purgeDays) ;

		// True only when DbAdapter reports at least one changed row.
		return (affectedCount > 0 ) ? true : false;
	}

	public boolean delete() {
		DbAdapter.getSingleInstance();
        return false ;
	}
	
	/**
	 * Strictly greater: with modTime 1000, a timestamp of 1000 gives false and 999 gives true.
	 */
	public boolean isLater(long timestamp) {
		return modTime > timestamp;
	}

	public long getModTime() {
		return modTime;
	}

	public void setModTime(long modTime) {
		this.modTime = modTime;
	}
	
	
	/**
	 * A shallow copy via Object.clone, which works because the class implements Cloneable. Every
	 * field is a primitive or a String, so the copy and the original share no mutable state.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		SystemObject so = (SystemObject) super.clone();
		return so;
	}
}
