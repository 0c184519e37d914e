/*
 * Decodes a user response frame as one char-terminated text field with the fixed summary "User
 * response". Its frame definition repeats the names and event key used by UserCommandDecoder.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

public class UserResponseDecoder implements IFrameDecoder
{
    protected static Frame frameInfo = FieldModel.instance().makeFrame(null,
								       "User Message",
								       "User Message",
							               EventKey.FRAME_USERMESSAGE,
								      "User command or response.");
    /**
     * The terminator list is empty, as in the command decoder.
     */
    private static final Field resp =
	FieldModel.instance().makeCharTerminated(null,
						 frameInfo.codeName(),
						 "User Response",
						 "UserResponse",
						 "userResponse",
						 "The User Response message.",
						 new int[0]);

    public DecodedFrame decode(byte[] raw,
				int    frameOffset,
				int    end) throws DecoderException
    {
	DecodedFrame newFrame = new DecodedFrame(frameInfo, frameOffset, end, raw);

	// The text is appended without being read, so the summary stays fixed whatever it contains.
	newFrame.append(resp);

	newFrame.setSummary("User response");

	return newFrame;
    }
}
