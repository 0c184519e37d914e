// Stand-in for the capture library's event data map.
package com.pelnelio.capture.event;

import com.ember.workbench.decoder.FrameDecorator;
import com.pelnelio.capture.type.EventKey;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An event's data by key, in insertion order. A frame's entry is a FrameDecorator; its fields are
 * reached by (frame key, field code name).
 */
public class DecoratedMap {
	private final Map<EventKey, Object> map = new LinkedHashMap<>();

	public void put(EventKey key, Object value) {
		map.put(key, value);
	}

	public Object get(EventKey key) {
		return map.get(key);
	}

	/** The field's value, or null when the frame or field is absent. */
	public Object get(EventKey key, String subkey) {
		Object v = map.get(key);
		return v instanceof FrameDecorator ? ((FrameDecorator) v).get(subkey, this) : null;
	}

	/** The field's number; throws IllegalArgumentException when there is none. */
	public int getInt(EventKey key, String subkey) {
		Object v = get(key, subkey);
		if (!(v instanceof Number))
			throw new IllegalArgumentException("No number at " + key + "/" + subkey);
		return ((Number) v).intValue();
	}

	/** Field code names of the frame at key; empty when there is no frame. */
	public Collection<String> subkeys(EventKey key) {
		Object v = map.get(key);
		return v instanceof FrameDecorator ? ((FrameDecorator) v).keys(this) : List.of();
	}

	public Set<EventKey> keys() {
		return map.keySet();
	}
}
