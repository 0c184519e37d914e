// Stand-in for the analyzer engine's field model.
package com.ember.workbench.field;

import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.field.IFieldFormatter;
import com.pelnelio.capture.type.EventKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Frame and field definitions per stack (null: for every stack) and frame key. make* registers a
 * new definition, replacing the one of the same code name; getOrMake returns the registered one if
 * there is one. Lookups return what was made, or null; a stack's lookup falls back to the
 * definitions made without stack. Defaults: 1 byte per length unit, least significant byte first
 * (bigEndian false), no mask, no formatter. See DecodedFrame for how fields are read.
 */
public class FieldModel {
	private static final FieldModel INSTANCE = new FieldModel();

	private final Map<List<Object>, Frame> frames = new HashMap<>();
	private final Map<List<Object>, Map<String, Field>> fields = new HashMap<>();

	public static FieldModel instance() {
		return INSTANCE;
	}

	public synchronized Frame makeFrame(IStackVersion stack, String name, String shortName, EventKey codeName, String description) {
		Frame f = new Frame(name, shortName, codeName);
		frames.put(Arrays.asList(stack, codeName), f);
		return f;
	}

	public synchronized Frame frame(IStackVersion stack, EventKey codeName) {
		Frame f = frames.get(Arrays.asList(stack, codeName));
		return f != null || stack == null ? f : frames.get(Arrays.asList(null, codeName));
	}

	public synchronized Field field(IStackVersion stack, EventKey frame, String codeName) {
		Field f = fieldsOf(stack, frame).get(codeName);
		return f != null || stack == null ? f : fieldsOf(null, frame).get(codeName);
	}

	public Field make(IStackVersion stack, EventKey frame, String name, String shortName, String codeName,
			String description, FieldType type, int length) {
		return make(stack, frame, name, shortName, codeName, description, type, length, false);
	}

	public Field make(IStackVersion stack, EventKey frame, String name, String shortName, String codeName,
			String description, FieldType type, int length, boolean bigEndian) {
		return make(stack, frame, name, shortName, codeName, description, type, length, bigEndian, 0, null);
	}

	public Field make(IStackVersion stack, EventKey frame, String name, String shortName, String codeName,
			String description, FieldType type, int length, boolean bigEndian, int mask, IFieldFormatter formatter) {
		return register(stack, frame, new Field(name, shortName, codeName, type, length, bigEndian, mask, false, formatter, null));
	}

	/** A STRING field ended by any of the terminators, or by the frame's end. */
	public Field makeCharTerminated(IStackVersion stack, EventKey frame, String name, String shortName, String codeName,
			String description, int[] terminators) {
		return register(stack, frame, new Field(name, shortName, codeName, FieldType.STRING, 0, false, 0, false, null, terminators));
	}

	public Field getOrMake(IStackVersion stack, EventKey frame, String name, String shortName, String codeName,
			String description, FieldType type, int length, IFieldFormatter formatter) {
		return getOrMake(stack, frame, name, shortName, codeName, description, type, length, false, 0, false, formatter);
	}

	/** ofPrevious: a masked field takes its bits from the bytes of the previous field (bitmaps). */
	public synchronized Field getOrMake(IStackVersion stack, EventKey frame, String name, String shortName, String codeName,
			String description, FieldType type, int length, boolean bigEndian, int mask, boolean ofPrevious, IFieldFormatter formatter) {
		Field f = field(stack, frame, codeName);
		return f != null ? f : register(stack, frame, new Field(name, shortName, codeName, type, length, bigEndian, mask, ofPrevious, formatter, null));
	}

	private synchronized Field register(IStackVersion stack, EventKey frame, Field f) {
		fieldsOf(stack, frame).put(f.codeName(), f);
		return f;
	}

	private Map<String, Field> fieldsOf(IStackVersion stack, EventKey frame) {
		return fields.computeIfAbsent(Arrays.asList(stack, frame), k -> new LinkedHashMap<>());
	}
}
