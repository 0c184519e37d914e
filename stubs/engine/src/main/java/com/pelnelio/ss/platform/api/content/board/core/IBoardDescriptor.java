// Stand-in for the IDE platform's description of a board.
package com.pelnelio.ss.platform.api.content.board.core;

public interface IBoardDescriptor {
	String getName();
}
