/*
 * Drains the session's video packet queue into its video filter on its own thread. Each call
 * passes the packet's header fields as separate arguments: frame type, frame rate, the two
 * resolution values, packet count and index, timestamp and size. The thread resets connectParams
 * first. On exit it empties the queue and clears the session's reference to this thread.
 */
package com.xm.sdk.apis;

import com.xm.sdk.bean.StreamPacket;
import com.xm.sdk.struct.stream.AVStreamHeader;

/**
 * Consumer side of videoPackets, which PacketReadThread fills. Hands each packet to videoFilter
 * while streaming holds.
 */
final class VideoDispatchThread extends Thread {

    private CameraSessionClient session;

    VideoDispatchThread(CameraSessionClient session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // PacketReadThread resets the same connectParams when it starts.
        session.connectParams.reset();
        while (session.streaming) {
            if (session.sessionHandle != -1) {
                if (session.videoPackets.size() > 0) {
                    // Exceptions, including those from the filter, are swallowed, so a bad packet
                    // is lost while the loop continues.
                    try {
                        StreamPacket packet = (StreamPacket) session.videoPackets.get(0);
                        session.videoPackets.remove(0);
                        AVStreamHeader header = packet.getHeader();
                        session.videoFilter.handleVideoPacket(packet.getData(), 0, header.m_FrameType, header.m_AVFrameRate, header.m_VideoResolution[0], header.m_VideoResolution[1], header.m_PacketCnt, header.m_CurPacketNum, header.m_TimeStamp, header.m_PacketDataSize, header);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        session.videoPackets.clear();
        // Only videoReceiveThread is cleared here; PacketReadThread clears videoThread itself.
        session.videoReceiveThread = null;
    }
}
