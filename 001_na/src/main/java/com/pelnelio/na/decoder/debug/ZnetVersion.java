/*
 * Decodes a version frame with four dot-separated version parts into a DecodedFrame and sets a
 * readable summary on it. The fields are created once in FieldModel at class load and tied to
 * frameInfo by its code name. decode reads them through the frame, building the summary as it
 * goes. The build type field has no formatter, so decode maps the type value to a label itself.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

public class ZnetVersion
implements IFrameDecoder
{
	public static Frame frameInfo = FieldModel.instance().makeFrame(null, "Znet Version", "ZnetVersion", EventKey.FRAME_ZNET_VERSION,
	"A Version message sent by a node running a Zigbee Pro stack");
	
	public static final Field majorVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Major Version", "MajorVersion", "majorVersion",
	"The major version number of the software.", FieldType.INT, 1);
	public static final Field minorVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Minor Version", "MinorVersion", "minorVersion",
	"The minor version number of the software.", FieldType.INT, 1);
	public static final Field patchVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Patch Version", "PatchVersion", "patchVersion",
	"The patch version number of the software.", FieldType.INT, 1);
	public static final Field docVersion  = FieldModel.instance().make(null, frameInfo.codeName(), "Doc Version", "DocVersion", "docVersion",
	"The doc version number of the software.", FieldType.INT, 1);
	public static final Field buildNumber  = FieldModel.instance().make(null, frameInfo.codeName(), "Build Number", "BuildNumber", "buildNumber",
	"The build number of the software.", FieldType.INT, 2);
	public static final Field buildType  = FieldModel.instance().make(null, frameInfo.codeName(), "Build Type", "BuildType", "buildType",
	"The type of the build.", FieldType.INT, 1);
	
	/**
	 * Returns the frame it builds. If a decodeInt call throws, the DecoderException leaves decode
	 * before setSummary runs.
	 */
	public DecodedFrame decode(byte[] raw, int frameOffset, int end)
	throws DecoderException
	{
		DecodedFrame frame = new DecodedFrame(frameInfo, frameOffset, end, raw);
		
		String summary = "Version: ";
		summary += frame.decodeInt(majorVersion) + ".";
		summary += frame.decodeInt(minorVersion) + ".";
		summary += frame.decodeInt(patchVersion) + ".";
		summary += frame.decodeInt(docVersion) + " ";
		
		int build = frame.decodeInt(buildNumber); 		 // get this before decoding type
		int type = frame.decodeInt(buildType);
		// Only the value 0xaa reads as "GA"; any other value, including 0, is shown as
		// "pre-release". With build 17 and type 0xaa, the summary ends "GA build 17".
		summary += (type == 0xaa ? "GA" : "pre-release") + " build ";
		summary += build;
		
		frame.setSummary(summary);
		
		return frame;
	}
}
