/*
 * Decodes a reset message from a node. The fields are read in wire order: a 1-byte reset type, one
 * skipped byte, an 8-byte EUI64, a 1-byte stack configuration and a 1-byte phy type. Then come
 * another skipped byte, the 1-byte major and minor stack version fields, a build number and a
 * 1-byte change number. The summary names the reset type, which the shared formatter turns into
 * text.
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

public class ResetDecoder implements IFrameDecoder
{
    public static       Frame frameInfo = FieldModel.instance().makeFrame(null,
								          "Node Reset",
								          "NodeReset",
								          EventKey.FRAME_RESETMSG, 
								          "A Reset message sent by a node.");

    /**
     * This formatter is used both for the resetType field and directly in decode to build the
     * summary text.
     */
    private static IFieldFormatter resetTypes = new StringFieldFormatter( new String[] {
	"RESET_UNKNOWN", 
		"RESET_EXTERNAL",
		"RESET_POWERON",
		"RESET_WATCHDOG",
		"RESET_BROWNOUT",
		"RESET_JTAG",
		"RESET_ASSERT",
		"RESET_RSTACK",
		"RESET_CSTACK", 
		"RESET_BOOTLOADER",
		"RESET_PC_ROLLOVER", 
		"RESET_SOFTWARE",
		"RESET_PROTFAULT"
		});

    public static final Field resetType = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Reset Type",
				   "ResetType",
				   "resetType",
				   "The type of reset that happened on the node",
				   FieldType.INT,
				   1,
				   false,
				   0,
				   resetTypes);

    public static final Field eui64 = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Node EUI64",
				   "NodeEUI64",
				   "eui64",
				   "The EUI64 of the node",
				   FieldType.BYTES,
				   8,
				   false,
				   0,
				   null);

    public static final Field stackConfig = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Stack Configuration",
				   "StackConfig",
				   "stackConfig",
				   "The configuration of the stack on the Node.",
				   FieldType.INT,
				   1);

    public static final Field phyType = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Phy Type",
				   "PhyType",
				   "phyType",
				   "The the type of Phy layer on the Node.",
				   FieldType.INT,
				   1);

    /**
     * This field and the minor one are both 1 byte wide. Where most fields pass 0, they pass 0xF0
     * and 0x0F, the high- and low-nibble masks.
     */
    public static final Field stackVersionMajor = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Major Stack Version",
				   "StackVersionMajor",
				   "stackVersionMajor",
				   "The major version of the stack on the Node.",
				   FieldType.INT,
				   1,
				   false,
				   0xF0,
				   null);

    public static final Field stackVersionMinor = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Minor Stack Version",
				   "StackVersionMinor",
				   "stackVersionMinor",
				   "The minor version of the stack on the Node.",
				   FieldType.INT,
				   1,
				   false,
				   0x0F,
				   null);

    public static final Field buildNumber = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Stack Build Number",
				   "StackBuildNumber",
				   "buildNumber",
				   "The build number of the stack on the Node.",
				   FieldType.BUILD_NUMBER,
				   1,
				   false);

    /**
     * The change number is 1 byte wide.
     */
    public static final Field perforceChangeNumber = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Perforce Change Number",
				   "PerforceChangeNumber",
				   "p4ChngNmbr",
				   "The number of the perforce change at the head of this new stack.",
				   FieldType.INT,
				   1);

    public DecodedFrame decode( byte[] raw,
				int    frameOffset,
				int    end ) throws DecoderException
    {
	DecodedFrame newFrame = new DecodedFrame( frameInfo, frameOffset, end, raw );

	int iType = newFrame.decodeInt( resetType );

	// The name comes from the same formatter the field uses, so the summary and the field show the
	// same reset type.
	String hName = resetTypes.format( null, iType );

	// substring(6) removes exactly the six characters of "RESET_". For example, "RESET_WATCHDOG"
	// gives the summary "Reset: watchdog". Any formatted text without that prefix gives "unknown".
	if( hName.startsWith( "RESET_" )) {
	    hName = hName.substring( 6 );
	    hName = hName.toLowerCase();
	} else {
	    hName = "unknown";
	}
	
	newFrame.setSummary( "Reset: " + hName );

	// One byte between the reset type and the EUI64 is stepped over without a field.
	newFrame.skip( 1 );

	newFrame.append( eui64 );
	newFrame.append( stackConfig );
	newFrame.append( phyType );

	// Another byte with no field sits between the phy type and the stack version.
	newFrame.skip( 1 );

	// The version values are read but not used in the summary.
	newFrame.decode( stackVersionMajor );
	newFrame.decode( stackVersionMinor );
	newFrame.append( buildNumber );
	newFrame.append( perforceChangeNumber );

	return newFrame;
    }
}
