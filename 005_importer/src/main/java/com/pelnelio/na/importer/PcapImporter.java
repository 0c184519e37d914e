/*
 * Reads a whole PCAP capture into memory and turns each captured packet into an event for the
 * listener. From the 24-byte global header only the magic number is used; it sets the byte order
 * and whether timestamps are in microseconds or nanoseconds, and the helpers below decode it. Each
 * record then gives a time relative to the first packet. Its bytes become the payload, optionally
 * stripped of an Ethernet header and a trailing two-byte checksum.
 */
package com.pelnelio.na.importer;

import com.ember.workbench.export.IStreamImporter;
import com.ember.workbench.export.ImportOptions;
import com.pelnelio.capture.event.BasicEvent;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.java.utils.api.ICanceler;
import com.pelnelio.java.utils.log.Log;
import com.pelnelio.pti.debugchannel.EventType;
import com.pelnelio.pti.debugchannel.PtiUtilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stream importer implementation to read PCAP files.
 *
 */
public class PcapImporter implements IStreamImporter {

	private static final int MAGIC_MICROSEC_SAMEBYTEORDER = 0xa1b2c3d4;
	private static final int MAGIC_MICROSEC_OTHERBYTEORDER = 0xd4c3b2a1;
	private static final int MAGIC_NANOSEC_SAMEBYTEORDER = 0xa1b23c4d;
	private static final int MAGIC_NANOSEC_OTHERBYTEORDER = 0x4d3cb2a1;

	/** 6 bytes of ethernet destination address, 6 bytes of ethernet source address and 2 bytes of EtherType */
	private static final int ETHERNET_HEADER_OFFSET = 14;

	@Override
	public void importEvents(File input, IEventListener listener, ICanceler canceler, ImportOptions options) throws IOException {
		// With CRC2, the last two bytes of each packet are dropped from the payload.
		int checksumOffset = 0;
		if(options.checkSumCorrection() == ImportOptions.CheckSumCorrection.CRC2) {
			checksumOffset = 2;
		}

		boolean hasPacketLength = false;
		if (options.packetLengthCorrection() == ImportOptions.PacketLengthCorrection.HASLENGTH) {
			hasPacketLength = true;
		}

		long initialTime = -1;
		byte[] data = Files.readAllBytes(input.toPath());

		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		// The magic number is read in the buffer's default big-endian order; if it matches one of
		// the SAMEBYTEORDER values the file is read big-endian, otherwise the rest is read
		// little-endian.
		int magicNumber = byteBuffer.getInt();

		byteBuffer.position(24); // jump to the start of packets

		if(!isSameByteOrder(magicNumber)) {
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // Swaps byte order
		}

		while (byteBuffer.hasRemaining())
		{
			// Each record header holds seconds, a sub-second field, the captured length and the
			// original length, 16 bytes in all.
			int seconds = byteBuffer.getInt();
			int microseconds = byteBuffer.getInt();

			// The first packet's timestamp, in microseconds, becomes the zero point: with 10
			// seconds and 500 microseconds it is 10000500, so a later packet at 11 seconds and 200
			// microseconds gets time 999700.
			if (initialTime == -1) {
                if(isMicrosecondTime(magicNumber)) {
                    initialTime = Integer.toUnsignedLong(microseconds) + 1000000L * Integer.toUnsignedLong(seconds);
                }
                else {
                    initialTime = Integer.toUnsignedLong(microseconds) / 1000L + 1000000L * Integer.toUnsignedLong(seconds);
                }
            }

			long time;
			if (isMicrosecondTime(magicNumber)) {
				time = Integer.toUnsignedLong(microseconds) + 1000000L * Integer.toUnsignedLong(seconds) - initialTime;
			} else {
				/* Nanosecond timestamps are converted to microseconds */
				time = Integer.toUnsignedLong(microseconds) / 1000L + 1000000L * Integer.toUnsignedLong(seconds) - initialTime;
			}

			int incLength = byteBuffer.getInt();
			byteBuffer.getInt(); // original packet length, not used

			// A captured length above 2^31-1 reads as negative here; both that and a length past
			// the end of the data stop the import with an IOException.
			if (incLength < 0 || incLength > byteBuffer.remaining()) {
				throw new IOException("Invalid packet length in PCAP file: " + Integer.toUnsignedLong(incLength));
			}

			byte[] rawPayload = new byte[incLength];
			byteBuffer.get(rawPayload, 0, incLength);

			boolean dropEthernetHeader = false;

			// The header is only examined when the packet holds at least 14 bytes plus the
			// checksum, so the subtractions below can't go negative.
			if((incLength >= (ETHERNET_HEADER_OFFSET + checksumOffset))) {
				byte[] etherType = {(byte)0x80, (byte)0x9a};

				// Compares bytes 12 and 13, the EtherType position, against 0x80 0x9a.
				byte[] payloadEtherType = Arrays.copyOfRange(rawPayload, ETHERNET_HEADER_OFFSET - etherType.length, ETHERNET_HEADER_OFFSET);

				dropEthernetHeader = Arrays.equals(etherType, payloadEtherType);
			}

			byte[] payload = new byte[incLength];

            // For example, a 30-byte packet with EtherType 0x809a and CRC2 keeps bytes 14 to 27, a
            // 14-byte payload; without that EtherType it keeps bytes 0 to 27. A packet no longer
            // than the checksum keeps a zero-filled array of its own length.
            if (dropEthernetHeader) {
                payload = new byte[incLength - ETHERNET_HEADER_OFFSET - checksumOffset];
                System.arraycopy(rawPayload, ETHERNET_HEADER_OFFSET, payload, 0, incLength - ETHERNET_HEADER_OFFSET - checksumOffset);
            }
            else if(incLength > checksumOffset){
                payload = new byte[incLength - checksumOffset];
                System.arraycopy(rawPayload, 0, payload, 0, incLength - checksumOffset);
            }

            EventType packetType;
            if (hasPacketLength) {
                packetType = EventType.LOG_PACKET_WITH_LENGTH;
            }
            else {
                packetType = EventType.LOG_PACKET_NO_LENGTH;
            }

            // The event ends after the duration PtiUtilities gives for the payload length under
            // the configured radio settings.
            IEvent newEvent = BasicEvent.make(packetType, time, time + PtiUtilities.microsecondsEventDuration(payload.length, options.radioConfiguration()), null, payload);
            listener.newEvent(newEvent);

			if(canceler.isCanceled()){
				break;
			}
		}
	}

	boolean isValidMagicNumber(int magicNumber) {
		if((magicNumber == MAGIC_MICROSEC_OTHERBYTEORDER) || (magicNumber == MAGIC_NANOSEC_OTHERBYTEORDER)
				|| (magicNumber == MAGIC_MICROSEC_SAMEBYTEORDER) || (magicNumber == MAGIC_NANOSEC_SAMEBYTEORDER)) {
			return true;
		} else {
			return false;
		}

	}

	boolean isMicrosecondTime(int magicNumber) {
		if((magicNumber == MAGIC_MICROSEC_OTHERBYTEORDER) || (magicNumber == MAGIC_MICROSEC_SAMEBYTEORDER)) {
			return true;
		} else {
			return false;
		}
	}

	boolean isSameByteOrder(int magicNumber) {
		if((magicNumber == MAGIC_MICROSEC_SAMEBYTEORDER) ||(magicNumber == MAGIC_NANOSEC_SAMEBYTEORDER)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean correctFileType(File f)
	{
		try (DataInputStream targetStream = new DataInputStream(new FileInputStream(f)))
		{
			return this.isValidMagicNumber(targetStream.readInt());
		}
		catch (IOException e)
		{
			Log.info("Error determining file type for: " + f.getAbsolutePath(), e);
			return false;
		}
	}

}
