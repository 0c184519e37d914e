// Stand-in for the capture library's name-list formatter.
package com.pelnelio.capture.field;

import com.pelnelio.capture.event.IEvent;

/** Value i is names[i]; values outside the list or with a null name read "Unknown (i)". */
public class StringFieldFormatter implements IFieldFormatter {
	private final String[] names;

	public StringFieldFormatter(String[] names) {
		this.names = names;
	}

	@Override
	public String format(IEvent event, int value) {
		return value >= 0 && value < names.length && names[value] != null ? names[value] : "Unknown (" + value + ")";
	}
}
