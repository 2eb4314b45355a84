/*
 * Keeps, in the default shared preferences, the group name of the last added record and a flag
 * saying a new record was added. updateGroupName sets both; the other methods read them or reset
 * the flag.
 */
package com.obbemex.passwordwallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IsNewRecordAdded
{
	private final String KEY_GROUP_Name = "KEY_GROUP_Name", 
			KEY_IS_NEW_RECORD = "KEY_IS_NEW_RECORD";
	private Context myCtx;
	private SharedPreferences sPref;
	
	public IsNewRecordAdded(Context ctx)
	{
		myCtx = ctx;
		sPref = PreferenceManager.getDefaultSharedPreferences(myCtx);
	}
	
	public void updateGroupName(String groupName)
	{
		// The two values are committed in two separate edits.
		sPref.edit().putString(KEY_GROUP_Name, groupName).commit();
		sPref.edit().putBoolean(KEY_IS_NEW_RECORD, true).commit();
	}
	
	public String getGroupName()
	{
		return sPref.getString(KEY_GROUP_Name, "");
	}
	
	public void setIsNewRecord(Boolean isNewRecord)
	{
		sPref.edit().putBoolean(KEY_IS_NEW_RECORD, isNewRecord).commit();
	}
	
	public Boolean getIsNewRecord()
	{
		return sPref.getBoolean(KEY_IS_NEW_RECORD, false);
	}
}
