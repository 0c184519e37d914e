/*
 * Checks how NaCli validates its arguments and what usage() prints for each outcome. Every error
 * case builds a fresh NaCli and prints its usage into a buffer, and only the last printed line,
 * which holds the error, is compared. Script files are created in a temporary directory so the
 * existence checks pass, unless a test means them to fail.
 */
package com.pelnelio.na.script.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NaCli's argument rules and the messages usage() gives for them. */
class NaCliTest {
	@TempDir
	Path dir;

	/**
	 * Builds a NaCli from the arguments and captures everything usage prints, with autoflush so
	 * the buffer is complete.
	 */
	private static String usage(String... args) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new NaCli (args).usage (new PrintStream (b, true));
		return b.toString();
	}

	/**
	 * Creates a real one-byte file and returns its path, so a script argument passes the
	 * file-exists check.
	 */
	private String file(String name) throws Exception {
		return Files.writeString (dir.resolve (name), "1").toString();
	}

	@Test
	void languageComesFromTheSuffixInAnyCase() throws Exception {
		// The suffix ".PY" is recognised in upper case. An explicit -language value in mixed case
		// is accepted, and a stray trailing argument does not make the line invalid.
		assertTrue (new NaCli (new String[] { "-script", file ("RUN.PY") }).isValid());
		assertTrue (new NaCli (new String[] { "-script", file ("a.txt"), "-language", "JavaScript", "stray" }).isValid());
	}

	@Test
	void helpIsPrintedEvenThoughTheScriptIsMissing() {
		// -? alone is not valid, since no script is given, yet usage still prints the help header.
		NaCli cli = new NaCli (new String[] { "-?" });
		assertEquals (false, cli.isValid());
		assertTrue (usage ("-?").contains ("Usage: studio_na"));
	}

	@Test
	void errors() throws Exception {
		String missing = new File (dir.toFile(), "none.js").getAbsolutePath();
		assertEquals ("Error: File not found: " + missing, last (usage ("-script", missing)));
		// A directory fails the file check even when a valid -language is given.
		assertEquals ("Error: File is a directory: " + dir, last (usage ("-script", dir.toString(), "-language", "python")));
		assertEquals ("Error: Invalid argument to '-language'. Valid values: javascript, python",
				last (usage ("-script", file ("a.js"), "-language", "ruby")));
		assertEquals ("Error: Missing argument to '-isd'", last (usage ("-script", file ("b.js"), "-isd")));
		// -isd with a value but no -script reports the missing script.
		assertEquals ("Error: You must specify valid '-script' argument.", last (usage ("-isd", file ("c.isd"))));
		assertEquals ("Error: You must specify valid '-language' argument if the script name doesn't have recognizable suffix.",
				last (usage ("-script", file ("d.txt"))));
	}

	/**
	 * Trims the output and splits on any line break (\R), so the result does not depend on the
	 * platform's line separator.
	 */
	private static String last(String out) {
		String[] lines = out.trim().split ("\\R");
		return lines[lines.length - 1];
	}
}
