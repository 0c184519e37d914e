/*
 * Decodes API trace frames from an XML description: the constructor runs itself as a SAX handler
 * over the document, building functions keyed by id and enum or bitmap references keyed by name,
 * then registers the frame and the one-byte type field with itself as formatter. The parse
 * callbacks share the buffer and the current function, reference, item and arg objects, which tell
 * endElement where each leaf's text belongs. decode reads the type byte, looks up the function and
 * decodes its arguments in document order, expanding bitmap arguments into one field per item.
 */
package com.pelnelio.na.decoder.apitrace;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.field.IFieldFormatter;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.LangUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ApiTraceDecoder extends DefaultHandler implements IFrameDecoder, IFieldFormatter {
	private final Field traceType;
	private Frame traceFrameInfo;
	private final IStackVersion stack;

	/**
	 * Keyed by the id element; a later function with the same id replaces the earlier one.
	 */
	private Map<Integer, ApiFunction> functions;
	private Map<String, ApiReference> references;

	/**
	 * Reset at every start tag, so at an end tag it holds the text since the most recent start
	 * tag, which for a leaf element is its content.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Parse state: each object is non-null only between its start and end tags, and endElement
	 * checks them to route shared tag names.
	 */
	private ApiFunction function;
	private ApiReference currentReference;
	private ApiReferenceItem currentReferenceItem;
	private ApiArg arg = null;

	/**
	 * Parsing completes, or throws, before the frame and type field are registered; the stream is
	 * closed even if parsing fails.
	 */
	public ApiTraceDecoder(final URL xml, final IStackVersion stack) throws IOException, SAXException, ParserConfigurationException {
		this.stack = stack;
		InputStream is = null;
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final SAXParser parser = factory.newSAXParser();
			is = xml.openStream();
			parser.parse(is, this);
		} finally {
			if (is != null)
				is.close();
		}

		traceFrameInfo = FieldModel.instance().frame(stack, EventKey.FRAME_APITRACE);
		if (traceFrameInfo == null)
			traceFrameInfo = FieldModel.instance().makeFrame(stack, "API Trace", "APITrace", EventKey.FRAME_APITRACE, "API trace from the adapter.");

		// The type field uses this decoder as its formatter, so a value shows as its function's
		// name.
		traceType = FieldModel.instance().getOrMake(stack, traceFrameInfo.codeName(), "API Trace Type", "API Trace Type", "apiTraceType", "Byte indicating the function call represented by the API trace.", FieldType.INT, 1, false,
				0, true, this);
	}

	/**
	 * Values with no function by that id show as a fixed unknown text.
	 */
	@Override
	public String format(final IEvent event, final int value) {
		final ApiFunction f = functions.get(value);

		if (f != null)
			return f.name();
		else
			return "Unknown API trace type";
	}

	/**
	 * Order follows the HashMap, not the document.
	 */
	public ApiFunction[] functions() {
		return functions.values().toArray(new ApiFunction[] {});
	}

	@Override
	public void startElement(final String uri, final String localName, final String name, final Attributes attributes) throws SAXException {

		buffer = new StringBuffer();

		if ("function".equals(name)) {
			function = new ApiFunction();
		} else if ("apitrace".equals(name)) {
			// Starting the root element creates both maps, which the function and reference
			// handling below need.
			functions = new HashMap<Integer, ApiFunction>();
			references = new HashMap<String, ApiReference>();
		} else if ("enum".equals(name)) {
			currentReference = new ApiReference(true);
		} else if ("bitmap".equals(name)) {
			currentReference = new ApiReference(false);
		} else if ("item".equals(name)) {
			currentReferenceItem = new ApiReferenceItem();
		} else if ("arg".equals(name)) {
			arg = new ApiArg();
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String name) throws SAXException {
		if ("function".equals(name)) {
			if (functions == null)
				throw new SAXException("apitrace tag must surround function tag");

			functions.put(function.id(), function);
			function = null;
		} else if ("item".equals(name)) {
			currentReference.add(currentReferenceItem);
			currentReferenceItem = null;
		} else if ("type".equals(name)) {
			// A type tag inside an enum or bitmap sets the reference type; otherwise it must be
			// inside an arg.
			if (currentReference != null) {
				currentReference.type = buffer.toString();
			} else if (arg != null)
				arg.type = buffer.toString();
			else
				throw new SAXException("Missplaced type tag: " + buffer.toString());
		} else if ("id".equals(name)) {
			function.id = getIntFromData(buffer.toString());
		} else if ("value".equals(name)) {
			if (currentReferenceItem == null)
				throw new SAXException("Missplaced value tag:" + buffer.toString());
			currentReferenceItem.value = getIntFromData(buffer.toString());
		} else if ("key".equals(name)) {
			// Outside an arg, key belongs to the current function.
			if (arg != null)
				arg.key = buffer.toString();
			else
				function.key = buffer.toString();
		} else if ("name".equals(name)) {
			// Precedence is item, then reference, then arg, then function, matching the nesting,
			// because each holder is cleared at its own end tag.
			if (currentReferenceItem != null) {
				currentReferenceItem.name = buffer.toString();
			} else if (currentReference != null) {
				currentReference.name = buffer.toString();
			} else if (arg != null) {
				arg.name = buffer.toString();
			} else if (function != null) {
				function.name = buffer.toString();
			} else
				throw new SAXException("Missplaced name tag:" + buffer.toString());
		} else if ("description".equals(name)) {
			if (currentReferenceItem != null) {
				currentReferenceItem.description = buffer.toString();
			} else if (currentReference != null) {
				currentReference.description = buffer.toString();
			} else if (arg != null)
				arg.description = buffer.toString();
			else if (function != null) {
				function.description = buffer.toString();
			} else
				throw new SAXException("Missplaced description tag:" + buffer.toString());
		} else if ("reference".equals(name)) {
			// A blank reference leaves the arg without one; a name not yet defined is an error, so
			// definitions must come earlier in the document.
			if (arg == null) {
				throw new SAXException("Reference is allowed only within argument.");
			} else {
				final String s = buffer.toString().trim();
				if (s.length() > 0) {
					final ApiReference e = references.get(s);
					if (e == null)
						throw new SAXException("Reference " + s + " is not defined.");
					else
						arg.apiReference = e;
				}
			}
		} else if ("enum".equals(name) || "bitmap".equals(name)) {
			if (currentReference == null) {
				throw new SAXException("End of enum or bitmap with no reference object.");
			} else {
				// A second enum or bitmap with the same name replaces the first for args parsed
				// later.
				references.put(currentReference.name(), currentReference);
			}
			currentReference = null;
		} else if ("arg".equals(name)) {
			// Args are appended, so decode reads them in the order they appear in the function.
			function.add(arg);
			arg = null;
		}
	}

	/**
	 * Lowercase 0x marks hex, so "0x1F" gives 31; anything else is parsed as decimal after
	 * trimming.
	 */
	private int getIntFromData(final String data) {
		String hexVal = data.trim();
		if (hexVal.startsWith("0x")) {
			hexVal = hexVal.substring(2);
			return Integer.parseInt(hexVal, 16);
		} else {
			return Integer.parseInt(hexVal);
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	/**
	 * The parent field comes first, then one field per item sharing the parent's length; an item
	 * whose value has a single bit set, such as 0x04, becomes a BOOLEAN, while 0x06 stays an INT.
	 * Items come in HashMap order.
	 */
	private Collection<Field> getBitmapFields(final ApiArg a) {
		final List<Field> list = new ArrayList<Field>();
		final Field parentField = getField(a);
		list.add(parentField);

		if (a.apiReference().isBitmap()) {
			for (final ApiReferenceItem item : a.apiReference().items()) {
				final FieldType ft;
				if (LangUtilities.isOneBitSet(item.value()))
					ft = FieldType.BOOLEAN;
				else
					ft = FieldType.INT;
				final Field f = FieldModel.instance().getOrMake(stack, traceFrameInfo.codeName(), item.description(), item.description(), item.name(), item.description(), ft, parentField.length(), false, item.value(), true,
						null);

				list.add(f);

			}
		}

		return list;
	}

	/**
	 * Maps the type string to a size: int8u, int16u and int32u are 1-, 2- and 4-byte integers,
	 * ptr16 and ptr8 are 16- and 8-byte blocks, and any other type falls back to a 1-byte integer.
	 */
	private Field getField(final ApiArg a) {
		int length = 1;
		boolean isBytes = false;
		if (a.type().equals("int8u")) {
			length = 1;
		} else if (a.type().equals("int16u")) {
			length = 2;
		} else if (a.type().equals("int32u")) {
			length = 4;
		} else if (a.type().equals("ptr16")) {
			length = 16;
			isBytes = true;
		} else if (a.type().equals("ptr8")) {
			length = 8;
			isBytes = true;
		}
		IFieldFormatter formatter = null;
		// Only enum references format values; a bitmap's values are shown through its item fields
		// instead.
		if (a.apiReference() != null && a.apiReference().isEnum()) {
			formatter = a.apiReference();
		}
		return FieldModel.instance().getOrMake(stack, traceFrameInfo.codeName(), a.name(), a.name(), a.key(), a.description(), isBytes ? FieldType.BYTES : FieldType.INT, length, formatter);
	}

	/**
	 * Reads the type byte; an unknown id returns the frame with no summary and no argument fields.
	 */
	@Override
	public DecodedFrame decode(final byte[] raw, final int frameOffset, final int end) throws DecoderException {
		final DecodedFrame traceFrame = new DecodedFrame(stack, traceFrameInfo, frameOffset, end, raw);
		final int type = traceFrame.decodeInt(traceType);
		final ApiFunction f = functions.get(type);

		if (f != null) {
			traceFrame.setSummary(f.name());
		} else
			return traceFrame;

		for (final ApiArg a : f.args()) {
			// Arguments without a reference or with an enum decode as one field, bitmap arguments
			// as the parent followed by its item fields.
			if (a.apiReference() == null || a.apiReference().isEnum()) {
				final Field field = getField(a);
				traceFrame.decode(field);
			} else if (a.apiReference().isBitmap()) {
				final Collection<Field> fields = getBitmapFields(a);
				for (final Field fld : fields)
					traceFrame.decode(fld);
			}
		}

		return traceFrame;
	}

	public static class ApiReferenceItem {
		private String name;
		private int value;
		private String description;

		public String name() {
			return name;
		}

		public String description() {
			return description;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Formats a value as the description of the item with exactly that value, not as a combination
	 * of bits.
	 */
	public static class ApiReference implements IFieldFormatter {
		private final boolean isEnum;
		private String name;
		private String type;
		private String description;

		/**
		 * Keyed by item value, so items with equal values keep only the last one added.
		 */
		private final Map<Integer, ApiReferenceItem> items = new HashMap<Integer, ApiTraceDecoder.ApiReferenceItem>();

		public ApiReference(final boolean isEnum) {
			this.isEnum = isEnum;
		}

		void add(final ApiReferenceItem item) {
			items.put(item.value(), item);
		}

		public boolean isEnum() {
			return isEnum;
		}

		public boolean isBitmap() {
			return !isEnum;
		}

		public String name() {
			return name;
		}

		public String description() {
			return description;
		}

		public String type() {
			return type;
		}

		public ApiReferenceItem[] items() {
			return items.values().toArray(new ApiReferenceItem[] {});
		}

		@Override
		public String format(final IEvent event, final int value) {
			final ApiReferenceItem i = items.get(value);

			if (i == null)
				return "Unknown value";
			else
				return i.description();
		}

	}

	public static class ApiArg {
		private String type;
		private String key;
		private String name;
		private String description;
		private ApiReference apiReference = null;

		public String type() {
			return type;
		}

		public String key() {
			return key;
		}

		public String name() {
			return name;
		}

		public String description() {
			return description;
		}

		public ApiReference apiReference() {
			return apiReference;
		}
	}

	public static class ApiFunction {
		private int id;
		private String key;
		private String name;
		private String description;

		private final List<ApiArg> args = new ArrayList<ApiArg>();

		void add(final ApiArg arg) {
			args.add(arg);
		}

		public int id() {
			return id;
		}

		public String key() {
			return key;
		}

		public String name() {
			return name;
		}

		public String description() {
			return description;
		}

		/**
		 * Returns a new array in document order.
		 */
		public ApiArg[] args() {
			return args.toArray(new ApiArg[] {});
		}
	}
}
