// Library example of the README: API trace decoding from an XML definition and from a stack spec,
// capture diagnostic events with the adapter device stand-in, and the connectivity log with the
// plug-ins started in the embedded runtime. Run from the repository root after the build:
//   java -cp "stubs/studio/target/studio-1.0.0.jar:stubs/studio/target/lib/*" example/Example.java
import com.ember.workbench.decoder.DecodedFrame;
import com.ember.workbench.decoder.IFrameDecoder;
import com.ember.workbench.spec.*;
import com.ember.workbench.stack.IStackVersion;
import com.pelnelio.capture.field.StringFieldFormatter;
import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.payload.PayloadLayer;
import com.pelnelio.capture.type.EventKey;
import com.pelnelio.java.utils.FrameUtil;
import com.pelnelio.java.utils.enums.Severity;
import com.pelnelio.na.NaPreference;
import com.pelnelio.na.capture.CaptureDiagnosticEvent;
import com.pelnelio.na.connection.ConnectivityLog;
import com.pelnelio.na.decoder.apitrace.ApiDecoderFactory;
import com.pelnelio.na.decoder.apitrace.ApiTraceDecoder;
import com.pelnelio.studio.AdapterDevice;
import com.pelnelio.studio.Platform;
import java.nio.file.*;

/**
 * Runs four independent demonstrations in a row, printing each result. The demonstrations share
 * only the temporary directory.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The directory holds both the XML definition and the workspace, and it is not deleted
        // afterwards.
        Path dir = Files.createTempDirectory("example");

        // API trace from an XML definition: function 0x10 with a 2-byte power and a status enum.
        Path xml = Files.writeString(dir.resolve("trace.xml"), "<apitrace>"
            + "<enum><name>Status</name><type>int8u</type><item><name>OK</name><value>0</value>"
            + "<description>Success</description></item></enum>"
            + "<function><id>0x10</id><key>setPower</key><name>emberSetPower</name><description>Sets power</description>"
            + "<arg><type>int16u</type><key>power</key><name>Power</name><description>dBm</description></arg>"
            + "<arg><type>int8u</type><key>status</key><name>Status</name><description>Result</description>"
            + "<reference>Status</reference></arg></function></apitrace>");
        ApiTraceDecoder fromXml = new ApiTraceDecoder(xml.toUri().toURL(), new IStackVersion() { });
        // 0x10 picks emberSetPower, then 3, 0 give power 3 and the final 0 is status OK.
        DecodedFrame f = fromXml.decode(new byte[] { 0x10, 3, 0, 0 }, 0, 4);
        // format(null, 0x10) names the type id without decoding a frame.
        System.out.println(f.summary() + " power=" + f.get("power", null) + " type 0x10 is " + fromXml.format(null, 0x10));

        // API trace from a stack spec: enum value 1 is EM_DEBUG_SET_POWER, i.e. emberSetPower.
        ISpec spec = new ISpec() {
            public SpecFunction[] functions() {
                return new SpecFunction[] { new SpecFunction("EM_DEBUG_SET_POWER", "BWB",
                    new SpecParameter("power", "Radio power"), new SpecParameter("status", null)) };
            }
            public SpecEnum[] enums() {
                return new SpecEnum[] { new SpecEnum("EmberDebugApiTrace", new SpecEnumItem("EM_DEBUG_SET_POWER", 1)) };
            }
        };
        // The status parameter has no description, and the string formatter renders its values 0
        // and 1.
        IFrameDecoder fromSpec = ApiDecoderFactory.createApiTraceDecoder(new IStackVersion() { }, spec,
            "EmberDebugApiTrace", new StringFieldFormatter(new String[] { "SUCCESS", "FAILED" }));
        // Enum value 1 picks emberSetPower and 5, 0 give power 5, the same trace as in the factory
        // test.
        f = fromSpec.decode(new byte[] { 1, 5, 0, 1 }, 0, 4);
        System.out.println(f.summary() + " power=" + f.get("power", null));

        // Capture diagnostic events: payload version 0 without a device, version 1 with one.
        CaptureDiagnosticEvent info = CaptureDiagnosticEvent.createDeviceInfo("capture started",
            new AdapterDevice("lab", "127.0.0.1", "440", "EFR32", "BRD4161"), false);
        // started is false, so the version fields are left out of the mask. The bytes come from
        // the RAW layer of the event's payload.
        byte[] payload = ((Payload) info.data().get(EventKey.PAYLOAD)).bytes(PayloadLayer.RAW);
        System.out.println(info.type() + " payload " + FrameUtil.formatByteArray(payload));

        // The connectivity log, with the plug-ins started in the embedded runtime.
        Platform.start(dir.resolve("workspace").toFile());
        try {
            // The preference is set before refresh, so refresh finds the log enabled.
            NaPreference.CONNECTIVITY_LOG_ENABLED.boolSet(true);
            ConnectivityLog.refresh();
            // The null argument means no exception is attached to the entry.
            ConnectivityLog.logger().log(Severity.INFO, "adapter connected", null);
            // The log file sits under the workspace's metadata folder.
            Path log = dir.resolve("workspace/.metadata/connectivity.log");
            System.out.print(log + ":\n" + Files.readString(log));
        } finally {
            // In the finally block, so the runtime stops even if logging or reading the file
            // fails.
            Platform.stop();
        }
    }
}
