/*
 * Robolectric tests of `DataObjectManager` merging. Local rows are pushed into a server copy, a
 * server copy is applied to the local database, and old tombstones are purged. Rows are matched by
 * uuid and the later modification time wins. The second argument of each update call is the
 * last-sync time, and the return value is the number of rows changed.
 */
package com.obbemex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbemex.database.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Sync rules: records meet by uuid, the later update time wins, deleted flags travel. */
@RunWith(RobolectricTestRunner.class)
public class DataObjectManagerTest {

	private static Others others(String label, String uuid, long modTime, int deleted) {
		// Builds an "others" record with a fixed password, a null id field, and a chosen uuid,
		// modification time and deleted flag.
		return new Others(label, null, "pw", null, -1, uuid, modTime, deleted);
	}

	@Test
	public void localChangesAfterTheLastSyncGoIntoTheServerCopy() {
		assertTrue(others("local-1", "u-1", 0, 0).insert());
		assertTrue(others("local-2", "u-2", 0, 0).insert());
		assertTrue(others("local-3", "u-3", 0, 0).insert());
		long later = System.currentTimeMillis() + 60000;
		DataObject server = new DataObject();
		server.getOthersList().add(others("server-1", "u-1", 1000, 0));
		server.getOthersList().add(others("server-2", "u-2", later, 0));

		// With a last sync one minute in the future, no local row counts as changed, so nothing is
		// pushed.
		assertEquals(0, DataObjectManager.updateLocalToServer(new DataObject(), later));
		// Trace: u-1 on the server is older (1000) and is replaced by local-1; u-2 on the server
		// is newer and stays; u-3 is missing and is appended. That makes 2 changes and a list of
		// 3.
		assertEquals(2, DataObjectManager.updateLocalToServer(server, 0));

		List<DBObject> list = server.getOthersList();
		assertEquals(3, list.size());
		assertEquals("local-1", list.get(0).getName());
		assertEquals("server-2", list.get(1).getName());
		assertEquals("local-3", list.get(2).getName());
	}

	@Test
	public void serverChangesWinOnlyWhenLater() {
		DbAdapter dba = DbAdapter.getSingleInstance();
		assertTrue(others("local-1", "u-1", 0, 0).insert());
		assertTrue(others("local-2", "u-2", 0, 0).insert());
		assertTrue(others("local-4", "u-4", 0, 0).insert());
		assertTrue(new SystemObject(8, "old", null, null, 0, "20261201", "20261231", 0, "0", "1", "0", "5", "30").insert());
		long later = System.currentTimeMillis() + 60000;
		DataObject dto = new DataObject();
		dto.getOthersList().add(others("server-1", "u-1", later, 0));
		dto.getOthersList().add(others("server-2", "u-2", 1000, 0));
		dto.getOthersList().add(others("server-3", "u-3", later, 0));
		dto.getOthersList().add(others("server-4", "u-4", later, DBObject.DELETED));
		dto.getOthersList().add(others("server-5", "u-5", later, DBObject.DELETED));
		dto.setSystem(new SystemObject(8, "new", null, null, 0, "20270101", "20270131", later, "0", "1", "0", "5", "30"));

		// Trace: u-1 is newer on the server and overwrites local-1; u-2 is older (1000) and
		// local-2 stays; u-3 is new and is inserted; u-4 arrives deleted and becomes a local
		// tombstone; u-5 is deleted and unknown locally, so it is not created. The PIN is also
		// taken from the server's system record.
		assertEquals(4, DataObjectManager.updateServerToLocal(dto, 0));

		List<DBObject> shown = dba.getOthers();
		assertEquals(3, shown.size());
		assertEquals("server-1", shown.get(0).getName());
		assertEquals("local-2", shown.get(1).getName());
		assertEquals("server-3", shown.get(2).getName());
		// Written rows keep the server's time, so the next sync does not send them back.
		assertEquals(later, dba.fetchByUuid(Model.TYPE.OTHERS, "u-1").getModTime());
		assertEquals(later, dto.getOthersList().get(0).getModTime());
		assertTrue(dba.fetchByUuid(Model.TYPE.OTHERS, "u-4").isDeleted());
		assertNull(dba.fetchByUuid(Model.TYPE.OTHERS, "u-5"));
		assertTrue(dba.getSystemObject().isPasswordMatch("new"));
		// The trial dates are this install's own, and the dto keeps its own.
		assertEquals("20261201", dba.getSystemObject().getTrialStartDate());
		assertEquals("20261231", dba.getSystemObject().getTrialEndDate());
		assertEquals("20270131", dto.getSystem().getTrialEndDate());

		// A second pass changes nothing, because local rows now carry the server's times and none
		// is newer any more.
		assertEquals(0, DataObjectManager.updateServerToLocal(dto, 0));
	}

	@Test
	public void cleanDirtyDataDropsOnlyTombstonesOlderThanTheSync() {
		DbAdapter dba = DbAdapter.getSingleInstance();
		assertTrue(others("a", "u-1", 0, 0).insert());
		assertTrue(others("b", "u-2", 0, 0).insert());
		assertTrue(others("c", "u-3", 0, 0).insert());
		for (String uuid : new String[] { "u-1", "u-2" })
			assertTrue(dba.fetchByUuid(Model.TYPE.OTHERS, uuid).delete());
		// Backdates only u-1's tombstone to 1000.
		dba.setUpdateTime(Others.TABLE_NAME, "uuid", "u-1", 1000);

		// With a sync time of 5000, only the u-1 tombstone is older and gets dropped. The u-2
		// tombstone is newer and stays, and live row u-3 is never dropped.
		DataObjectManager.cleanDirtyData(5000);

		assertNull(dba.fetchByUuid(Model.TYPE.OTHERS, "u-1"));
		assertNotNull(dba.fetchByUuid(Model.TYPE.OTHERS, "u-2"));
		assertNotNull(dba.fetchByUuid(Model.TYPE.OTHERS, "u-3"));
	}
}
