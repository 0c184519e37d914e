/*
 * Registers a stats frame type with the field model and decodes each such frame as a bare frame
 * over the given range. No fields are read and no summary is set, so the payload stays
 * uninterpreted.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

public class StatsDecoder implements IFrameDecoder
{
    protected static Frame frameInfo = FieldModel.instance().makeFrame(null,
								       "Stats",
								       "Stats",
							               EventKey.FRAME_STATSMSG,
								      "An Stats message sent by a node.");



    public DecodedFrame decode( byte[] raw,
				int    frameOffset,
				int    end) throws DecoderException
    {
	return new DecodedFrame(frameInfo, frameOffset, end, raw);
    }
}
