package com.obbemex.cloud.dropbox;

import android.content.Context;

import com.obbemex.cloud.ServerCloud;

/**
 * Dropbox, reached through the local server stand-in (stubs/com/obbemex/cloudserver).
 */
public class DropBoxCloud extends ServerCloud {

	public DropBoxCloud(Context context) {
		super(context, "dropbox");
	}
}
