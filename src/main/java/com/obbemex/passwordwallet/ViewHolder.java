/*
 * Groups four text views and three image views so that one object can carry them together.
 */
package com.obbemex.passwordwallet;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	TextView tileName;
	TextView loginID;
	TextView loginPass;
	TextView groupName;
	ImageView imgEyes;
	ImageView imgWebsite;
	ImageView imgWebsite_layout;
}
