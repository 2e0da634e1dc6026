/*
 * Plain holder for the connect target and login account; nothing here validates the values.
 */
package com.xm.sdk.bean;

/**
 * The camera to connect to and the account to log in with.
 */
public class ParamConnectDev {
    private String did;
    private String sn;
    private String userName;
    private String password;
    /**
     * Defaults to an empty string, unlike the other strings, which stay null until set.
     */
    private String userId = "";
    /**
     * Defaults to 0 when setChannel is never called.
     */
    private int channel;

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

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String paramString) {
        this.userName = paramString;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Stored as given, with no hashing or copying here.
     */
    public void setPassword(String paramString) {
        this.password = paramString;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String paramString) {
        this.userId = paramString;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int paramInt) {
        this.channel = paramInt;
    }
}
