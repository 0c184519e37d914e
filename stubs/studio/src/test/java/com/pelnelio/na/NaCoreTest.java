package com.pelnelio.na;

import static org.junit.jupiter.api.Assertions.*;

import com.ember.workbench.core.EventUtil;
import com.pelnelio.java.utils.enums.Severity;
import com.pelnelio.na.capture.CaptureDiagnosticEvent;
import com.pelnelio.na.connection.ConnectivityLog;
import com.pelnelio.ss.platform.api.content.board.core.IBoardDescriptor;
import com.pelnelio.ss.platform.api.content.part.core.IPartDescriptor;
import com.pelnelio.ss.platform.api.device.core.IDevice;
import com.pelnelio.studio.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The core plug-in (002_na) started in the embedded runtime: preferences, version, connectivity log. */
class NaCoreTest {
	static File workspace;

	@BeforeAll
	static void start() throws Exception {
		Platform.start(Files.createTempDirectory("ws").toFile());
		workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	}

	@Test
	void preferencesDefaultThenStoredUnderBundleName() {
		assertEquals(20, NaPreference.PARALLEL_THREAD_COUNT.intValue());
		NaPreference.PARALLEL_THREAD_COUNT.intSet(7);
		assertEquals(7, InstanceScope.INSTANCE.getNode("com.pelnelio.na").getInt("PARALLEL/THREAD/COUNT", 0));
		assertEquals(7, NaPreference.PARALLEL_THREAD_COUNT.intValue());
	}

	@Test
	void versionFromBundleAndPreferencesFlushedOnStop() throws Exception {
		Bundle b = FrameworkUtil.getBundle(NaActivator.class);
		assertEquals("com.pelnelio.na", b.getSymbolicName());
		assertEquals(b.getVersion().toString(), NaActivator.version());
		// Started, a device info payload ends with the version: mask, empty summary, version.
		IDevice device = () -> new IDevice.IHardware() {
			public String adapterNickname() { return null; }
			public String adapterIPAddress() { return null; }
			public String adapterSerialNumber() { return null; }
			public IPartDescriptor[] parts(boolean all) { return new IPartDescriptor[0]; }
			public IBoardDescriptor[] boards(boolean all) { return new IBoardDescriptor[0]; }
		};
		byte[] p = EventUtil.getPacketTrace(CaptureDiagnosticEvent.createDeviceInfo("", device, false));
		assertEquals((byte) 0x82 + " 0 5 1.0.0", p[9] + " " + p[10] + " " + p[11] + " " + new String(p, 12, p.length - 12));

		NaPreference.ENABLE_REMOTE_MONITORING.boolSet(true);
		b.stop();
		try {
			assertNull(NaActivator.version());
			assertThrows(IllegalStateException.class, NaActivator::preferences);
			String saved = Files.readString(new File(workspace,
					".metadata/.plugins/org.eclipse.core.runtime/.settings/com.pelnelio.na.prefs").toPath());
			assertTrue(saved.contains("REMOTE/MONITORING=true"), saved);
		} finally {
			b.start();
		}
	}

	@Test
	void connectivityLogAppendsWhileEnabledAfterRefresh() throws IOException {
		NaPreference.CONNECTIVITY_LOG.stringSet("{workspace}/logs/connectivity.log");
		NaPreference.CONNECTIVITY_LOG_ENABLED.boolSet(true);
		NaPreference.CONNECTIVITY_LOG_BPS_PERIOD.intSet(250);
		ConnectivityLog.refresh();
		assertEquals(250, ConnectivityLog.bpsPeriodMs());
		assertEquals(250, ConnectivityLog.logger().bpsRecordPeriodMs());

		ConnectivityLog.logger().log(Severity.WARNING, "link down", new IOException("reset by peer"));
		File log = new File(workspace, "logs/connectivity.log");
		String text = Files.readString(log.toPath());
		assertTrue(text.contains(" WARNING [Connectivity] link down"), text);
		assertTrue(text.contains("java.io.IOException: reset by peer"), text);

		// Turning logging off takes effect only at refresh; the logger still reports enabled.
		NaPreference.CONNECTIVITY_LOG_ENABLED.boolSet(false);
		ConnectivityLog.logger().log(Severity.INFO, "cached", null);
		ConnectivityLog.refresh();
		ConnectivityLog.logger().log(Severity.INFO, "dropped", null);
		text = Files.readString(log.toPath());
		assertTrue(text.contains("cached") && !text.contains("dropped"), text);
		assertTrue(ConnectivityLog.logger().isEnabled());

		assertFalse(ConnectivityLog.nullLogger().isEnabled());
		assertEquals(0, ConnectivityLog.nullLogger().bpsRecordPeriodMs());
	}
}
