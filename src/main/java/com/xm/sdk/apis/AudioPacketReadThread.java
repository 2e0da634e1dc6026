/*
 * Loops while either audio flag is set, making a fixed-size read on channel 2 each time.
 * Old-protocol reads are decoded by readAudioFrame and queued. A new-protocol read is only a
 * header, and its length field sets the size of a second read for the payload. When the loop ends,
 * the thread clears the session's audioThread reference.
 */
package com.xm.sdk.apis;

import com.p2p.pppp_api.ByteUtils;
import com.p2p.pppp_api.PPCS_APIs;
import com.xm.sdk.bean.StreamPacket;

/**
 * Producer side of the audio: reads channel 2 while audioStarted or audioRecordPlaying holds. The
 * old protocol's packets go to audioPackets, which AudioDispatchThread drains; the new protocol's
 * go straight to handleAudioPacket.
 */
final class AudioPacketReadThread extends Thread {
    /**
     * A one-element array that carries the requested byte count into PPCS_Read; the same array
     * serves both the header read and the payload read.
     */
    private int[] readLength = new int[1];

    private CameraSessionClient session;

    AudioPacketReadThread(CameraSessionClient session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // Drops packets left from an earlier run, so the dispatcher does not play stale audio once
        // reading starts again.
        session.audioPackets.clear();
        while (session.audioStarted || session.audioRecordPlaying) {
            if (session.sessionHandle != -1) {
                // The first read takes a whole 24-byte old-protocol frame, or only the 12-byte
                // header of a new-protocol packet.
                byte[] buffer = new byte[session.isNewProtocol ? 12 : 24];
                // Set before each read, so every call asks for exactly the size of the buffer it
                // fills.
                readLength[0] = buffer.length;
                if (PPCS_APIs.PPCS_Read(session.sessionHandle, (byte) 2, buffer, readLength, 3000) >= 0) {
                    if (!session.isNewProtocol) {
                        StreamPacket packet = session.readAudioFrame(buffer, (byte) 2);
                        if (packet != null) {
                            session.audioPackets.add(packet);
                        }
                        continue;
                    }
                    // 12-byte header of buildDataPacket: marker 0-1, payload length 2-3.
                    byte[] lengthBytes = new byte[]{buffer[2], buffer[3]};
                    // Masked to 0-65535; for example, header bytes 0x00 and 0x02 give 512, so the
                    // packet is 524 bytes.
                    int length = ByteUtils.bytesToShort(lengthBytes) & 0xffff;
                    byte[] packet = new byte[12 + length];
                    readLength[0] = length;
                    byte[] payload = new byte[length];
                    // If the payload read fails, the header is dropped and the next loop reads a
                    // fresh header.
                    if (PPCS_APIs.PPCS_Read(session.sessionHandle, (byte) 2, payload, readLength, 3000) >= 0) {
                        System.arraycopy(buffer, 0, packet, 0, 12);
                        System.arraycopy(payload, 0, packet, 12, length);
                        session.handleAudioPacket(packet);
                    }
                } else {
                    // A failed read waits 50 ms before the loop tries again.
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Cleared so that a later audio start creates a new reader.
        session.audioThread = null;
    }
}
