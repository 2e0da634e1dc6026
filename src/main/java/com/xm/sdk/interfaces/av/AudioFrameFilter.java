/*
 * Reassembles audio frames that arrive split into numbered packets, and delivers each complete
 * frame to an AVStreamListener twice: once as bytes with a timestamp and once as bytes with the
 * header. State is kept per channel in parallel arrays, but every path reads and writes only index
 * 0, so the channel arguments have no effect. A frame starts only at packet 1, grows while packets
 * arrive in order with the same frame number, and is emitted when the current packet number equals
 * the total. A gap drops the partial frame, and a new frame number restarts at its packet 1 or
 * leaves the filter idle.
 */
package com.xm.sdk.interfaces.av;

import com.xm.sdk.bean.DataBuffer;
import com.xm.sdk.log.XMLog;
import com.xm.sdk.struct.stream.AVStreamHeader;

public final class AudioFrameFilter {
    private DataBuffer spareBuffer;
    /**
     * Length of the per-channel arrays built in init; it is 1, so index 0 is the only slot.
     */
    private int channelCount = 1;
    /**
     * A value of -1 means no frame is in progress, which is the state at start and after each
     * emitted or dropped frame.
     */
    private long[] frameNumbers;
    private int[] totalPackets;
    private int[] curPackets;
    private int[] packetSizes;
    /**
     * Collects the payloads of the frame in progress, in packet order.
     */
    private DataBuffer frameBuffer;
    private AVStreamListener listener;

    public AudioFrameFilter(AVStreamListener listener) {
        init(listener);
    }

    /**
     * Puts every slot into the idle state and builds both DataBuffers with 8192, or clears them if
     * they already exist, so a second call reuses them; it always returns 0.
     */
    private int init(AVStreamListener listener) {
        int i = 0;
        this.listener = listener;

        packetSizes = new int[channelCount];
        curPackets = new int[channelCount];
        totalPackets = new int[channelCount];
        frameNumbers = new long[channelCount];
        while (i < channelCount) {
            packetSizes[i] = 0;
            curPackets[i] = 0;
            totalPackets[i] = 0;
            frameNumbers[i] = -1;
            i++;
        }

        if (frameBuffer == null) {
            frameBuffer = new DataBuffer(8192);
            spareBuffer = new DataBuffer(8192);
        } else {
            frameBuffer.clear();
            spareBuffer.clear();
        }
        return 0;
    }

    /**
     * Returns slot 0 to idle and empties both buffers whatever channel is passed; it always
     * returns 0.
     */
    public final int reset(int channel) {
        packetSizes[0] = 0;
        curPackets[0] = 0;
        totalPackets[0] = 0;
        frameNumbers[0] = -1;
        frameBuffer.clear();
        spareBuffer.clear();
        return 0;
    }

    // Reassembles an audio frame from its packets and passes it on once the last packet has arrived
    public final int handlePacket(byte[] data, int channel, int totalPacket, int curPacket, long frameNumber, int packetSize, AVStreamHeader header) {
        try {
            byte[] frame;
            // Idle: only packet 1 may start a frame; any other packet is logged and rejected with
            // -1, the only result other than 0 and -999.
            if (frameNumbers[0] == -1) {
                if (curPacket != 1) {
                    XMLog.log("AVAudioFilter", "wait first pack, channel= "
                            + 0 + ",headCurpack=" + curPacket + ",headTolpack=" + totalPacket
                            + "frame_num=" + header.m_FrameNum);
                    return -1;
                } else {
                    frameNumbers[0] = frameNumber;
                    totalPackets[0] = totalPacket;
                    curPackets[0] = curPacket;
                    if (frameBuffer == null) {
                        frameBuffer = new DataBuffer(8192);
                        spareBuffer = new DataBuffer(8192);
                    }
                    // Drops the bytes of a frame abandoned before, as below for a new frame number.
                    frameBuffer.clear();
                    frameBuffer.append(data);
                    // Every path into the idle state zeroes packetSizes[0], so this sets the frame
                    // size to the first packet's size.
                    packetSizes[0] += packetSize;
                    // A one-packet frame completes at once: with curPacket 1, totalPacket 1 and
                    // size 320, it reads 320 bytes and emits them.
                    if (curPackets[0] == totalPackets[0]) {
                        frame = frameBuffer.read(packetSizes[0]);
                        frameNumbers[0] = -1;
                        listener.onAudioData(frame, packetSizes[0], header.m_TimeStamp);
                        // The header object passed in is changed in place, so the caller's header
                        // also reads 0 in m_Cmd and m_Sign afterwards.
                        AVStreamHeader resetHeader = resetHeaderFlags(header);
                        listener.onAudioDataAVStreamHeader(frame, packetSizes[0], resetHeader);
                        totalPackets[0] = 0;
                        curPackets[0] = 0;
                        packetSizes[0] = 0;
                        return 0;
                    }
                }
                return 0;
            } else if (frameNumber != frameNumbers[0]) {
                XMLog.log("AVAudioFilter", "Frame lost, S[" + frameNumbers[0] + "], C["
                        + frameNumber + "|" + curPacket + "|" + totalPacket
                        + "]frame_num=" + header.m_FrameNum);
                // The partial frame is abandoned; the new packet starts a frame only if it is
                // packet 1, otherwise the filter goes idle.
                if (curPacket != 1) {
                    frameNumbers[0] = -1;
                    totalPackets[0] = 0;
                    curPackets[0] = 0;
                    packetSizes[0] = 0;
                    return 0;
                } else {
                    frameNumbers[0] = frameNumber;
                    totalPackets[0] = totalPacket;
                    curPackets[0] = curPacket;
                    // Zeroed first because the counter still holds the size of the abandoned
                    // frame.
                    packetSizes[0] = 0;
                    frameBuffer.clear();
                    frameBuffer.append(data);
                    packetSizes[0] += packetSize;
                    if (curPackets[0] == totalPackets[0]) {
                        frame = frameBuffer.read(packetSizes[0]);
                        frameNumbers[0] = -1;
                        listener.onAudioData(frame, packetSizes[0], header.m_TimeStamp);
                        AVStreamHeader resetHeader = resetHeaderFlags(header);
                        listener.onAudioDataAVStreamHeader(frame, packetSizes[0], resetHeader);
                        totalPackets[0] = 0;
                        curPackets[0] = 0;
                        packetSizes[0] = 0;
                    }
                }
                return 0;
            } else if (curPacket == curPackets[0] + 1) {
                frameBuffer.append(data);
                packetSizes[0] += packetSize;
                curPackets[0] = curPacket;
                if (curPackets[0] == totalPackets[0]) {
                    frame = frameBuffer.read(packetSizes[0]);
                    frameNumbers[0] = -1;
                    listener.onAudioData(frame, packetSizes[0], header.m_TimeStamp);
                    AVStreamHeader resetHeader = resetHeaderFlags(header);
                    listener.onAudioDataAVStreamHeader(frame, packetSizes[0], resetHeader);
                    totalPackets[0] = 0;
                    curPackets[0] = 0;
                    packetSizes[0] = 0;
                }
                return 0;
            } else {
                // Any other packet number, skipped, repeated or out of order, drops the partial
                // frame; its bytes are cleared when the next frame starts.
                XMLog.log("AVAudioFilter", "Package lost, S[" + frameNumbers[0]
                        + "|" + curPackets[0] + "], C[" + frameNumber + "|" + curPacket
                        + "]frame_num=" + header.m_FrameNum);
                frameNumbers[0] = -1;
                totalPackets[0] = 0;
                curPackets[0] = 0;
                packetSizes[0] = 0;
                return 0;
            }
        } catch (Exception ex) {
            XMLog.log(ex);
            // -999 marks an exception, for example one thrown by the listener or by a buffer read;
            // the state stays as the failure left it.
            return -999;
        }
    }

    /**
     * Zeroes m_Cmd and m_Sign and returns the same object it was given, not a copy.
     */
    private static AVStreamHeader resetHeaderFlags(AVStreamHeader header) {
        header.m_Cmd = 0;
        header.m_Sign = 0x00;
        return header;
    }
}
