// Stand-in for the platform library's option kept in a preference.
package com.pelnelio.core.util;

import com.pelnelio.java.utils.preferences.IUserPreference;

/**
 * Constraints pair each allowed value with its label. A stored value that is not allowed reads as
 * the preference's default.
 */
public class PreferenceBackedOption implements IUserOption {
	private final IUserPreference preference;
	private final String description;
	private final String[] constraints;

	public PreferenceBackedOption(IUserPreference preference, String description, String... constraints) {
		this.preference = preference;
		this.description = description;
		this.constraints = constraints;
	}

	@Override
	public String description() {
		return description;
	}

	@Override
	public String stringValue() {
		String v = preference.stringValue();
		if (constraints.length == 0) return v;
		for (int i = 0; i < constraints.length; i += 2)
			if (constraints[i].equals(v)) return v;
		return preference.defaultStringValue();
	}
}
