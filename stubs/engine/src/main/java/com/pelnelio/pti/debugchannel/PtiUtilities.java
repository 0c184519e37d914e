// Stand-in for the adapter library's packet trace helpers.
package com.pelnelio.pti.debugchannel;

/** Air time of packets. */
public final class PtiUtilities
{
    /** A radio's bit rate and the bytes its PHY sends before the payload (preamble, sync, length). */
    public enum RadioConfiguration
    {
        IEEE802154_2P4GHZ( 250, 6 ), BLE_1MBPS( 1000, 5 ), BLE_2MBPS( 2000, 6 ), FSK_50KBPS( 50, 8 );

        final int kbps, overhead;

        RadioConfiguration( int kbps, int overhead ) { this.kbps = kbps; this.overhead = overhead; }
    }

    private PtiUtilities() { }

    /** @return microseconds on air of a payload of length bytes, header bytes included */
    public static long microsecondsEventDuration( int length, RadioConfiguration rc )
    {
        return ( length + rc.overhead ) * 8L * 1000 / rc.kbps;
    }
}
