// Stand-in for the platform library's JavaScript support.
package com.ember.js;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * JavaScript through the Nashorn engine.
 */
public class Js {
	private static final Js DEFAULT = new Js();

	public static Js getDefault() {
		return DEFAULT;
	}

	/**
	 * A new engine, so one script's globals never reach the next.
	 */
	public ScriptEngine engine() {
		ScriptEngine e = new ScriptEngineManager (Js.class.getClassLoader()).getEngineByName ("nashorn");

		if (e == null) {
			throw new IllegalStateException ("No JavaScript engine on the class path");
		}

		return e;
	}
}
