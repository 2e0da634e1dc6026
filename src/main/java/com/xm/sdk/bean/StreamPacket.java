/*
 * Pairs an AVStreamHeader with its payload bytes; both setters store the given references as they
 * are.
 */
package com.xm.sdk.bean;

import com.xm.sdk.struct.stream.AVStreamHeader;

public final class StreamPacket {
    private AVStreamHeader header;
    private byte[] data;

    public final AVStreamHeader getHeader() {
        return this.header;
    }

    public final void setHeader(AVStreamHeader header) {
        this.header = header;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
