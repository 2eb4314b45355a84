package com.obbemex.model;

import com.obbemex.database.DbAdapter;

import java.util.List;

/**
 * Merges the local database with a DataObject (the cloud copy or a backup). Records are matched
 * by uuid and the later update time wins; deleted flags travel with the records.
 */
public class DataObjectManager {

	/**
	 * Copies into the dto every local record, and the system row, changed after lastSync that the
	 * dto lacks or holds in an older state.
	 * @return the number of records changed in the dto
	 */
	public static int updateLocalToServer(DataObject serverDto, long lastSync) {
		DbAdapter dba = DbAdapter.getSingleInstance();
		int count = 0;
		for (Model.TYPE type : Model.TYPE.values()) {
			List<DBObject> server = serverDto.getList(type);
			for (DBObject local : dba.fetchGroupList(type, null)) {
				if (local.getModTime() <= lastSync)
					continue;
				int i = indexOf(server, local.getUuid());
				if (i < 0) {
					server.add(local);
					count++;
				} else if (local.isLater(server.get(i).getModTime())) {
					server.set(i, local);
					count++;
				}
			}
		}
		SystemObject localSys = dba.getSystemObject();
		SystemObject serverSys = serverDto.getSystem();
		if (localSys != null && localSys.getModTime() > lastSync
				&& (serverSys == null || localSys.isLater(serverSys.getModTime()))) {
			serverDto.setSystem(localSys);
			count++;
		}
		return count;
	}

	/**
	 * Writes to the database every dto record, and the system row, changed after lastSync that is
	 * later than the local one or missing locally (a deleted record missing locally is skipped).
	 * The local system row keeps its own trial dates.
	 * Written rows keep the dto's update time. The dto itself is left as it was.
	 * @return the number of local rows written
	 */
	public static int updateServerToLocal(DataObject dto, long lastSync) {
		DbAdapter dba = DbAdapter.getSingleInstance();
		int count = 0;
		for (Model.TYPE type : Model.TYPE.values()) {
			for (DBObject remote : dto.getList(type)) {
				long modTime = remote.getModTime();
				if (modTime <= lastSync)
					continue;
				DBObject local = dba.fetchByUuid(type, remote.getUuid());
				boolean written;
				if (local != null) {
					if (!remote.isLater(local.getModTime()))
						continue;
					int remoteId = remote.getId();
					remote.setId(local.getId());
					written = remote.update();
					remote.setId(remoteId);
				} else {
					if (remote.isDeleted())
						continue;
					written = remote.insert();
				}
				// insert() and update() stamp the current time; put the dto's time back.
				remote.setModTime(modTime);
				if (written) {
					dba.setUpdateTime(remote.getTableName(), "uuid", remote.getUuid(), modTime);
					count++;
				}
			}
		}
		SystemObject remoteSys = dto.getSystem();
		SystemObject localSys = dba.getSystemObject();
		if (remoteSys != null && localSys != null && remoteSys.getModTime() > lastSync
				&& remoteSys.isLater(localSys.getModTime())) {
			int remoteId = remoteSys.getId();
			// The trial dates belong to this install: the local ones stay.
			String remoteTrialStart = remoteSys.getTrialStartDate(), remoteTrialEnd = remoteSys.getTrialEndDate();
			remoteSys.setId(localSys.getId());
			remoteSys.setTrialStartDate(localSys.getTrialStartDate());
			remoteSys.setTrialEndDate(localSys.getTrialEndDate());
			if (remoteSys.update()) {
				dba.setUpdateTime(SystemObject.TABLE_NAME, "id", String.valueOf(localSys.getId()), remoteSys.getModTime());
				count++;
			}
			remoteSys.setId(remoteId);
			remoteSys.setTrialStartDate(remoteTrialStart);
			remoteSys.setTrialEndDate(remoteTrialEnd);
		}
		return count;
	}

	/**
	 * Removes the records marked deleted before lastSync: they have reached the server.
	 */
	public static void cleanDirtyData(long lastSync) {
		DbAdapter.getSingleInstance().purgeDeleted(lastSync);
	}

	private static int indexOf(List<DBObject> list, String uuid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUuid().equals(uuid))
				return i;
		}
		return -1;
	}
}
