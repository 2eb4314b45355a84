package com.obbemex.backup;

import android.content.Context;
import android.os.Environment;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Model;
import com.obbemex.passwordwallet.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles exporting of data objects to CSV formatting.
 */
public class CSVImportExportUtil {
    
    public static final String DB_IMPORTS = Environment.getExternalStorageDirectory() + "/PasswordWallet/imports";
    public static final String DB_EXPORTS = Environment.getExternalStorageDirectory() + "/PasswordWallet/exports";
    public static final String CSV_EXTENSION = ".csv"; 
    
    /**
     * Exports all information into local csv file with choice for user to include header.
     * 
     * @param path
     * @param hasHeader
     * @return boolean
     * @throws NoDataException when no type has any record
     */
    public static boolean exportAll(String path, boolean hasHeader) throws NoDataException {
        Model.TYPE[] types = Model.TYPE.values();
        boolean isSuccess = true;
        int emptyTypes = 0;
        
        for(Model.TYPE type : types) {
            try {
                if (export(type, path, hasHeader) == false) {
                    isSuccess = false;
                }
            } catch (NoDataException e) {
                // A type with no records is skipped; the others are still exported.
                emptyTypes++;
            }
        }
        if (emptyTypes == types.length) {
            throw new NoDataException();
        }
        
        return isSuccess;
    }
    
    /**
     * Checks whether file directory exists.
     * Skips if targeted directory already exists.
     */
    public static void checkDirectory() {
        File importDir = new File(DB_IMPORTS);
        File exportDir = new File(DB_EXPORTS);
        if(importDir.exists() == false || importDir.isDirectory() == false){
            importDir.mkdirs();
        }
        
        if(exportDir.exists() == false || exportDir.isDirectory() == false){
            exportDir.mkdirs();
        }
    }
    
	/**
	 * Exports information of the given type into local csv file with choice for user to
	 * include header.
	 * 
	 * @param type
	 * @param path
	 * @param hasHeader
	 * @return
	 * @throws NoDataException 
	 */
	@SuppressWarnings("resource")
	public static boolean export(Model.TYPE type, String path, boolean hasHeader) throws NoDataException {
		boolean isSuccess = false;
		DbAdapter dba = DbAdapter.getSingleInstance();
		List<DBObject> groupList = dba.fetchGroupList(type, 
		        "deleted!=" + DBObject.DELETED);
		if(groupList.size() == 0) {
			throw new NoDataException();
		}
		checkDirectory();
		final File file = new File(getFileNameAndPath(path, type));
		
		if(file.exists() == false) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		Charset cs = Charset.forName("UTF-8");
		CsvWriter csv = new CsvWriter(file.getPath(), ',', cs);
		
		csv.setForceQualifier(true); // always add quotation marks.
		csv.setEscapeMode(CsvWriter.ESCAPE_MODE_DOUBLED); // escape mode 1
		
		try {
			if (hasHeader) {
				csv.writeRecord(groupList.get(0).getCSVFields(), true);
			}
			for (DBObject dbo : groupList) {
				csv.writeRecord(dbo.getCSVValues(), true);
			}
			csv.close();
			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
			csv.close();
		}

		return isSuccess;
	}
	
	/**
	 * Gets file names from import folder. 
	 * 
	 * @return
	 */
	public static List<File> getImportFiles() {
		final List<File> fileList = new ArrayList<File>();
		checkDirectory();
		File file = new File(DB_IMPORTS);

		if (file.exists()) {
			File[] csvImportFiles = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.endsWith(CSV_EXTENSION);
				}
			});

			if (csvImportFiles != null) {
				for(File ifile : csvImportFiles) {
					fileList.add(ifile);
				}
				return fileList;
			}
		}
		return fileList;
	}
	
	/**
	 * Imports data into local database.
	 * 
	 * @return
	 * @throws Exception
	 */
	public static boolean importData(Context context, Model.TYPE type, File file,
			boolean hasHeader) throws Exception {
		boolean isSuccess = true;

		CsvReader csv;
		try {
			csv = new CsvReader(new FileReader(file), ',');
			csv.setEscapeMode(CsvReader.ESCAPE_MODE_DOUBLED); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			for (DBObject dbo : getList(context, type, csv, hasHeader)) {
				dbo.insert();
			}
		} finally {
			csv.close();
		}

		return isSuccess;
	}

	/**
	 * Gets a list of DBObject based on CSV file read.
	 * 
	 * @param type
	 * @param csvReader
	 * @return
	 * @throws Exception
	 */
	private static ArrayList<DBObject> getList(Context context, Model.TYPE type,
			CsvReader csvReader, boolean skipFirstLine) throws Exception {
		DbAdapter dba = DbAdapter.getSingleInstance();
		ArrayList<DBObject> dboList = new ArrayList<DBObject>();
		Model.ModelValidator modelValidator = Model.ModelValidator.getSingleInstance(context);
		int line = 1;
		
		try {
		    if (skipFirstLine) {
	            csvReader.readHeaders(); // skip a line (header)
	        }
		    
	        while (csvReader.readRecord()) {
	            String[] values = csvReader.getValues();
	            DBObject dbo = dba.getDBObject(type);
	            dbo.importCSVFields(values, modelValidator);
	            dboList.add(dbo);
	            line++;
	        }   
		} catch (IOException e) {
		    throw new Exception(context.getString(R.string.import_line_error, line) + "," + e.getMessage());
		} catch (Exception e) {
		    throw new Exception(context.getString(R.string.import_line_error, line) + ", " + e.getMessage());
		}

		return dboList;
	}

	/**
	 * Gets filename and path by name of the type.
	 * 
	 * @param type
	 * @return
	 */
	private static String getFileNameAndPath(String path, Model.TYPE type) {
		String typeName = Model.getTypeName(type);
		return path + "/" + typeName + "_"
				+ System.currentTimeMillis() + CSV_EXTENSION;
	}

}
