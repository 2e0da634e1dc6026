package com.xm.sdk.bean;

/**
 * The byte queue of the LAN search and the AP-mode config, where UDP replies are put together.
 */
public class PacketBuffer extends DataBuffer {

    public PacketBuffer() {
        super(1024);
    }
}
