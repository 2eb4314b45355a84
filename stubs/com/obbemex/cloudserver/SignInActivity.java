package com.obbemex.cloudserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the Dropbox and Google Drive sign-in screens: the user grants the app access to the
 * provider named in the intent at once, and the screen returns to its caller.
 */
public class SignInActivity extends Activity {

	public static final String EXTRA_PROVIDER = "provider";

	public static void start(Context context, String provider) {
		context.startActivity(new Intent(context, SignInActivity.class).putExtra(EXTRA_PROVIDER, provider));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			new CloudServer(this, getIntent().getStringExtra(EXTRA_PROVIDER)).link();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();
	}
}
