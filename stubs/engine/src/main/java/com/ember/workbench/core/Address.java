// Stand-in for the engine's address extraction.
package com.ember.workbench.core;

import com.ember.workbench.decoder.radio.RadioInfoModel;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventAddressExtractorContainer;
import com.pelnelio.capture.node.INode;
import com.pelnelio.core.util.JournaledValue;

/**
 * Addresses of events. A packet is read as an IEEE 802.15.4 MAC frame (after its PHY length byte if
 * it has one): short addresses as 0x1234, long ones as 16 hex digits. Any other event comes from
 * its originator, shown by the node's last known short address when the stream's node state cache
 * has one; it has no destination.
 */
public final class Address
{
    private Address() { }

    public static IEventAddressExtractorContainer extractors( IStream stream )
    {
        return new IEventAddressExtractorContainer() {
            @Override public String source( IEvent e )
            {
                if( e.type().isPacket() )
                    return mac( e, false );
                String o = Event.getOriginatorId( e );
                INode n = o == null ? null : stream.nodeStateCache().node( o );
                JournaledValue<?> a = n == null ? null : n.journal().get( "shortAddress" );
                return a != null && a.size() > 0 ? String.format( "0x%04X", a.getValue( a.size() - 1 ) )
                    : o == null ? "" : o;
            }

            @Override public String destination( IEvent e ) { return e.type().isPacket() ? mac( e, true ) : ""; }
        };
    }

    /** The destination address follows frame control, sequence number and PAN id; the source ends the header. */
    private static String mac( IEvent e, boolean destination )
    {
        byte[] p = EventUtil.getPacketTrace( e );
        int i = RadioInfoModel.getPhyHeaderLengthSize( e );
        if( p.length < i + 3 )
            return "";
        int mode = ( ( p[i] & 0xff ) | ( p[i + 1] & 0xff ) << 8 ) >> ( destination ? 10 : 14 ) & 3;
        return addr( p, destination ? i + 5 : i + macHeaderLength( p, i ) - ( mode == 2 ? 2 : 8 ), mode );
    }

    /**
     * Length of the MAC header that the frame control at p[i] announces: frame control and sequence
     * number, then PAN ids and addresses; 3 when p holds no frame control there.
     */
    public static int macHeaderLength( byte[] p, int i )
    {
        int fc = p.length < i + 2 ? 0 : ( p[i] & 0xff ) | ( p[i + 1] & 0xff ) << 8;
        int dst = fc >> 10 & 3, src = fc >> 14 & 3;
        return 3 + ( dst == 0 ? 0 : dst == 2 ? 4 : 10 )
            + ( src == 0 ? 0 : ( ( fc & 0x40 ) == 0 ? 2 : 0 ) + ( src == 2 ? 2 : 8 ) );
    }

    /** Little-endian address at p[i]: 2 bytes for mode 2, 8 for mode 3; "" when p is too short. */
    private static String addr( byte[] p, int i, int mode )
    {
        int n = mode == 2 ? 2 : 8;
        if( mode < 2 || p.length < i + n )
            return "";
        StringBuilder sb = new StringBuilder( n == 2 ? "0x" : "" );
        for( int k = n - 1; k >= 0; k-- )
            sb.append( String.format( "%02X", p[i + k] ) );
        return sb.toString();
    }
}
