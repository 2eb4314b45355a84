package com.obbemex.backup;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.DataObject;
import com.obbemex.model.DataObjectManager;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.ui.utils.PasswordwalletFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Exports data objects into internal key value pair to json format.
 */
public class BackupUtils {
    
    public static final String DB_EXTENSION = ".db";
    public static final String DB_PATH = Environment.getExternalStorageDirectory() + "/PasswordWallet/backup";
    public static final String DB_TRIAL_NAME = "trial_backup.db";
    public static final String DB_TRIAL_PATH = DB_PATH + "/" + DB_TRIAL_NAME;
    public static final String DB_TRIAL_RENAME = "trial_backup_done.db";
    public static final String DB_TRIAL_DONE_PATH = DB_PATH + "/" + DB_TRIAL_RENAME;
    
    /**
     * Backups database information into json file to the backup folder.
     * The backup filename is "currentTimeInMillis.db".
     * @return boolean
     */
    public static boolean backup() {
        PasswordwalletFolder.createFolder();
        String filePathName = DB_PATH + "/" + System.currentTimeMillis() + DB_EXTENSION;
        String jsonString = getBackupData();
        return jsonString != null && writeToPath(jsonString, filePathName);
    }
    
    public static boolean isTrialBackupExist() {
        File file = new File(DB_TRIAL_PATH);
        return file.exists();
    }

    public static boolean backupTo(String filePathName) {
        String jsonString = BackupUtils.getBackupData();
        return jsonString != null && writeToPath(jsonString, filePathName);
    }

    /**
     * Restores database objects to local based on the dto given.
     * It always marks the current local db as deleted first. It runs as one transaction: on a
     * failure nothing is changed and the exception reaches the caller.
     * @param dto
     */
    public static void runRestore(DataObject dto) {
        SQLiteDatabase db = DbAdapter.getSingleInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            
            /*
             * Delete existing local data
             */
            markLocalDBAsDeleted();
            
            /*
             * Make dto updated to the latest update time
             */
            markDataObjectToTheLatest(dto);
            
            /*
             * Insert updated dto
             */
            DataObjectManager.updateServerToLocal(dto, 0L);
            db.setTransactionSuccessful();
            
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }
    
	/**
	 * Purges the files which are older than certain days.
	 * 
	 * @param files
	 * @param days
	 */
	public static int purgeData(File[] files, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, (days * -1));
		int totalRemoved = 0;

		if(files != null){
			HashMap<Long, File> maps = new HashMap<Long, File>();
			for(File file : files){
				String fileName = file.getName();
				if(fileName.endsWith(DB_EXTENSION)){
					// Stores in hashmap for sorting purpose.
					String fileTime = fileName.substring(0, fileName.lastIndexOf(DB_EXTENSION));
					try {
						Long fileAge = Long.valueOf(fileTime);
						maps.put(fileAge, file);
					} catch (NumberFormatException e) {
						// this is safe
						e.printStackTrace();
					}
				}
			}

			long timeOffset = c.getTimeInMillis();
			for(Long time : maps.keySet()){
				// File has exceeded given offset date
				if(time < timeOffset){
					File file = maps.get(time);
					if(file != null && file.exists()){
						file.delete();
						totalRemoved++;
					}
				} 
			}
		}
		return totalRemoved;
	}
	
	public static DataObject restore(File file){
		String content = BackupUtils.readDatabaseFile(file);
		if(content != null){
			try {
				return DataObject.fromJson(content);
			} catch (Exception e) {
				// content is invalid;
			    e.printStackTrace();
			}
		}
		return null;
	}
	
	private static void markDataObjectToTheLatest(DataObject dto){
		
		// One past now, so every backed-up row is later than the local rows just marked deleted.
		long currTime = System.currentTimeMillis() + 1;
		
		setToLatest(dto.getBankAccountList(), currTime);
        setToLatest(dto.getCreditCardList(), currTime);
        setToLatest(dto.getEmailList(), currTime);
        setToLatest(dto.getGiftCardsList(), currTime);
        setToLatest(dto.getIdDocumentList(), currTime);
        setToLatest(dto.getMemberList(), currTime);
        setToLatest(dto.getOthersList(), currTime);
        setToLatest(dto.getPassportList(), currTime);
        setToLatest(dto.getWebsiteList(), currTime);
        
        // Also mark overall system to the latest.
        SystemObject sysObj = dto.getSystem();
        sysObj.setModTime(currTime);
	}
	
	/**
	 * Sets list to the latest time.
	 * @param list
	 * @param currTime
	 */
	private static <T> void setToLatest(List<T> list, long currTime) {
		for(T obj : list){
			DBObject dbo = (DBObject) obj;
			dbo.setModTime(currTime);
		}
	}
	
	private static void markLocalDBAsDeleted(){
		DbAdapter dba = DbAdapter.getSingleInstance();
		// Mark local data as deleted
		for(Model.TYPE type : Model.TYPE.values()){
			List<DBObject> dbList = dba.fetchGroupList(type, null);
			for(DBObject dbo : dbList){
				dbo.setDeleted(DBObject.DELETED);
				dbo.update();
			}
		}
	}
	
	/**
	 * Reads database file if available.
	 * 
	 * @param file
	 *            File
	 * @return String
	 */
	public static String readDatabaseFile(File file) {
		try (FileReader fr = new FileReader(file)) {
			BufferedReader br = new BufferedReader(fr);
			StringBuffer jsonString = new StringBuffer();
			String strLine;

			while ((strLine = br.readLine()) != null) {
				jsonString.append(strLine);
			}

			return jsonString.toString();

		} catch (FileNotFoundException e) {
			// Indicates no data has been backed up.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Gets backup files from backup folder.
     * @return File[]
     */
    public static File[] getBackupFiles() {
        File backupDir = new File(DB_PATH);
        return backupDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(DB_EXTENSION);
            }
        });
    }
    
	/**
	 * Writes string into the given path.
	 * 
	 * @param data
	 *            String
	 * @param pathName
	 *            String
	 * @return boolean
	 */
	public static boolean writeToPath(String data, String pathName) {
		boolean success = false;
		
		File file = new File(pathName);
		if(file.exists() == false){
		    try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return success;
            }
		}
		
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(data);
			writer.close();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Gets JsonData converted directly from data objects.
	 * @return String 
	 */
	public static String getBackupData() {
        DataObject dto = new DataObject();
        dto.load();
        String jsonString = DataObject.toJson(dto);
        
        return jsonString;
	}
}
