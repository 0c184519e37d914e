// Stand-in for the engine's import options.
package com.ember.workbench.export;

import com.pelnelio.pti.debugchannel.PtiUtilities.RadioConfiguration;

/** How an importer reads packets: trailing checksum, leading length byte, radio timing. */
public class ImportOptions
{
    /** CRC2: each packet ends in a 2-byte checksum that is dropped. */
    public enum CheckSumCorrection { NONE, CRC2 }

    /** HASLENGTH: each packet starts with its PHY length byte. */
    public enum PacketLengthCorrection { NONE, HASLENGTH }

    private final CheckSumCorrection checkSum;
    private final PacketLengthCorrection length;
    private final RadioConfiguration radio;

    public ImportOptions( CheckSumCorrection checkSum, PacketLengthCorrection length, RadioConfiguration radio )
    {
        this.checkSum = checkSum;
        this.length = length;
        this.radio = radio;
    }

    public CheckSumCorrection checkSumCorrection() { return checkSum; }

    public PacketLengthCorrection packetLengthCorrection() { return length; }

    public RadioConfiguration radioConfiguration() { return radio; }
}
