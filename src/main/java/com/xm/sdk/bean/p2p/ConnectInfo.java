/*
 * Plain holder, filled by setters, for the result of one connect attempt. Nothing here derives one
 * value from another, so timeConsume is whatever the caller stores, not endTime minus startTime.
 * Strings and p2PInfo stay null, and the numbers stay 0, until set.
 */
package com.xm.sdk.bean.p2p;

/**
 * How a connect went, handed to AVDataFilter.p2pConnectInfo: times in milliseconds, the session
 * (negative: the error code) and its addresses.
 */
public class ConnectInfo {
    private String did;
    private String sn;
    /**
     * A byte passed through as set; this class gives it no meaning.
     */
    private byte connectType;
    private long startTime;
    private long endTime;
    /**
     * Kept separately from the two timestamps; it is not computed from them here.
     */
    private long timeConsume;
    private int session;
    /**
     * Null until set.
     */
    private P2PInfo p2PInfo;

    public String getDid() {
        return this.did;
    }

    public void setDid(String paramString) {
        this.did = paramString;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String paramString) {
        this.sn = paramString;
    }

    public byte getConnectType() {
        return this.connectType;
    }

    public void setConnectType(byte paramByte) {
        this.connectType = paramByte;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long paramLong) {
        this.startTime = paramLong;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long paramLong) {
        this.endTime = paramLong;
    }

    public long getTimeConsume() {
        return this.timeConsume;
    }

    public void setTimeConsume(long paramLong) {
        this.timeConsume = paramLong;
    }

    public int getSession() {
        return this.session;
    }

    public void setSession(int paramInt) {
        this.session = paramInt;
    }

    public P2PInfo getP2PInfo() {
        return this.p2PInfo;
    }

    public void setP2PInfo(P2PInfo paramP2PInfo) {
        this.p2PInfo = paramP2PInfo;
    }
}
