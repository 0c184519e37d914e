// Stand-in for the capture library's payload layers.
package com.pelnelio.capture.payload;

public enum PayloadLayer {
	RAW("Raw"), DECRYPTED("Decrypted");

	private final String title;

	PayloadLayer(String title) {
		this.title = title;
	}

	public String title() {
		return title;
	}
}
