/*
 * Checks the payload selector. Its first child is a Button whose text names the selected layer and
 * counts the other layers. Pressing it opens a menu with one item per layer. Choosing an item
 * selects that layer, tells the listeners and updates the text. Because the menu is created during
 * the mouse-down handling, the test catches it with a display filter.
 */
package com.pelnelio.na.ui.payload;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.payload.PayloadLayer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The payload selector: its label, its layer menu and its listeners. */
class PayloadSelectorTest {

	@Test
	void showsTheLayerAndHowManyMoreAndItsMenuPicksALayer() {
		Shell shell = new Shell();
		PayloadSelector ps = new PayloadSelector(shell);
		ps.setSize(200, 30);
		shell.open();
		Button label = (Button) ps.getChildren()[0];
		List<PayloadLayer> heard = new ArrayList<>();
		IPayloadSelectorListener l = heard::add;
		// The same listener is added twice, yet heard ends with a single entry, so a listener is
		// not registered twice.
		ps.addPayloadSelectorListener(l);
		ps.addPayloadSelectorListener(l);

		// A null payload gives the "No payload." text.
		ps.refresh(null);
		assertEquals("No payload.", label.getText());
		Payload p = new Payload(new byte[] { 1 });
		ps.refresh(p);
		assertEquals("Raw", label.getText());
		p.addLayer(PayloadLayer.DECRYPTED, new byte[] { 2 });
		ps.refresh(p);
		// The count covers the layers other than the one shown.
		assertEquals("Raw (1 more)", label.getText());
		// With RAW already shown, setSelectedLayer(RAW) reports false.
		assertFalse(ps.setSelectedLayer(PayloadLayer.RAW));

		Menu[] shown = new Menu[1];
		// The filter sees the menu when it is shown, which is the only way the test can get hold
		// of it.
		shell.getDisplay().addFilter(SWT.Show, e -> { if (e.widget instanceof Menu) shown[0] = (Menu) e.widget; });
		label.notifyListeners(SWT.MouseDown, new Event());
		// The display is pumped up to 50 times, stopping as soon as the menu appears.
		for (int i = 0; i < 50 && shown[0] == null; i++) shell.getDisplay().readAndDispatch();
		Menu menu = shown[0];
		MenuItem[] items = menu.getItems();
		assertEquals(2, items.length);
		// The item for the layer currently shown, RAW, starts checked.
		assertTrue(items[0].getSelection());
		// Choosing DECRYPTED notifies the listener, changes the text, and records the choice as
		// the user's own.
		items[1].notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(PayloadLayer.DECRYPTED), heard);
		assertEquals("Decrypted (1 more)", label.getText());
		assertEquals(PayloadLayer.DECRYPTED, ps.lastUserSelectedLayer());
		// The menu is hidden before the shell is disposed.
		menu.setVisible(false);
		shell.dispose();
	}
}
