/*
 * Equinox entry point that reads the launcher's "application.args", builds NaCli from them, and
 * then either runs the script or prints usage; script failures are printed to System.out, not
 * thrown, and EXIT_OK is always returned.
 */
package com.pelnelio.na.script.plugin;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class NaScriptApp implements IApplication {

	public NaScriptApp() {}
	
	@Override
	public Object start (IApplicationContext context)
	throws Exception {
		Object arguments = context.getArguments().get ("application.args");
				
		// If the arguments are not a String array, nothing runs and nothing is printed.
		if (arguments instanceof String[]) {
			NaCli cli = new NaCli ((String[]) arguments);
			
			if (cli.isValid()) {
				try {
					cli.execute (System.out);
				}
				catch (Throwable t) {
					if (cli.scriptFile() != null) {
						System.out.println ("Error while executing script: " + cli.scriptFile().getAbsolutePath());
					}
									
					System.out.println ("Error message: " + t.getMessage());
					System.out.println ("-----------");

					t.printStackTrace (System.out);
				}
			}
			else {
				cli.usage (System.out);
			}
		}

		return EXIT_OK;
	}

	@Override
	public void stop() {
	}

}
