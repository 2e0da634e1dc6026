/*
 * Records what reaches an app's StreamListener so the session tests can check it. Callbacks may
 * arrive on threads other than the test's, so every record goes into a CopyOnWriteArrayList, or
 * into a volatile field for the photo. A test starts SDK calls and then waits in await until a
 * list holds what it expects. Each reply callback goes through reply, which stores the call's
 * name, its JSON and the delivering thread.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** The app's listener in the session tests: keeps what reaches it. */
class Recorder extends StreamListener {
    /**
     * Gets entries such as "failed 3", "event 101 x", "record end", "photo path name" and the
     * reply names; heard looks them up here.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    final List<JSONObject> replies = new CopyOnWriteArrayList<>();
    /**
     * Holds one thread per reply, so replyThreads.get(i) belongs to replies.get(i). These indices
     * do not line up with calls, which also gets entries that are not replies.
     */
    final List<Thread> replyThreads = new CopyOnWriteArrayList<>();
    final List<byte[]> videoFrames = new CopyOnWriteArrayList<>();
    final List<AVStreamHeader> videoHeaders = new CopyOnWriteArrayList<>();
    final List<byte[]> audio = new CopyOnWriteArrayList<>();
    final List<Integer> audioSizes = new CopyOnWriteArrayList<>();
    /**
     * Written by the callback thread and read by the test thread, so it is volatile and needs no
     * lock.
     */
    volatile byte[] photo;

    /**
     * The three appends are separate steps, not one atomic group. A reader that polls between them
     * can see a name whose JSON is not stored yet.
     */
    private void reply(String name, JSONObject json) {
        calls.add(name);
        replies.add(json);
        replyThreads.add(Thread.currentThread());
    }

    /** Polls, running the main looper's messages when called on the main thread. */
    static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // When the test itself runs on the main thread, messages posted to the main looper
            // only run here. Sleeping alone would keep those callbacks from ever arriving.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
        // Runs once more after the loop ends. A timeout then fails the test with "waited for "
        // plus the label.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    boolean heard(String call) {
        return calls.contains(call);
    }

    @Override
    public void onConnectfailed(int code) {
        calls.add("failed " + code);
    }

    @Override
    public void onDeviceEvent(int eventCode, JSONObject json) {
        calls.add("event " + eventCode + " " + json.optString("event"));
    }

    @Override
    public void onVideoData(byte[] data, int size, long timeStamp) {
        videoFrames.add(data);
    }

    @Override
    public void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
        videoHeaders.add(header);
        // Frame type 10 also adds "record end" to calls, so tests can wait for the end of a
        // recording with heard.
        if (header.m_FrameType == 10) {
            calls.add("record end");
        }
    }

    @Override
    public void onAudioData(byte[] data, int size, long timeStamp) {
        audio.add(data);
        audioSizes.add(size);
    }

    @Override
    public void onPhotoDataRet(int isEnd, int cmd, int dataLength, byte[] photo, int picType, String path, String name) {
        this.photo = photo;
        calls.add("photo " + path + " " + name);
    }

    @Override
    public void onGetDeviceInformationProcResult(JSONObject json) {
        reply("info", json);
    }

    @Override
    public void onRebootDeviceProcResult(JSONObject json) {
        reply("reboot", json);
    }

    @Override
    public void onSearchRecordDateListProcResult(JSONObject json) {
        reply("dates", json);
    }

    @Override
    public void onSearchRecordFileListProcResult(JSONObject json) {
        reply("files", json);
    }

    @Override
    public void onPlayRecViewCtrlProcResult(JSONObject json) {
        // optInt gives 0 when "ctrlcmd" is missing, so a reply without it is named "view ctrl 0".
        reply("view ctrl " + json.optInt("ctrlcmd"), json);
    }

    @Override
    public void onPlayRecOffsetCtrlProcResult(JSONObject json) {
        reply("seek " + json.optInt("offsettime"), json);
    }
}
