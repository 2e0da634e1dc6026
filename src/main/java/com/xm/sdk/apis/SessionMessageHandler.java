package com.xm.sdk.apis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the dispatch of replies and events on the main thread, for apps that connect from it.
 */
final class SessionMessageHandler extends Handler {
    private CameraSessionClient session;

    SessionMessageHandler(CameraSessionClient session) {
        super(Looper.getMainLooper());
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        session.deliverMessage(b.getInt("valueType"), b.getInt("cmdCode"), b.getByteArray("DataBuff"));
    }
}
