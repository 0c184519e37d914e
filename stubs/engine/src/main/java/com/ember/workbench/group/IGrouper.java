// Stand-in for the analyzer engine's grouper.
package com.ember.workbench.group;

import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.group.GroupActionCode;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.pti.debugchannel.EventType;

import java.util.Map;

/** Puts events together into groups; DecoderEngine states how it drives one. */
public interface IGrouper {
	boolean interestedIn(IEvent event);

	boolean belongs(GroupEvent group, IEvent event);

	/** A new open group holding event. */
	GroupEvent createNewGroup(IEvent event);

	GroupActionCode add(GroupEvent group, IEvent event);

	EventType type();

	/** Longest time (microseconds) from a group's start to an event it can take. */
	long maxTime();

	/** True: the engine finishes a group as soon as it holds maxCount events. */
	boolean autoComplete();

	int maxCount();

	void configure(GrouperContext context, Map<String, String> parameters);
}
