// Stand-in for the IDE platform's plug-in version helper.
package com.pelnelio.ss.platform.api.rcp.core;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public final class PluginVersion {
	private PluginVersion() {
	}

	/** The bundle's Bundle-Version. */
	public static Version getBundleVersion(Bundle bundle) {
		return bundle.getVersion();
	}
}
