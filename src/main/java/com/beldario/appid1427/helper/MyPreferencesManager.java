/*
 * Wraps the app's default shared preferences in typed load and save calls. Each instance makes one
 * editor, and every save commits at once.
 */
package com.beldario.appid1427.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class MyPreferencesManager {
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Context context;

	public MyPreferencesManager(Context context) {
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(this.context);
		editor = settings.edit();
	}

	/**
	 * A missing key reads as false here, as 0 for the numeric loads, as an empty string, or as a
	 * null set.
	 */
	public boolean loadBooleanPreferences(String key) {
		return settings.getBoolean(key, false);
	}

	public float loadFloatPreferences(String key) {
		return settings.getFloat(key, 0);
	}

	public int loadIntPreferences(String key) {
		return settings.getInt(key, 0);
	}

	public long loadLongPreferences(String key) {
		return settings.getLong(key, 0);
	}

	public String loadStringPreferences(String key) {

		return settings.getString(key, "");
	}

	/**
	 * Per SharedPreferences rules, the returned set must not be modified; a null return means the
	 * key is absent.
	 */
	public Set<String> loadStringSet(String key) {

		return settings.getStringSet(key, null);
	}

	public void saveBooleanPreferences(String key, boolean value) {
		editor.putBoolean(key, value);
		// commit writes synchronously, so the calling thread waits until the value is stored.
		editor.commit();
	}

	public void saveFloatPreferences(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public void saveIntPreferences(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveLongPreferences(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveStringPreferences(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void saveStringSet(String key, Set<String> value) {
		editor.putStringSet(key, value);
		editor.commit();
	}

}
