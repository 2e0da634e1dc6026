package com.xm.sdk.bean;

/**
 * What the login turns on at once: video and mic (1 = on) and the resolution code.
 */
public class ParamInitDev {
    private int enableVideo;
    private int enableMic;
    private int res = 1;

    public int getEnableVideo() {
        return this.enableVideo;
    }

    public void setEnableVideo(int paramInt) {
        this.enableVideo = paramInt;
    }

    public int getEnableMic() {
        return this.enableMic;
    }

    public void setEnableMic(int paramInt) {
        this.enableMic = paramInt;
    }

    public int getRes() {
        return this.res;
    }

    public void setRes(int paramInt) {
        this.res = paramInt;
    }
}
