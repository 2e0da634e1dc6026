package com.xm.sdk.bean;

/**
 * A camera that took the Wi-Fi settings in AP mode: its DID and serial number.
 */
public class DevAPInfo {
    private String did;
    private String sn;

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
}
