// Stand-in for the IDE platform's topic log control inside Eclipse.
package com.pelnelio.ss.platform.api.rcp.core;

import com.pelnelio.java.utils.log.ITopicLogControl;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * "{workspace}" in the log file path stands for the workspace folder (the instance location).
 */
public interface ITopicLogControlEclipse extends ITopicLogControl {
	String WORKSPACE = "{workspace}";

	@Override
	default File logFile() {
		String path = logFilePath();
		if (path.contains(WORKSPACE)) {
			Location loc = Platform.getInstanceLocation();
			URL url = loc == null ? null : loc.getURL();
			if (url == null) throw new IllegalStateException("No workspace for " + path);
			try {
				path = path.replace(WORKSPACE, new File(URIUtil.toURI(url)).getPath());
			} catch (URISyntaxException e) {
				throw new IllegalStateException("Bad workspace location " + url, e);
			}
		}
		return new File(path);
	}
}
