/*
 * Feeds CommandDispatcher pairs of reply DID and command number, and checks which StreamListener
 * callback each pair reaches. Each callback adds its label and the JSON's "n" value to calls. That
 * way the expected string shows the routing, the order of calls, and the replies that reach
 * nothing.
 */
package com.xm.sdk.dispatch;

import static org.junit.Assert.assertEquals;

import com.xm.sdk.interfaces.av.StreamListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandDispatcherTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Only five callbacks are overridden. A reply routed to any other callback leaves no entry,
     * just as an unknown command does.
     */
    private final CommandDispatcher dispatcher = new CommandDispatcher(new StreamListener() {
        @Override
        public void onOpenCameraMicProcResult(JSONObject json) {
            calls.add("mic " + json.optInt("n"));
        }

        @Override
        public void onGetDeviceInformationProcResult(JSONObject json) {
            calls.add("info " + json.optInt("n"));
        }

        @Override
        public void onSetCameraTamperAlarmProcResult(JSONObject json) {
            calls.add("tamper " + json.optInt("n"));
        }

        @Override
        public void onSetMagnetSensorResult(JSONObject json) {
            calls.add("magnet " + json.optInt("n"));
        }

        @Override
        public void onDeviceEvent(int eventCode, JSONObject json) {
            calls.add("event " + eventCode + " " + json.optInt("n"));
        }
    });

    private static JSONObject json(int n) throws Exception {
        return new JSONObject().put("n", n);
    }

    @Test
    public void replyReachesTheMethodOfItsCommandInEachProtocol() throws Exception {
        // The DID prefix selects the command table. Command 10 reaches nothing under XMC but
        // reaches info under DDMPP, and command 4 reaches mic under XMC but nothing under ZTZF.
        dispatcher.dispatchResponse("XMC-000001-ABCDE", 4, json(1));
        dispatcher.dispatchResponse("XMC-000001-ABCDE", 10, json(2));
        dispatcher.dispatchResponse("XMC-000001-ABCDE", 100, json(3));
        dispatcher.dispatchResponse("ZTZF-000001-ABCDE", 4, json(4));
        dispatcher.dispatchResponse("DDMPP-000001-ABCDE", 10, json(5));
        // Command 360 reaches two callbacks, tamper and then magnet, both with n 6.
        dispatcher.dispatchResponse("XMC-000001-ABCDE", 360, json(6));
        dispatcher.dispatchResponse("XMC-000001-ABCDE", 2001, json(7));

        // Traced: n 1 gives mic, n 3 and n 5 give info, n 6 gives tamper and magnet. n 2, n 4 and
        // n 7 (command 2001) reach no overridden callback.
        assertEquals("[mic 1, info 3, info 5, tamper 6, magnet 6]", calls.toString());
    }

    @Test
    public void eventReachesTheEventCallback() throws Exception {
        // dispatchEvent hands the event code and JSON straight to onDeviceEvent.
        dispatcher.dispatchEvent(101, json(8));

        assertEquals("[event 101 8]", calls.toString());
    }
}
