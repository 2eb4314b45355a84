/*
 * Robolectric tests of the `DbAdapter` singleton and model inserts. Every `Model.TYPE` is inserted
 * and read back through its own listing, and a raw query checks that the stored row holds no plain
 * label. Further checks cover passport and ID document fields, soft delete with a tombstone, and
 * `KeyEncryption` behaviour on null, empty and repeated input.
 */
package com.obbemex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.obbemex.encryption.KeyEncryption;
import com.obbemex.model.DBObject;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Model;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The application opens the database; records go in encrypted and come back decrypted. */
@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	/**
	 * Maps each type to the listing the app shows for it; gift cards and any type not named here
	 * fall to the default.
	 */
	private static List<DBObject> shown(DbAdapter dba, Model.TYPE type) {
		switch (type) {
		case CREDIT_CARD: return dba.getCreditCards();
		case WEBSITE: return dba.getWebsites();
		case EMAIL: return dba.getEmail();
		case MEMBERSHIP: return dba.getMembership();
		case ID_DOCUMENT: return dba.getIDDocument();
		case BANK_ACCOUNT: return dba.getBankAcc();
		case PASSPORT: return dba.getPassport();
		case OTHERS: return dba.getOthers();
		default: return dba.getGiftCard();
		}
	}

	@Test
	public void everyTypeIsStoredEncryptedAndReadBackDecrypted() {
		DbAdapter dba = DbAdapter.getSingleInstance();
		for (Model.TYPE type : Model.TYPE.values()) {
			// Each type gets exactly one record, so its listing must have a size of 1.
			DBObject obj = DbAdapter.getDBObject(type);
			obj.setName("Label " + type);
			obj.setNotes("");
			assertTrue(type.name(), obj.insert());

			List<DBObject> rows = shown(dba, type);
			assertEquals(type.name(), 1, rows.size());
			DBObject back = rows.get(0);
			assertEquals(type, back.getType());
			assertEquals(obj.getUuid(), back.getUuid());
			assertEquals("Label " + type, back.getName());
			assertEquals("", back.getNotes());

			// Reads the raw row without decryption; no column may equal the plain label.
			Cursor c = dba.getReadableDatabase().query(obj.getTableName(), null, null, null, null, null, null);
			assertTrue(c.moveToFirst());
			for (int i = 0; i < c.getColumnCount(); i++)
				assertNotEquals(type.name(), "Label " + type, c.getString(i));
			c.close();
		}

		Passport passport = new Passport("Travel", "X123", "20300131", "Ann Lee", "19800101", "20200201", "Oslo",
				"Bergen", "NO", "F", null, -1, "uuid-p", 0, 0, 5L);
		assertTrue(passport.insert());
		Passport p = dba.fetchPassportSpecificRowData(dba.getPassport().get(1).getId());
		assertEquals("X123", p.getPassportNumber());
		assertEquals("20300131", p.getExpiryDate());
		assertEquals("Ann Lee", p.getFullName());
		assertEquals("20200201", p.getIssueDate());
		assertEquals("Bergen", p.getPlaceOfIssue());
		assertEquals("F", p.getSex());
		assertNull(p.getNotes());
		assertEquals(5L, p.getLastReminder());

		IDDocument doc = new IDDocument("Card", "Ann Lee", "ID-9", "20200101", "19800101", null, "Oslo", "Oslo",
				"NO", "F", "n", -1, "uuid-d", 0, 0, 0L);
		assertTrue(doc.insert());
		// Index 1 again, for the same reason; the null expiry date must stay null.
		IDDocument d = dba.fetchIDDocumentSpecificRowData(dba.getIDDocument().get(1).getId());
		assertEquals("ID-9", d.getIdNumber());
		assertEquals("20200101", d.getIssueDate());
		assertNull(d.getExpiryDate());
	}

	@Test
	public void deleteHidesTheRecordAndKeepsATombstone() {
		DbAdapter dba = DbAdapter.getSingleInstance();
		assertTrue(new Others("first", "id", "pw", null, -1, "uuid-a", 0, 0).insert());
		assertTrue(new Others("second", null, "pw", null, -1, "uuid-b", 0, 0).insert());
		// Listed in insertion order, so "first" comes before "second".
		List<DBObject> rows = dba.getOthers();
		// A new record is listed last.
		assertEquals("first", rows.get(0).getName());
		assertEquals("second", rows.get(1).getName());

		long before = System.currentTimeMillis();
		Others del = new Others();
		del.setId(rows.get(0).getId());
		// Only the id is set, which is enough to delete.
		assertTrue(del.delete());

		rows = dba.getOthers();
		assertEquals(1, rows.size());
		assertEquals("second", rows.get(0).getName());
		// The deleted row is hidden from the listing and the count, but it stays as a tombstone
		// flagged deleted. Its modification time is at least `before`, so a sync can carry the
		// deletion.
		assertEquals(1, dba.fetchNonDeletedCountByType(Model.TYPE.OTHERS));
		DBObject tomb = dba.fetchByUuid(Model.TYPE.OTHERS, "uuid-a");
		assertTrue(tomb.isDeleted());
		assertTrue(tomb.getModTime() >= before);
		// The group list still counts 2, because it includes the tombstone.
		assertEquals(2, dba.fetchGroupList(Model.TYPE.OTHERS, null).size());
	}

	@Test
	public void theKeyIsTheSameOnEveryInstall() throws Exception {
		KeyEncryption enc = new KeyEncryption();
		// Made once with the app's key; it must still decrypt, or old backups are lost.
		assertEquals("Wallet 1", enc.decryptString("AAECAwQFBgcICQoLDA0ODxqs13TYLF1K9lMRzlfYk4Q="));
		// Null passes through both ways and an empty string round-trips.
		assertNull(enc.encryptString(null));
		assertNull(enc.decryptString(null));
		assertEquals("", enc.decryptString(enc.encryptString("")));
		// Encrypting the same text twice gives different output, so ciphertexts cannot be compared
		// to find equal values.
		assertFalse(enc.encryptString("x").equals(enc.encryptString("x")));
	}
}
