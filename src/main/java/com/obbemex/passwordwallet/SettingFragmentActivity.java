package com.obbemex.passwordwallet;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.MenuItem;
import com.obbemex.pininputlib.AutoLogoutSherlockFragmentActivity;

/**
 * Settings screen, started from MainActivity's menu. Hosts PrefsFragment, which needs a
 * HoloEverywhere activity with a support fragment manager.
 */
public class SettingFragmentActivity extends AutoLogoutSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		// On a recreate the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PrefsFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the settings screen, as in the other screens.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void startMainPage() {
		// In stealth mode the screen just closes; otherwise login opens in a fresh task.
		killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
}
