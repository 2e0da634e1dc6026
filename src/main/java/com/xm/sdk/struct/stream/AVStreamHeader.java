package com.xm.sdk.struct.stream;

/**
 * A parsed stream header (DeviceCommandBuilder.parseStreamHeader) or audio header.
 */
public class AVStreamHeader {
    public int m_Sign;
    public int m_EnType;
    public int m_VideoFrameModel;
    public int m_FrameNum;
    public int m_PacketCnt;
    public int m_CurPacketNum;
    public int m_PacketDataSize;
    public int m_FrameType;
    public int m_AVFrameRate;
    public byte m_VideoType;
    public int m_Cmd;
    public long m_TimeStamp;
    /** Width, then height. */
    public int[] m_VideoResolution = new int[2];

    /** Width and height of each resolution code; an unknown code gives 0 x 0. */
    private static final int[][] RESOLUTIONS = {
            {0, 0}, {320, 240}, {640, 360}, {640, 480}, {1280, 720}, {1920, 1080}
    };

    public void setResolution(int code) {
        int[] size = code >= 0 && code < RESOLUTIONS.length ? RESOLUTIONS[code] : RESOLUTIONS[0];
        this.m_VideoResolution[0] = size[0];
        this.m_VideoResolution[1] = size[1];
    }
}
