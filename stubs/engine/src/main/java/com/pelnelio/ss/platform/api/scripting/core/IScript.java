// Stand-in for the platform library's script language interface.
package com.pelnelio.ss.platform.api.scripting.core;

import java.util.Properties;

import javax.script.ScriptEngine;

/**
 * One script language: its start-up settings and engines made from them.
 */
public interface IScript {
	Properties createConfiguration();

	ScriptEngine createEngine(Properties configuration);

	/** Releases what the engine holds; it is not used afterwards. */
	void disposeEngine(ScriptEngine engine);
}
