package com.xm.sdk.apis;

/**
 * Keeps an old-protocol session alive: sends a heartbeat every few seconds while heartbeatStarted
 * holds.
 */
final class HeartbeatThread extends Thread {
    private static final long INTERVAL_MS = 2000L;

    private CameraSessionClient session;

    HeartbeatThread(CameraSessionClient session) {
        this.session = session;
    }

    @Override
    public final void run() {
        while (session.heartbeatStarted && CameraSessionClient.keepReading(session, session.sessionHandle)) {
            CameraSessionClient.sendHeartbeat(session, 0, 2001);
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Cleared so that the next connect starts a new heartbeat.
        session.heartbeatThread = null;
    }
}
