/*
 * Watches the session's command channel while its threads are started: each pass checks that the
 * session is connected, queries the buffer of channel 0, and hands the result to the session's
 * command reader. A lost connection or a negative check result stops the device connection.
 */
package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;

final class BufferCheckThread extends Thread {
    /**
     * One-element arrays act as out-parameters that PPCS_Check_Buffer fills; dataLength[0] is read
     * after the call.
     */
    private int[] bufferSize = new int[1];
    private int[] dataLength = new int[1];

    private CameraSessionClient session;

    BufferCheckThread(CameraSessionClient session) {
        this.session = session;
    }

    @Override
    public final void run() {
        int errorCode;
        while(session.threadsStarted) {
            if (!session.connected) {
                session.stopConnectDevice();
                break;
            }
            // A negative result means the session is broken
            if ((errorCode = PPCS_APIs.PPCS_Check_Buffer(session.sessionHandle, (byte) 0, bufferSize, dataLength)) < 0) {
                session.stopConnectDevice();
                CameraSessionClient.reportConnectFailed(session, errorCode);
                return;
            }
            // errorCode is non-negative here, because negative results return above.
            CameraSessionClient.readCommandPacket(session, dataLength[0], errorCode);
        }
        // Reached only when the loop ends or the connection is lost; the failure path returns
        // before this clear.
        session.pendingRequests.clear();
    }
}
