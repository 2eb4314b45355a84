/*
 * Shows a two-button alert whose title, message and button labels are fixed by the constructor and
 * applied in onCreate.
 */
package com.obbemex.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class MyAlertDialog extends AlertDialog {

	private String title = "";
	private String msg = "";
	private String positive = "";
	private String negative = "";
	
	public MyAlertDialog(Context context, String title, String msg, String positive, String negative) {
		super(context);
		this.title = title;
		this.msg = msg;
		this.positive = positive;
		this.negative = negative;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The buttons must be set before the base class builds the layout.
		setTitle(title);
		setMessage(msg);
		// Both listeners are empty. AlertDialog dismisses itself after either button is pressed,
		// so each button simply closes the dialog.
		setButton(BUTTON_POSITIVE, positive, new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		setButton(BUTTON_NEGATIVE, negative, new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		super.onCreate(savedInstanceState);
	}
	
}
