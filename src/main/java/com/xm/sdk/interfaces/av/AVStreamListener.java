package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

/**
 * Whole audio and video frames of a session, each given raw and then with its header.
 */
public interface AVStreamListener {

    void onAudioData(byte[] data, int size, long timeStamp);

    void onAudioDataAVStreamHeader(byte[] data, int size, AVStreamHeader header);

    void onVideoData(byte[] data, int size, long timeStamp);

    void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header);
}
