package com.ixtevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A screen's access to the app's stored settings: the same preferences file that Utility reads
 * and writes.
 */
public class Settings {

	private SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
	}
}
