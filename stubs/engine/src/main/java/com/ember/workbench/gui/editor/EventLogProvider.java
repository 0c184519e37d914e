// Stand-in for the analyzer's event and transaction log columns.
package com.ember.workbench.gui.editor;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventAddressExtractorContainer;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.java.utils.Time;
import com.ember.workbench.core.EventUtil;

/**
 * Column texts. Event log: 1 time (seconds from the anchor), 2 real time (empty unless realTime is
 * set), 3 duration (seconds), 4 type, 5 source, 6 destination, 7 summary. Transaction log: 1 time, 2
 * real time, 3 type, 4 source, 5 destination, 6 summary, 7 events in the group, 8 duration
 * (microseconds), 9 payload bytes, 10 corruption; 7 to 9 are empty when 0.
 */
public final class EventLogProvider
{
    private EventLogProvider() { }

    /** @param realTime microseconds since the epoch at time 0, or Long.MIN_VALUE */
    public static String getColumnTextEvent( IEvent e, int col, long anchorTime, long realTime,
        IEventAddressExtractorContainer eec )
    {
        switch( col )
        {
            case 1: return Time.formatMicrosecondDuration( e.startTime() - anchorTime );
            case 2: return realTime == Long.MIN_VALUE ? "" : Time.formatMicrosecondTime( realTime + e.startTime() );
            case 3: return Time.formatMicrosecondDuration( e.endTime() - e.startTime() );
            case 4: return e.type().name();
            case 5: return eec.source( e );
            case 6: return eec.destination( e );
            case 7:
                String c = Event.corruptReason( e );
                return c == null ? e.summary() : e.summary() + " [corrupt: " + c + "]";
            default: throw new IllegalArgumentException( "No event column " + col );
        }
    }

    public static String getColumnTextTransaction( IEvent e, int col, long anchorTime, long realTime,
        IEventAddressExtractorContainer eec )
    {
        switch( col )
        {
            case 1: case 2: return getColumnTextEvent( e, col, anchorTime, realTime, eec );
            case 3: case 4: case 5: case 6: return getColumnTextEvent( e, col + 1, anchorTime, realTime, eec );
            case 7: return e instanceof GroupEvent ? nonZero( ( (GroupEvent) e ).events().size() ) : "";
            case 8: return nonZero( e.endTime() - e.startTime() );
            case 9:
                long n = 0;
                for( IEvent m : e instanceof GroupEvent ? ( (GroupEvent) e ).events() : java.util.List.of( e ) )
                    n += EventUtil.getPacketTrace( m ).length;
                return nonZero( n );
            case 10:
                String c = Event.corruptReason( e );
                return c == null ? "" : c;
            default: throw new IllegalArgumentException( "No transaction column " + col );
        }
    }

    private static String nonZero( long n ) { return n == 0 ? "" : Long.toString( n ); }
}
