/*
 * Decodes API trace frames whose first byte selects a function, taking each function's layout from
 * a spec signature string. The constructor registers the frame, the type field and, through
 * createFields, one field per parameter of every spec function in the shared FieldModel. decode
 * reads the type byte, maps it through the two parallel name arrays to a spec function, and calls
 * createFields again, which now finds those registered fields and returns them in parameter order.
 */
package com.pelnelio.na.decoder.apitrace;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.ember.workbench.spec.ISpec;
import com.ember.workbench.spec.SpecFunction;
import com.ember.workbench.spec.SpecParameter;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.event.EventCorruption;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.field.IFieldFormatter;
import com.pelnelio.capture.field.StringFieldFormatter;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

class ApiDecoder implements IFrameDecoder {

	/**
	 * Indexed by the type byte; null where the spec enum has no item for that value, and its
	 * length bounds the valid types.
	 */
	private final String functionNames[];
	private final String enumNames[];
	private Frame frame;
	private Field typeField;

	private final ISpec apitraceSpec;
	private final IStackVersion stack;
	private final IFieldFormatter statusFormatter;

	ApiDecoder(final ISpec apitraceSpec, final IStackVersion stack, final IFieldFormatter statusFormatter, final String functionNames[], final String enumNames[]) {
		this.apitraceSpec = apitraceSpec;
		this.stack = stack;
		this.functionNames = functionNames;
		this.enumNames = enumNames;
		this.statusFormatter = statusFormatter;

		this.frame = FieldModel.instance().frame(stack, EventKey.FRAME_APITRACE);
		if (this.frame == null)
			this.frame = FieldModel.instance().makeFrame(stack, "API Trace", "APITrace", EventKey.FRAME_APITRACE, "A trace from the adapter.");
		this.typeField = FieldModel.instance().field(stack, EventKey.FRAME_APITRACE, "apiTraceType");
		if (this.typeField == null)
			this.typeField = FieldModel.instance().make(stack, EventKey.FRAME_APITRACE, "API Trace Type", "API Trace Type", "apiTraceType", "Byte indicating the function call represented by the API trace.", FieldType.INT, 1, false, 0, new StringFieldFormatter(functionNames));

		// Registers every function's fields now, so decode later finds them by name; the returned
		// arrays are dropped.
		for (final SpecFunction fn : apitraceSpec.functions())
			createFields(fn, stack, statusFormatter);

	}

	private static enum PatternType {
		INT, BYTES
	};

	private static class PatternElement {
		private final PatternType type;
		private final int len;

		public PatternElement(final PatternType type, final int len) {
			this.type = type;
			this.len = len;
		}

	}

	/**
	 * D, W and B are 4-, 2- and 1-byte integers and a decimal count followed by f or p is a byte
	 * block, so "BW12p" gives INT 1, INT 2, BYTES 12; any other character is logged and skipped.
	 */
	private static PatternElement[] parsePattern(final String pattern) {
		final List<PatternElement> patterns = new ArrayList<>();
		int index = 0;

		while (index < pattern.length()) {
			final char c = pattern.charAt(index);
			final int len;
			final PatternType type;

			switch (c) {
			case 'D':
				len = 4; // uint32
				type = PatternType.INT;
				index++;
				break;
			case 'W':
				len = 2; // uint16
				type = PatternType.INT;
				index++;
				break;
			case 'B':
				len = 1; // uint8
				type = PatternType.INT;
				index++;
				break;
			default:
				if (Character.isDigit(c)) {
					final StringBuilder sb = new StringBuilder();
					// parse digit sequence
					while (index < pattern.length() && Character.isDigit(pattern.charAt(index)))
						sb.append(pattern.charAt(index++));
					len = Integer.parseInt(sb.toString());
					// Digits at the end, or followed by a letter other than f or p, give no
					// element, and that letter is skipped too.
					if (index < pattern.length())
						switch (pattern.charAt(index)) {
						case 'f': // float - fake
						case 'p': // pointer
							type = PatternType.BYTES;
							index++;
							break;
						default:
							Log.warning("UNKNOWN API TRACE PATTERN: " + pattern.charAt(index));
							index++;
							continue;
						}
					else {
						Log.warning("UNKNOWN API TRACE PATTERN: " + c);
						index++;
						continue;
					}
				} else {
					Log.warning("UNKNOWN API TRACE PATTERN: " + c);
					index++;
					continue;
				}
			}
			patterns.add(new PatternElement(type, len));
		}
		return patterns.toArray(new PatternElement[] {});
	}

	/**
	 * Element i+1 pairs with parameter i, so the first element gets no field: "BWD" with
	 * parameters (a, b) makes a a 2-byte INT and b a 4-byte INT.
	 */
	private static Field[] createFields(final SpecFunction fn, final IStackVersion stack, final IFieldFormatter statusFormatter) {
		final FieldModel fm = FieldModel.instance();
		final String pat = fn.type().trim();
		final SpecParameter[] pars = fn.parameters();
		final PatternElement[] patterns = parsePattern(pat);

		// A mismatch is only logged; extra elements get fields named Unknown and extra parameters
		// are ignored.
		if (pars.length != patterns.length - 1)
			Log.warning("INTERNAL ERROR: function " + fn.name() + " parameter count missmatch");

		if (patterns.length < 2)
			return new Field[] {};

		final Field fields[] = new Field[patterns.length - 1];

		for (int i = 0; i < patterns.length - 1; i++) {
			SpecParameter par = null;
			if (i < pars.length)
				par = pars[i];
			String name;
			String desc;

			if (par == null) {
				name = "Unknown";
				desc = "Unknown field";
			} else {
				name = par.name();
				desc = par.description();
				if (desc == null)
					desc = name;
			}

			// Lookup is by name within the frame, so a name registered earlier keeps its first
			// type and length, and all Unknown positions share one field.
			fields[i] = fm.field(stack, EventKey.FRAME_APITRACE, name);
			if (fields[i] == null) {
				final PatternElement pel = patterns[i + 1];

				switch (pel.type) {
				case INT:
					IFieldFormatter formatter = null;
					// Only integer parameters named exactly status use the status formatter.
					if (name.equals("status"))
						formatter = statusFormatter;
					fields[i] = fm.make(stack, EventKey.FRAME_APITRACE, name, name, name, desc, FieldType.INT, pel.len, false, 0, formatter);
					break;
				case BYTES:
					fields[i] = fm.make(stack, EventKey.FRAME_APITRACE, name, name, name, desc, FieldType.BYTES, pel.len);
					break;
				}
			}
		}

		return fields;
	}

	/**
	 * Out-of-range or unnamed type values mark the frame corrupt and return it with only the type
	 * decoded.
	 */
	@Override
	public DecodedFrame decode(final byte[] raw, final int frameOffset, final int end) throws DecoderException {
		final DecodedFrame df = new DecodedFrame(stack, frame, frameOffset, end, raw);
		final int type = df.decodeInt(typeField);

		if (type < 0 || type >= functionNames.length) {
			df.setCorruption(EventCorruption.Reason.DECODING, "Invalid type", true);
			return df;
		} else if (functionNames[type] == null) {
			df.setCorruption(EventCorruption.Reason.DECODING, "Unknown type", true);
			return df;
		}

		df.setSummary(functionNames[type]);

		final SpecFunction fns[] = apitraceSpec.functions();

		SpecFunction fn = null;

		// Exact name match first, then substring; in both loops the last match wins since neither
		// stops early.
		for (final SpecFunction f : fns)
			if (f.name().equals(enumNames[type]))
				fn = f;

		// fallback option
		if (fn == null)
			for (final SpecFunction f : fns)
				if (f.name().contains(enumNames[type]))
					fn = f;

		if (fn == null) {
			df.setDecodingError("Unknown function:" + functionNames[type]);
			return df;
		}

		// Returns the fields registered in the constructor rather than making new ones.
		final Field fields[] = createFields(fn, stack, statusFormatter);

		for (final Field f : fields)
			df.decode(f);

		return df;
	}
}
