// Stand-in for the capture library's field value formatter.
package com.pelnelio.capture.field;

import com.pelnelio.capture.event.IEvent;

/** Text shown for a field's number; event may be null. */
public interface IFieldFormatter {
	String format(IEvent event, int value);
}
