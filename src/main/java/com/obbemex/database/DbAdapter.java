/*
 * Maps each record type to its table and turns the models' field values into ContentValues through
 * fixed column arrays, so inserts and updates of every type share one path. texts pairs columns
 * with values by position, insertRow adds uuid, update time and a not-deleted mark, and updateRow
 * writes by row id. Reads go through query, which builds a fresh model per row via getDBObject and
 * keeps only the rows that model loads. Insert and update failures are printed and returned as -1
 * rather than thrown.
 */
package com.obbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Model;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;

import java.util.ArrayList;
import java.util.List;

/**
 * The one access point to the database. The application initialises it on start; everything
 * else calls getSingleInstance(). Text values arrive already encrypted by the models; uuid,
 * update_time, deleted and the reminder times are stored as given. A delete only marks the row
 * deleted with a new update time, so sync and restore can carry it on.
 */
public class DbAdapter extends DatabaseHelper {

	/**
	 * Set only by init and replaced on each call to init, so a reference taken earlier keeps
	 * pointing at the previous adapter.
	 */
	private static DbAdapter sInstance;

	/**
	 * Column names are listed in the order the matching insert and update methods pass their text
	 * values. texts pairs them by index, so reordering an array or a parameter list stores values
	 * in the wrong columns.
	 */
	private static final String[] WEBSITE_COLS = { "web_label", "web_id", "web_pass", "web_url", "web_notes" };
	private static final String[] CREDIT_COLS = { "cc_label", "cc_no", "cc_user", "cc_exp", "cc_type", "cc_ccv",
			"cc_pin", "cc_reward_url", "cc_notes" };
	private static final String[] EMAIL_COLS = { "eml_label", "eml_id", "eml_pass", "eml_pop", "eml_pop_port",
			"eml_pop_sec_type", "eml_smtp", "eml_smtp_port", "eml_smtp_sec_type", "eml_notes" };
	private static final String[] BANK_COLS = { "bank_label", "acc_no", "acc_name", "acc_atm_pin", "acc_type",
			"acc_phone_pin", "acc_phone_no", "acc_bank_name", "acc_hotline", "acc_notes" };
	private static final String[] GIFT_COLS = { "gift_label", "gift_amount", "gift_exp_dt", "gift_code", "gift_notes" };
	private static final String[] MEMB_COLS = { "memb_label", "memb_name", "memb_no", "memb_url", "memb_login_id",
			"memb_exp_dt", "memb_login_pass", "memb_phone", "memb_notes" };
	private static final String[] OTHER_COLS = { "oth_label", "oth_id", "oth_pass", "oth_notes" };
	private static final String[] PASS_COLS = { "pass_label", "pass_no", "pass_exp_dt", "pass_name", "pass_dob",
			"pass_issue_dt", "pass_birth_place", "pass_issue_place", "pass_nationality", "pass_sex", "pass_notes" };
	private static final String[] DOC_COLS = { "doc_label", "doc_name", "doc_id", "doc_issue_dt", "doc_dob",
			"doc_exp_dt", "doc_birth_place", "doc_issue_place", "doc_nationality", "doc_sex", "doc_notes" };
	/**
	 * Holds only the text columns of the systems row. rand_pass_len, show_pass and update_time are
	 * numbers, so systemValues adds them separately.
	 */
	private static final String[] SYSTEM_COLS = { "password", "pass_hint_ques", "pass_hint_ans", "trial_start_date",
			"trial_end_date", "rem_look_ahead", "rem_freq", "is_self_erase", "num_attempt", "purge_days" };

	private DbAdapter(Context context) {
		super(context);
	}

	/**
	 * Called by the application when it starts; a new start opens the database afresh.
	 */
	public static synchronized void init(Context context) {
		// Uses the application context so the adapter does not keep whichever activity or service
		// called init alive.
		sInstance = new DbAdapter(context.getApplicationContext());
	}

	public static synchronized DbAdapter getSingleInstance() {
		// Fails at the first use instead of returning null, so a skipped init shows up at once
		// rather than as a later NullPointerException.
		if (sInstance == null)
			throw new IllegalStateException("DbAdapter.init was not called");
		return sInstance;
	}

	private SQLiteDatabase db() {
		// Every statement in this class fetches its database through this call rather than holding
		// one in a field.
		return getWritableDatabase();
	}

	/**
	 * Pairs columns[i] with values[i]. The loop runs over columns, so fewer values throws
	 * ArrayIndexOutOfBoundsException and extra values are ignored; a null value is stored as NULL.
	 * Example: texts(OTHER_COLS, "a", "b", "c", "d") gives oth_label=a, oth_id=b, oth_pass=c and
	 * oth_notes=d.
	 */
	private static ContentValues texts(String[] columns, String... values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++)
			cv.put(columns[i], values[i]);
		return cv;
	}

	/**
	 * Fills the bookkeeping columns every record row needs, so a new row always starts not deleted
	 * with the caller's uuid and time. Returns the new row id from SQLiteDatabase.insert, or -1
	 * when the insert fails or throws.
	 */
	private long insertRow(String table, String uuid, long modTime, ContentValues cv) {
		cv.put("uuid", uuid);
		cv.put("update_time", modTime);
		cv.put("deleted", DBObject.NOT_DELETED);
		try {
			// No null-column hack is needed because cv always holds at least the uuid column.
			return db().insert(table, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Returns the number of rows whose id matches: 0 when none does, and -1 when the update
	 * throws.
	 */
	private int updateRow(String table, int id, ContentValues cv) {
		try {
			return db().update(table, cv, "id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Used by the per-type update methods. The caller's modTime and deleted flag are written as
	 * given, so an update can also clear a deleted mark or keep a time set elsewhere.
	 */
	private int updateRow(String table, int id, long modTime, int deleted, ContentValues cv) {
		cv.put("update_time", modTime);
		cv.put("deleted", deleted);
		return updateRow(table, id, cv);
	}

	/**
	 * Soft delete: the text columns stay as they are, and the row is stamped with the current
	 * time, which is also where the age measured by purgeDeleted starts.
	 */
	private int deleteRow(String table, int id) {
		ContentValues cv = new ContentValues();
		cv.put("deleted", DBObject.DELETED);
		cv.put("update_time", System.currentTimeMillis());
		return updateRow(table, id, cv);
	}

	// ---------------------------------------------------------------- systems

	public SystemObject getSystemObject() {
		// Reads at most one row, the one with the lowest id, so if the table holds several systems
		// rows only the first counts.
		Cursor c = db().query(SystemObject.TABLE_NAME, null, null, null, null, null, "id ASC", "1");
		try {
			if (c.moveToFirst()) {
				SystemObject so = new SystemObject();
				// A row the model fails to load yields null, the same result as an empty table.
				if (so.load(c))
					return so;
			}
			return null;
		} finally {
			// Closed in finally so the cursor is released on both return paths and when load
			// throws.
			c.close();
		}
	}

	/**
	 * Builds the systems row for both insert and update. Unlike insertRow, it sets no uuid or
	 * deleted value.
	 */
	private static ContentValues systemValues(int randPassLen, String pass, String hintQ, String hintA, int showPass,
			String trialStart, String trialEnd, long modTime, String remLookAhead, String remFreq, String isSelfErase,
			String numAttempt, String purgeDays) {
		// The argument order follows SYSTEM_COLS, not the method's parameter order; randPassLen
		// and showPass are skipped here and put as integers below.
		ContentValues cv = texts(SYSTEM_COLS, pass, hintQ, hintA, trialStart, trialEnd, remLookAhead, remFreq,
				isSelfErase, numAttempt, purgeDays);
		cv.put("rand_pass_len", randPassLen);
		cv.put("show_pass", showPass);
		cv.put("update_time", modTime);
		return cv;
	}

	/**
	 * Inserts directly rather than through insertRow because the systems row takes no uuid or
	 * deleted mark. Returns the new row id, or -1 on failure.
	 */
	public long insertPassword(int randPassLen, String pass, String hintQ, String hintA, int showPass,
			String trialStart, String trialEnd, long modTime, String remLookAhead, String remFreq, String isSelfErase,
			String numAttempt, String purgeDays) {
		try {
			return db().insert(SystemObject.TABLE_NAME, null, systemValues(randPassLen, pass, hintQ, hintA, showPass,
					trialStart, trialEnd, modTime, remLookAhead, remFreq, isSelfErase, numAttempt, purgeDays));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Overwrites every column of the systems row with this id, update_time included, and returns
	 * the updateRow count or -1.
	 */
	public int updateSystemObject(int id, int randPassLen, String pass, String hintQ, String hintA, int showPass,
			String trialStart, String trialEnd, long modTime, String remLookAhead, String remFreq, String isSelfErase,
			String numAttempt, String purgeDays) {
		return updateRow(SystemObject.TABLE_NAME, id, systemValues(randPassLen, pass, hintQ, hintA, showPass,
				trialStart, trialEnd, modTime, remLookAhead, remFreq, isSelfErase, numAttempt, purgeDays));
	}

	/**
	 * Removes every systems row outright, with no soft delete, and returns how many were removed;
	 * exceptions are not caught here.
	 */
	public int deleteSystemTable() {
		return db().delete(SystemObject.TABLE_NAME, null, null);
	}

	// ---------------------------------------------------------------- website

	public long insertWebsite(String uuid, String label, String loginId, String pass, String url, String notes,
			long modTime) {
		return insertRow(Website.TABLE_NAME, uuid, modTime, texts(WEBSITE_COLS, label, loginId, pass, url, notes));
	}

	/**
	 * Rewrites every text column, so a caller changing one field must pass the others unchanged; a
	 * null argument clears that column.
	 */
	public int updateWebsite(int id, String label, String loginId, String pass, String url, String notes,
			long modTime, int deleted) {
		return updateRow(Website.TABLE_NAME, id, modTime, deleted,
				texts(WEBSITE_COLS, label, loginId, pass, url, notes));
	}

	public int deleteWebsite(int id) {
		return deleteRow(Website.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- credit card

	public long insertCredit(String uuid, String name, String number, String user, String exp, String category,
			String ccv, String pin, String rewardUrl, String notes, long modTime, long lastReminder) {
		// cc_last_reminder is added separately because it is a number and CREDIT_COLS lists only
		// text columns. The category parameter is stored in cc_type.
		ContentValues cv = texts(CREDIT_COLS, name, number, user, exp, category, ccv, pin, rewardUrl, notes);
		cv.put("cc_last_reminder", lastReminder);
		return insertRow(CreditCard.TABLE_NAME, uuid, modTime, cv);
	}

	public int updateCreditCard(int id, String name, String number, String user, String exp, String category,
			String ccv, String pin, String rewardUrl, String notes, long modTime, long lastReminder, int deleted) {
		// The reminder time is written as given, so pass the stored value to keep it unchanged.
		ContentValues cv = texts(CREDIT_COLS, name, number, user, exp, category, ccv, pin, rewardUrl, notes);
		cv.put("cc_last_reminder", lastReminder);
		return updateRow(CreditCard.TABLE_NAME, id, modTime, deleted, cv);
	}

	public int deleteCreditCard(int id) {
		return deleteRow(CreditCard.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- email

	public long insertEmail(String uuid, String label, String login, String pass, String pop, String popPort,
			String popSec, String smtp, String smtpPort, String smtpSec, String notes, long modTime) {
		// Port numbers and security types are passed as strings, like the other fields.
		return insertRow(Email.TABLE_NAME, uuid, modTime,
				texts(EMAIL_COLS, label, login, pass, pop, popPort, popSec, smtp, smtpPort, smtpSec, notes));
	}

	public int updateEmail(int id, String label, String login, String pass, String pop, String popPort,
			String popSec, String smtp, String smtpPort, String smtpSec, String notes, long modTime, int deleted) {
		return updateRow(Email.TABLE_NAME, id, modTime, deleted,
				texts(EMAIL_COLS, label, login, pass, pop, popPort, popSec, smtp, smtpPort, smtpSec, notes));
	}

	public int deleteEmail(int id) {
		return deleteRow(Email.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- bank account

	public long insertBankAccount(String uuid, String label, String accNo, String accName, String atmPin,
			String accType, String phonePin, String phoneNo, String bank, String hotline, String notes, long modTime) {
		return insertRow(BankAcc.TABLE_NAME, uuid, modTime,
				texts(BANK_COLS, label, accNo, accName, atmPin, accType, phonePin, phoneNo, bank, hotline, notes));
	}

	public int updateBankAccount(int id, String label, String accNo, String accName, String atmPin, String accType,
			String phonePin, String phoneNo, String bank, String hotline, String notes, long modTime, int deleted) {
		return updateRow(BankAcc.TABLE_NAME, id, modTime, deleted,
				texts(BANK_COLS, label, accNo, accName, atmPin, accType, phonePin, phoneNo, bank, hotline, notes));
	}

	public int deleteBankAccount(int id) {
		return deleteRow(BankAcc.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- gift card

	public long insertGiftCard(String uuid, String label, String amount, String exp, String code, String notes,
			long modTime, long lastReminder) {
		// The amount and expiry date are passed as strings; only the reminder time is numeric.
		ContentValues cv = texts(GIFT_COLS, label, amount, exp, code, notes);
		cv.put("gift_last_reminder", lastReminder);
		return insertRow(GiftCard.TABLE_NAME, uuid, modTime, cv);
	}

	public int updateGiftCard(int id, String label, String amount, String exp, String code, String notes,
			long modTime, long lastReminder, int deleted) {
		ContentValues cv = texts(GIFT_COLS, label, amount, exp, code, notes);
		cv.put("gift_last_reminder", lastReminder);
		return updateRow(GiftCard.TABLE_NAME, id, modTime, deleted, cv);
	}

	public int deleteGiftCard(int id) {
		return deleteRow(GiftCard.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- membership

	public long insertMembership(String uuid, String label, String nameOnCard, String number, String websiteUrl,
			String loginId, String expiryDate, String password, String phone, String notes, long modTime,
			long lastReminder) {
		// The nine values follow MEMB_COLS order, so expiryDate goes to memb_exp_dt, between the
		// login id and the password.
		ContentValues cv = texts(MEMB_COLS, label, nameOnCard, number, websiteUrl, loginId, expiryDate, password,
				phone, notes);
		cv.put("memb_last_reminder", lastReminder);
		return insertRow(Membership.TABLE_NAME, uuid, modTime, cv);
	}

	public int updateMembership(int id, String label, String nameOnCard, String number, String websiteUrl,
			String loginId, String expiryDate, String password, String phone, String notes, long modTime,
			long lastReminder, int deleted) {
		ContentValues cv = texts(MEMB_COLS, label, nameOnCard, number, websiteUrl, loginId, expiryDate, password,
				phone, notes);
		cv.put("memb_last_reminder", lastReminder);
		return updateRow(Membership.TABLE_NAME, id, modTime, deleted, cv);
	}

	public int deleteMembership(int id) {
		return deleteRow(Membership.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- others

	public long insertOthers(String uuid, String label, String loginId, String password, String notes, long modTime) {
		return insertRow(Others.TABLE_NAME, uuid, modTime, texts(OTHER_COLS, label, loginId, password, notes));
	}

	public int updateOthers(int id, String label, String loginId, String password, String notes, long modTime,
			int deleted) {
		return updateRow(Others.TABLE_NAME, id, modTime, deleted, texts(OTHER_COLS, label, loginId, password, notes));
	}

	public int deleteOthers(int id) {
		return deleteRow(Others.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- passport

	public long insertPassport(String uuid, String label, String number, String expiryDate, String fullName,
			String dateOfBirth, String issueDate, String placeOfBirth, String placeOfIssue, String nationality,
			String sex, String notes, long modTime, long lastReminder) {
		// PASS_COLS has eleven entries, and this call passes eleven values in the same order.
		ContentValues cv = texts(PASS_COLS, label, number, expiryDate, fullName, dateOfBirth, issueDate, placeOfBirth,
				placeOfIssue, nationality, sex, notes);
		cv.put("pass_last_reminder", lastReminder);
		return insertRow(Passport.TABLE_NAME, uuid, modTime, cv);
	}

	public int updatePassport(int id, String label, String number, String expiryDate, String fullName,
			String dateOfBirth, String issueDate, String placeOfBirth, String placeOfIssue, String nationality,
			String sex, String notes, long modTime, long lastReminder, int deleted) {
		ContentValues cv = texts(PASS_COLS, label, number, expiryDate, fullName, dateOfBirth, issueDate, placeOfBirth,
				placeOfIssue, nationality, sex, notes);
		cv.put("pass_last_reminder", lastReminder);
		return updateRow(Passport.TABLE_NAME, id, modTime, deleted, cv);
	}

	public int deletePassport(int id) {
		return deleteRow(Passport.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- id document

	public long insertIDDocument(String uuid, String label, String fullName, String idNumber, String issueDate,
			String dateOfBirth, String expiryDate, String placeOfBirth, String placeOfIssue, String nationality,
			String sex, String notes, long modTime, long lastReminder) {
		// DOC_COLS puts fullName before idNumber and issueDate before dateOfBirth, unlike
		// PASS_COLS, so the two methods cannot share an argument order.
		ContentValues cv = texts(DOC_COLS, label, fullName, idNumber, issueDate, dateOfBirth, expiryDate, placeOfBirth,
				placeOfIssue, nationality, sex, notes);
		cv.put("doc_last_reminder", lastReminder);
		return insertRow(IDDocument.TABLE_NAME, uuid, modTime, cv);
	}

	public int updateIDDocument(int id, String label, String fullName, String idNumber, String issueDate,
			String dateOfBirth, String expiryDate, String placeOfBirth, String placeOfIssue, String nationality,
			String sex, String notes, long modTime, long lastReminder, int deleted) {
		ContentValues cv = texts(DOC_COLS, label, fullName, idNumber, issueDate, dateOfBirth, expiryDate, placeOfBirth,
				placeOfIssue, nationality, sex, notes);
		cv.put("doc_last_reminder", lastReminder);
		return updateRow(IDDocument.TABLE_NAME, id, modTime, deleted, cv);
	}

	public int deleteIDDocument(int id) {
		return deleteRow(IDDocument.TABLE_NAME, id);
	}

	// ---------------------------------------------------------------- reading

	/**
	 * A new, empty record of the given type (with a fresh uuid).
	 */
	public static DBObject getDBObject(Model.TYPE type) {
		// A type with no case here returns null. Every table lookup in this class calls
		// getTableName on the result and would then throw NullPointerException, so each Model.TYPE
		// value needs a case.
		switch (type) {
		case CREDIT_CARD:
			return new CreditCard();
		case WEBSITE:
			return new Website();
		case EMAIL:
			return new Email();
		case MEMBERSHIP:
			return new Membership();
		case ID_DOCUMENT:
			return new IDDocument();
		case BANK_ACCOUNT:
			return new BankAcc();
		case PASSPORT:
			return new Passport();
		case OTHERS:
			return new Others();
		case GIFT_CARD:
			return new GiftCard();
		default:
			return null;
		}
	}

	/**
	 * Builds one model only to get its table name, then a fresh model per row. Rows whose load
	 * returns false are dropped, so the list can be shorter than the number of matched rows.
	 */
	private List<DBObject> query(Model.TYPE type, String where, String[] args) {
		List<DBObject> list = new ArrayList<DBObject>();
		Cursor c = db().query(getDBObject(type).getTableName(), null, where, args, null, null, "id ASC");
		try {
			while (c.moveToNext()) {
				DBObject obj = getDBObject(type);
				if (obj.load(c))
					list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Rows of one type matching the given WHERE clause (null for every row, deleted ones too),
	 * oldest first.
	 */
	public List<DBObject> fetchGroupList(Model.TYPE type, String where) {
		// The where text goes into the SQL unbound because args are null, so any values in it must
		// already be quoted.
		return query(type, where, null);
	}

	private List<DBObject> nonDeleted(Model.TYPE type) {
		// Compares with != so that any deleted value other than DELETED counts as present.
		return query(type, "deleted!=?", new String[] { String.valueOf(DBObject.DELETED) });
	}

	public int fetchNonDeletedCountByType(Model.TYPE type) {
		// The table name is concatenated because SQL parameters cannot stand for identifiers; only
		// the deleted value is bound.
		Cursor c = db().rawQuery("select count(*) from " + getDBObject(type).getTableName() + " where deleted!=?",
				new String[] { String.valueOf(DBObject.DELETED) });
		try {
			// count(*) always yields one row; the 0 fallback covers a cursor that has none.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private DBObject first(List<DBObject> list) {
		// When several rows match, the lowest id wins because query sorts by id ascending.
		return list.isEmpty() ? null : list.get(0);
	}

	private DBObject fetchById(Model.TYPE type, int id) {
		// Rows marked deleted match too, and the row fetchers below inherit that.
		return first(query(type, "id=?", new String[] { String.valueOf(id) }));
	}

	/**
	 * The row with this uuid, deleted or not, or null.
	 */
	public DBObject fetchByUuid(Model.TYPE type, String uuid) {
		return first(query(type, "uuid=?", new String[] { uuid }));
	}

	public Website fetchWebsiteSpecificRowData(int id) {
		// The cast holds because getDBObject(WEBSITE) builds a Website. A missing id gives null.
		return (Website) fetchById(Model.TYPE.WEBSITE, id);
	}

	public CreditCard fetchCreditCardSpecificRowData(int id) {
		return (CreditCard) fetchById(Model.TYPE.CREDIT_CARD, id);
	}

	public Email fetchEmailSpecificRowData(int id) {
		return (Email) fetchById(Model.TYPE.EMAIL, id);
	}

	public BankAcc fetchBankAccSpecificRowData(int id) {
		return (BankAcc) fetchById(Model.TYPE.BANK_ACCOUNT, id);
	}

	public Passport fetchPassportSpecificRowData(int id) {
		return (Passport) fetchById(Model.TYPE.PASSPORT, id);
	}

	public IDDocument fetchIDDocumentSpecificRowData(int id) {
		return (IDDocument) fetchById(Model.TYPE.ID_DOCUMENT, id);
	}

	public Membership fetchMembshipSpecificRowData(int id) {
		return (Membership) fetchById(Model.TYPE.MEMBERSHIP, id);
	}

	public GiftCard fetchGiftCardSpecificRowData(int id) {
		return (GiftCard) fetchById(Model.TYPE.GIFT_CARD, id);
	}

	public Others fetchOthersSpecificRowData(int id) {
		return (Others) fetchById(Model.TYPE.OTHERS, id);
	}

	public List<DBObject> getWebsites() {
		// Each of these lists leaves out rows marked deleted, unlike fetchGroupList with a null
		// where.
		return nonDeleted(Model.TYPE.WEBSITE);
	}

	public List<DBObject> getCreditCards() {
		return nonDeleted(Model.TYPE.CREDIT_CARD);
	}

	public List<DBObject> getBankAcc() {
		return nonDeleted(Model.TYPE.BANK_ACCOUNT);
	}

	public List<DBObject> getEmail() {
		return nonDeleted(Model.TYPE.EMAIL);
	}

	public List<DBObject> getPassport() {
		return nonDeleted(Model.TYPE.PASSPORT);
	}

	public List<DBObject> getIDDocument() {
		return nonDeleted(Model.TYPE.ID_DOCUMENT);
	}

	public List<DBObject> getMembership() {
		return nonDeleted(Model.TYPE.MEMBERSHIP);
	}

	public List<DBObject> getGiftCard() {
		return nonDeleted(Model.TYPE.GIFT_CARD);
	}

	public List<DBObject> getOthers() {
		return nonDeleted(Model.TYPE.OTHERS);
	}

	/**
	 * Sets the update time of the rows where column equals value, so that a record copied from
	 * another device keeps the time it was changed there.
	 */
	public int setUpdateTime(String table, String column, String value, long modTime) {
		// Only update_time changes. The column name is concatenated, so it must be a real column,
		// while value is bound; returns the number of rows changed.
		ContentValues cv = new ContentValues();
		cv.put("update_time", modTime);
		return db().update(table, cv, column + "=?", new String[] { value });
	}

	// ---------------------------------------------------------------- clearing

	/**
	 * Empties every record table; the systems row stays.
	 */
	public void deleteTables() {
		// Hard deletes, unlike deleteRow, so no deleted marks are left behind; each record type's
		// table is visited once.
		for (Model.TYPE type : Model.TYPE.values())
			db().delete(getDBObject(type).getTableName(), null, null);
	}

	/**
	 * Removes rows marked deleted whose last change is older than the given time.
	 */
	public int purgeDeleted(long before) {
		// Example: with before = 1000, a row marked DELETED with update_time 999 is removed. A
		// marked row at 1000 stays, and a row not marked deleted stays whatever its time.
		int count = 0;
		for (Model.TYPE type : Model.TYPE.values())
			count += db().delete(getDBObject(type).getTableName(), "deleted=? and update_time<?",
					new String[] { String.valueOf(DBObject.DELETED), String.valueOf(before) });
		// The total removed across all record tables; the systems table is not touched.
		return count;
	}
}
