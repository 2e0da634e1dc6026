package com.xm.sdk.interfaces.av;

import com.xm.sdk.bean.p2p.ConnectInfo;
import com.xm.sdk.bean.p2p.ResponseInfo;

/**
 * Measures a session: an app implements it and hands it to CameraSessionClient.setAVDataFilter.
 */
public interface AVDataFilter {

    void p2pConnectInfo(ConnectInfo connectInfo);

    void p2pRequestData(ResponseInfo responseInfo);
}
