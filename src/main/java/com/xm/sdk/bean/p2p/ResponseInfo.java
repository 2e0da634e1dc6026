/*
 * Plain holder for one request and its reply. Bodies are kept as strings and times as longs. Every
 * field is independent, so timeConsume is not derived from the two times here. Unset bodies stay
 * null and numbers stay 0.
 */
package com.xm.sdk.bean.p2p;

/**
 * One command and its reply, handed to AVDataFilter.p2pRequestData: bodies, times in
 * milliseconds, the opcode and the session.
 */
public class ResponseInfo {
    private String requestBody;
    private String responseBody;
    private long requestTime;
    private long responseTime;
    private long timeConsume;
    /**
     * The opcode as the caller sets it; nothing here checks it against a known command.
     */
    private int cmd;
    /**
     * An int handle stored as given.
     */
    private int session;

    public String getRequestBody() {
        return this.requestBody;
    }

    public void setRequestBody(String paramString) {
        this.requestBody = paramString;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public void setResponseBody(String paramString) {
        this.responseBody = paramString;
    }

    public long getRequestTime() {
        return this.requestTime;
    }

    public void setRequestTime(long paramLong) {
        this.requestTime = paramLong;
    }

    public long getResponseTime() {
        return this.responseTime;
    }

    public void setResponseTime(long paramLong) {
        this.responseTime = paramLong;
    }

    public long getTimeConsume() {
        return this.timeConsume;
    }

    public void setTimeConsume(long paramLong) {
        this.timeConsume = paramLong;
    }

    public int getCmd() {
        return this.cmd;
    }

    public void setCmd(int paramInt) {
        this.cmd = paramInt;
    }

    public int getSession() {
        return this.session;
    }

    public void setSession(int paramInt) {
        this.session = paramInt;
    }
}
