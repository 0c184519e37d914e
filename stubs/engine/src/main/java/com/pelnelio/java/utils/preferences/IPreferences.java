// Stand-in for the platform library's preference store.
package com.pelnelio.java.utils.preferences;

public interface IPreferences {
	boolean getBoolean(String key, boolean def);

	int getInt(String key, int def);

	String getString(String key, String def);

	void setBoolean(String key, boolean value);

	void setInt(String key, int value);

	void setString(String key, String value);

	/** Writes the stored values to their backing store. */
	void flushPrefs();
}
