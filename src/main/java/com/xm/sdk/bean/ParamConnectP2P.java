/*
 * Holds the settings for a peer-to-peer connection: a mode byte, a region, a UDP port and a
 * service string, each with a plain getter and setter.
 */
package com.xm.sdk.bean;

public class ParamConnectP2P {
    /**
     * Defaults: mode 126 and an empty region; udpPort starts at 0 and serviceString at null until
     * they are set.
     */
    private byte connectMode = 126;
    private String region = "";
    private int udpPort;
    private String serviceString;

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public byte getConnectMode() {
        return this.connectMode;
    }

    public void setConnectMode(byte connectMode) {
        this.connectMode = connectMode;
    }

    public int getUdpPort() {
        return this.udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public String getServiceString() {
        return this.serviceString;
    }

    public void setServiceString(String serviceString) {
        this.serviceString = serviceString;
    }
}
