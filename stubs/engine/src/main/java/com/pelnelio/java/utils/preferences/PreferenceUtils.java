// Stand-in for the platform library's preference store factory.
package com.pelnelio.java.utils.preferences;

import com.pelnelio.java.utils.log.Log;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public final class PreferenceUtils {
	private PreferenceUtils() {
	}

	/**
	 * Store on the workspace (instance scope) node of the qualifier, usually a bundle's symbolic
	 * name. The node is looked up on every access.
	 */
	public static IPreferences createForWorkspace(String qualifier) {
		return new IPreferences() {
			private IEclipsePreferences node() {
				return InstanceScope.INSTANCE.getNode(qualifier);
			}

			@Override
			public boolean getBoolean(String key, boolean def) {
				return node().getBoolean(key, def);
			}

			@Override
			public int getInt(String key, int def) {
				return node().getInt(key, def);
			}

			@Override
			public String getString(String key, String def) {
				return node().get(key, def);
			}

			@Override
			public void setBoolean(String key, boolean value) {
				node().putBoolean(key, value);
			}

			@Override
			public void setInt(String key, int value) {
				node().putInt(key, value);
			}

			@Override
			public void setString(String key, String value) {
				node().put(key, value);
			}

			@Override
			public void flushPrefs() {
				try {
					node().flush();
				} catch (BackingStoreException e) {
					Log.warning("Cannot save preferences of " + qualifier, e);
				}
			}
		};
	}
}
