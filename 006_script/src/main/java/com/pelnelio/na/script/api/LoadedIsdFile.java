package com.pelnelio.na.script.api;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.core.Address;
import com.ember.workbench.core.IStream;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventAddressExtractorContainer;
import com.pelnelio.capture.node.INode;
import com.pelnelio.capture.stream.INodeStateCache;
import com.pelnelio.capture.stream.IStreamProblemListener;
import com.pelnelio.core.util.JournaledValue;
import com.pelnelio.java.utils.TextUtils;
import com.pelnelio.java.utils.Time;
import com.pelnelio.pti.debugchannel.EventType;

import java.io.File;

/**
 * The fully-prepared version of a .isd file.
 * This involves
 * <ol>
 * <li>Running the isd file through the parsers</li>
 * <li>Extracting the events and node information</li>
 * <li>Disposing of the storage of the .isd file</li>
 * <li>Getting the address extractors of the stream</li>
 * </ol> 
 *
 */
public class LoadedIsdFile {

	// All events from the isd file.
	//
	
	private final EventList<IEvent> events;
	
	// Cached summary information about nodes, like EUI64s and Node IDs, discovered
	// from the isd file.
	//
	
	private final INodeStateCache cache;
	
	// The stream and extractors are available through public accessors, just like
	// the node state cache.
	//	
	private final IStream stream;
	/**
	 * Built once from the stream in the constructor, and not refreshed afterwards.
	 */
	private final IEventAddressExtractorContainer extractors;

	/**
	 * Prepare the .isd file, first loading and parsing, then extracted the event list.
	 * 
	 * @param isdFile .isd file to open
	 * @param workArea work area
	 * @param progressListener optional problem listener, may be null.
	 * 
	 * @throws Exception
	 * 
	 * @return the fully-prepared .isd file
	 */
	public static LoadedIsdFile load (File isdFile, File workArea, 
			IStreamProblemListener progressListener) 
	throws Exception {
		
		// Load the file, then parse it and extract the event list.
		//
		
		IStream stream = Events.createStreamFromFile(isdFile, workArea, progressListener);
		// Passing true disposes the stream's storage once the events are read. Everything after
		// this works from the returned list and the stream's caches.
		EventList<IEvent> events = Events.createEventsFromStream(stream, true);
		
		// Create the object and then extract the node cache, extractors for
		// getting address info, other summary information.
		//
		
		// The node state cache is read from the stream after its storage has been disposed.
		return new LoadedIsdFile (events, stream, stream.nodeStateCache());
	}
	
	/**
	 * All three arguments are kept as given. Address extractors are derived from the stream at
	 * construction.
	 */
	public LoadedIsdFile (EventList<IEvent> e, IStream s, INodeStateCache nsc) {
		stream = s;
		events = e;
		cache = nsc;
		extractors = Address.extractors (stream);
	}
	
	/**
	 * Events loaded from the isd file.
	 */
	public EventList<IEvent> events() {
		return events;
	}
	
	/**
	 * Number of events in the .isd file.
	 */
	public int eventCount() {
		return events.size();
	}
	
	/**
	 * Get timeline event at exact time.
	 * @param t the time, UTC microseconds. 
	 * @return event at time or null.
	 */
	public IEvent eventAt (long t) {
		return Events.eventAtTime (events, t);
	}
	
	/**
	 * Get timeline event with type at exact time.
	 * @param t the time, UTC microseconds. 
	 * @param type the type
	 * @return event at time or null.
	 */
	public IEvent eventAt (long t, EventType type) {
		return Events.eventAtTime (events, t, type);
	}
	
	/**
	 * Get number of corrupt packets present in isd file.
	 * @return
	 */
	public int corruptPacketCount() {
		// Counts only events that are both corrupt and packets, the same rule as
		// Events.corruptPacketCount.
		int n = 0;
		
		for (IEvent e : events) {
			if (Event.isCorrupt (e) && e.type().isPacket()) {
				++n;
			}
		}
		
		return n;
	}
	
	/**
	 * Extract all information from the .isd file.
	 * @return
	 */
	public String printData() {
		StringBuilder sb = new StringBuilder();
		
		sb.append ("===> Events:\n");
		
		for (IEvent e : events) {
			// One line per event, as "<formatted start time>: <TYPE>, <summary>". The ";
			// ERR=<reason>" part is added only when corruptReason returns non-null.
			sb.append (Time.formatMicrosecondTime (e.startTime()))
				.append (": ").append (e.type().name()).append (", ").append (e.summary());
			
			String corrupt = Event.corruptReason (e);
			
			if (corrupt != null) {
				sb.append ("; ERR=").append (corrupt);
			}
			
			sb.append ("\n");
		}
		
		sb.append ("===> Nodes:\n");
		
		for (INode n : cache.nodes()) {
			String name = n.toString() + 
					", created at " + Time.formatMicrosecondTime (n.startTime());
			
			sb.append (name).append ("\n");
			
			// For each journaled value, prints its name and entry count, then one "time: value"
			// line per entry in index order.
			for (JournaledValue<?> value : n.journal().values()) {
				sb.append (" -> ").append (value.name()).append (" (").append (value.size()).append (")\n");
				
				for (int i = 0; i < value.size(); ++i) {
					Object val = value.getValue (i);
					long t = value.getTime (i);
					sb.append ("      > ").append (Time.formatMicrosecondTime (t)).append (": ").append (TextUtils.print (val)).append ("\n");
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Extract corrupt packets
	 * @return
	 */
	public String corruptEventsReport() {
		StringBuilder corruptMessages = new StringBuilder();
		
		for (IEvent e : events) {
			// Only corrupt packets are reported. With none, the result is an empty string.
			if (Event.isCorrupt (e) && e.type().isPacket()) {
				corruptMessages.append (Time.formatMicrosecondTime (e.startTime())).
					append (": ").append (Event.corruptReason (e)).append ("\n");
			}
		}
		
		return corruptMessages.toString();
	}
	
	/**
	 * Get packet at exact time.
	 * @param t the time, UTC microseconds. 
	 * @return packet at time or null.
	 */
	public IEvent packetAt (long t) {
		return Events.packetAtTime (events, t);
	}
	
	/**
	 * The originating stream that was used to load the
	 * .isd file.
	 * @return the stream
	 */
	public IStream stream() {
		return stream;
	}
	
	/**
	 * Available nodes from the .isd file.
	 * @return the node cache.
	 */
	public INodeStateCache nodeStateCache() {
		return cache;
	}
	
	/**
	 * Extractors container that was used to extract addresses from the stream.
	 * @return the container
	 */
	public IEventAddressExtractorContainer extractors() {
		return extractors;
	}
}
