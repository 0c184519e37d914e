package com.pelnelio.na.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnelio.core.util.IOUtilities;
import com.pelnelio.na.ide.NaWorkspaceProjectHandler;
import com.pelnelio.ss.platform.api.rcp.ui.WorkbenchUtils;
import com.pelnelio.studio.Platform;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The UI plug-ins in the embedded runtime: perspective, preferences and images, capture file location. */
class NaUiTest {
	static Display display;

	@BeforeAll
	static void start() throws Exception {
		Platform.start(Files.createTempDirectory("ws").toFile());
		display = Display.getDefault();
	}

	@Test
	void perspectiveIsRegisteredAndLaysOutThePage() {
		NetworkAnalyzerPerspective.switchTo(WorkbenchUtils.getActiveWorkbenchPage());
		assertTrue(WorkbenchUtils.reported().containsAll(java.util.List.of(
				"perspective com.ember.workbench.gui.NetworkAnalyzerPerspective",
				"layout.createFolder(left, LEFT, 0.25, org.eclipse.ui.editorss)",
				"left.addView(com.pelnelio.ss.platform.internal.api.device.ui.DeviceView)",
				"layout.createPlaceholderFolder(bottomleft, BOTTOM, 0.5, left)",
				"layout.createPlaceholderFolder(bottom, BOTTOM, 0.5, org.eclipse.ui.editorss)")), WorkbenchUtils.reported().toString());
		assertTrue(NetworkAnalyzerPerspective.is("com.ember.workbench.gui.NetworkAnalyzerPerspective"));
	}

	@Test
	void preferencesGiveDefaultsThenStoredValuesAndImagesComeFromThePlugin() {
		FontData fd = NaUiPreference.timeline_fontLarge.font().getFontData()[0];
		assertEquals(11, fd.getHeight());
		assertEquals(SWT.BOLD, fd.getStyle() & SWT.BOLD);
		assertEquals(new RGB(94, 122, 183), NaUiPreference.bytesView_selectionBackground.color().getRGB());
		assertEquals(30, NaUiPreference.timeline_height.intValue());
		assertTrue(NaUiPreference.streamEditor_showFilterBar.boolValue());
		NaUiPreference.timeline_height.intSet(44);
		NaUiPreference.streamEditor_showFilterBar.boolSet(false);
		NaUiPreference.bytesView_selectionBackground.stringSet("1,2,3");
		assertEquals(44, InstanceScope.INSTANCE.getNode("com.pelnelio.na.ui").getInt("timeline/height", 0));
		assertFalse(NaUiPreference.streamEditor_showFilterBar.boolValue());
		assertEquals(new RGB(1, 2, 3), NaUiPreference.bytesView_selectionBackground.rgb());

		Image pin = NaUiImage.PIN.image();
		assertEquals(16, pin.getBounds().width);
		assertSame(pin, NaUiImage.PIN.image());
		assertTrue(NaUiImage.UNPIN.url().getPath().endsWith("icon/unpin.gif"));
		assertNotNull(NaUiImage.UNPIN.imageDescriptor().getImageData(100));
	}

	/** Presses the button of the question dialog once it is open. */
	private static void answer(String button) {
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.getText().startsWith("Create 'Network Analyzer'") && press(s, button)) return;
				display.timerExec(100, this);
			}
		});
	}

	private static boolean press(Composite c, String text) {
		for (Control k : c.getChildren()) {
			if (k instanceof Button && ((Button) k).getText().replace("&", "").equals(text)) {
				k.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (k instanceof Composite && press((Composite) k, text)) return true;
		}
		return false;
	}

	@Test
	void workspaceHandlerAsksForTheProjectThenProposesFreeFilesInIt() throws Exception {
		INaFileLocationHandler h = NaFileLocationHandler.defaultHandler();
		assertInstanceOf(NaWorkspaceProjectHandler.class, h);
		assertNull(h.proposedSaveFile());
		assertEquals(IOUtilities.userHome(), h.defaultLocationDirectory());
		Shell shell = new Shell(display);

		answer("No");
		assertFalse(h.isInUse(shell));
		assertFalse(NaUiPreference.USE_WORKSPACE_FOR_ISD_FILES.boolValue());
		assertFalse(h.isInUse(shell)); // not asked again

		NaUiPreference.USE_WORKSPACE_FOR_ISD_FILES.boolSet(true);
		answer("Yes");
		assertTrue(h.isInUse(shell));
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("Network Analyzer");
		for (int i = 0; i < 200 && !p.isOpen(); i++) Thread.sleep(50);
		assertTrue(p.isOpen());
		assertTrue(WorkbenchUtils.reported().contains("showView org.eclipse.ui.navigator.ProjectExplorer"));
		assertTrue(h.isInUse(shell));

		File f = h.proposedSaveFile();
		assertEquals(p.getLocation().toFile(), f.getParentFile());
		assertTrue(f.getName().matches("capture-\\d{4}_\\w{3}_\\d{1,2}-\\d\\d_\\d\\d\\.isd"), f.getName());
		Files.writeString(f.toPath(), "x");
		assertEquals(f.getName().replace(".isd", "-1.isd"), h.proposedSaveFile().getName());
		assertFalse(p.getFile(f.getName()).exists());
		h.postSaveAction(shell);
		assertTrue(p.getFile(f.getName()).exists());
		shell.dispose();
	}
}
