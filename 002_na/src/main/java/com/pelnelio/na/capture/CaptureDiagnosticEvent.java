/*
 * Builds diagnostic events whose payload is a compact byte record encoded once, at construction.
 * The factories fix the event type. With no device, the record is version 0, holding only the
 * summary. With a device, it is version 1, adding a presence mask and device details. Event start
 * and end times come from setTime, not from the timestamp inside the payload.
 */
package com.pelnelio.na.capture;

import com.pelnelio.capture.event.DecoratedMap;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.FrameUtil;
import com.pelnelio.na.NaActivator;
import com.pelnelio.pti.debugchannel.EventType;
import com.pelnelio.ss.platform.api.content.board.core.IBoardDescriptor;
import com.pelnelio.ss.platform.api.content.part.core.IPartDescriptor;
import com.pelnelio.ss.platform.api.device.core.IDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CaptureDiagnosticEvent implements IEvent {

	/**
	 * Each constant is one bit of the version-1 mask byte, from SUMMARY (0x80) down to TIME_SERVER
	 * (0x01). A set bit means the matching section follows in the record.
	 */
	public static enum MaskBits {SUMMARY(1<<7), DEVICE_NICKNAME(1<<6), DEVICE_IP(1<<5), DEVICE_SERIAL(1<<4), DEVICE_PARTS(1<<3), DEVICE_BOARDS(1<<2), NA_VERSION(1<<1), TIME_SERVER(1);
		private MaskBits(int bit) {
			this.bit = bit;
		}
		private int bit;
	}

	private long time;
	private int flag = 0;
	private final EventType type;
	private final DecoratedMap data = new DecoratedMap();
	private String summary;

	public static CaptureDiagnosticEvent createDeviceInfo(String summary, IDevice device, boolean isTimeServer) {
		return new CaptureDiagnosticEvent(EventType.CAPTURE_INFO, summary, device, isTimeServer);
	}

	public static CaptureDiagnosticEvent createError(String summary) {
		return new CaptureDiagnosticEvent(EventType.CAPTURE_PROBLEM, summary, null, false);
	}

	public static CaptureDiagnosticEvent createInfo(String summary) {
		return new CaptureDiagnosticEvent(EventType.CAPTURE_INFO, summary, null, false);
	}

	private CaptureDiagnosticEvent(EventType type, String summary, IDevice device, boolean isTimeServer) {
		this.type = type;
		this.summary = summary;
		// The payload is built here only, so a later setSummary changes summary() but not the
		// encoded bytes.
		byte[] bytes = createBytes(summary, device, isTimeServer);
		this.data.put(EventKey.PAYLOAD, new Payload(bytes));
	}

	private static byte[] createBytes(String summary, IDevice device, boolean isTimeServer) {
		if(device == null) return createVersion0Bytes(summary);
		return createVersion1Bytes(summary, device, isTimeServer);
	}

	//allows a string up to 255 bytes long
	private static void writeString(ByteArrayOutputStream baos, String s) throws IOException {
		// A null string writes nothing, not even a length byte, so only the mask bit tells a
		// reader the field is absent. Bytes come from the platform default charset. A 300-byte
		// string is written as 0xff followed by its first 255 bytes.
		if(s == null) return;
		byte[] sBytes = s.getBytes();
		if(sBytes.length > 255) {
			baos.write(0xff);
			baos.write(Arrays.copyOfRange(sBytes, 0, 255));
		} else {
			baos.write(sBytes.length);
			baos.write(sBytes);
		}
	}

	private static byte[] createVersion1Bytes(String summary, IDevice device, boolean isTimeServer) {
		// The array order matches both the mask bits set below and the order in which the strings
		// are written.
		String[] fields = new String[4];
		fields[0] = summary;
		fields[1] = device.hardware().adapterNickname();
		fields[2] = device.hardware().adapterIPAddress();
		fields[3] = device.hardware().adapterSerialNumber();

		IPartDescriptor[] parts = device.hardware().parts(true);
		IBoardDescriptor[] boards = device.hardware().boards(true);
		String ver = NaActivator.version();

		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			// Layout: version byte 1, 8-byte current time, mask byte, the present strings each
			// prefixed by its length, then part count and names, then board count and names, then
			// the version string.
			baos.write(1); //version
			byte[] time = new byte[8];
			FrameUtil.longToByteArray(System.currentTimeMillis(), time, 0, true);
			baos.write(time);

			byte mask = 0;
			if(fields[0] != null) mask |= MaskBits.SUMMARY.bit;
			if(fields[1] != null) mask |= MaskBits.DEVICE_NICKNAME.bit;
			if(fields[2] != null) mask |= MaskBits.DEVICE_IP.bit;
			if(fields[3] != null) mask |= MaskBits.DEVICE_SERIAL.bit;
			if(parts.length > 0) mask |= MaskBits.DEVICE_PARTS.bit;
			if(boards.length > 0) mask |= MaskBits.DEVICE_BOARDS.bit;
			// The version string must be non-null and non-empty; the same test guards its write
			// further down, which keeps the mask and the body in step.
			if(ver != null && ver.length() > 0) mask |= MaskBits.NA_VERSION.bit;
			if(isTimeServer) mask |= MaskBits.TIME_SERVER.bit;

			baos.write(mask);

			for(int i = 0; i < fields.length; ++i)
				writeString(baos, fields[i]);

			if(parts.length > 0) {
				// The part count byte and the names are written only when the array is non-empty,
				// matching the DEVICE_PARTS bit.
				baos.write(parts.length);
				for(IPartDescriptor p: parts) {
					writeString(baos, p.getName());
				}
			}

			if(boards.length > 0) {
				baos.write(boards.length);
				for(IBoardDescriptor b : boards) {
					writeString(baos, b.getName());
				}
			}


			if(ver != null && ver.length() > 0)
				writeString(baos, ver);

			return baos.toByteArray();
		} catch (IOException e) {
			// On an IOException, the record falls back to version 0 with the error message
			// appended to the summary.
			return createVersion0Bytes(summary + "|Err:" + e.getMessage());
		}

	}

	private static byte[] createVersion0Bytes(String summary) {
		// A null summary yields an empty text with length 0.
		byte[] sBytes = (summary == null) ? new byte[0] : summary.getBytes();
		// Over 255 bytes is cut, as in writeString, so the length byte holds.
		if(sBytes.length > 255) sBytes = Arrays.copyOf(sBytes, 255);

		// The 10 bytes are 1 version byte, 8 time bytes and 1 length byte. For example, "abc"
		// gives 13 bytes: length 3 at index 9 and the text at indexes 10 to 12.
		byte[] bytes = new byte[10 + sBytes.length];

		bytes[0] = 0; //version
		FrameUtil.longToByteArray(System.currentTimeMillis(), bytes, 1, true);

		bytes[9] = (byte) sBytes.length;
		System.arraycopy(sBytes, 0, bytes, 10, sBytes.length);
		return bytes;
	}

	/**
	 * startTime() and endTime() both return this value, which is 0 until it is set.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public EventType type() {
		return type;
	}

	@Override
	public long endTime() {
		return time;
	}

	@Override
	public long startTime() {
		return time;
	}

	@Override
	public int flag() {
		return flag;
	}

	@Override
	public void setFlagBits(int flags) {
		// Flag bits change only through this method and clearFlagBits, by OR and by AND-NOT.
		flag |= flags;
	}

	@Override
	public void clearFlagBits(int flags) {
		flag &= ~flags;
	}

	@Override
	public DecoratedMap data() {
		return data;
	}

	@Override
	public String summary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
