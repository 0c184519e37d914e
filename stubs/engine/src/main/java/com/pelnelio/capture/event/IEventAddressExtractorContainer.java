// Stand-in for the capture library's address extractors of a stream.
package com.pelnelio.capture.event;

/** Tells an event's source and destination addresses as text ("" when unknown). */
public interface IEventAddressExtractorContainer
{
    String source( IEvent e );

    String destination( IEvent e );
}
