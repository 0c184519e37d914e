// Stand-in for the IDE platform's adapter device.
package com.pelnelio.ss.platform.api.device.core;

import com.pelnelio.ss.platform.api.content.board.core.IBoardDescriptor;
import com.pelnelio.ss.platform.api.content.part.core.IPartDescriptor;

public interface IDevice {
	IHardware hardware();

	/** What the adapter reports about itself and the boards and parts attached to it. */
	interface IHardware {
		String adapterNickname();

		String adapterIPAddress();

		String adapterSerialNumber();

		IPartDescriptor[] parts(boolean includeChildren);

		IBoardDescriptor[] boards(boolean includeChildren);
	}
}
