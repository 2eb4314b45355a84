/*
 * Wraps a SharedPreferences store and can put a fixed prefix in front of every key, so that
 * several groups of values can share one file.
 */
package com.obbemex.cloud;

import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper.
 */
public class MySharedPreferences {

	public String PREF_ = null;
	private SharedPreferences mShared;

	public MySharedPreferences(SharedPreferences mShared) {
		this.mShared = mShared;
	}

	public MySharedPreferences(SharedPreferences mShared, String PREF) {
		this.mShared = mShared;
		PREF_ = PREF;
	}

	/**
	 * With PREF_ "a_", the key "x" is stored as "a_x"; with PREF_ null, the key is used unchanged.
	 */
	private String getPrefix(String key) {
		return (PREF_ != null) ? (PREF_ + key) : key;
	}

	/**
	 * Each put opens its own editor and commits synchronously, so the value is written before the
	 * call returns.
	 */
	public void putString(String key, String value) {
		mShared.edit().putString(getPrefix(key), value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mShared.edit().putBoolean(getPrefix(key), value).commit();
	}
	
	public void putInt(String key, int value) {
		mShared.edit().putInt(getPrefix(key), value).commit();
	}

	public String getString(String key, String defValue) {
		return mShared.getString(getPrefix(key), defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
	    return mShared.getBoolean(getPrefix(key), defValue);
	}
	
	public int getInt(String key, int defValue) {
		return mShared.getInt(getPrefix(key), defValue);
	}

	/**
	 * Removes every key in the store, including keys without this instance's prefix.
	 */
	public void clear() {
		mShared.edit().clear().commit();
	}

}
