/*
 * Feeds numbered packets to AudioFrameFilter and VideoFrameFilter and checks which whole frames
 * come out. The tests pass a packet count, a packet number and a timestamp. Frames are rebuilt
 * from packets that share a timestamp. A frame that lacks a packet, or that is cut off by another
 * frame's packet, is dropped. The listener only collects the frames and headers it receives.
 */
package com.xm.sdk.interfaces.av;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xm.sdk.struct.stream.AVStreamHeader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameFilterTest {
    private final List<byte[]> audio = new ArrayList<>();
    private final List<byte[]> video = new ArrayList<>();
    private final List<AVStreamHeader> videoHeaders = new ArrayList<>();

    /**
     * Audio frames arrive through onAudioDataAVStreamHeader. Video frames arrive through
     * onVideoData, plus one header call per video frame.
     */
    private final AVStreamCallBack listener = new AVStreamCallBack() {
        @Override
        public void onAudioDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
            audio.add(data);
        }

        @Override
        public void onVideoData(byte[] data, int size, long timeStamp) {
            video.add(data);
        }

        @Override
        public void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
            videoHeaders.add(header);
        }
    };

    @Test
    public void audioFrameIsRebuiltAndAFrameWithAMissingPacketIsDropped() {
        AudioFrameFilter filter = new AudioFrameFilter(listener);
        AVStreamHeader header = new AVStreamHeader();
        for (int cur = 1; cur <= 3; cur++) {
            // Packets 1 to 3 of timestamp 100, two bytes each, are joined in order into the 6-byte
            // frame {1,1,2,2,3,3}.
            filter.handlePacket(new byte[]{(byte) cur, (byte) cur}, 0, 3, cur, 100L, 2, header);
        }
        // Timestamp 200 gets packets 1 and 3 but never packet 2, so it yields no frame.
        filter.handlePacket(new byte[]{1}, 0, 3, 1, 200L, 1, header);
        filter.handlePacket(new byte[]{3}, 0, 3, 3, 200L, 1, header);
        // Packet number 2 of a one-packet frame yields nothing either.
        filter.handlePacket(new byte[]{9}, 0, 1, 2, 300L, 1, header);
        // the next frame holds none of the dropped frame's bytes
        filter.handlePacket(new byte[]{5, 5}, 0, 1, 1, 400L, 2, header);

        // Only the 100 and 400 frames come out.
        assertEquals(2, audio.size());
        assertArrayEquals(new byte[]{1, 1, 2, 2, 3, 3}, audio.get(0));
        assertArrayEquals(new byte[]{5, 5}, audio.get(1));
    }

    @Test
    public void videoFrameIsRebuiltAndAFrameWithAMissingPacketIsDropped() {
        // The leading arguments (640 by 360 and so on) are the same in every call. Only the packet
        // number, the timestamp and the byte change.
        VideoFrameFilter filter = new VideoFrameFilter(listener);
        AVStreamHeader header = new AVStreamHeader();
        filter.handleVideoPacket(new byte[]{1}, 0, 1, 20, 640, 360, 3, 1, 100L, 1, header);
        filter.handleVideoPacket(new byte[]{2}, 0, 1, 20, 640, 360, 3, 2, 100L, 1, header);
        // a packet of another frame drops the one in progress
        filter.handleVideoPacket(new byte[]{7}, 0, 1, 20, 640, 360, 3, 2, 200L, 1, header);
        // Packet 3 of timestamp 100 arrives after that frame was dropped, so it does not complete
        // it.
        filter.handleVideoPacket(new byte[]{3}, 0, 1, 20, 640, 360, 3, 3, 100L, 1, header);
        for (int cur = 1; cur <= 3; cur++) {
            filter.handleVideoPacket(new byte[]{(byte) (10 + cur)}, 0, 1, 20, 640, 360, 3, cur, 300L, 1, header);
        }

        // Only the timestamp 300 frame survives. Its header is delivered once, alongside its data.
        assertEquals(1, video.size());
        assertArrayEquals(new byte[]{11, 12, 13}, video.get(0));
        assertEquals(1, videoHeaders.size());
    }
}
