/*
 * Decodes a version frame into a DecodedFrame and gives it a one-line summary. The static
 * frameInfo and Field definitions are registered with the shared FieldModel when the class loads.
 * Each Field is tied to frameInfo by its code name. decode then reads the major, minor and patch
 * values, the build number and the build type through those fields. It turns the type into a label
 * with the buildTypes formatter.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.field.IFieldFormatter;
import com.pelnelio.capture.field.StringFieldFormatter;
import com.pelnelio.capture.type.EventKey;

public class ZipVersion 
	implements IFrameDecoder
{
	public static Frame frameInfo = FieldModel.instance().makeFrame(null, "Znet Version", "ZnetVersion", EventKey.FRAME_ZIP_VERSION,
		"A Version message sent by a node running a Zigbee Pro stack");
	
	/**
	 * The buildType field and decode both use this formatter, so the frame's field view and its
	 * summary label a type value the same way.
	 */
	private static IFieldFormatter buildTypes = new StringFieldFormatter(new String[] { "Internal", "Alpha", "Beta", "GA", "Special" });
	
	public static final Field majorVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Major Version", "MajorVersion", "majorVersion",
		"The major version number of the software.", FieldType.INT, 1);
	public static final Field minorVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Minor Version", "MinorVersion", "minorVersion",
		"The minor version number of the software.", FieldType.INT, 1);
	public static final Field patchVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Patch Version", "PatchVersion", "patchVersion",
		"The patch version number of the software.", FieldType.INT, 1);
	public static final Field buildNumber  = FieldModel.instance().make(null, frameInfo.codeName(), "Build Number", "BuildNumber", "buildNumber",
		"The build number of the software.", FieldType.INT, 2);
	public static final Field changeset  = FieldModel.instance().make(null, frameInfo.codeName(), "Changeset Number", "ChangesetNumber", "changesetNumber",
			"The perforce changeset number of the software.", FieldType.INT, 4);
	/**
	 * The extra arguments attach buildTypes as this field's formatter; every other field here uses
	 * the shorter make call without one.
	 */
	public static final Field buildType  = FieldModel.instance().make(null, frameInfo.codeName(), "Build Type", "BuildType", "buildType",
		"The type of the build.", FieldType.INT, 1, false, 0, buildTypes);
		
    @Override
	public DecodedFrame decode(byte[] raw, int frameOffset, int end)
		throws DecoderException
	{
		// If any decodeInt call below throws, the exception leaves decode before setSummary runs,
		// so the caller never gets a half-built summary.
		DecodedFrame frame = new DecodedFrame(frameInfo, frameOffset, end, raw);
		
		// For major 5, minor 2, patch 1 and build 40, the summary becomes "Version: 5.2.1 ", then
		// the type label, then " build 40".
		String summary = "Version: ";
		summary += frame.decodeInt(majorVersion) + ".";
		summary += frame.decodeInt(minorVersion) + ".";
		summary += frame.decodeInt(patchVersion) + " ";  // don't add decimal separator

		int build = frame.decodeInt(buildNumber); 		 // get this before decoding type
		int type = frame.decodeInt(buildType);
		// Only the decoded integer is passed to the formatter; its first argument is given as null
		// here.
		summary += buildTypes.format(null, type) + " build ";
		summary += build;
		
		frame.setSummary(summary);
		
		return frame;
	}
}
