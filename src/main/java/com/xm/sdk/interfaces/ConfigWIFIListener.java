package com.xm.sdk.interfaces;

import com.xm.sdk.bean.DevAPInfo;

public interface ConfigWIFIListener {

    /** status 0: the camera took the network and sent its DID and serial in devAPInfo. */
    void ConfigWIFIStatus(DevAPInfo devAPInfo, int status);
}
