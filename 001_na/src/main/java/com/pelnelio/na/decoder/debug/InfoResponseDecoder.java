/*
 * Decodes a node info response by trying two layouts. The first reads a 2-byte short address, a
 * 1-byte channel, a 1-byte power, a 2-byte PAN id, a 2-byte parent address, an 8-byte EUI64 and a
 * 1-byte node state. If any step throws, decoding starts over on a fresh frame with a shorter
 * layout that stops after the parent address. Either way the summary shows the node and PAN ids in
 * hex.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.field.IFieldFormatter;
import com.pelnelio.capture.field.StringFieldFormatter;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.FrameUtil;

public class InfoResponseDecoder implements IFrameDecoder
{
    public static Frame frameInfo =
	FieldModel.instance().makeFrame(null,
					"Node Info",
					"NodeInfo",
					EventKey.FRAME_NODEINFO, 
					"An info message sent by the node in response to an info request.");

    private static final  Field channel = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Channel",
				   "Channel",
				   "channel",
				   "The channel on which this node is operating.",
				   FieldType.INT,
				   1);

    private static final  Field power = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Power",
				   "Power",
				   "power",
				   "The radio power at which this node is operating.",
				   FieldType.INT,
				   1);

    /**
     * Each address and PAN field exists in two forms. The forms match in width, and differ in the
     * boolean passed to make, which their descriptions tie to byte order. They also differ in code
     * name ("shortAddress" against "shortAddressMSB"), so both can be registered under this frame.
     */
    private static final  Field shortAddressLSB = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Short Address",
				   "Address",
				   "shortAddress",
				   "The short address assigned to this node. LSB byte order.",
				   FieldType.INT,
				   2,
				   false,
				   0,
				   null);

    private static final  Field panIdLSB = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Pan Identifier",
				   "Pan Id",
				   "panId",
				   "The Pan identifier. LSB byte order.",
				   FieldType.INT,
				   2,
				   false,
				   0,
				   null);

    private static final  Field parentShortAddressLSB = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Parent Short Address",
				   "Parent Address",
				   "parentShortAddress",
				   "The short address assigned to this node's parent.",
				   FieldType.INT,
				   2,
				   false,
				   0,
				   null);

    private static final  Field shortAddressMSB = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Short Address",
				   "Address",
				   "shortAddressMSB",
				   "The short address assigned to this node. MSB byte order.",
				   FieldType.INT,
				   2,
				   true,
				   0,
				   null);

    private static final  Field panIdMSB = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Pan Identifier",
				   "Pan Id",
				   "panIdMSB",
				   "The Pan identifier. MSB byte order.",
				   FieldType.INT,
				   2,
				   true,
				   0,
				   null);

    private static final  Field parentShortAddressMSB = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Parent Short Address",
				   "Parent Address",
				   "parentShortAddressMSB",
				   "The short address assigned to this node's parent.",
				   FieldType.INT,
				   2,
				   true,
				   0,
				   null);

    public static final  Field longAddress = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "IEEE EUI64",
				   "IEEE EUI64 Address",
				   "longAddress",
				   "IEEE EUI64 address of the node",
				   FieldType.EUI64,
				   8);

    /**
     * nodeState uses this formatter to show its 1-byte value as one of these names.
     */
    public static IFieldFormatter networkStatusTypes = new StringFieldFormatter(new String[] {
	    "EMBER_NO_NETWORK",
	    "EMBER_JOINING_NETWORK",
	    "EMBER_JOINED_NETWORK",
	    "EMBER_JOINED_NETWORK_NO_PARENT",
	    "EMBER_LEAVING_NETWORK"});

    private static final  Field nodeState = 
	FieldModel.instance().make(null,
				   frameInfo.codeName(),
				   "Node State",
				   "Node State",
				   "nodeState",
				   "The state of the node within the network.",
				   FieldType.INT,
				   1,
				   false,
				   0,
				   networkStatusTypes);

    public DecodedFrame decode(byte[] raw,
			       int    frameOffset,
			       int    end) throws DecoderException
    {
	// The decoded values are left unassigned here because each branch below assigns them before
	// they are used.
	DecodedFrame frame = new DecodedFrame(frameInfo, frameOffset, end, raw);
	int   id;
	int   pan;

	boolean success = false;

	// Any exception thrown while reading this layout sends decoding to the fallback below, and the
	// partly filled frame is dropped.
	try {
		id  = frame.decodeInt( shortAddressLSB ); 
		frame.append( channel ); 
		frame.append( power );
		pan = frame.decodeInt( panIdLSB );
		// Each value is formatted as hex with a width argument of 4. For example, id 4660 and pan
		// 22136 give "Node 0x1234, Pan 0x5678".
		frame.setSummary("Node 0x" + FrameUtil.hex(id,4) + ", Pan 0x" + FrameUtil.hex(pan,4));
		frame.append( parentShortAddressLSB );
		frame.append( longAddress );
		frame.append( nodeState );
		success = true;
	} catch( Exception e )
	{
		success = false;
	}

	// Fall back to the shorter MSB-ordered layout.
	if( success == false ) {
		// A new frame is needed so that fields appended during the failed attempt do not remain in
		// the result.
		frame = new DecodedFrame(frameInfo, frameOffset, end, raw);
		// This branch has no try, so an exception here reaches the caller. The layout ends after
		// the parent address, with no EUI64 and no node state.
		id  = frame.decodeInt( shortAddressMSB ); 
		frame.append( channel ); 
		frame.append( power );
		pan = frame.decodeInt( panIdMSB );

		frame.setSummary("Node 0x" + FrameUtil.hex(id,4) + ", Pan 0x" + FrameUtil.hex(pan,4));

		frame.append( parentShortAddressMSB );
		success = true;
	}

	return frame;
    }
}
