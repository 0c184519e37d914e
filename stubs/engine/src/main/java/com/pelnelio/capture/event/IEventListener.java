// Stand-in for the capture library's event listener.
package com.pelnelio.capture.event;

public interface IEventListener {
	void newEvent(IEvent event);
}
