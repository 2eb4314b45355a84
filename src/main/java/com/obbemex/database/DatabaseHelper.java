/*
 * Defines the wallet's SQLite schema as ten tables and creates them when the database file is
 * first opened. Nine record tables share one frame: an autoincrement id, a required uuid,
 * category-specific text columns, an integer update_time and a deleted flag, and five of them add
 * a last_reminder column; systems has no uuid or deleted column. SQLiteOpenHelper calls onCreate
 * once per new file and onUpgrade when DATABASE_VERSION rises.
 */
package com.obbemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database class 
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name under the app's databases directory; changing it makes the app open a fresh, empty
	 * database.
	 */
	protected static final String DATABASE_NAME = "password_wallet";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; the create strings
	 * below run only for new files.
	 */
	protected static final int DATABASE_VERSION = 1;
	protected Context mCtx;
	
	/**
	 * Columns are joined with a comma and space, and the last one has none, so a column added at
	 * the end needs a comma on the line before it. Only uuid is NOT NULL, so it is the one value
	 * an insert must supply.
	 */
	protected static final String DATABASE_CREATE_TABLE_WEBSITE = "create table website ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "web_label text, "
			+ "web_id text, "
			+ "web_pass text, "		
			+ "web_url text, "
			+ "web_notes text, "			
			+ "update_time integer, "
			+ "deleted integer"
			+") ";
	
	/**
	 * Card numbers, CVV and PIN are text, so leading zeros survive.
	 */
	protected static final String DATABASE_CREATE_TABLE_CREDITCARD = "create table creditcard ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "cc_label text, "
			+ "cc_no text, "
			+ "cc_user text, "		
			+ "cc_exp text, "
			+ "cc_type text, "			
			+ "cc_ccv text, "
			+ "cc_pin text, "		
			+ "cc_reward_url text, "
			+ "cc_notes text, "			
			+ "update_time integer, "
			+ "deleted integer, "
			+ "cc_last_reminder integer"
			+") ";
	
	protected static final String DATABASE_CREATE_TABLE_EMAIL = "create table email ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "eml_label text, "
			+ "eml_id text, "
			+ "eml_pass text, "		
			+ "eml_pop text, "
			+ "eml_pop_port text, "			
			+ "eml_pop_sec_type text, "
			+ "eml_smtp text, "		
			+ "eml_smtp_port text, "
			+ "eml_smtp_sec_type text, "
			+ "eml_notes text, "
			+ "update_time integer, "
			+ "deleted integer"
			+") ";
	
	protected static final String DATABASE_CREATE_TABLE_BANK = "create table bank ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "bank_label text, "
			+ "acc_no text, "
			+ "acc_name text, "		
			+ "acc_atm_pin text, "
			+ "acc_type text, "			
			+ "acc_phone_pin text, "
			+ "acc_phone_no text, "		
			+ "acc_bank_name text, "
			+ "acc_hotline text, "
			+ "acc_notes text, "
			+ "update_time integer, "
			+ "deleted integer"
			+") ";
	
	/**
	 * Dates such as pass_exp_dt are text because SQLite has no date type; their format is up to
	 * the code that writes them.
	 */
	protected static final String DATABASE_CREATE_TABLE_PASSPORT = "create table passport ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "pass_label text, "
			+ "pass_no text, "
			+ "pass_exp_dt text, "		
			+ "pass_name text, "
			+ "pass_dob text, "			
			+ "pass_issue_dt text, "
			+ "pass_birth_place text, "		
			+ "pass_issue_place text, "
			+ "pass_nationality text, "
			+ "pass_sex text, "
			+ "pass_notes text, "
			+ "update_time integer, "
			+ "deleted integer, "
			+ "pass_last_reminder integer"
			+") ";
	
	protected static final String DATABASE_CREATE_TABLE_IDDOCUMENT = "create table iddocument ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "doc_label text, "
			+ "doc_name text, "
			+ "doc_id text, "		
			+ "doc_issue_dt text, "
			+ "doc_dob text, "	
			+ "doc_exp_dt text, "
			+ "doc_birth_place text, "		
			+ "doc_issue_place text, "
			+ "doc_nationality text, "
			+ "doc_sex text, "
			+ "doc_notes text, "
			+ "update_time integer, "
			+ "deleted integer, "
			+ "doc_last_reminder integer"
			+") ";
	
	protected static final String DATABASE_CREATE_TABLE_MEMBERSHIP = "create table membership ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "memb_label text, "
			+ "memb_name text, "
			+ "memb_no text, "		
			+ "memb_exp_dt text, "
			+ "memb_url text, "	
			+ "memb_login_id text, "
			+ "memb_login_pass text, "	
			+ "memb_phone text, "
			+ "memb_notes text, "			
			+ "update_time integer, "
			+ "deleted integer, "
			+ "memb_last_reminder integer"
			+") ";
	
	protected static final String DATABASE_CREATE_TABLE_OTHER = "create table other ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "oth_label text, "
			+ "oth_id text, "
			+ "oth_pass text, "		
			+ "oth_notes text, "
			+ "update_time integer, "
			+ "deleted integer"
			+") ";
	
	/**
	 * Unlike the record tables, rows here have no uuid or deleted column, so they are told apart
	 * only by id.
	 */
	protected static final String DATABASE_CREATE_TABLE_SYSTEMS = "create table systems ("
			+ "id integer primary key autoincrement, "
			+ "rand_pass_len integer, " // randomize password  length
			+ "password text, "
			+ "pass_hint_ques text, "
			+ "pass_hint_ans text, "		
			+ "show_pass integer, " // nature of password(exposed/not)
			+ "trial_start_date text, "
			+ "trial_end_date text, "
			+ "update_time integer, "
			+ "rem_look_ahead text, "
			+ "rem_freq text, "
			+ "is_self_erase text, "
			+ "num_attempt text, "
			+ "purge_days text"
			+") ";
	
	protected static final String DATABASE_CREATE_TABLE_GIFTCARD = "create table giftcard ("
			+ "id integer primary key autoincrement, "
			+ "uuid text not null, "
			+ "gift_label text, "
			+ "gift_amount text, "
			+ "gift_exp_dt text, "	
			+ "gift_code text, "
			+ "gift_notes text, "
			+ "update_time integer, "
			+ "deleted integer, "
			+ "gift_last_reminder integer"
			+") ";
	
	
	public DatabaseHelper(Context context) {
		// Null selects the default cursor factory; the constructor does not open the database,
		// which happens on first getReadableDatabase or getWritableDatabase.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mCtx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so if one statement fails none of
		// these tables are kept.
		db.execSQL(DATABASE_CREATE_TABLE_WEBSITE);
		db.execSQL(DATABASE_CREATE_TABLE_CREDITCARD);
		db.execSQL(DATABASE_CREATE_TABLE_EMAIL);
		db.execSQL(DATABASE_CREATE_TABLE_BANK);
		db.execSQL(DATABASE_CREATE_TABLE_PASSPORT);
		db.execSQL(DATABASE_CREATE_TABLE_IDDOCUMENT);
		db.execSQL(DATABASE_CREATE_TABLE_MEMBERSHIP);
		db.execSQL(DATABASE_CREATE_TABLE_OTHER);
		db.execSQL(DATABASE_CREATE_TABLE_SYSTEMS);
		db.execSQL(DATABASE_CREATE_TABLE_GIFTCARD);
		// Calls the upgrade hook with both versions at 1, so whatever onUpgrade does also runs
		// once on a fresh database.
		onUpgrade(db, 1, 1);
	}

	/**
	 * Called when the stored version is below DATABASE_VERSION; with an empty body, raising the
	 * version leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
