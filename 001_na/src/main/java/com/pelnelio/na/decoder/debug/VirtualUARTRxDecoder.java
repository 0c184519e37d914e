/*
 * Decodes a virtual UART receive frame from a node. The payload is one char-terminated text field,
 * and the summary is that text with surrounding whitespace trimmed. The transmit decoder follows
 * the same pattern with its own frame type and event key.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

public class VirtualUARTRxDecoder implements IFrameDecoder
{
    protected static Frame frameInfo = FieldModel.instance().makeFrame(null,
								       "Virtual UART Rx",
								       "VirtUARTRx",
								       EventKey.FRAME_VIRTUALUART,
								       "A virtual UART from a node.");
 
    /**
     * The terminator list is empty, unlike the {0} used for printf and assert text.
     */
    public static final Field rx = 
	FieldModel.instance().makeCharTerminated(null,
                                                frameInfo.codeName(),
                                                "VirtualUART Rx",
                                                "VirtualUARTRx",
                                                "virtualUARTRx",
                                                "The VirtualUART Rx message.",
                                                new int[0]);

    public VirtualUARTRxDecoder()
    {
    }

    public DecodedFrame decode( byte[] raw,
				int    frameOffset,
				int    end) throws DecoderException
    {
	DecodedFrame newFrame = new DecodedFrame( frameInfo, frameOffset, end, raw);

	// The cast relies on decode returning a String for a char-terminated field. trim then removes,
	// for example, a trailing "\r\n" from a received line before it becomes the summary.
	String msg = (String)newFrame.decode( rx);

	newFrame.setSummary( msg.trim() );

	return newFrame;
    }
}
