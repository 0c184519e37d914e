// Stand-in for the engine's radio info of a packet.
package com.ember.workbench.decoder.radio;

import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.type.EventKey;

/**
 * What the radio said of an event: its link quality (decoded field "lqi", 0 to 255, else 0) and
 * whether it arrived intact (not corrupt).
 */
public class RadioInfo
{
    private final int lqi;
    private final boolean crcPass;

    private RadioInfo( int lqi, boolean crcPass ) { this.lqi = lqi; this.crcPass = crcPass; }

    /** @return the radio info of e's decoded radio info frame (RadioInfoModel), or null */
    public static RadioInfo extract( IEvent e )
    {
        EventKey k = RadioInfoModel.getDecodedRadioInfoKey( e );
        if( k == null )
            return null;
        Object l = e.data().get( k, "lqi" );
        return new RadioInfo( l instanceof Number ? ( (Number) l ).intValue() & 0xff : 0, !Event.isCorrupt( e ) );
    }

    public int scaledLqi() { return lqi; }

    public boolean crcPass() { return crcPass; }
}
