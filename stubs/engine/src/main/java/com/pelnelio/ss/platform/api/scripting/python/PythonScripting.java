// Stand-in for the platform library's Python support.
package com.pelnelio.ss.platform.api.scripting.python;

import com.pelnelio.ss.platform.api.scripting.core.IScript;

import java.util.Properties;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.python.util.PythonInterpreter;

/**
 * Python through Jython's JSR-223 engine. Jython serves Python 2.7 whatever version is asked
 * for (callers ask for "3"); scripts must keep to what both read alike.
 */
public class PythonScripting implements IScript {
	private final String version;

	private PythonScripting(String version) {
		this.version = version;
	}

	public static IScript getPythonScript(String version) {
		return new PythonScripting (version);
	}

	/**
	 * Jython's registry settings: no jar scan cache (it prints a line per jar), no site module.
	 */
	@Override
	public Properties createConfiguration() {
		Properties p = new Properties();
		p.setProperty ("python.cachedir.skip", "true");
		p.setProperty ("python.import.site", "false");
		p.setProperty ("python.console.encoding", "UTF-8");
		return p;
	}

	/**
	 * The first call in a JVM sets up Jython with the configuration; later ones reuse that set-up.
	 */
	@Override
	public ScriptEngine createEngine(Properties configuration) {
		PythonInterpreter.initialize (System.getProperties(), configuration, new String[0]);
		ScriptEngine e = new ScriptEngineManager (PythonScripting.class.getClassLoader()).getEngineByName ("python");

		if (e == null) {
			throw new IllegalStateException ("No Python " + version + " engine on the class path");
		}

		return e;
	}

	@Override
	public void disposeEngine(ScriptEngine engine) {
		if (engine instanceof AutoCloseable) {
			try {
				((AutoCloseable) engine).close();
			}
			catch (Exception e) {
				throw new IllegalStateException (e);
			}
		}
	}
}
