/*
 * Checks preference rules that need no running platform. A key is the constant's name with
 * underscores turned into slashes, and key(a, b) joins its parts the same way. A font string is
 * either a comma-separated name, height and style, or the form FontData.toString produces.
 */
package com.pelnelio.na.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.junit.jupiter.api.Test;

/** Preference keys and font strings, without the platform. */
class NaUiPreferenceRulesTest {

	@Test
	void keysTurnUnderscoresIntoSlashes() {
		assertEquals("timeline/autoZoom", NaUiPreference.timeline_autoZoom.key());
		assertEquals("USE/WORKSPACE/FOR/ISD/FILES", NaUiPreference.USE_WORKSPACE_FOR_ISD_FILES.key());
		assertEquals(NaUiPreference.timeline_height.key(), NaUiPreference.key("timeline", "height"));
	}

	@Test
	void fontStringsAreNameHeightStyleOrFontDataForm() {
		// The default string for the bytes view font parses to Courier, height 10, bold.
		FontData fd = NaUiPreference.unmarshallFontData(NaUiPreference.bytesView_font.defaultStringValue());
		assertEquals("Courier", fd.getName());
		assertEquals(10, fd.getHeight());
		assertEquals(SWT.BOLD, fd.getStyle());
		FontData own = new FontData("Mono", 12, SWT.ITALIC);
		assertEquals(own, NaUiPreference.unmarshallFontData(own.toString()));
		// Two parts are not enough and give null. Parts with spaces after the commas fail to parse
		// as numbers and throw.
		assertNull(NaUiPreference.unmarshallFontData("Courier,10"));
		assertThrows(NumberFormatException.class, () -> NaUiPreference.unmarshallFontData("Courier, 10, 1"));
	}
}
