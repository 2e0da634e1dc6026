/*
 * Plain holder for three address and port pairs plus an int mode. Each address is a string kept
 * beside its port in a separate int. Nothing here links the pairs or checks the port range, so
 * unset strings are null and unset numbers are 0.
 */
package com.xm.sdk.bean.p2p;

/**
 * The addresses of a P2P session, from PPCS_Check.
 */
public class P2PInfo {
    private String localAddress;
    private int localAddressPort;
    private String remoteAddress;
    private int remoteAddressPort;
    private String wanAddress;
    private int wanAddressPort;
    /**
     * Stored as set; this class assigns no meaning to the value.
     */
    private int mode;

    public String getLocalAddress() {
        return this.localAddress;
    }

    public void setLocalAddress(String paramString) {
        this.localAddress = paramString;
    }

    public int getLocalAddressPort() {
        return this.localAddressPort;
    }

    public void setLocalAddressPort(int paramInt) {
        this.localAddressPort = paramInt;
    }

    public String getRemoteAddress() {
        return this.remoteAddress;
    }

    public void setRemoteAddress(String paramString) {
        this.remoteAddress = paramString;
    }

    public int getRemoteAddressPort() {
        return this.remoteAddressPort;
    }

    public void setRemoteAddressPort(int paramInt) {
        this.remoteAddressPort = paramInt;
    }

    public String getWanAddress() {
        return this.wanAddress;
    }

    public void setWanAddress(String paramString) {
        this.wanAddress = paramString;
    }

    public int getWanAddressPort() {
        return this.wanAddressPort;
    }

    public void setWanAddressPort(int paramInt) {
        this.wanAddressPort = paramInt;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int paramInt) {
        this.mode = paramInt;
    }
}
