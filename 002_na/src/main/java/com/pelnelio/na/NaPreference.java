/*
 * Declares the plugin's user preferences, each holding a default of one type chosen by the
 * constructor its constant uses. The default getters read the matching field. The store comes from
 * NaActivator, so reading it needs the bundle started.
 */
package com.pelnelio.na;

import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.IUserPreference;

public enum NaPreference implements IUserPreference {
	CONNECTIVITY_LOG_ENABLED(false),
	CONNECTIVITY_LOG("{workspace}/.metadata/connectivity.log"),
	USE_PARALLEL_DECODING(true),
	PARALLEL_THREAD_COUNT(20),
	ENABLE_REMOTE_MONITORING(false),
	CONNECTIVITY_LOG_BPS_PERIOD(5000)
	;

	private Type type;
	private String stringValue;
	private int intValue;
	private boolean boolValue;
	public static final String SEPARATOR = "/";

	/**
	 * Fields not set by the chosen constructor keep Java defaults (null, 0, false); for example,
	 * defaultIntValue() of a BOOL preference returns 0.
	 */
	NaPreference(String sValue) {
		this.type = Type.STRING;
		this.stringValue = sValue;
	}
	NaPreference(int iValue) {
		this.type = Type.INT;
		this.intValue = iValue;
	}

	NaPreference(boolean b) {
		this.type = Type.BOOL;
		this.boolValue = b;
	}



	@Override
	public Type type() {
		return type;
	}

	@Override
	public boolean defaultBoolValue() {
		return boolValue;
	}

	@Override
	public int defaultIntValue() {
		return intValue;
	}

	@Override
	public String defaultStringValue() {
		return stringValue;
	}

	@Override
	public IPreferences preferenceStore() {
		return NaActivator.preferences();
	}

	@Override
	public String key() {
		// Each underscore becomes the first character of SEPARATOR, so CONNECTIVITY_LOG_BPS_PERIOD
		// gives the key CONNECTIVITY/LOG/BPS/PERIOD.
		return name().replace('_', SEPARATOR.charAt(0));
	}


}
