/*
 * Robolectric tests that share the single DbAdapter instance. The first test writes a system row
 * and a website, backs up, and checks that the file hides both the password and the PIN. It then
 * changes data, restores, expects the backed-up state back, and checks that a failing restore
 * keeps the data. The second exports passports to CSV, wipes the tables, imports the file and
 * compares fields that hold commas, quotes, a newline and a null.
 */
package com.obbemex.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.DataObject;
import com.obbemex.model.Model;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Backup file and restore; CSV export and import. */
@RunWith(RobolectricTestRunner.class)
public class BackupCsvTest {

	/**
	 * Creates the folder if needed and deletes its files, so each test counts only the files it
	 * writes itself.
	 */
	private static void emptyDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
	}

	@Test
	public void backupIsEncryptedAndRestoreBringsBackItsRecords() throws Exception {
		DbAdapter dba = DbAdapter.getSingleInstance();
		emptyDir(BackupUtils.DB_PATH);
		assertTrue(new SystemObject(8, "12-34", null, null, 0, null, null, 0, "0", "1", "0", "5", "30").insert());
		assertTrue(new Website("Bank", "me", "s3cret!", "http://example.com", null, "u-w", -1, 0, 0).insert());
		assertTrue(BackupUtils.backup());

		File[] files = BackupUtils.getBackupFiles();
		assertEquals(1, files.length);
		// Neither the website password nor the PIN may appear as plain text in the backup file.
		String content = BackupUtils.readDatabaseFile(files[0]);
		assertFalse(content.contains("s3cret!"));
		assertFalse(content.contains("12-34"));

		// Changes made after the backup are undone by the restore.
		Website edited = (Website) dba.getWebsites().get(0);
		edited.setPass("changed");
		assertTrue(edited.update());
		assertTrue(new Others("later", null, "pw", null, -1, "u-o", 0, 0).insert());

		// restore yields the backed-up data, whose system row still matches the PIN. runRestore
		// then writes it back, undoing the changed password and the later Others row.
		DataObject dto = BackupUtils.restore(files[0]);
		assertTrue(dto.getSystem().isPasswordMatch("12-34"));
		BackupUtils.runRestore(dto);

		assertEquals(1, dba.getWebsites().size());
		assertEquals("s3cret!", ((Website) dba.getWebsites().get(0)).getPass());
		assertTrue(dba.getOthers().isEmpty());

		// A restore that fails part way changes nothing and reports the failure.
		dto.setSystem(null);
		try {
			BackupUtils.runRestore(dto);
			fail("the failure was not reported");
		} catch (NullPointerException expected) {
		}
		assertEquals(1, dba.getWebsites().size());
	}

	@Test
	public void csvExportThenImportGivesBackTheRecords() throws Exception {
		DbAdapter dba = DbAdapter.getSingleInstance();
		emptyDir(CSVImportExportUtil.DB_EXPORTS);
		// The comma and quotes in the name and the newline in the notes exercise CSV quoting. The
		// null date of birth must come back as null.
		assertTrue(new Passport("Travel, \"main\"", "X123", "20300131", "Ann Lee", null, "20200201", "Oslo",
				"Bergen", "NO", "F", "two\nlines", -1, "u-1", 0, 0, 0).insert());
		Passport gone = new Passport("Old", "X9", "20100101", null, null, null, null, null, null, null, null, -1,
				"u-2", 0, 0, 0);
		assertTrue(gone.insert());
		// A deleted passport must not be exported, so only one record comes back.
		assertTrue(dba.fetchByUuid(Model.TYPE.PASSPORT, "u-2").delete());

		assertTrue(CSVImportExportUtil.export(Model.TYPE.PASSPORT, CSVImportExportUtil.DB_EXPORTS, true));
		File[] files = new File(CSVImportExportUtil.DB_EXPORTS).listFiles();
		assertEquals(1, files.length);

		// Wiping all tables before the import shows that the records come from the CSV file alone.
		dba.deleteTables();
		assertTrue(CSVImportExportUtil.importData(RuntimeEnvironment.getApplication(), Model.TYPE.PASSPORT,
				files[0], true));

		assertEquals(1, dba.getPassport().size());
		Passport p = (Passport) dba.getPassport().get(0);
		assertEquals("Travel, \"main\"", p.getName());
		assertEquals("X123", p.getPassportNumber());
		assertEquals("20300131", p.getExpiryDate());
		assertEquals(null, p.getDateOfBirth());
		assertEquals("Bergen", p.getPlaceOfIssue());
		assertEquals("two\nlines", p.getNotes());
	}
}
