/*
 * Chooses the cloud storage backend and keeps that choice as one int in the private
 * "cloud_preferences" store. The constructor reads the saved type and builds the matching
 * AbstractCloud, so getCloud returns a backend from the start. setCloudModel resets the old
 * backend, builds the new one and only then saves the new type. getCloudItems turns the parallel
 * cloud arrays into display rows, giving a status only to the selected service.
 */
package com.obbemex.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.obbemex.cloud.dropbox.DropBoxCloud;
import com.obbemex.cloud.googledrive.GDriveCloud;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.passwordwallet.R;

import java.util.ArrayList;

public class CloudModel {
    
    static public String PREFS_CLOUD_GROUP = "cloud_preferences";
    static public String PREFS_CLOUD = "cloud_selected";
    static public String PREFS_CLOUD_STATUS = "cloud_status";
    
    static public final int NONE = 0;
    static public final int DROPBOX = 1;
    static public final int GOOGLE_DRIVE = 2; 
    
    /**
     * CLOUDS, CLOUDS_NAME and CLOUDS_RES are read by the same index, so an entry added to one must
     * go at the same position in the other two.
     */
    static public final int[] CLOUDS = {DROPBOX, GOOGLE_DRIVE, NONE};
    static public final String[] CLOUDS_NAME = {"DropBox", "Google Drive", "None"};
    static public final int[] CLOUDS_RES = {R.drawable.ic_dropbox, R.drawable.ic_googledrive, R.drawable.ic_none};
    
    private AbstractCloud cloud;
    private Context mContext;
    private MySharedPreferences sharedPreferences;
    
	public CloudModel(Context context) {
		mContext = context;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PREFS_CLOUD_GROUP, Context.MODE_PRIVATE);
		sharedPreferences = new MySharedPreferences(mSharedPreferences);
		initCloudModel();
	}
	
	public void initCloudModel() {
		final int type = sharedPreferences.getInt(PREFS_CLOUD, NONE);
		initCloud(type);
	}
	
	public int getCloudType() {
		return sharedPreferences.getInt(PREFS_CLOUD, NONE);
	}
	
	/**
	 * Order matters: reset runs on the backend still held before it is replaced, and the choice is
	 * saved last.
	 */
	public void setCloudModel(int cloudType) {
		cloud.reset(); // reset the previous choice.
		initCloud(cloudType);
		sharedPreferences.putInt(PREFS_CLOUD, cloudType);
	}
	
	/**
	 * A value other than the three constants matches no case and leaves cloud unchanged, which is
	 * null if this first runs from the constructor with such a saved value.
	 */
	public void initCloud(int cloudType) {
		switch (cloudType) {
		case DROPBOX:
			cloud = new DropBoxCloud(mContext);
			break;
		case GOOGLE_DRIVE:
			cloud = new GDriveCloud(mContext);
			break;
		case NONE:
			cloud = new NoCloud(mContext);
			break;
		}
	}
	
	public boolean isCloudTypeNone(){
		return sharedPreferences.getInt(PREFS_CLOUD, NONE) == NONE;
	}
	
	public AbstractCloud getCloud(){
		return cloud;
	}
	
	public ArrayList<CloudItem> getCloudItems(Context context){
	    final ArrayList<CloudItem> items = new ArrayList<CloudModel.CloudItem>();
	    int type = getCloudType();
	    
	    for(int i = 0; i < CLOUDS.length; i++){
	        
	        CloudItem item = new CloudItem();
	        item.setName(CLOUDS_NAME[i]);
	        item.setIcon(context.getResources().getDrawable(CLOUDS_RES[i]));
	        item.setStatus("");
	        
	        // Only the saved service gets a status; NONE and the other rows keep the empty string.
	        // For example, with GOOGLE_DRIVE saved, only the row at index 1 is labelled.
	        if(type == CLOUDS[i] && type != NONE){
	            // state 1 means authenticated
	            if(getCloud().getState() == 1){
	                item.setStatus(context.getString(R.string.cloud_authenticated));
	            } else {
	                item.setStatus(context.getString(R.string.cloud_not_authenticated));
	            }
	        }
	        
	        items.add(item);
	        
	    }
	    return items;
	}
	
	/**
	 * Represents a cloud service.
	 *
	 */
	public static class CloudItem {
	    
	    private String name;
	    private String status;
	    private Drawable icon;
	    
        public Drawable getIcon() {
            return icon;
        }
        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
	    
	}

}
