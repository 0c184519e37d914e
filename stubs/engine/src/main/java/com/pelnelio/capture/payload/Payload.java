// Stand-in for the capture library's event payload.
package com.pelnelio.capture.payload;

import java.util.EnumMap;
import java.util.Map;

/** An event's bytes: the raw layer, and further layers made from it (e.g. decrypted). */
public class Payload {
	private final Map<PayloadLayer, byte[]> layers = new EnumMap<>(PayloadLayer.class);

	public Payload(byte[] raw) {
		layers.put(PayloadLayer.RAW, raw);
	}

	public void addLayer(PayloadLayer layer, byte[] bytes) {
		layers.put(layer, bytes);
	}

	/** The layer's bytes, or null when the payload lacks it. */
	public byte[] bytes(PayloadLayer layer) {
		return layers.get(layer);
	}

	public boolean hasLayer(PayloadLayer layer) {
		return layers.containsKey(layer);
	}

	public int layerCount() {
		return layers.size();
	}
}
