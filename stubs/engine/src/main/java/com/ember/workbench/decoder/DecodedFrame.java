// Stand-in for the analyzer engine's decoded frame.
package com.ember.workbench.decoder;

import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.event.DecoratedMap;
import com.pelnelio.capture.event.EventCorruption;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields read from raw[start..end) (end exclusive) by a decoder, with the frame's summary,
 * decoding error and corruption. Reading rules:
 * - The offset starts at start and is absolute in raw; a read past end throws DecoderException.
 * - INT and BUILD_NUMBER (Integer), BOOLEAN (non-zero) and EUI64 (Long) read length bytes as one
 *   unsigned number, least significant byte first unless the field is bigEndian.
 * - A mask keeps its bits, shifted down to bit 0. Masked fields sharing bytes come from high bits to
 *   low: each reads at the offset, and the one whose mask holds bit 0 moves past the bytes. A masked
 *   field made ofPrevious reads the bytes of the last field that moved the offset, and moves nothing.
 * - BYTES gives a copy of length bytes. STRING reads up to one of its terminator characters (passed
 *   over) or to the end, as ISO-8859-1.
 * - decode records the field and returns its value; append records it without returning it. Both
 *   read at once, so a short frame fails at the first field that does not fit.
 * - A decoding error or a corruption leaves the frame as decoded; the engine marks the event corrupt.
 */
public class DecodedFrame implements FrameDecorator {
	private final IStackVersion stack;
	private final Frame frame;
	private final byte[] raw;
	private final int end;
	private int offset, last;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private String summary, decodingError;
	private EventCorruption corruption;

	public DecodedFrame(Frame frame, int start, int end, byte[] raw) {
		this(null, frame, start, end, raw);
	}

	public DecodedFrame(IStackVersion stack, Frame frame, int start, int end, byte[] raw) {
		this.stack = stack;
		this.frame = frame;
		this.raw = raw;
		this.end = end;
		offset = last = start;
	}

	public Object decode(Field f) throws DecoderException {
		Object v = read(f);
		values.put(f.codeName(), v);
		return v;
	}

	public int decodeInt(Field f) throws DecoderException {
		return ((Number) decode(f)).intValue();
	}

	public boolean decodeBoolean(Field f) throws DecoderException {
		return (Boolean) decode(f);
	}

	public void append(Field f) throws DecoderException {
		decode(f);
	}

	public void skip(int n) throws DecoderException {
		need(offset, n, n + " skipped bytes");
		offset += n;
	}

	public int currentOffset() {
		return offset;
	}

	private Object read(Field f) throws DecoderException {
		if (f.type() == FieldType.STRING) {
			int i = offset;
			while (i < end && !terminates(f, raw[i] & 0xff))
				i++;
			String s = new String(raw, offset, i - offset, StandardCharsets.ISO_8859_1);
			last = offset;
			offset = Math.min(i + 1, end);
			return s;
		}
		int mask = f.mask();
		boolean shared = mask != 0 && f.ofPrevious();
		int at = shared ? last : offset;
		need(at, f.length(), f.name());
		if (!shared && (mask == 0 || (mask & 1) != 0)) {
			last = at;
			offset = at + f.length();
		}
		if (f.type() == FieldType.BYTES)
			return Arrays.copyOfRange(raw, at, at + f.length());
		long v = 0;
		for (int i = 0; i < f.length(); i++)
			v |= (raw[at + i] & 0xffL) << 8 * (f.bigEndian() ? f.length() - 1 - i : i);
		if (mask != 0)
			v = (v & (mask & 0xffffffffL)) >>> Integer.numberOfTrailingZeros(mask);
		switch (f.type()) {
		case BOOLEAN: return v != 0;
		case EUI64: return v;
		default: return (int) v;
		}
	}

	private static boolean terminates(Field f, int c) {
		for (int t : f.terminators())
			if (t == c)
				return true;
		return false;
	}

	private void need(int at, int n, String what) throws DecoderException {
		if (at + n > end)
			throw new DecoderException(frame.name() + ": too few bytes for " + what);
	}

	public Frame frameInfo() { return frame; }
	public String summary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String decodingError() { return decodingError; }
	public void setDecodingError(String error) { decodingError = error; }
	public EventCorruption corruption() { return corruption; }

	/** Keeps an earlier corruption unless replace. */
	public void setCorruption(EventCorruption.Reason reason, String message, boolean replace) {
		if (corruption == null || replace)
			corruption = new EventCorruption(reason, message);
	}

	@Override
	public Object get(String key, DecoratedMap data) {
		return ".stack".equals(key) ? stack : values.get(key);
	}

	@Override
	public Collection<String> keys(DecoratedMap data) {
		return values.keySet();
	}
}
