/*
 * Wraps a core dump frame from a node in a decoded frame. The payload is held as one 64-byte BYTES
 * field. The summary is fixed, so every dump frame shows the same text, and none of the dump bytes
 * are interpreted here.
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

public class CoreDumpDecoder implements IFrameDecoder
{
    protected static Frame frameInfo = FieldModel.instance().makeFrame(null,
								       "Core Dump",
								       "Core Dump",
							               EventKey.FRAME_COREDUMP,
								      "A core dump from a node on the adapter.");

    /**
     * The chunk has a fixed width of 64 bytes, taken from the start of the payload.
     */
    public static final Field coreDump64ByteChunk = FieldModel.instance().make(null,
									   frameInfo.codeName(),
									   "Core Dump", 
									   "CoreDump",
									   "coreDump", 
									   "A Core Dump from the node.", 
									   FieldType.BYTES, 
									   64);

    public CoreDumpDecoder()
    {
    }

    public DecodedFrame decode( byte[] raw,
				int    frameOffset,
				int    end) throws DecoderException
    {
	DecodedFrame newFrame = new DecodedFrame( frameInfo, frameOffset, end, raw );

	newFrame.setSummary("Node Core Dump");

	// append adds the chunk to the frame without handing its value back, since decode has no use
	// for it.
	newFrame.append( coreDump64ByteChunk );

	return newFrame;
    }
}
