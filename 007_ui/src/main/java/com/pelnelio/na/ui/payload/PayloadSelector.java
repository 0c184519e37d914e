/*
 * Shows the current payload layer as text on a flat button and lets the user switch layers through
 * a popup menu. refresh supplies the payload, which may be null. Pressing the button builds a
 * radio menu of the layers that payload holds. Picking an item updates the shown and user-chosen
 * layers, relabels the button and notifies the registered listeners. setSelectedLayer changes the
 * shown layer in code and notifies no one.
 */
package com.pelnelio.na.ui.payload;

import com.pelnelio.capture.payload.Payload;
import com.pelnelio.capture.payload.PayloadLayer;
import com.pelnelio.ss.platform.api.rcp.ui.GUIUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PayloadSelector extends Composite implements MouseListener,
		SelectionListener {

	private Button selectorLabel;
	private PayloadLayer lastShown = PayloadLayer.RAW;
	/**
	 * Stays null until the user picks a layer from the menu; setSelectedLayer never changes it.
	 */
	private PayloadLayer lastUserSelected = null;
	private Payload payloadOrNull;
	private Menu menu = null;
	private List<IPayloadSelectorListener> listeners = new ArrayList<IPayloadSelectorListener>();

	public PayloadSelector(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(GUIUtilities.marginlessGridLayout(1, false));
		selectorLabel = new Button(this, SWT.PUSH | SWT.FLAT);
		selectorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		selectorLabel.addMouseListener(this);
	}
	
	public void refresh(Payload payload) {
		payloadOrNull = payload;
		refreshLabel();
	}

	/**
	 * Returns false and changes nothing when the layer is already shown.
	 */
	public boolean setSelectedLayer(PayloadLayer layer) {
		if (layer == lastShown)
			return false;
		lastShown = layer;
		refreshLabel();
		return true;
	}
	
	/**
	 * Names the shown layer and how many other layers the payload holds: with three layers the
	 * text is lastShown's title followed by " (2 more)".
	 */
	private void refreshLabel() {
		if (payloadOrNull == null)
			selectorLabel.setText("No payload.");
		else {
			int cnt = payloadOrNull.layerCount();
			if (cnt == 1)
				selectorLabel.setText(lastShown.title());												
			else selectorLabel.setText(lastShown.title() + " (" + (cnt - 1) + " more)");
		}

	}

	public PayloadLayer lastShownLayer() {
		return lastShown;
	}

	public PayloadLayer lastUserSelectedLayer() {
		return lastUserSelected;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}
	
	/**
	 * The popup menu is built on the button but belongs to the shell, so it is disposed here
	 * rather than left until the shell goes.
	 */
	@Override
	public void dispose(){
		disposeMenu();
		super.dispose();
	}

	private void disposeMenu() {
		if (menu != null) {
			if (!menu.isDisposed())
				menu.dispose();
			menu = null;
		}		
	}

	@Override
	public void mouseDown(MouseEvent e) {
		
		// Each press discards the previous menu first, so at most one menu exists at a time.
		disposeMenu();							
		menu = new Menu(selectorLabel);
		// With no payload the menu still opens, but empty.
		if (payloadOrNull != null) {
			for (PayloadLayer pl : PayloadLayer.values()) {					
				if (payloadOrNull.hasLayer(pl)) {
					MenuItem mi = new MenuItem(menu, SWT.RADIO);
					mi.setText(pl.title());
					mi.setSelection(lastShown == pl);
					mi.addSelectionListener(this);
					// widgetSelected reads the chosen layer back from this item data.
					mi.setData(pl);
				}
			}
		}
		menu.setVisible(true);
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
		if (!(e.widget.getData() instanceof PayloadLayer)) return;
		
		PayloadLayer pl = (PayloadLayer)e.widget.getData();
		
		lastUserSelected = pl;
		lastShown = pl;
		
		refreshLabel();

		// Listeners are called in the order they were added.
		for (IPayloadSelectorListener l : listeners) {
			l.payloadLayerSelected(pl);
		}

	}
	
	public void removePayloadSelectorListener(IPayloadSelectorListener l) {
		listeners.remove(l);
	}

	public void addPayloadSelectorListener(IPayloadSelectorListener l) {
		// Adding the same listener twice has no effect, so it is notified once per selection.
		if (!listeners.contains(l))
			listeners.add(l);
	}

}
