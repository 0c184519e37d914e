/*
 * Callback for when the user picks a payload layer from PayloadSelector's menu.
 */
package com.pelnelio.na.ui.payload;

import com.pelnelio.capture.payload.PayloadLayer;

public interface IPayloadSelectorListener {
	void payloadLayerSelected(PayloadLayer type);	
}
