// Stand-in for the analyzer engine's view of a frame in an event's data.
package com.ember.workbench.decoder;

import com.pelnelio.capture.event.DecoratedMap;

import java.util.Collection;

/** A frame's fields by code name, read in the context of the event's data. */
public interface FrameDecorator {
	/** The field's value, or null; ".stack" gives the stack the frame was decoded for. */
	Object get(String key, DecoratedMap data);

	/** Code names of the frame's fields, in decoding order. */
	Collection<String> keys(DecoratedMap data);

	/** True for a frame that is a field's value inside another frame; this engine's decoders nest none. */
	default boolean isEmbeddedFrame() {
		return false;
	}
}
