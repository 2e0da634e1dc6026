package com.xm.sdk.interfaces.av;

/**
 * Puts a thumbnail together from its packets; the photo's command number tells its packets apart.
 */
public class PhotoPacketAssembler {
    private final FrameAssembler assembler = new FrameAssembler();

    public byte[] assemble(byte[] payload, int cmd, int total, int cur) {
        return this.assembler.assemble(payload, 0, total, cur, cmd, payload.length);
    }
}
