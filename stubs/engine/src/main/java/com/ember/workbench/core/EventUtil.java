// Stand-in for the engine's event helpers.
package com.ember.workbench.core;

import com.ember.workbench.gui.editor.StreamEditor.TransactionDisplay;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.payload.PayloadLayer;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.isd_file.EventLogParserWriter;

import java.io.PrintWriter;

public final class EventUtil
{
    /** Event flag: the event belongs to a group. */
    public static final int FLAG_GROUPED = 1;

    private EventUtil() { }

    /** @return false for groups, which the transaction log shows */
    public static boolean showInEventLog( IEvent e ) { return !e.type().isGroup(); }

    /** @return true for groups, and with GROUPS_AND_UNGROUPED also for events in no group */
    public static boolean showInTransactionLog( IEvent e, TransactionDisplay d )
    {
        return e.type().isGroup()
            || d == TransactionDisplay.GROUPS_AND_UNGROUPED && ( e.flag() & FLAG_GROUPED ) == 0;
    }

    /** @return the event's raw payload, empty when it has none */
    public static byte[] getPacketTrace( IEvent e )
    {
        Payload p = (Payload) e.data().get( EventKey.PAYLOAD );
        byte[] b = p == null ? null : p.bytes( PayloadLayer.RAW );
        return b == null ? new byte[0] : b;
    }

    /** Writes e as a line of the text event log. */
    public static void exportEvent( IEvent e, PrintWriter pw ) { EventLogParserWriter.instance().writeEvent( e, pw ); }

    /**
     * @param inGroups whether a group stands for one of its events (recursively)
     * @param packets whether that is its first packet rather than its first event
     * @return the event e stands for; e itself when it is no group or has no such event
     */
    public static IEvent getEventOfInterest( IEvent e, boolean inGroups, boolean packets )
    {
        if( !inGroups || !( e instanceof GroupEvent ) )
            return e;
        for( IEvent m : ( (GroupEvent) e ).events() )
        {
            IEvent i = getEventOfInterest( m, true, packets );
            if( !packets || i.type().isPacket() )
                return i;
        }
        return e;
    }
}
