// Stand-in for the platform library's user preference.
package com.pelnelio.java.utils.preferences;

import com.pelnelio.core.util.IUserOption;
import com.pelnelio.core.util.PreferenceBackedOption;

/**
 * A preference with its defaults, usually an enum constant; values live in preferenceStore() under
 * key() and read back as the default until set. FONT and RGB values are strings.
 */
public interface IUserPreference {
	enum Type {
		BOOL, INT, STRING, FONT, RGB
	}

	String name();

	Type type();

	boolean defaultBoolValue();

	int defaultIntValue();

	String defaultStringValue();

	IPreferences preferenceStore();

	default String key() {
		return name();
	}

	default boolean boolValue() {
		return preferenceStore().getBoolean(key(), defaultBoolValue());
	}

	default int intValue() {
		return preferenceStore().getInt(key(), defaultIntValue());
	}

	default String stringValue() {
		return preferenceStore().getString(key(), defaultStringValue());
	}

	default void boolSet(boolean value) {
		preferenceStore().setBoolean(key(), value);
	}

	default void intSet(int value) {
		preferenceStore().setInt(key(), value);
	}

	default void stringSet(String value) {
		preferenceStore().setString(key(), value);
	}

	default IUserOption createUserOption() {
		return new PreferenceBackedOption(this, key());
	}
}
