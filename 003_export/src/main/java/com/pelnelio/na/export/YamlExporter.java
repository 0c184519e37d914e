/*
 * Dumps the stream editor's events to YAML as a list of maps, one map per event, between a "---"
 * start marker and a "..." end marker. export holds the event list's read lock while eventToObject
 * converts every event and SnakeYAML dumps the result. Each event map holds its times, type,
 * summary, any corrupt reason and one entry per top-level frame. frameToObject builds those frame
 * entries and recurses into frames that appear nested as field values. LinkedHashMaps keep the
 * keys in insertion order in the output.
 */
package com.pelnelio.na.export;

import ca.odell.glazedlists.EventList;

import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.FrameDecorator;
import com.ember.workbench.export.Exporter;
import com.ember.workbench.export.IStreamExporter;
import com.ember.workbench.field.FieldModel;
import com.ember.workbench.gui.editor.StreamEditor;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.event.Event;
import com.pelnelio.capture.event.IEvent;
import com.pelnelio.capture.field.Field;
import com.pelnelio.capture.field.Frame;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.core.util.IUserOption;
import com.pelnelio.java.utils.FrameUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlExporter implements IStreamExporter {

    @Override
    public void export(StreamEditor se, File f, boolean honorFilter) throws IOException {
        EventList<IEvent> list = Exporter.eventList(se, honorFilter);

        // The output uses pretty flow style, wraps lines near 60 characters and indents by two
        // spaces.
        DumperOptions dopts = new DumperOptions();
        dopts.setPrettyFlow(true);
        dopts.setWidth(60);
        dopts.setIndent(2);

        Yaml y = new Yaml(dopts);

        // Lock before opening the file so the finally block never releases an unheld lock
        list.getReadWriteLock().readLock().lock();

        // Dump as a list of maps
        try (PrintWriter pw = new PrintWriter(f)) {
            pw.println("---"); //beginning of yaml file marker

            // The whole event list is converted in memory before anything is dumped, so memory use
            // grows with the number of events.
            List<Map<String, Object>> l = new ArrayList<>();
            for (IEvent event : list) {
                l.add(eventToObject(event));
            }
            y.dump(l, pw);
            pw.println("..."); //end of yaml file marker
        }
        finally {
            list.getReadWriteLock().readLock().unlock();
            Exporter.disposeExportEventList(se, honorFilter);
        }
    }

    private static Map<String, Object> eventToObject(IEvent e) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("startTime", e.startTime());
        map.put("endTime", e.endTime());
        map.put("type", e.type().name());
        map.put("summary", e.summary());

        if(Event.isCorrupt(e)) {
            map.put("corrupt", Event.corruptReason(e));
        }

        // Frames are keyed by short name, so when two frames share a short name only the later
        // value is kept, at the earlier key's position.
        for (EventKey frameKey : e.data().keys()) {
            // Process frame keys only
            if(!frameKey.isFrame()) {
                continue;
            }

            Frame frame = FieldModel.instance().frame(null, frameKey);
            if(frame == null) {
                continue;
            }

            // Do not process embedded frames here. They will be
            // processed via their parent frame.
            FrameDecorator d = (FrameDecorator) e.data().get(frameKey);
            if(d.isEmbeddedFrame()) {
                continue;
            }

            map.put(frame.shortName(), frameToObject(e, frameKey, frame));
        }
        return map;
    }

    private static Map<String, Object> frameToObject(IEvent e, EventKey frameKey, Frame frame) {
        // Values under frame keys are cast to FrameDecorator, here and in eventToObject, and any
        // other type throws ClassCastException.
        FrameDecorator d = (FrameDecorator) e.data().get(frameKey);
        // The stack version stored under ".stack" selects the field definitions that FieldModel
        // returns, and keys with no matching field are left out of the map.
        IStackVersion stack = (IStackVersion) d.get(".stack", e.data());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("frameName", frame.name());
        for (String fieldKey : d.keys(e.data())) {
            Field field = FieldModel.instance().field(stack, frameKey, fieldKey);
            if (field != null) {
                Object value = d.get(fieldKey, e.data());

                // Convert byte arrays to strings
                if(value instanceof byte[]) {
                    value = FrameUtil.formatByteArray((byte[]) value);
                }

                // A nested decoded frame becomes a sub-map keyed by that frame's short name
                // instead of the field's, built by recursing with its code name as the frame key,
                // so nesting in the YAML follows the decode depth.
                if(value instanceof DecodedFrame) {
                    DecodedFrame df = (DecodedFrame) value;
                    map.put(df.frameInfo().shortName(), frameToObject(e, df.frameInfo().codeName(), df.frameInfo()));
                } else {
                    map.put(field.shortName(), value);
                }
            }
        }
        return map;
    }

    @Override
    public boolean requiresOutputFile() {
        return true;
    }

    @Override
    public IUserOption[] userOptions() {
        return null;
    }

    @Override
    public boolean supportsFiltering() {
        return true;
    }
}
