/*
 * Languages the CLI accepts. validTypes lists them in lowercase, as "javascript, python", for
 * messages; resolve matches a name ignoring case and returns null when nothing matches, including
 * for a null name.
 */
package com.pelnelio.na.script.plugin;

public enum NaScriptLanguage {
	JAVASCRIPT,
	PYTHON;
	
	
	public static String validTypes() {
		StringBuilder types = new StringBuilder();
		String sep = "";
		
		for (NaScriptLanguage t : NaScriptLanguage.values()) {
			types.append (sep);
			types.append (t.name().toLowerCase());
			sep = ", ";
		}

		return types.toString();
	}

	public static NaScriptLanguage resolve (String name) {
		for (NaScriptLanguage t : NaScriptLanguage.values()) {
			if (t.name().equalsIgnoreCase (name)) {
				return t;
			}
		}
		
		return null;
	}
	
}
