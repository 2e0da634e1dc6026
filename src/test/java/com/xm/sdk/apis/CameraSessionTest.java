/*
 * Drives CameraSessionClient against CameraStandIn servers on local ports, the way an app would:
 * connecting by DID or by parameters, both command protocols, heartbeats, live audio and video,
 * talkback, record playback and thumbnails, plus the getByteIndexOf helper. Each camera() call
 * points the pppp.server property at the new camera's port. A Recorder collects callbacks, and
 * await polls them until a deadline. After each test, every client and camera is stopped and
 * codecType is reset.
 */
package com.xm.sdk.apis;

import static com.xm.sdk.apis.Recorder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.bean.p2p.ConnectInfo;
import com.xm.sdk.bean.p2p.P2PInfo;
import com.xm.sdk.bean.p2p.ResponseInfo;
import com.xm.sdk.interfaces.av.AVDataFilter;
import com.xm.sdk.struct.StreamConfig;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** The session's jobs against the camera stand-in, called as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
    /**
     * The tests expect DID's camera to answer in the old protocol and NEW_DID's camera in the new
     * one.
     */
    private static final String DID = "XMC-000123-ABCDE";
    private static final String NEW_DID = "ZTZF-000456-FGHIJ";
    private static final String USER = "admin";
    private static final String PASSWORD = "123456";

    private final List<CameraStandIn> cameras = new ArrayList<>();
    private final List<CameraSessionClient> clients = new ArrayList<>();
    private final Recorder recorder = new Recorder();
    /**
     * The port of the camera started last, which the session-info assertions compare against.
     */
    private int port;

    @After
    public void stopAll() {
        for (CameraSessionClient client : clients) {
            client.stopConnectDevice();
        }
        for (CameraStandIn camera : cameras) {
            camera.stop();
        }
        // codecType is static, so a test that sets it to 8 would otherwise leak that value into
        // later tests.
        StreamConfig.codecType = 0;
    }

    private CameraStandIn camera(String did) throws Exception {
        // Binding port 0 and closing the socket yields a free port number for the camera.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CameraStandIn camera = new CameraStandIn(did, USER, PASSWORD, port, 0);
        camera.start();
        cameras.add(camera);
        // Connects by DID reach the newest camera through this property, so a second camera() call
        // redirects later connects to that camera.
        System.setProperty("pppp.server", "127.0.0.1:" + port);
        return camera;
    }

    private CameraSessionClient client(Recorder listener) {
        CameraSessionClient client = new CameraSessionClient(listener);
        clients.add(client);
        return client;
    }

    private CameraSessionClient connected(String did) throws Exception {
        camera(did);
        CameraSessionClient client = client(recorder);
        // A non-negative return means the connect started; the login event marks the session as
        // ready for commands.
        assertTrue(client.startConnectDevice(did, 0, USER, PASSWORD) >= 0);
        await("login event", 5000, () -> recorder.heard("event 1 login"));
        return client;
    }

    @Test
    public void connectsByDidTakesOverAndStops() throws Exception {
        CameraStandIn camera = camera(DID);
        CameraSessionClient client = client(recorder);
        int handle = client.startConnectDevice(DID, 0, USER, PASSWORD);
        await("login event", 5000, () -> recorder.heard("event 1 login"));

        Recorder otherListener = new Recorder();
        CameraSessionClient other = client(otherListener);
        // A client that never connected still reports this handle as connected and returns the
        // session's remote address and port.
        assertTrue(other.isConnected(handle));
        P2PInfo info = other.getSessionInfo();
        assertEquals("127.0.0.1", info.getRemoteAddress());
        assertEquals(port, info.getRemoteAddressPort());

        // A DID with no camera fails with -6, and the check runs without await, so the failure is
        // expected before startConnectDevice returns.
        client(otherListener).startConnectDevice("XMC-999999-ZZZZZ", 0, USER, PASSWORD);
        assertTrue(otherListener.heard("failed -6"));

        assertEquals(0, client.stopConnectDevice());
        // The camera's session count falling to 0 shows that the stop reached it.
        await("session closed", 3000, () -> camera.sessions() == 0);
        // Once stopped, the handle reads as disconnected even from a fresh client.
        assertFalse(new CameraSessionClient(new Recorder()).isConnected(handle));
    }

    @Test
    public void connectsWithParamsMeasuredThroughPropertyOrServiceStringAndInitDevStartsVideo() throws Exception {
        camera(DID);
        ParamConnectDev dev = new ParamConnectDev();
        dev.setDid(DID);
        dev.setUserName(USER);
        dev.setPassword(PASSWORD);
        ParamConnectP2P p2p = new ParamConnectP2P();
        CameraSessionClient client = client(recorder);
        List<Object> measured = new CopyOnWriteArrayList<>();
        // The filter records a ConnectInfo first and then one ResponseInfo per command reply, in
        // that order.
        client.setAVDataFilter(new AVDataFilter() {
            @Override
            public void p2pConnectInfo(ConnectInfo connectInfo) {
                measured.add(connectInfo);
            }

            @Override
            public void p2pRequestData(ResponseInfo responseInfo) {
                measured.add(responseInfo);
            }
        });
        int handle = client.startConnectDevice(dev, p2p);
        // Two entries: the connect info and then the login reply.
        await("login reply measured", 5000, () -> measured.size() >= 2);
        ConnectInfo connectInfo = (ConnectInfo) measured.get(0);
        assertEquals(handle, connectInfo.getSession());
        assertEquals(port, connectInfo.getP2PInfo().getRemoteAddressPort());
        ResponseInfo login = (ResponseInfo) measured.get(1);
        // Here the login reply is command 1, and its body carries result 0.
        assertEquals(1, login.getCmd());
        assertTrue(login.getResponseBody().contains("\"result\":0"));
        assertTrue(login.getResponseTime() >= login.getRequestTime());
        client.setQuickVoiceIndex(3);
        await("quick voice index measured", 3000, () -> measured.size() >= 3);
        // The third measurement is the request for setQuickVoiceIndex(3).
        assertTrue(((ResponseInfo) measured.get(2)).getRequestBody().contains("\"index\":3"));

        p2p.setServiceString("127.0.0.1:" + port);
        // With the property pointing at port 1, the next connect can only reach the camera through
        // the service string.
        System.setProperty("pppp.server", "127.0.0.1:1");
        ParamInitDev init = new ParamInitDev();
        // With enableVideo set to 1, frames arrive without startVideoStream.
        init.setEnableVideo(1);
        Recorder withVideo = new Recorder();
        assertTrue(client(withVideo).startConnectDevice(dev, p2p, init) >= 0);
        await("video without startVideoStream", 5000, () -> withVideo.videoFrames.size() >= 2);
    }

    @Test
    public void repliesReachTheirMethodInBothProtocolsAndTheEventArrives() throws Exception {
        connected(DID).getDeviceInformation();
        await("old protocol info", 3000, () -> recorder.heard("info"));
        // The info reply goes to the listener's info method carrying the camera's DID; the same
        // check is repeated against a new-protocol camera.
        assertEquals(DID, recorder.replies.get(0).getString("did"));

        Recorder newListener = new Recorder();
        camera(NEW_DID);
        CameraSessionClient client = client(newListener);
        client.startConnectDevice(NEW_DID, 0, USER, PASSWORD);
        await("new protocol login event", 5000, () -> newListener.heard("event 1 login"));
        client.getDeviceInformation();
        await("new protocol info", 3000, () -> newListener.heard("info"));
        assertEquals(NEW_DID, newListener.replies.get(0).getString("did"));

        // the same client, connected next to an old-protocol camera, speaks the old protocol again
        client.stopConnectDevice();
        Thread.sleep(300);
        // Clearing calls removes the first session's entries, so heard can only match the second
        // login.
        newListener.calls.clear();
        camera(DID);
        client.startConnectDevice(DID, 0, USER, PASSWORD);
        await("old protocol login event after a new-protocol session", 5000, () -> newListener.heard("event 1 login"));
    }

    @Test
    public void onTheMainThreadRepliesComeThroughTheMainLooper() throws Exception {
        String name = Thread.currentThread().getName();
        // The test expects replies to come through the main Looper when the calling thread is
        // named main; the old name is restored afterward so other tests are unaffected.
        Thread.currentThread().setName("main");
        try {
            connected(DID).getDeviceInformation();
            await("info", 3000, () -> recorder.heard("info"));
        } finally {
            Thread.currentThread().setName(name);
        }
        assertEquals(Looper.getMainLooper().getThread(), recorder.replyThreads.get(0));
    }

    @Test
    public void oldProtocolKeepsSendingHeartbeatsAndRebootEndsTheSession() throws Exception {
        CameraSessionClient client = connected(DID);
        // The camera counts heartbeats; at least two must arrive within 6 s.
        await("two heartbeats", 6000, () -> cameras.get(0).heartbeats() >= 2);

        client.rebootDevice();
        // The reboot reply is followed by a session failure with code -12.
        await("reboot reply and failure", 5000, () -> recorder.heard("reboot") && recorder.heard("failed -12"));
    }

    @Test
    public void liveVideoGivesWholeFramesWithResolutionUntilStopped() throws Exception {
        CameraSessionClient client = connected(DID);
        client.startVideoStream();
        await("frames", 5000, () -> recorder.videoFrames.size() >= 3);
        // One whole frame is 3000 bytes, and 320 by 240 is resolution code 1 in AVStreamHeader.
        assertEquals(3000, recorder.videoFrames.get(0).length);
        AVStreamHeader header = recorder.videoHeaders.get(0);
        assertEquals(320, header.m_VideoResolution[0]);
        assertEquals(240, header.m_VideoResolution[1]);

        client.stopVideoStream();
        // The first 500 ms lets frames already in flight arrive; the count must then stay the same
        // over the next 500 ms.
        Thread.sleep(500);
        int frames = recorder.videoFrames.size();
        Thread.sleep(500);
        assertEquals(frames, recorder.videoFrames.size());
    }

    @Test
    public void liveAudioInBothProtocolsUntilStopped() throws Exception {
        // Each pass stops its session at the end, so the next connected() call starts a fresh
        // session with the other DID.
        for (String did : new String[]{DID, NEW_DID}) {
            recorder.audio.clear();
            CameraSessionClient client = connected(did);
            client.startVideoStream();
            client.startAudioStream();
            await("audio of " + did, 5000, () -> recorder.audio.size() >= 3);
            assertEquals(320, recorder.audio.get(0).length);

            client.stopAudioStream();
            Thread.sleep(500);
            int packets = recorder.audio.size();
            Thread.sleep(500);
            assertEquals(packets, recorder.audio.size());
            client.stopConnectDevice();
        }

        // codec 8 keeps the first 320 bytes of a longer packet and gives their size with them
        StreamConfig.codecType = 8;
        // A 12-byte header, with only its first four bytes set, followed by a 400-byte payload.
        byte[] packet = new byte[12 + 400];
        packet[0] = (byte) 0xa5;
        packet[1] = 0x5a;
        packet[2] = (byte) 0x90;
        packet[3] = 0x01;
        // Called directly on a client that never connected, so no camera is involved.
        client(recorder).handleAudioPacket(packet);
        assertEquals(320, recorder.audio.get(recorder.audio.size() - 1).length);
        assertEquals(320, (int) recorder.audioSizes.get(recorder.audioSizes.size() - 1));
    }

    @Test
    public void talkbackFramesReachTheCameraAlsoWithCodec8() throws Exception {
        CameraSessionClient client = connected(DID);
        CameraStandIn camera = cameras.get(0);
        client.startTalkback();
        assertTrue(client.sendStreamData(new byte[160], 160) > 0);
        // One talkback frame is a 24-byte header plus 160 audio bytes, which is 184 bytes.
        await("talkback frame", 3000, () -> camera.talkbackBytes() == 24 + 160);

        StreamConfig.codecType = 8;
        assertTrue(client.sendStreamData(new byte[160], 160) > 0);
        // Two frames of 184 bytes plus the 4-byte sequence number of the codec 8 frame: 2 × 184 +
        // 4 = 372.
        await("codec 8 frame with its sequence number", 3000, () -> camera.talkbackBytes() == 2 * (24 + 160) + 4);
        client.stopTalkback();
    }

    @Test
    public void recordsAreListedPlayedPausedResumedSeekedToTheirEnd() throws Exception {
        CameraSessionClient client = connected(DID);
        client.searchRecordDateList();
        client.searchRecordFileList(0, "20261216", 0);
        await("record lists", 3000, () -> recorder.heard("dates") && recorder.heard("files"));

        client.playDeviceRecordVideo("rec001", "20261216", 0, 0);
        await("record frames", 5000, () -> recorder.videoFrames.size() >= 2);
        // A second argument of 1 pauses playback and 0 resumes it.
        client.playRecViewCtrl(0, 1, 0);
        await("paused", 3000, () -> recorder.heard("view ctrl 1"));
        // After a 300 ms settle, the frame count must not change during 3.5 s of pause.
        Thread.sleep(300);
        int frames = recorder.videoFrames.size();
        Thread.sleep(3500);
        assertEquals(frames, recorder.videoFrames.size());

        client.playRecViewCtrl(0, 0, 0);
        await("frames after the pause", 5000, () -> recorder.videoFrames.size() > frames + 2);
        // After seeking to offset 4, playback runs to the end; both the end reply and the event
        // must arrive.
        client.playRecOffsetCtrl(0, 4);
        await("seeked", 3000, () -> recorder.heard("seek 4"));
        await("end of the record", 5000, () -> recorder.heard("record end") && recorder.heard("event 101 "));
    }

    @Test
    public void thumbnailArrivesWithItsBytesNameAndPath() throws Exception {
        connected(DID).startFetchRecThumb("20261216", "rec001", 0);
        await("photo", 5000, () -> recorder.photo != null);
        assertTrue(recorder.heard("photo 20261216 rec001"));
        // The assembled thumbnail is 2000 bytes.
        assertEquals(2000, recorder.photo.length);
    }

    @Test
    public void byteIndexOfFindsPatternsEndingAtTheEndOnly() {
        byte[] pool = "camera-frame-end".getBytes();
        assertEquals(7, CameraSessionClient.getByteIndexOf(pool, "frame".getBytes(), 0, 16));
        assertEquals(13, CameraSessionClient.getByteIndexOf(pool, "end".getBytes(), 0, 16));
        assertEquals(15, CameraSessionClient.getByteIndexOf(pool, "d".getBytes(), 0, 16));
        assertEquals(-1, CameraSessionClient.getByteIndexOf(pool, "xyz".getBytes(), 0, 16));
        assertEquals(-1, CameraSessionClient.getByteIndexOf(pool, "end".getBytes(), 0, 15));
    }
}
