package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

import org.json.JSONObject;

/**
 * The session's callbacks besides command replies; an app overrides those it needs.
 */
public abstract class AVStreamCallBack implements AVStreamListener {

    public void onAudioData(byte[] data, int size, long timeStamp) {
    }

    public void onAudioDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
    }

    public void onVideoData(byte[] data, int size, long timeStamp) {
    }

    public void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
    }

    /**
     * The connect failed or the session broke; code is the P2P error code.
     */
    public void onConnectfailed(int code) {
    }

    /**
     * A thumbnail: photo is null when it could not be read; path and name come from the camera.
     */
    public void onPhotoDataRet(int isEnd, int cmd, int dataLength, byte[] photo, int picType, String path, String name) {
    }

    /**
     * An event the camera pushes, or 101 at the end of a played record.
     */
    public void onDeviceEvent(int eventCode, JSONObject paramJSONObject) {
    }
}
