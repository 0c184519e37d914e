package com.pelnelio.na.script.api;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.core.EventUtil;
import com.ember.workbench.core.IStream;
import com.ember.workbench.core.StreamUtil;
import com.ember.workbench.filter.FilterExpressionException;
import com.ember.workbench.filter.FilterUtil;
import com.ember.workbench.storage.StorageDataSource;
import com.ember.workbench.storage.ZipStorage;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.filter.IFilter;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.stream.IInterval;
import com.pelnelio.capture.stream.IStreamProblemListener;
import com.pelnelio.pti.debugchannel.EventType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over event lists. Lookups return the first match in list order and null when
 * nothing matches. An empty list gives null, 0 or true.
 */
public class Events {
	
	/**
	 * Read all the events from the stream. Optionally, dispose of storage.
	 * 
	 * @param stream
	 * @param disposeStorage 
	 * @return the event list
	 * @throws IOException 
	 */
	public static EventList<IEvent> createEventsFromStream (IStream stream, boolean disposeStorage) 
	throws IOException {
		// Storage is disposed in the finally block, so it is released even when building the
		// interval or closing the cache throws.
		try {
			IInterval interval = createDefaultInterval(stream);
			EventList<IEvent> list = interval.eventList();
			
			// Make sure the cache has been closed.
			
			stream.timelineCache().close();

			// The timeline cache is already closed at this point. The caller only keeps the list.
			return list;
		}
		finally {
			// Nothing is disposed unless disposeStorage is set. A stream without storage is
			// skipped.
			if (disposeStorage && stream.storage() != null) {
				stream.storage().dispose();
			}
		}
	}
	
	/**
	 * The interval runs from Long.MIN_VALUE to Long.MAX_VALUE, so no event start time can fall
	 * outside it.
	 */
	public static IInterval createDefaultInterval (IStream istream) {
		
		// Default interval is the whole range of the cache:
		//
		
		return istream.cache().createInterval(IInterval.IntervalType.MAIN,
				Long.MIN_VALUE, Long.MAX_VALUE, null);
	}
	
	/**
	 * Create an IStream from the given .isd file. 
	 * It is up to the caller to dispose of the stream when done.
	 * 
	 * @param isdFile
	 * @param workArea
	 * @param progressListener optional problem listener, may be null.
	 * @return the stream
	 * 
	 * @throws Exception
	 */
	public static IStream createStreamFromFile (File isdFile, File workArea, IStreamProblemListener progressListener) 
	throws Exception {
		// Create storage from isd file
		//
		
		ZipStorage zipStorage = ZipStorage.open (isdFile, workArea);

		// Create a new StorageDataSource from the ZipStorage

		StorageDataSource sds = StorageDataSource.make (zipStorage);

		// Create the stream and add a listener to observe problems while loading the isd
		//
		// NOTE: the caller of this method must dispose of the stream when they are done.
		// 
		
		sds.setRunInBackground (false);
		// The caller owns the returned stream. The storage is handed to it here and is not
		// disposed in this method.
		IStream iStream = StreamUtil.createStream (sds, zipStorage, false, false);
		// The listener is added before start(), so problems reported while loading reach it. A
		// null listener is skipped.
		if (progressListener != null) {
			iStream.addProblemListener (progressListener);
		}

		// start loading the data
		//
		
		sds.start();

		return iStream;
	}
	
	/**
	 * Get the group at the time on the timeline
	 * @param timeline
	 * @param t the time
	 * @return the event, or null if there is no group at time t
	 */
	public static IEvent groupAtTime (EventList<IEvent> timeline, long t) {
		IEvent rval = null;
		
		for (IEvent e : timeline) {
			if (e.type().isGroup() && e.startTime() == t) {
				rval = e;
				break;
			}
		}
		
		return rval;
	}
	
	/**
	 * Find the nth group with the given summary.
	 * @param timeline
	 * @param n (zero-based)
	 * @param summary
	 * @return the group, or null if none
	 */
	public static GroupEvent nthGroup (EventList<IEvent> timeline, int n, String summary) {
		GroupEvent rval = null;
		int cnt = 0;
		
		for (IEvent e : timeline) {
			// Calling equals on the argument means an event with a null summary just fails to
			// match.
			if (e.type().isGroup() && summary.equals (e.summary())) {
				if (n == cnt) {
					rval = (GroupEvent) e;
					break;
				}
				else {
					++cnt;
				}
			}
		}
		
		return rval;
	}
	
	/**
	 * Find first group with the given summary text.
	 * @param timeline
	 * @param summary
	 * @return
	 */
	public static GroupEvent firstGroup (EventList<IEvent> timeline, String summary) {
		return Events.nthGroup (timeline, 0, summary);
	}
	
	/**
	 * Find first packet in array with the given summary text.
	 * @param events
	 * @param summary
	 * @return
	 */
	public static IEvent firstPacket (IEvent events[], String summary) {
		return Events.nthPacket (events, 0, summary);
	}
	
	/**
	 * Find first packet with the given summary text. If none exists, return null;
	 * @param timeline
	 * @param summary
	 * @return
	 */
	public static IEvent firstPacket (EventList<IEvent> timeline, String summary) {
		return Events.nthPacket (timeline, 0, summary);
	}
	
	/**
	 * Find nth packet with the given summary text. If the nth does not exist, return null;
	 * @param eventList
	 * @param n (zero-based)
	 * @param summary
	 * @return
	 */
	public static IEvent nthPacket (EventList<IEvent> eventList, int n, String summary) {
		// Copies the list into an array, so later changes to the list do not affect this search.
		return Events.nthPacket (eventList.toArray (new IEvent [0]), n, summary);
	}
	
	/**
	 * Find nth packet with the given summary text. If the nth does not exist, return null;
	 * @param eventsOfInterest
	 * @param n (zero-based)
	 * @param summary
	 * @return
	 */
	public static IEvent nthPacket (IEvent[] eventsOfInterest, int n, String summary) {
		IEvent rval = null;
		
		int cnt = 0;
		
		for (IEvent e : eventsOfInterest) {
			e = EventUtil.getEventOfInterest(e, true, true);
			
			if (e.type().isPacket() && summary.equals (e.summary())) {
				if (n == cnt) {
					rval = e;
					break;
				}
				else {
					++cnt;
				}
			}
		}
		
		return rval;
	}
	
	/**
	 * Get packets with the given summary text
	 * @param eventList List of events
	 * @param summary Summary text
	 * @return the list, possibly empty but never null
	 */
	public static List<IEvent> packetsWithSummary (EventList<IEvent> eventList, String summary) {
		List<IEvent> rval = new ArrayList<IEvent>();
		
		for (IEvent e : eventList) {
			if (e.type().isPacket() && e.summary().equals (summary)) {
				rval.add (e);
			}
		}
		
		return rval;
	}
	/**
	 * Get packets that match the given filter
	 * @param eventList List of events
	 * @param filterStr Text of the filter
	 * @return the list, possibly empty but never null
	 * @throws FilterExpressionException 
	 */
	public static List<IEvent> packetsThatMatchFilter (EventList<IEvent> eventList, String filterStr) throws FilterExpressionException {
		// The filter is built once before the loop. A bad filter text throws before any event is
		// examined.
		IFilter filter = FilterUtil.createFilter (filterStr, FilterUtil.FilterMode.DEFAULT_FILTER_MODE);
		List<IEvent> matches = new ArrayList<IEvent>();
		
		for (IEvent e : eventList) {
			// Only packets are passed to the filter. Other event types never appear in the result.
			if (e.type().isPacket() && filter.matches (e)) {
				matches.add (e);
			}
		}
		
		return matches;
	}
	
	/**
 	 * Get the event of the given type at the time on the timeline
	 * @param timeline Timeline to search
	 * @param type Event type
	 * @param t Event time
	 * @return the event, or null if none
	 */
	public static IEvent eventOfTypeAtTime (EventList<IEvent> timeline, EventType type, long t) {
		IEvent rval = null;
		
		for (IEvent e : timeline) {
			// Type is compared by identity here, while the three-argument eventAtTime uses equals.
			if (e.type() == type && e.startTime() == t) {
				rval = e;
				break;
			}
		}
		
		return rval;
	}
	
	/**
	 * Find number of events of the given type in the given list
	 * @param eventList List of events.
	 * @param eventType EventType to find.
	 * @return number of events of the given type.
	 */
	public static int groupCount (EventList<IEvent> eventList, EventType eventType) {
		int rval = 0;
		
		for (IEvent e : eventList) {
			if (eventType == e.type()) {
				++rval;
			}
		}
		
		return rval;
	}
	
	/**
	 * Find number of packets
	 * @param eventList
	 * @return number of packets in the list
	 */
	public static int packetCount (EventList<IEvent> eventList) {
		int rval = 0;
		
		for (IEvent e : eventList) {
			if (e.type().isPacket()) {
				++rval;
			}
		}
		
		return rval;
	}
	
	/**
	 * Find number of corrupt packets
	 * @param eventList
	 * @return number of corrupt packets in the list
	 */
	public static int corruptPacketCount (EventList<IEvent> eventList) {
		int cnt = 0;
		
		for (IEvent e : eventList) {
			if (e.type().isPacket() && Event.isCorrupt (e)) {
				++cnt;
			}
		}
		
		return cnt;
	}
	
	/**
	 * Find number of corrupt events
	 * @param eventList
	 * @return number of corrupt events in the list
	 */
	public static int corruptEventCount (EventList<IEvent> eventList) {
		int cnt = 0;
		
		// Counts corrupt events of every type, not only packets.
		for (IEvent e : eventList) {
			if (Event.isCorrupt (e)) {
				++cnt;
			}
		}
		
		return cnt;
	}
	
	/**
	 * Does the event list have any corrupt packets?
	 * @param eventList
	 * @return true if none of the packets are corrupt, false if any are
	 */
	public static boolean noCorruptPackets (EventList<IEvent> eventList) {
		// Returns on the first corrupt packet. An empty list gives true.
		for (IEvent e : eventList) {
			if (e.type().isPacket() && Event.isCorrupt (e)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Get the event at the time on the timeline
	 * @param timeline
	 * @param t the time
	 * @return the event, or null if none
	 */
	public static IEvent eventAtTime (EventList<IEvent> timeline, long t) {
		IEvent rval = null;
		
		for (IEvent e : timeline) {
			if (e.startTime() == t) {
				rval = e;
				break;
			}
		}
		
		return rval;
	}
	
	public static IEvent eventAtTime (EventList<IEvent> timeline, long t, EventType eventType) {
		IEvent rval = null;
		
		for (IEvent e : timeline) {
			if (e.startTime() == t && e.type().equals (eventType)) {
				rval = e;
				break;
			}
		}
		
		return rval;
	}
	
	/**
	 * Get the packet at the time on the timeline
	 * @param timeline
	 * @param t the time
	 * @return the packet, or null if none
	 */
	public static IEvent packetAtTime (EventList<IEvent> timeline, long t) {
		IEvent rval = null;
		
		for (IEvent e : timeline) {
			if (e.type().isPacket() && e.startTime() == t) {
				rval = e;
				break;
			}
		}
		
		return rval;
	}
	
}
