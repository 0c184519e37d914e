// Stand-in for the capture library's frame definition.
package com.pelnelio.capture.field;

import com.pelnelio.capture.type.EventKey;

/** A kind of frame; its code name is the key its decoded frames have in an event's data. */
public class Frame {
	private final String name;
	private final String shortName;
	private final EventKey codeName;

	public Frame(String name, String shortName, EventKey codeName) {
		this.name = name;
		this.shortName = shortName;
		this.codeName = codeName;
	}

	public String name() { return name; }
	public String shortName() { return shortName; }
	public EventKey codeName() { return codeName; }
}
