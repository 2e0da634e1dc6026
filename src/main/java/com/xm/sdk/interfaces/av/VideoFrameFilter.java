/*
 * Rebuilds video frames from numbered packets through a FrameAssembler and hands each complete
 * frame to the listener twice: first with the header's timestamp, then with the header itself. Any
 * exception during assembly or delivery is logged and reported as -999. Every other call returns
 * 0, including calls that only buffered a packet or dropped a frame.
 */
package com.xm.sdk.interfaces.av;

import com.xm.sdk.log.XMLog;
import com.xm.sdk.struct.stream.AVStreamHeader;

/**
 * The video twin of AudioFrameFilter: rebuilds frames from numbered packets and passes each whole
 * frame to the listener, raw and then with its header.
 */
public final class VideoFrameFilter {
    private final AVStreamListener listener;
    private final FrameAssembler assembler = new FrameAssembler();
    private AVDataFilter avDataFilter;

    public VideoFrameFilter(AVStreamListener listener) {
        this.listener = listener;
    }

    public void setAVDataFilter(AVDataFilter avDataFilter) {
        this.avDataFilter = avDataFilter;
    }

    /**
     * Drops any partly built frame, so the next frame can only start with its packet 1.
     */
    public final int reset(int channel) {
        this.assembler.reset(channel);
        return 0;
    }

    /**
     * Only totalPacket, curPacket, frameNumber and packetSize steer assembly. For example, with
     * totalPacket 3, packets 1, 2, 3 of frame 7 yield the frame on the third call, while packets
     * 1, 3 drop it. The header is read only when a frame completes, and a null header then ends in
     * the catch.
     */
    public final int handleVideoPacket(byte[] data, int channel, int frameType, int frameRate, int width, int height, int totalPacket, int curPacket, long frameNumber, int packetSize, AVStreamHeader header) {
        try {
            byte[] frame = this.assembler.assemble(data, channel, totalPacket, curPacket, frameNumber, packetSize);
            if (frame != null) {
                this.listener.onVideoData(frame, frame.length, header.m_TimeStamp);
                this.listener.onVideoDataAVStreamHeader(frame, frame.length, header);
            }
            return 0;
        } catch (Exception ex) {
            XMLog.log(ex);
            return -999;
        }
    }
}
