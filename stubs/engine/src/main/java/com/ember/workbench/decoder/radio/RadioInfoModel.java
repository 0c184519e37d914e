// Stand-in for the engine's radio info model.
package com.ember.workbench.decoder.radio;

import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.pti.debugchannel.EventType;

public final class RadioInfoModel
{
    private RadioInfoModel() { }

    /** @return bytes of PHY header before a packet's MAC frame: its length byte, if it has one */
    public static int getPhyHeaderLengthSize( IEvent e ) { return e.type() == EventType.LOG_PACKET_WITH_LENGTH ? 1 : 0; }

    /** @return key of the event's first decoded frame that tells a channel, or null */
    public static EventKey getDecodedRadioInfoKey( IEvent e )
    {
        for( EventKey k : e.data().keys() )
            if( k.isFrame() && e.data().subkeys( k ).contains( "channel" ) )
                return k;
        return null;
    }
}
