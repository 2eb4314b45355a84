/*
 * Builds an end-user licence dialog from string resources and returns it unshown; agree, decline
 * and cancel each go to a listener the caller passes in, so the caller decides what acceptance or
 * refusal does.
 */
package com.obbemex.cloud.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.obbemex.passwordwallet.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class Eula {

	public static Dialog showEula(Context mContext, 
					DialogInterface.OnClickListener mOnPositiveClickListener, 
					DialogInterface.OnClickListener mOnNegativeClickListener,
					DialogInterface.OnCancelListener mOnCancelListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.eula);
        builder.setMessage(R.string.eula_text);
        builder.setPositiveButton(R.string.eula_agree, 
        			mOnPositiveClickListener );
        builder.setNegativeButton(R.string.eula_decline, 
        		mOnNegativeClickListener);
        // Cancel fires on a back press, apart from decline, so a dismissal without a choice can be
        // handled on its own.
        builder.setOnCancelListener(mOnCancelListener);
        return builder.create();
	}
}
