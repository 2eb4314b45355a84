package com.obbemex.cloud.googledrive;

import android.content.Context;

import com.obbemex.cloud.ServerCloud;

/**
 * Google Drive, reached through the local server stand-in (stubs/com/obbemex/cloudserver).
 */
public class GDriveCloud extends ServerCloud {

	public GDriveCloud(Context context) {
		super(context, "googledrive");
	}
}
