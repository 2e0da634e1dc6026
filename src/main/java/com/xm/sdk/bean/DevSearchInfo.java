/*
 * Result holder with public address fields; only type is private, with a getter and setter.
 */
package com.xm.sdk.bean;

/**
 * A camera found by a LAN search.
 */
public class DevSearchInfo {
    public String did;
    public String sn;
    public String ip;
    public String mask;
    public String gateway;
    public int port;
    /**
     * Defaults to 0 until setType is called.
     */
    private int type;

    public String getDID() {
        return this.did;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int paramInt) {
        this.type = paramInt;
    }
}
