package com.xm.sdk.interfaces;

import com.xm.sdk.bean.DevSearchInfo;

public interface SearchDIDListener {

    /** Called once per camera found in a search. */
    void onSearchNewDevice(DevSearchInfo devSearchInfo);

    void onSearchTimeOut();
}
