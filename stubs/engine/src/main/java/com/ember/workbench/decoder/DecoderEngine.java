// Stand-in for the analyzer engine's decoding and grouping step.
package com.ember.workbench.decoder;

import com.ember.workbench.core.Address;
import com.ember.workbench.core.EventUtil;
import com.ember.workbench.decoder.radio.RadioInfoModel;
import com.ember.workbench.group.GrouperContext;
import com.ember.workbench.group.IGrouper;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.EventCorruption;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.event.IEventListener;
import com.pelnelio.capture.group.GroupActionCode;
import com.pelnelio.capture.group.GroupEvent;
import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.payload.PayloadLayer;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.extension.Extension;
import com.pelnelio.pti.debugchannel.DebugMessageType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's step over new events, handing each on to the listener, then the groups it finishes.
 * Decoding: a debug message event goes to the decoder registered for its type (point DECODERS,
 * {@code <decoder type="DebugMessageType constant" class="..."/>}), which reads its raw payload from
 * byte 1 (byte 0 is the type, see DebugMessage). The frame goes into the event's data under its code
 * name, and its summary, if set, becomes the event's. A corruption, a decoding error or an exception
 * of the decoder makes the event corrupt with that reason; nothing is thrown out of the step. A
 * packet too short for the MAC header its frame control announces (after the PHY length byte of a
 * LOG_PACKET_WITH_LENGTH, see Address) is made corrupt.
 * Grouping: each grouper registered at GROUPERS ({@code <grouper class="..."/>}) interested in the
 * event adds it to its first open group that is not full (maxCount) and it belongs to, or else starts
 * a group with it. An exception of a grouper leaves the event out of its groups. A group is finished when add answers COMPLETE_AND_REMOVE, when it is full and the
 * grouper completes automatically, when an event comes more than maxTime after its start, or at
 * finish().
 */
public class DecoderEngine implements IEventListener {
	public static final String DECODERS = "com.ember.workbench.debugDecoders";
	public static final String GROUPERS = "com.ember.workbench.groupers";

	private final Map<DebugMessageType, IFrameDecoder> decoders = new EnumMap<>(DebugMessageType.class);
	private final Map<IGrouper, List<GroupEvent>> open = new LinkedHashMap<>();
	private final IEventListener listener;

	public DecoderEngine(IStackVersion stack, IEventListener listener) {
		this.listener = listener;
		Extension.instance().extensions(DECODERS, i -> Map.entry(DebugMessageType.valueOf(i.getAttribute("type")),
				(IFrameDecoder) i.instantiateClass(i.getAttribute("class")))).forEach(e -> decoders.put(e.getKey(), e.getValue()));
		Extension.instance().extensions(GROUPERS, i -> (IGrouper) i.instantiateClass(i.getAttribute("class"))).forEach(g -> {
			// plugin.xml gives groupers no parameters.
			g.configure(new GrouperContext(stack), Map.of());
			open.put(g, new ArrayList<>());
		});
	}

	@Override
	public synchronized void newEvent(IEvent e) {
		DebugMessageType t = e.type().debugMessageType();
		if (t != null && decoders.containsKey(t))
			decode(e, decoders.get(t));
		if (e.type().isPacket()) {
			byte[] packet = EventUtil.getPacketTrace(e);
			int phy = RadioInfoModel.getPhyHeaderLengthSize(e);
			if (packet.length < phy + Address.macHeaderLength(packet, phy))
				Event.setCorrupt(e, new EventCorruption(EventCorruption.Reason.DECODING, "too few bytes for MAC header"));
		}
		listener.newEvent(e);
		open.forEach((g, groups) -> {
			try {
				group(g, groups, e);
			} catch (RuntimeException ex) {
				// The event stays out of this grouper's groups.
			}
		});
	}

	/** Hands on the groups still open. */
	public synchronized void finish() {
		open.values().forEach(groups -> {
			groups.forEach(listener::newEvent);
			groups.clear();
		});
	}

	private static void decode(IEvent e, IFrameDecoder d) {
		EventCorruption c;
		try {
			byte[] raw = ((Payload) e.data().get(EventKey.PAYLOAD)).bytes(PayloadLayer.RAW);
			DecodedFrame f = d.decode(raw, 1, raw.length);
			e.data().put(f.frameInfo().codeName(), f);
			if (f.summary() != null)
				e.setSummary(f.summary());
			c = f.corruption() != null || f.decodingError() == null ? f.corruption()
					: new EventCorruption(EventCorruption.Reason.DECODING, f.decodingError());
		} catch (Exception ex) {
			c = new EventCorruption(EventCorruption.Reason.DECODING, ex instanceof DecoderException ? ex.getMessage() : ex.toString());
		}
		if (c != null)
			Event.setCorrupt(e, c);
	}

	private void group(IGrouper g, List<GroupEvent> groups, IEvent e) {
		for (GroupEvent old : List.copyOf(groups))
			if (e.startTime() - old.startTime() > g.maxTime())
				finish(groups, old);
		if (!g.interestedIn(e))
			return;
		for (GroupEvent grp : groups)
			if (grp.events().size() < g.maxCount() && g.belongs(grp, e)) {
				if (g.add(grp, e) == GroupActionCode.COMPLETE_AND_REMOVE)
					finish(groups, grp);
				else
					finishIfFull(g, groups, grp);
				return;
			}
		GroupEvent grp = g.createNewGroup(e);
		groups.add(grp);
		finishIfFull(g, groups, grp);
	}

	private void finishIfFull(IGrouper g, List<GroupEvent> groups, GroupEvent grp) {
		if (g.autoComplete() && grp.events().size() >= g.maxCount())
			finish(groups, grp);
	}

	private void finish(List<GroupEvent> groups, GroupEvent grp) {
		groups.remove(grp);
		listener.newEvent(grp);
	}
}
