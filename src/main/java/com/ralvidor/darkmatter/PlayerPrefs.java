package com.ralvidor.darkmatter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage kept across launches, over the activity's SharedPreferences.
 * initialize() must run first; DarkMatter.preInitialize does that.
 */
public class PlayerPrefs {

	private static final String PREFS_NAME = "Ralvidor.PlayerPrefs";

	private static SharedPreferences _prefs;

	public static void initialize() {
		// Without an activity (a reset before the launch) the storage opened before stays.
		if (DarkMatter.getInstance().getActivity() != null) {
			_prefs = DarkMatter.getInstance().getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	public static boolean HasKey(String key) {
		return _prefs.contains(key);
	}

	public static void DeleteKey(String key) {
		_prefs.edit().remove(key).apply();
	}

	public static String GetString(String key) {
		return _prefs.getString(key, "");
	}

	public static void SetString(String key, String value) {
		_prefs.edit().putString(key, value).apply();
	}

	public static int GetInt(String key) {
		return _prefs.getInt(key, 0);
	}

	public static void SetInt(String key, int value) {
		_prefs.edit().putInt(key, value).apply();
	}
}
