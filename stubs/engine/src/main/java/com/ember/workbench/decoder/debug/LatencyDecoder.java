// Stand-in for the analyzer engine's latency debug message decoder.
package com.ember.workbench.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.FrameUtil;

/**
 * A latency measurement point: control byte (0 when in order), payload length (1 byte), then the
 * payload, kept under payloadFieldName(length).
 */
public class LatencyDecoder implements IFrameDecoder {
	/** Code names of the fixed fields. */
	public static final class F {
		public static final String control = "control";
		public static final String length = "length";
	}

	private static final Frame frameInfo = FieldModel.instance().makeFrame(null, "Latency", "Latency",
			EventKey.FRAME_LATENCY, "A latency measurement point.");
	private static final Field control = FieldModel.instance().make(null, EventKey.FRAME_LATENCY, "Control",
			"Control", F.control, "Non-zero when the point came out of order.", FieldType.INT, 1);
	private static final Field length = FieldModel.instance().make(null, EventKey.FRAME_LATENCY, "Payload Length",
			"Length", F.length, "Length of the payload.", FieldType.INT, 1);

	/** Payloads of one length share a field: "payload4" for 4 bytes. */
	public static String payloadFieldName(int length) {
		return "payload" + length;
	}

	@Override
	public DecodedFrame decode(byte[] raw, int start, int end) throws DecoderException {
		DecodedFrame frame = new DecodedFrame(frameInfo, start, end, raw);
		frame.decode(control);
		int len = frame.decodeInt(length);
		Field payload = FieldModel.instance().getOrMake(null, EventKey.FRAME_LATENCY, "Payload", "Payload",
				payloadFieldName(len), "The payload identifying the measurement.", FieldType.BYTES, len, null);
		frame.setSummary("Latency point " + FrameUtil.formatByteArray((byte[]) frame.decode(payload)));
		return frame;
	}
}
