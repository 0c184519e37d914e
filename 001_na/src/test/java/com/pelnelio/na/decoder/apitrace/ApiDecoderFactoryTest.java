/*
 * Checks that an API trace decoder can be built from a stack spec alone. The named spec enum maps
 * type values to function names, and each name finds the spec function whose parameters are then
 * decoded. Both tests share the SPEC fixture: one function and a two-item enum. In it, value 1
 * resolves fully, value 3 names an enum item with no function, and value 2 names nothing.
 */
package com.pelnelio.na.decoder.apitrace;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.ember.workbench.spec.ISpec;
import com.ember.workbench.spec.SpecEnum;
import com.ember.workbench.spec.SpecEnumItem;
import com.ember.workbench.spec.SpecFunction;
import com.ember.workbench.spec.SpecParameter;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.field.StringFieldFormatter;
import com.pelnelio.capture.type.EventKey;

import org.junit.jupiter.api.Test;

/** API trace decoding from a stack spec. */
class ApiDecoderFactoryTest {
	/**
	 * One function, and an enum whose values 1 and 3 leave a gap at 2. That gap is how the tests
	 * reach the "Unknown type" case.
	 */
	static final ISpec SPEC = new ISpec() {
		public SpecFunction[] functions() {
			return new SpecFunction[] { new SpecFunction("EM_DEBUG_SET_POWER", "BWB",
					new SpecParameter("power", "Radio power"), new SpecParameter("status", null)) };
		}

		public SpecEnum[] enums() {
			return new SpecEnum[] { new SpecEnum("EmberDebugApiTrace", new SpecEnumItem("EM_DEBUG_SET_POWER", 1),
					new SpecEnumItem("EM_DEBUG_GET_EUI64", 3)) };
		}
	};

	@Test
	void functionNamesFromTheEnum() {
		// The array is indexed by enum value and sized by the largest value plus one, so values
		// without an item stay null. With true, EM_DEBUG_SET_POWER becomes emberSetPower. With
		// false, the item name is kept as it stands. An enum name the spec does not hold gives
		// null, not an empty array.
		assertArrayEquals(new String[] { null, "emberSetPower", null, "emberGetEui64" },
				ApiDecoderFactory.generateFunctions(SPEC, "EmberDebugApiTrace", true));
		assertEquals("EM_DEBUG_GET_EUI64", ApiDecoderFactory.generateFunctions(SPEC, "EmberDebugApiTrace", false)[3]);
		assertNull(ApiDecoderFactory.generateFunctions(SPEC, "Other", true));
	}

	@Test
	void decodesBySpecAndFlagsBadTypes() throws Exception {
		IStackVersion stack = new IStackVersion() { };
		IFrameDecoder d = ApiDecoderFactory.createApiTraceDecoder(stack, SPEC, "EmberDebugApiTrace",
				new StringFieldFormatter(new String[] { "SUCCESS", "FAILED" }));

		// Byte 1 selects emberSetPower, the bytes 5, 0 give power 5, and the last byte 1 is the
		// status. The field model renders that status through the formatter's second string,
		// "FAILED".
		DecodedFrame f = d.decode(new byte[] { 1, 5, 0, 1 }, 0, 4);
		assertEquals("emberSetPower", f.summary());
		assertEquals(5, f.get("power", null));
		assertEquals("FAILED", FieldModel.instance().field(stack, EventKey.FRAME_APITRACE, "status").text(null, 1));
		assertNull(f.corruption());

		// There are three separate failures. Value 3 has a name but no spec function, so it gives
		// a decoding error. Value 2 is inside the array but null. Value 9 lies past the array's
		// end.
		assertEquals("Unknown function:emberGetEui64", d.decode(new byte[] { 3 }, 0, 1).decodingError());
		assertEquals("Unknown type", d.decode(new byte[] { 2 }, 0, 1).corruption().message());
		assertEquals("Invalid type", d.decode(new byte[] { 9 }, 0, 1).corruption().message());
	}
}
