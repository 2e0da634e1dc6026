package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;
import com.xm.sdk.bean.StreamPacket;

/**
 * Producer side: reads from channel 1 and appends packets to videoPackets, which VideoDispatchThread
 * drains from the head.
 */
final class PacketReadThread extends Thread {
    private int[] headerSize = new int[]{24};
    private int[] readLength = new int[1];

    private CameraSessionClient session;

    PacketReadThread(CameraSessionClient session) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.connectParams.reset();
        session.videoPackets.clear();
        while (session.videoStarted || session.recordPlaying || session.photoPending) {
            if (session.sessionHandle != -1) {
                // Set before every read: a time-out leaves the count of bytes read in it.
                readLength[0] = headerSize[0];
                // A fresh array for every read, so packets already queued are untouched by the
                // next read.
                byte[] buffer = new byte[headerSize[0]];
                int result;
                if ((result = PPCS_APIs.PPCS_Read(session.sessionHandle, (byte) 1, buffer, readLength, 3000)) >= 0) {
                    StreamPacket packet = session.readVideoFrame(buffer, (byte) 1);
                    session.videoPackets.add(packet);
                } else {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs only after videoStarted, recordPlaying and photoPending are all false.
        session.videoThread = null;
    }
}
