package com.pelnelio.na.script.plugin;

import com.ember.js.Js;
import com.pelnelio.core.util.IOUtilities;
import com.pelnelio.java.utils.FileUtils;
import com.pelnelio.na.script.api.LoadedIsdFile;
import com.pelnelio.ss.platform.api.scripting.core.IScript;
import com.pelnelio.ss.platform.api.scripting.python.PythonScripting;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import javax.script.ScriptEngine;

/**
 * Parses the command line and runs one script, optionally with a loaded .isd file. After
 * construction, a valid instance always has a scriptFile and a type.
 */
public class NaCli {
	private static final String ARG_LANG = "-language";
	private static final String ARG_SCRIPT = "-script";
	private static final String ARG_ISD = "-isd";
	private static final String ARG_HELP = "-?";
	
	private boolean printUsage = false;
	private File scriptFile = null;
	private File isdFile = null;
	private NaScriptLanguage type = null;
	/**
	 * Shown only in the help text, as the direct launch command. [ARGUMENTS] is printed literally.
	 */
	private static String CLI_STUDIO = "studio -nosplash -disablep2installs -application com.pelnelio.na.script.app [ARGUMENTS] -vmargs -Dequinox.scr.waitTimeOnBlock=150";
	private static String CLI_NA = "studio_na";
	
	private String errorMessage = null;
	
	/**
	 * Parse the command-line. If there is a parsing error, isValid() returns false
	 * and usage() prints the error message.
	 *     
	 * @param args
	 */
	public NaCli (String args[]) {
		int i = 0;
		
		// Arguments that match no flag are skipped without an error.
		while (args.length > i) {
			String arg = args[i];
			
			switch (arg) {
			
			// Script type
			
			case ARG_LANG:
				i++;

				if (args.length > i) {
					type = NaScriptLanguage.resolve (args[i]);

					if (type == null) {
						errorMessage = "Invalid argument to '" + ARG_LANG + "'. Valid values: " +
								NaScriptLanguage.validTypes();
					}
				}
				else {
					errorMessage = "Missing argument to '" + ARG_LANG + "'";
				}

				break;
				
			// Script file

			case ARG_SCRIPT:
				i++;

				if (args.length > i) {
					scriptFile = extractFileFromArg (args[i]);
				}
				else {
					errorMessage = "Missing argument to '" + ARG_SCRIPT + "'";
				}

				break;
				
			// ISD file

			case ARG_ISD:
				i++;

				if (args.length > i) {
					isdFile = extractFileFromArg (args[i]);
				}
				else {
					errorMessage = "Missing argument to '" + ARG_ISD + "'";
				}

				break;
				
			// Help does not stop the checks below. With only "-?", the missing script sets an
			// error, isValid() is false, and usage() prints the help text.
			case ARG_HELP:
				printUsage = true;
				break;
			}
			
			i++;
		}
		
		// Validate file first. If the script file is missing, the rest of the arguments aren't
		// all that important, and we don't necessarily have enough information to give helpful
		// warnings anyway.
		
		if (scriptFile == null) {
			errorMessage = "You must specify valid '" + ARG_SCRIPT + "' argument.";
		}
		else if (type == null) {
			
			// Try to resolve the type
			
			if (scriptFile.getName().toLowerCase().endsWith (".py")) {
				// The suffix test is case-insensitive, so "RUN.PY" resolves to PYTHON.
				type = NaScriptLanguage.PYTHON;
			}
			else if (scriptFile.getName().toLowerCase().endsWith (".js")) {
				type = NaScriptLanguage.JAVASCRIPT;
			}
			else {
				errorMessage = "You must specify valid '" + ARG_LANG + "' argument if the script name doesn't have recognizable suffix.";
			}
		}
	}
	
	/**
	 * Extract a file from a command-line argument
	 * @param arg
	 * @return
	 */
	private File extractFileFromArg (String arg) {
		
		// If there was a problem, set the error message; the file is returned anyway
		
		File f = FileUtils.createCliFile (arg);
		
		// The file is returned even when a check fails. The error stays set, so isValid() is
		// false.
		if (!f.exists()) {
			errorMessage = "File not found: " + f.getAbsolutePath();
		}
		else if (!f.canRead()) {
			errorMessage = "File can't be read: " + f.getAbsolutePath();
		}
		else if (f.isDirectory()) {
			errorMessage = "File is a directory: " + f.getAbsolutePath();
		}
		
		return f;
	}
	
	public File scriptFile() {
		return scriptFile;
	}
	
	public boolean isValid() {
		if (errorMessage == null) {
			return true;
		}
		
		return false;
	}

	private File workArea() 
	throws IOException {
		File f = new File (IOUtilities.userHome (), ".na_script");

		if (!f.exists()) {
			f.mkdirs();
		}

		// Checked again because the result of mkdirs() is ignored. A failed create shows up here.
		if (!f.exists()) {
			throw new IOException ("Can't create work area at: " + f.getAbsolutePath());
		}

		if (!f.isDirectory()) {
			throw new IOException ("Work area needs to be a directory: " + f.getAbsolutePath());
		}

		return f;
	}
	
	
	private static void setEngineContext (ScriptEngine engine, LoadedIsdFile lif)
	{
		// Without an .isd file, the script gets no "isdFile" variable at all.
		if (lif != null) {
			engine.put ("isdFile", lif);
		}
	}	
	
	/**
	 * Perform the body of the work, running the script. 
	 * (You'll need a valid workspace.)
	 * Messages to the user may be send to the given stream.
	 * 
	 * @param out
	 * @throws Exception
	 */
	public void execute (PrintStream out)
	throws Exception {
		LoadedIsdFile lif = null;
		
		if (isdFile != null) {
			lif = LoadedIsdFile.load (isdFile, workArea(), null);
		}
				
		// type is non-null whenever isValid() holds. The constructor either resolves it or sets an
		// error.
		switch (type) {
			
		case JAVASCRIPT:
			ScriptEngine engine = Js.getDefault().engine();
			NaCli.setEngineContext (engine, lif);

			try (FileReader reader = new FileReader (scriptFile)) {
				engine.eval (reader);
			}
			
			break;
			
		case PYTHON:
			IScript s = PythonScripting.getPythonScript ("3");
			engine = s.createEngine (s.createConfiguration());
			NaCli.setEngineContext (engine, lif);

			try (FileReader reader = new FileReader (scriptFile)) {
				engine.eval (reader);
			}
			finally {
				s.disposeEngine (engine);
			}
			break;
			
		default:
			throw new Exception ("Undetermined script language.");
		}
	}
	
	public void usage (PrintStream out) {
		out.println ("Silicon Labs Network Analyzer Scripting.");
		
		if (printUsage) {
			out.println ("\nUsage: " + CLI_NA);
			out.println ("Valid arguments:");
			
			out.println ("  " + ARG_SCRIPT + " FILENAME: specifies script file. Mandatory argument.");
			out.println ("  " + ARG_LANG + " TYPE: specifies script language. Mandatory if script type can't be guessed from filename. " +
					"Valid options: " + NaScriptLanguage.validTypes());
			out.println ("  " + ARG_ISD + " FILENAME: specifies isd file to parse before passing to script. Optional. " +
					"If present, it will create 'isdFile' variable in your script namespace.");

			out.println ("\nInstead of using the " + CLI_NA + " wrapper script, you can also execute the following command directly:");
			out.println ("  " + CLI_STUDIO);
		}
		else if (errorMessage != null) {
			out.println ("\nError: " + errorMessage);		
		}		
	}
}
