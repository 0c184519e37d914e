// Stand-in for the capture library's field definition.
package com.pelnelio.capture.field;

import com.pelnelio.capture.event.IEvent;
import com.pelnelio.java.utils.TextUtils;

/**
 * A field of a frame: how many bytes, in which order (bigEndian: most significant byte first), which
 * bits (mask, 0 for all), whether a masked field takes its bits from the previous field
 * (ofPrevious), the formatter of its number and, for STRING fields, the terminator characters.
 * DecodedFrame applies these when it reads the field.
 */
public class Field {
	private final String name, shortName, codeName;
	private final FieldType type;
	private final int length, mask;
	private final boolean bigEndian, ofPrevious;
	private final IFieldFormatter formatter;
	private final int[] terminators;

	public Field(String name, String shortName, String codeName, FieldType type, int length, boolean bigEndian,
			int mask, boolean ofPrevious, IFieldFormatter formatter, int[] terminators) {
		this.name = name;
		this.shortName = shortName;
		this.codeName = codeName;
		this.type = type;
		this.length = length;
		this.bigEndian = bigEndian;
		this.mask = mask;
		this.ofPrevious = ofPrevious;
		this.formatter = formatter;
		this.terminators = terminators;
	}

	public String name() { return name; }
	public String shortName() { return shortName; }
	public String codeName() { return codeName; }
	public FieldType type() { return type; }
	public int length() { return length; }
	public boolean bigEndian() { return bigEndian; }
	public int mask() { return mask; }
	public boolean ofPrevious() { return ofPrevious; }
	public int[] terminators() { return terminators; }

	/** A decoded value as shown: through the formatter, an EUI64 as 16 hex digits, else as TextUtils.print. */
	public String text(IEvent event, Object value) {
		if (formatter != null && value instanceof Integer)
			return formatter.format(event, (Integer) value);
		if (type == FieldType.EUI64 && value instanceof Long)
			return String.format("%016X", value);
		return TextUtils.print(value);
	}
}
