/*
 * Writes the packet events of a stream editor as a DCF text file with CRLF line ends. export first
 * writes comment header lines: the format, the version, the current option values and, on request,
 * the security keys. It then walks the event list under its read lock and calls writeEvent once
 * per event, plus once per extra originator when duplicates are retained. A one-element sequence
 * counter and a per-channel counter map are created for each export and shared by all its
 * writeEvent calls, so numbering restarts with each file.
 */
package com.pelnelio.na.export;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.EmberWorkbench;
import com.ember.workbench.core.EventUtil;
import com.ember.workbench.core.StreamUtil;
import com.ember.workbench.decoder.radio.RadioInfo;
import com.ember.workbench.decoder.radio.RadioInfoMap;
import com.ember.workbench.decoder.radio.RadioInfoModel;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.gui.editor.StreamEditor;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.security.SecurityProfile;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.core.util.IUserOption;
import com.pelnelio.core.util.PreferenceBackedOption;
import com.pelnelio.java.utils.FrameUtil;
import com.pelnelio.java.utils.enums.LineTerminator;
import com.pelnelio.java.utils.preferences.IPreferences;
import com.pelnelio.java.utils.preferences.IUserPreference;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Exports NwkStream packets as a DCF file.
*/
@SuppressWarnings("checkstyle:visibilitymodifier")
public class DcfExporter implements IStreamExporter {

  /**
   * After the default, the varargs alternate an accepted value with its label, and they are passed
   * to PreferenceBackedOption as constraints.
   */
  enum Opt implements IUserPreference {

    DUPLICATE_HANDLING("Duplicate handling",
	"false", "true",  "Retain duplicates in exported file",
	"false", "Collapse duplicates into single event"),


    FORCE_UBIQUA_COMPATIBILITY("Force Ubiqua DCF compatibility",
	"false", "true", "Force Ubiqua DCF format",
	"false", "Conform to original Daintree specification"),

    EXPORT_KEYS("Export security keys",
	"false", "false", "Do not export the keys",
	"true",  "Export keys (SECURITY RISK! Please double-check!)");

    private final String def;
    private final String description;
    private final String[] constraints;

    Opt(String descr, String defaultValue, String... c) {
      def = defaultValue;
      description = descr;
      constraints = c;
    }

    @Override public boolean defaultBoolValue() { return false; }
    @Override public int defaultIntValue() { return 0; }
    @Override public String defaultStringValue() { return def; }
    @Override public IPreferences preferenceStore() { return EmberWorkbench.preferences(); }
    @Override public IUserPreference.Type type() { return Type.STRING; }
    @Override public IUserOption createUserOption() {
      return new PreferenceBackedOption(this, description, constraints);
    }
  }

  /**
   * These options are static, so every instance of the exporter shares them.
   */
  private static IUserOption optionKeys =  Opt.EXPORT_KEYS.createUserOption();
  private static IUserOption optionUbiqua = Opt.FORCE_UBIQUA_COMPATIBILITY.createUserOption();
  private static IUserOption optionDuplicates = Opt.DUPLICATE_HANDLING.createUserOption();

  @Override public void export(final StreamEditor stream, File outputFile, boolean applyEventFilters) throws IOException {
    final Map<Integer, Integer> channelSequenceMap = new HashMap<>();

    EventList<IEvent> eventList = Exporter.eventList(stream, applyEventFilters);

    eventList.getReadWriteLock().readLock().lock();
    try {
      try (PrintWriter pw = new PrintWriter(outputFile)) {
	LineTerminator eol = LineTerminator.CRLF;

	pw.print("#Format=4" + eol);
	pw.print("# " + eol);
	pw.print("# Exported from Simplicity Studio, network analyzer version " + EmberWorkbench.instance().version().toString() + eol);
	pw.print("# Options:" + eol);

	for (IUserOption o: userOptions()) {
	  pw.print("#    " + o.description() + " = " + o.stringValue() + eol);
	}

	// Only the exact lowercase string "true" turns key export on. Each retrieved profile produces
	// one #SEC_KEY line, whose type field counts up from 1.
	if (optionKeys.stringValue().equals("true")) {
	  SecurityProfile[] profs = StreamUtil.retrieveSecurityProfiles(stream.getStream(), true);
	  int i = 1;

	  for (SecurityProfile sp: profs) {
	    // This is for compatibility with Daintree DCF files.
	    pw.print("#SEC_KEY:panid=-1 type="+i+" seqnum=-1 device1=\"................\" device2=\"................\" key=\"");
	    pw.print(FrameUtil.formatByteArray(sp.key(), false));
	    pw.print("\"" + eol);

	    i++;
	  }
	}

	// The one-element array lets writeEvent advance the running sequence number. Only lines that
	// are actually written use up a number, and every duplicate line gets its own.
	final int[] seq = { 1 };
	boolean forceUbiqua = optionUbiqua.stringValue().equals("true");

	for (IEvent e: eventList) {
	  // Skip events which shall not be displayed.
	  if (!EventUtil.showInEventLog(e))
	    continue;

	  // The originator map is looked up only when duplicates are retained; otherwise map is null
	  // and only the event's own line is written.
	  final RadioInfoMap map = optionDuplicates.stringValue().equals("true") ? RadioInfoMap.get(e) : null;

	  // Now write one event.
	  String myOrig = Event.getOriginatorId(e);

	  writeEvent( pw, e, seq, channelSequenceMap, false, myOrig, forceUbiqua, eol);

	  // Write an instance for each duplicate, if we have any.
	  if (map != null) {
	    for (String orig: map.originators())
	      writeEvent( pw, e, seq, channelSequenceMap, true, orig, forceUbiqua, eol);
	  }
	}
      }
    } finally {
      eventList.getReadWriteLock().readLock().unlock();
      Exporter.disposeExportEventList(stream, applyEventFilters);
    }
  }

  private void writeEvent(PrintWriter pw, IEvent e, int[] seq, Map<Integer, Integer> channelSequenceMap, boolean isDuplicate, String orig, boolean forceUbiqua, LineTerminator eol) throws IOException {
    // Put the event out.
    if (!e.type().isPacket())
      return;

    final String corrupt = Event.corruptReason(e);

    if (corrupt != null && corrupt.contains("Baseband"))
      return;

    pw.print(seq[0] + " ");
    seq[0]++;

    final long t = e.startTime();
    // The microsecond start time is split into whole seconds and a zero-padded six-digit fraction,
    // so 12345678 prints as 12.345678.
    pw.format("%d.%06d ", t / 1000000, t % 1000000);

    final byte[] data = EventUtil.getPacketTrace(e);
    final int headerLen = RadioInfoModel.getPhyHeaderLengthSize(e);
    // The length counts the bytes after the PHY header plus the two FFFF bytes appended below: 20
    // trace bytes with a 1-byte header print as 21.
    final int len = data.length - headerLen;
    pw.print((len + 2) + " ");

    // The output starts at offset data.length - len, which equals headerLen, so the PHY header is
    // left out.
    pw.print(FrameUtil.formatByteArray(data, data.length - len, len, false, true) + "FFFF ");

    int lqi, channel;
    boolean checksum;
    // Power is never read from the event; outside compatibility mode it is always written as
    // Short.MAX_VALUE.
    int power = Short.MAX_VALUE;

    final RadioInfo ri = RadioInfo.extract(e);
    final EventKey  ek = RadioInfoModel.getDecodedRadioInfoKey(e);

    // In compatibility mode, or for an event without decoded radio info, the fields fall back to
    // LQI 0, checksum passed and channel 0xFF.
    if (forceUbiqua || ek == null || ri == null) {
      lqi = 0;
      checksum = true;
      channel = 0xFF;
    } else {
      lqi = ri.scaledLqi();
      checksum = ri.crcPass();

      // A channel that cannot be read as an int also falls back to 0xFF.
      try {
        channel = e.data().getInt(ek, "channel");
      } catch (Exception ex) {
        channel = 0xFF;
      }
    }

    pw.print(lqi + " ");
    pw.print((checksum ? "1" : "0") + " ");
    pw.print(((forceUbiqua) ? 0 : power) + " ");
    pw.print(((forceUbiqua) ? 0 : channel) + " ");

    // Counts lines per channel value, starting at 1. In compatibility mode the map key is always
    // 0xFF even though 0 is printed, so a single counter runs through the whole file.
    Integer chSeq = channelSequenceMap.get(channel);

    if (chSeq == null) {
      chSeq = 1;
      channelSequenceMap.put(channel, chSeq);
    } else {
      chSeq ++;
      channelSequenceMap.put(channel, chSeq);
    }

    pw.print((chSeq) + " ");
    // Outside compatibility mode, duplicate lines are marked with 1.
    pw.print(((forceUbiqua) ? 0 : (isDuplicate ? 1 : 0)) + " ");
    pw.print("1 ");
    // The last field is Short.MAX_VALUE in compatibility mode. Otherwise it is the originator's
    // hashCode, or Short.MAX_VALUE when there is no originator.
    pw.print((forceUbiqua) ? Short.MAX_VALUE : ((orig == null) ? Short.MAX_VALUE : orig.hashCode()));

    pw.print(eol);
  }

  @Override public IUserOption[] userOptions() {
    List<IUserOption> ret = new ArrayList<>();

    ret.add(optionUbiqua);
    ret.add(optionKeys);
    ret.add(optionDuplicates);

    return ret.toArray(new IUserOption[0]);
  }

  @Override public boolean requiresOutputFile() { return true; }
  @Override public boolean supportsFiltering() { return true; }
}
