/*
 * Builds command packets and parses stream headers in two layouts. The default layout is a 24-byte
 * header; after detectProtocol gets a DDMPP DID, headers are read in the DDMPP layout and packets
 * get a 16-byte header. The layout choice is static state, so backToTheOldLayout calls
 * detectProtocol(null) after every test to restore the default. Headers are filled by put,
 * little-endian.
 */
package com.xm.sdk.struct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xm.sdk.struct.stream.AVStreamHeader;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandBuilderTest {

    @After
    public void backToTheOldLayout() {
        DeviceCommandBuilder.detectProtocol(null);
    }

    @Test
    public void commandPacketIsReadBackAsItsHeader() {
        byte[] payload = "{\"channel\":0}".getBytes();
        // The payload follows the 24-byte header unchanged. The header reads back as packet 1 of
        // 1, command 314, model 224 and the payload's length.
        byte[] packet = DeviceCommandBuilder.buildPacket((short) 314, payload);

        AVStreamHeader header = DeviceCommandBuilder.parseStreamHeader(packet);

        assertEquals(0x55AA55AA, header.m_Sign);
        assertEquals(224, header.m_VideoFrameModel);
        assertEquals(314, header.m_Cmd);
        assertEquals(payload.length, header.m_PacketDataSize);
        assertEquals(1, header.m_PacketCnt);
        assertEquals(1, header.m_CurPacketNum);
        assertArrayEquals(payload, Arrays.copyOfRange(packet, 24, packet.length));
    }

    @Test
    public void videoHeaderGivesFrameTypeResolutionAndRate() {
        byte[] data = new byte[24];
        // Default layout as filled here: sign at 0-3, video type at 5, packet count at 8-9, packet
        // number at 10-11, data size at 12-13, two packed bytes at 14-15 and the 8-byte timestamp
        // at 16-23.
        put(data, 0, 0x55AA55AA, 4);
        data[5] = 1;
        put(data, 8, 3, 2);
        put(data, 10, 2, 2);
        put(data, 12, 40000, 2);
        // The test asserts only what these two bytes yield together: frame type 2, 1280x720 and
        // 30.
        data[14] = 0x24;
        data[15] = (byte) 0x9E;
        put(data, 16, 123456789L, 8);

        AVStreamHeader header = DeviceCommandBuilder.parseStreamHeader(data);

        assertEquals(2, header.m_FrameType);
        assertEquals(1280, header.m_VideoResolution[0]);
        assertEquals(720, header.m_VideoResolution[1]);
        assertEquals(30, header.m_AVFrameRate);
        assertEquals(1, header.m_VideoType);
        assertEquals(40000, header.m_PacketDataSize);
        assertEquals(123456789L, header.m_TimeStamp);
        assertEquals(3, header.m_PacketCnt);
        assertEquals(2, header.m_CurPacketNum);
    }

    @Test
    public void ddmppLayoutIsReadAfterDetectProtocol() {
        byte[] data = new byte[24];
        // DDMPP layout as filled here: model at 5, frame type at 6, rate at 7, width at 8-9,
        // height at 10-11, packet number at 12-13, the timestamp in 4 bytes at 16-19 and the size
        // at 20-21.
        put(data, 0, 0x55AA55AA, 4);
        data[5] = 1;
        data[6] = 4;
        data[7] = 15;
        put(data, 8, 1920, 2);
        put(data, 10, 1080, 2);
        put(data, 12, 3, 2);
        put(data, 14, 3, 2);
        put(data, 16, 4000, 4);
        put(data, 20, 512, 2);

        DeviceCommandBuilder.detectProtocol("DDMPP-000001-ABCDE");
        AVStreamHeader header = DeviceCommandBuilder.parseStreamHeader(data);

        assertEquals(1, header.m_VideoFrameModel);
        assertEquals(4, header.m_FrameType);
        assertEquals(15, header.m_AVFrameRate);
        assertEquals(1920, header.m_VideoResolution[0]);
        assertEquals(1080, header.m_VideoResolution[1]);
        assertEquals(3, header.m_CurPacketNum);
        assertEquals(4000L, header.m_TimeStamp);
        assertEquals(512, header.m_PacketDataSize);
        // In this layout a 5-byte payload gives a 21-byte packet: a 16-byte header plus the
        // payload.
        assertEquals(16 + 5, DeviceCommandBuilder.buildPacket((short) 1, new byte[5]).length);
    }

    @Test
    public void wrongSignGivesNullInBothLayouts() {
        // The packet is built in the default layout. A changed first sign byte must make parsing
        // return null in both layouts.
        byte[] data = DeviceCommandBuilder.buildPacket((short) 2, new byte[0]);
        data[0] = 0x11;
        assertNull(DeviceCommandBuilder.parseStreamHeader(data));
        DeviceCommandBuilder.detectProtocol("DDMPP-000001-ABCDE");
        assertNull(DeviceCommandBuilder.parseStreamHeader(data));
    }

    /**
     * Writes the low byte first. For example, put(data, 12, 40000, 2) stores 0x40 then 0x9C.
     */
    private static void put(byte[] data, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
