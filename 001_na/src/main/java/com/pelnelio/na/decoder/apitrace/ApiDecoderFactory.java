/*
 * Builds an ApiDecoder from a spec by reading the named enum twice, once into display names and
 * once into raw item names, both arrays indexed by item value so a type byte selects the same
 * entry in each.
 */
package com.pelnelio.na.decoder.apitrace;

import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.spec.ISpec;
import com.ember.workbench.spec.SpecEnum;
import com.ember.workbench.spec.SpecEnumItem;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.field.IFieldFormatter;

public class ApiDecoderFactory {

	public static IFrameDecoder createApiTraceDecoder(final IStackVersion stack, final ISpec apiTraceSpec, final String debugEnumName, final IFieldFormatter statusFormatter) {
		final String functionNames[] = generateFunctions(apiTraceSpec, debugEnumName, true);
		final String enumNames[] = generateFunctions(apiTraceSpec, debugEnumName, false);
		return new ApiDecoder(apiTraceSpec, stack, statusFormatter, functionNames, enumNames);
	}

	/**
	 * Drops an EM_DEBUG_ prefix and camel-cases the rest after the builder's fixed prefix, so
	 * SEND_UNICAST becomes that prefix plus SendUnicast; underscores are dropped and a null name
	 * stays null.
	 */
	private static String enumNameToFunctionName(final String enumName) {

		if (enumName == null)
			return null;

		final String n;
		if (enumName.startsWith("EM_DEBUG_"))
			n = enumName.substring(9);
		else
			n = enumName;

		final StringBuilder sb = new StringBuilder("ember");
		boolean upper = true;

		for (int i = 0; i < n.length(); i++) {
			final char c = n.charAt(i);
			if (c == '_') {
				upper = true;
			} else {
				if (upper)
					sb.append(Character.toUpperCase(c));
				else
					sb.append(Character.toLowerCase(c));
				upper = false;
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null when no enum has that name; otherwise uses the first match, sized by its
	 * largest value plus one, with null gaps and later items overwriting earlier ones of equal
	 * value.
	 */
	public static String[] generateFunctions(final ISpec spec, final String debugEnumName, final boolean convertName) {

		for (final SpecEnum en : spec.enums())
			if (debugEnumName.equals(en.name())) {
				final SpecEnumItem[] items = en.items();
				int max = 0;
				for (final SpecEnumItem it : items)
					if (it.value() > max)
						max = it.value();
				final String names[] = new String[max + 1];
				for (int j = 0; j < names.length; j++)
					names[j] = null;

				for (final SpecEnumItem it : items) {
					if (convertName)
						names[it.value()] = enumNameToFunctionName(it.name());
					else
						names[it.value()] = it.name();
				}

				return names;

			}
		return null;
	}
}
