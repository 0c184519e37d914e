// Stand-in for the adapter device the analyzer captures from: a plain device with fixed facts.
package com.pelnelio.studio;

import com.pelnelio.ss.platform.api.content.board.core.IBoardDescriptor;
import com.pelnelio.ss.platform.api.content.part.core.IPartDescriptor;
import com.pelnelio.ss.platform.api.device.core.IDevice;

/** An adapter with a nickname, an IP address, a serial number, one part and one board. */
public class AdapterDevice implements IDevice, IDevice.IHardware
{
    private final String nickname, ip, serial, part, board;

    public AdapterDevice(String nickname, String ip, String serial, String part, String board)
    {
        this.nickname = nickname;
        this.ip = ip;
        this.serial = serial;
        this.part = part;
        this.board = board;
    }

    @Override public IHardware hardware() { return this; }
    @Override public String adapterNickname() { return nickname; }
    @Override public String adapterIPAddress() { return ip; }
    @Override public String adapterSerialNumber() { return serial; }
    @Override public IPartDescriptor[] parts(boolean includeChildren) { return new IPartDescriptor[] { () -> part }; }
    @Override public IBoardDescriptor[] boards(boolean includeChildren) { return new IBoardDescriptor[] { () -> board }; }
}
