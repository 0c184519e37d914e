// Stand-in for the platform library's file helpers.
package com.pelnelio.java.utils;

import java.io.File;

public class FileUtils {
	/**
	 * The file a command-line argument names: absolute as given, else relative to the current
	 * folder.
	 */
	public static File createCliFile(String arg) {
		File f = new File (arg);
		return f.isAbsolute() ? f : new File (System.getProperty ("user.dir"), arg);
	}
}
