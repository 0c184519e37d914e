// Stand-in for the capture library's grouper answers.
package com.pelnelio.capture.group;

/** What the engine does with a group after an event was added: keep it open, or finish it. */
public enum GroupActionCode {
	CONTINUE, COMPLETE_AND_REMOVE
}
