package com.xm.sdk.interfaces.av;

import com.xm.sdk.bean.DataBuffer;

/**
 * Puts a frame together from its numbered packets, by the rules of AudioFrameFilter: only packet
 * 1 starts a frame, only the next packet in sequence is taken, and a gap or another frame number
 * drops the frame in progress. The channel arguments are not read.
 */
public class FrameAssembler {
    private long frameNumber = -1;
    private int totalPackets;
    private int curPacket;
    private int frameSize;
    private final DataBuffer frameBuffer = new DataBuffer(8192);

    /**
     * Returns the whole frame once its last packet is in, else null.
     */
    public synchronized byte[] assemble(byte[] data, int channel, int total, int cur, long frameNo, int size) {
        if (this.frameNumber != -1 && frameNo == this.frameNumber && cur == this.curPacket + 1) {
            this.curPacket = cur;
        } else if (cur == 1) {
            reset(channel);
            this.frameNumber = frameNo;
            this.totalPackets = total;
            this.curPacket = cur;
        } else {
            reset(channel);
            return null;
        }
        this.frameBuffer.append(data);
        this.frameSize += size;
        if (this.curPacket != this.totalPackets) {
            return null;
        }
        byte[] frame = this.frameBuffer.read(this.frameSize);
        reset(channel);
        return frame;
    }

    public synchronized void reset(int channel) {
        this.frameNumber = -1;
        this.totalPackets = 0;
        this.curPacket = 0;
        this.frameSize = 0;
        this.frameBuffer.clear();
    }
}
