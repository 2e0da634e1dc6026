/*
 * Moves audio packets from the session's shared queue into its audio filter on a separate thread,
 * waiting 50 ms whenever the queue is empty, and empties the queue once streaming stops.
 */
package com.xm.sdk.apis;

import com.xm.sdk.bean.StreamPacket;
import com.xm.sdk.struct.stream.AVStreamHeader;

/**
 * Consumer side: takes audioPackets in FIFO order and hands each packet to audioFilter while streaming
 * holds.
 */
final class AudioDispatchThread extends Thread {
    private CameraSessionClient session;

    AudioDispatchThread(CameraSessionClient session) {
        this.session = session;
    }

    @Override
    public final void run() {
        while (session.streaming) {
            if (session.sessionHandle != -1) {
                if (session.audioPackets.size() > 0) {
                    // Any exception, including one thrown from the filter, is swallowed, so the
                    // failing packet is lost and the loop goes on.
                    try {
                        // The head is read before it is removed, so packets leave in arrival
                        // order; when no stream listener is set, the packet is still removed and
                        // simply discarded.
                        StreamPacket packet = (StreamPacket) session.audioPackets.get(0);
                        session.audioPackets.remove(0);
                        if (session.streamListener != null) {
                            AVStreamHeader header = packet.getHeader();
                            session.audioFilter.handlePacket(packet.getData(), 0, header.m_PacketCnt, header.m_CurPacketNum, header.m_TimeStamp, header.m_PacketDataSize, header);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // Clearing on exit means the next run does not start with stale audio.
        session.audioPackets.clear();
    }
}
