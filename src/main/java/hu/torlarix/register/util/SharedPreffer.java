/*
 * Wraps one private SharedPreferences file, "saveFile", with string-keyed save, load and delete
 * methods. Every write uses commit, which writes synchronously. Ints are stored as strings so the
 * single String loader can read them back.
 */
package hu.torlarix.register.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreffer {
	private static final String PREF_FILE_NAME = "saveFile";
	public static final String DEFAULT_VALUE = "";
	private Context ctx;

	public SharedPreffer(Context c) {
		ctx = c;
	}

	/**
	 * For saving Integer values
	 * @param key
	 * @param value
	 */
	public void savePreferences(String key, int value) {
		// An int is saved as its decimal string, so 42 becomes "42" and comes back from
		// loadPreferences in that form.
		SharedPreferences settings = ctx.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, Integer.toString(value));
		editor.commit();
	}

	/**
	 * For saving String values
	 * @param key
	 * @param value
	 */
	public void savePreferences(String key, String value) {
		// A null value is only logged and not written, so any earlier value for the key is kept.
		if (value != null) {
			SharedPreferences settings = ctx.getSharedPreferences(
					PREF_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		} else {
			Log.e("SharedPreffer", "SharedPreffer.savePreferencs(String key, Sting value) - the value is NULL!");

		}
	}

	/**
	 * For saving Boolean values
	 * @param key
	 * @param bool
	 */
	public void savePreferences(String key, Boolean bool) {
		// Stored as a real boolean, so loadPreferences cannot read it, because getString throws
		// ClassCastException for a key that holds another type. The Boolean is unboxed, so null is
		// not allowed.
		SharedPreferences settings = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, bool);
		editor.commit();
	}

	/**
	 * For loading String values
	 * @param key
	 * @return string
	 */
	public String loadPreferences(String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// A missing key returns DEFAULT_VALUE instead of null.
		return settings.getString(key, DEFAULT_VALUE);
	}

	/**
	 * For deleting values
	 * @param key
	 */
	public void deletePreferences(String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

}
