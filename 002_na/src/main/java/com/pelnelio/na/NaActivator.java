/*
 * Keeps the bundle's context, activator and preference store in static fields so other classes can
 * reach them without an activator reference. start must run before version() or preferences() can
 * give results. stop clears the context and activator and flushes the store if one was ever
 * created. After stop, version() returns null and preferences() throws.
 */
package com.pelnelio.na;

import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.PreferenceUtils;
import com.pelnelio.ss.platform.api.rcp.core.PluginVersion;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class NaActivator implements BundleActivator {

	private static NaActivator instance;
	private static IPreferences preferences = null;
	private static BundleContext context;

	public NaActivator() {
		instance = this;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		// Only a store that preferences() actually created gets flushed.
		if (preferences != null)
			preferences.flushPrefs();
		instance = null;
	}

	static public final NaActivator instance() {
		return instance;
	}

	public static String version() {
		// Returns null rather than throwing when called before start or after stop.
		if (context == null) return null;
		Bundle b = context.getBundle();
		if (b == null)
			return null;
		return PluginVersion.getBundleVersion(b).toString();
	}

	public static IPreferences preferences() {
		if(context == null) throw new IllegalStateException("Can't access preferences after plugin is stopped.");
		// The store is created once, on first use, keyed by the bundle's symbolic name, and every
		// later call reuses it.
		if(preferences == null) {
			preferences = PreferenceUtils.createForWorkspace(context.getBundle().getSymbolicName());
		}
		return preferences;
	}

}
