/*
 * Decodes an assert frame from a node: a 2-byte integer line number comes first, then a text
 * message ending at a zero byte. The summary is built from the two. The frame and field
 * definitions are registered with the shared field model when the class loads, and decode reads
 * the fields in that order.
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

public class AssertDecoder implements IFrameDecoder
{
    public static       Frame frameInfo =
	FieldModel.instance().makeFrame( null,
				"Assert",
				"Assert",
				EventKey.FRAME_ASSERT,
				"An Assert thrown by a node on the adapter.");

    public static final Field lineNumber = 
	FieldModel.instance().make(null,
				frameInfo.codeName(),
				"Line Number",
				"LineNumber",
				"line",
				"The line where the assert occurred.",
				FieldType.INT,
				2,
				false);

    public static final Field assertMessage = 
	FieldModel.instance().makeCharTerminated(null,
				frameInfo.codeName(),
				"Assert Message",
				"AssertMessage",
				"asrtMsg",
				"The message from the assert.",
				new int[]{0});

    public AssertDecoder()
    {
    }

    public DecodedFrame decode( byte[] raw,
				int    frameOffset,
				int    end) throws DecoderException
    {
	DecodedFrame newFrame = new DecodedFrame( frameInfo, frameOffset, end, raw);

	// The line number is read before the message because it comes first in the frame.
	int    lineNum = newFrame.decodeInt( lineNumber );

	String msg     = (String)newFrame.decode( assertMessage );

	newFrame.setSummary( msg + ":" + lineNum );

	return newFrame;
    }

}
