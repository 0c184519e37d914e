// Stand-in for the analyzer engine's CPU usage debug message decoder.
package com.ember.workbench.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

/**
 * CPU usage: the baseline loop count of an idle period (2 bytes), then the loop counts of the last
 * periods, oldest first (2 bytes each, to the frame's end), under LOOPS + index.
 */
public class CpuUsageDecoder implements IFrameDecoder {
	public static final String BASELINE = "baseline";
	public static final String LOOPS = "loops";
	/** Seconds between two samples. */
	public static final double PERIOD = 0.25;

	private static final Frame frameInfo = FieldModel.instance().makeFrame(null, "CPU Usage", "CpuUsage",
			EventKey.FRAME_USAGE, "Main loop counts of a node.");
	private static final Field baseline = FieldModel.instance().make(null, EventKey.FRAME_USAGE, "Baseline",
			"Baseline", BASELINE, "Loops of an idle period.", FieldType.INT, 2);

	@Override
	public DecodedFrame decode(byte[] raw, int start, int end) throws DecoderException {
		DecodedFrame frame = new DecodedFrame(frameInfo, start, end, raw);
		int base = frame.decodeInt(baseline);
		int n = 0;
		for (; frame.currentOffset() + 2 <= end; n++)
			frame.decode(FieldModel.instance().getOrMake(null, EventKey.FRAME_USAGE, "Loops " + n, "Loops " + n,
					LOOPS + n, "Loops of a period.", FieldType.INT, 2, null));
		frame.setSummary("CPU usage: " + n + " samples, baseline " + base);
		return frame;
	}
}
