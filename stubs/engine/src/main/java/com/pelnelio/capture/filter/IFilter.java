// Stand-in for the capture library's event filter.
package com.pelnelio.capture.filter;

import com.pelnelio.capture.event.IEvent;

/** Decides which events pass. */
public interface IFilter
{
    boolean matches( IEvent e );
}
