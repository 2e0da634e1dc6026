// Stand-in, not the vendor's code: the session information bean that PPCS_APIs.PPCS_Check fills.
package com.p2p.pppp_api;

public class st_PPCS_Session {
    private String myLocalIP;
    private int myLocalPort;
    private String myWanIP;
    private int myWanPort;
    private String remoteIP;
    private int remotePort;
    private int mode;

    public String getMyLocalIP() {
        return myLocalIP;
    }

    public int getMyLocalPort() {
        return myLocalPort;
    }

    public String getMyWanIP() {
        return myWanIP;
    }

    public int getMyWanPort() {
        return myWanPort;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public int getMode() {
        return mode;
    }

    void set(String localIP, int localPort, String wanIP, int wanPort, String remoteIP, int remotePort, int mode) {
        this.myLocalIP = localIP;
        this.myLocalPort = localPort;
        this.myWanIP = wanIP;
        this.myWanPort = wanPort;
        this.remoteIP = remoteIP;
        this.remotePort = remotePort;
        this.mode = mode;
    }
}
