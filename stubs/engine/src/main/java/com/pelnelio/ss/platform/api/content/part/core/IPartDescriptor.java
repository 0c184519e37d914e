// Stand-in for the IDE platform's description of a part (chip).
package com.pelnelio.ss.platform.api.content.part.core;

public interface IPartDescriptor {
	String getName();
}
