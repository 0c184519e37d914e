/*
 * Decodes a DAG trace frame used to debug RPL DAG formation. The frame has a 1-byte instance id, a
 * 1-byte sequence, a 2-byte rank, a 1-byte changed flag and a 1-byte parent count. Up to three
 * parent entries follow, each made of three 2-byte fields. The per-parent field definitions sit in
 * three parallel arrays indexed by parent slot, and decode walks them in slot order. The summary
 * shows whether the frame records a DAG change or a DIO.
 */
package com.pelnelio.na.decoder.debug;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.DecoderException;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.field.FieldModel;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.FieldType;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;

public class DagTraceDecoder implements IFrameDecoder
{
    public static       Frame frameInfo =
	FieldModel.instance().makeFrame(null,
					"DAG Trace",
					"DAG Trace",
					EventKey.FRAME_DAGTRACE,
					"Used to debug RPL DAG formation.");

    /**
     * Sets the size of the three per-parent arrays. It also caps how many parent entries decode
     * reads, whatever count the frame states.
     */
    private static final int MAX_PARENTS = 3;

    /**
     * Filled by the static block below. Slot i's three fields are parentIdFields[i],
     * parentRankFields[i] and myRankFields[i].
     */
    private static    Field[] parentIdFields   = new Field[MAX_PARENTS];
    private static    Field[] parentRankFields = new Field[MAX_PARENTS];
    private static    Field[] myRankFields     = new Field[MAX_PARENTS];

    // Per-parent fields are reused if the model already has them.
    static
    {
	// Static initializers run in textual order, so frameInfo is already set when this loop calls
	// codeName(). Code names are made by appending the slot index. For example, slot 2 gives
	// "parentId2", "parentRank2" and "myRank2", and the caption "Parent Id 2" is used as the name,
	// the display name and the description.
	for( int i=0; i<MAX_PARENTS; i++ ) {
	    Field f = FieldModel.instance().field( null, frameInfo.codeName(), "parentId" + i );

	    if( f == null ) {
		String caption = "Parent Id " + i;

		f = FieldModel.instance().make(null,
					       frameInfo.codeName(),
					       caption,
					       caption,
					       "parentId" + i,
					       caption,
					       FieldType.INT,
					       2);
	    }

	    parentIdFields[i] = f;

	    f = FieldModel.instance().field( null, frameInfo.codeName(), "parentRank" + i );

	    if( f == null ) {
		String caption = "Parent Rank " + i;

		f = FieldModel.instance().make(null,
					       frameInfo.codeName(),
					       caption,
					       caption,
					       "parentRank" + i,
					       caption,
					       FieldType.INT,
					       2);
	    }

	    parentRankFields[i] = f;

	    f = FieldModel.instance().field( null, frameInfo.codeName(), "myRank" + i );

	    if( f == null ) {
		String caption = "My Rank " + i;

		f = FieldModel.instance().make(null,
					       frameInfo.codeName(),
					       caption,
					       caption,
					       "myRank" + i,
					       caption,
					       FieldType.INT,
					       2);
	    }

	    myRankFields[i] = f;
	}
    }

    /**
     * Unlike the per-parent fields, these are created every time without a lookup. Their widths in
     * bytes are 1, 1, 2, 1 and 1, in the order the frame carries them.
     */
    private static final Field instanceId    	= FieldModel.instance().make(null,
                                                 frameInfo.codeName(),
                                                 "Instance ID",
                                                 "Instance ID",
                                                 "instanceId",
                                                 "Instance ID",
                                                 FieldType.INT,
                                                 1);
    private static final Field sequence  	= FieldModel.instance().make(null,
                                                 frameInfo.codeName(),
                                                 "Sequence",
                                                 "Sequence",
                                                 "sequence",
                                                 "Sequence",
                                                 FieldType.INT,
                                                 1);
    private static final Field rank 		= FieldModel.instance().make(null,
                                                 frameInfo.codeName(),
                                                 "Rank",
                                                 "Rank",
                                                 "rank",
                                                 "Rank",
                                                 FieldType.INT,
                                                 2);
    private static final Field parentCount	= FieldModel.instance().make(null,
                                                 frameInfo.codeName(),
                                                 "Parent Count",
                                                 "Parent Count",
                                                 "parentCount",
                                                 "Parent Count",
                                                 FieldType.INT,
                                                 1);
    private static final Field dagChanged   	= FieldModel.instance().make(null,
                                                 frameInfo.codeName(),
                                                 "DAG changed",
                                                 "DAG changed",
                                                 "dagChanged",
                                                 "DAG changed",
                                                 FieldType.BOOLEAN,
                                                 1);

    public DecodedFrame decode(byte[] raw,
			       int    frameOffset,
			       int    end) throws DecoderException
    {
	DecodedFrame newFrame = new DecodedFrame(frameInfo, frameOffset, end, raw);

	// This is a placeholder. It is replaced once the changed flag has been read below.
	newFrame.setSummary( "DAG Trace" );

	// The return values are discarded. These three are read only to move through the frame in wire
	// order before the flag.
	newFrame.decode( instanceId );
	newFrame.decode( sequence );
	newFrame.decode( rank );

	// A true flag gives the summary "DAG Trace (change)"; a false one gives "DAG Trace (DIO)".
	boolean changed = newFrame.decodeBoolean( dagChanged );

	newFrame.setSummary( changed ? "DAG Trace (change)" : "DAG Trace (DIO)" );

	int parentCnt = newFrame.decodeInt( parentCount );

	// The loop runs to the smaller of the stated count and MAX_PARENTS. For example, a count of 5
	// reads three entries and ignores the rest without any error, and a count of 0 reads none.
	for( int i=0; i< parentCnt && i<MAX_PARENTS; i++ ) {
	    // Each parent entry takes three 2-byte fields.
	    if( (end - newFrame.currentOffset()) < 6 ) {
		// Fewer than 6 bytes left means the stated count is more than the frame holds. For
		// example, a count of 2 with 8 bytes left reads one entry, then finds 2 bytes, so it
		// records this error and stops. The entry already read is kept.
		newFrame.setDecodingError("Invalid parent count");
		break;
	    }

	    // Within an entry the order is parent id, parent rank, then the node's own rank.
	    newFrame.decode( parentIdFields[i]   );
	    newFrame.decode( parentRankFields[i] );
	    newFrame.decode( myRankFields[i]     );
	}

	return newFrame;
    }
}
