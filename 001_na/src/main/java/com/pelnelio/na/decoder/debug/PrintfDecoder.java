/*
 * Decodes a printf frame from a node. The payload is one text field ending at a zero byte, and the
 * summary is that text with leading and trailing whitespace removed.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

public class PrintfDecoder implements IFrameDecoder
{
    protected static Frame frameInfo = FieldModel.instance().makeFrame(null,
								       "Printf",
								       "Printf",
							               EventKey.FRAME_PRINTF,
								      "An printf from a node.");
    public static final Field debugPrintf = 
	FieldModel.instance().makeCharTerminated(null,
						 frameInfo.codeName(),
						 "Debug Printf",
						 "DebugPrintf",
						 "debugPrint",
						 "The Debug Printf message from the assert.",
						 new int[]{0});

    public PrintfDecoder()
    {
    }

    public DecodedFrame decode( byte[] raw,
				int    frameOffset,
				int    end) throws DecoderException
    {

	DecodedFrame newFrame = new DecodedFrame( frameInfo, frameOffset, end, raw);

	// The cast relies on decode returning a String for a char-terminated field.
	String msg = (String)newFrame.decode( debugPrintf);

	// trim drops surrounding whitespace, so "boot ok\n" is shown as "boot ok".
	newFrame.setSummary( msg.trim());

	return newFrame;
    }
}
