/*
 * Runs a camera server on free local TCP and UDP ports. SearchDID's static deviceAddress and
 * devicePort are pointed at it, so SearchDID and ConfigDeviceSSID talk to it over loopback.
 * Callbacks come from the SDK's own threads, so they land in CopyOnWriteArrayLists that each test
 * polls with await. startCamera sets the static address and port again before every test, which
 * matters because two tests move devicePort. stopCamera clears the static searching flag and stops
 * the server.
 */
package com.xm.sdk.interfaces.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xm.sdk.bean.DevAPInfo;
import com.xm.sdk.bean.DevSearchInfo;
import com.xm.sdk.interfaces.ConfigWIFIListener;
import com.xm.sdk.interfaces.LogStreamListener;
import com.xm.sdk.interfaces.SearchDIDListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** LAN search and AP-mode Wi-Fi setup against the camera stand-in's UDP service. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndConfigTest {
    private static final String DID = "XMC-000123-ABCDE";

    private CameraStandIn camera;
    private int tcpPort;
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    /**
     * With a DeviceInfo it records "did sn status"; with a null one only the status number. The
     * Loock test's expected "[1, -4, 1]" therefore shows info was null there.
     */
    private final ConfigWIFIListener configListener = (info, status) -> heard.add(info == null ? status : info.getDid() + " " + info.getSn() + " " + status);

    @Before
    public void startCamera() throws Exception {
        // Binding port 0 and closing the socket gives a port that was free a moment ago. That port
        // is then handed to the camera.
        tcpPort = freePort();
        int udpPort = freePort();
        camera = new CameraStandIn(DID, "admin", "123456", tcpPort, udpPort);
        camera.start();
        // These fields are static, so they steer every SearchDID and ConfigDeviceSSID in the
        // process, not just this test's.
        SearchDID.deviceAddress = "127.0.0.1";
        SearchDID.devicePort = udpPort;
    }

    @After
    public void stopCamera() {
        SearchDID.searching = false;
        camera.stop();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    @Test
    public void searchFindsTheCameraOnceThenTimesOutAndFindsNoOtherDid() throws Exception {
        List<DevSearchInfo> found = new CopyOnWriteArrayList<>();
        SearchDIDListener listener = new SearchDIDListener() {
            @Override
            public void onSearchNewDevice(DevSearchInfo devSearchInfo) {
                found.add(devSearchInfo);
            }

            @Override
            public void onSearchTimeOut() {
                heard.add("timeout");
            }
        };

        SearchDID search = new SearchDID(listener);
        // The server does not answer to the DID asked for here. The test then checks that nothing
        // was found, and that stopSearch also kept onSearchTimeOut from firing within the extra
        // 1.4 s.
        search.startSearch("", 1, "XMC-999999-ZZZZZ");
        Thread.sleep(1000);
        search.stopSearch();
        Thread.sleep(1400);
        assertTrue(found.isEmpty());
        assertTrue(heard.isEmpty());

        // The search times out after 1200 ms; await allows 4000 ms. By then exactly one answer
        // must have been reported, however many probes went out.
        new SearchDID(listener).startSearch(1200L);
        await("time-out", 4000, () -> heard.contains("timeout"));
        assertEquals(1, found.size());
        DevSearchInfo info = found.get(0);
        assertEquals(DID, info.did);
        assertTrue(info.sn.length() > 0);
        assertEquals("127.0.0.1", info.ip);
        // The answer carries the server's TCP port, not the UDP port the search used.
        assertEquals(tcpPort, info.port);
    }

    @Test
    public void apModeConfigInEachFormEndsWithTheCamerasDidAndSerial() throws Exception {
        ConfigDeviceSSID config = new ConfigDeviceSSID(configListener);
        // Each form waits for its own callback before the next starts, so heard.size() counts
        // finished setups one by one.
        config.StartConfigUsingAP("HomeNet", "secret", 3);
        await("plain", 3000, () -> heard.size() == 1);
        config.StartConfigUsingAP("HomeNet", "secret", 3, "tok123");
        await("with a token", 3000, () -> heard.size() == 2);
        config.StartConfigUsingAP_YANTECH("HomeNet", "secret", 3, "");
        await("YANTECH", 3000, () -> heard.size() == 3);
        config.StartConfigUsingAP_ForNovo("HomeNet", "secret", 3);
        await("ForNovo", 3000, () -> heard.size() == 4);
        // A token longer than sixteen bytes must still lead to the same answer as the short one.
        config.StartConfigUsingAP("HomeNet", "secret", 3, "a-token-longer-than-sixteen-bytes");
        await("with a long token", 3000, () -> heard.size() == 5);

        // The serial comes from the first answer's second word. The length check proves it is not
        // empty: DID has 16 characters, and " " + sn + " 0" only passes 19 when sn has at least
        // one character.
        String expected = DID + " " + ((String) heard.get(0)).split(" ")[1] + " 0";
        assertTrue(expected.length() > DID.length() + 3);
        for (Object status : heard) {
            assertEquals(expected, status);
        }
    }

    @Test
    public void stopConfigStopsSending() throws Exception {
        // A bare UDP socket takes the camera's place and never answers, so the config keeps
        // sending until it is stopped.
        try (DatagramSocket silentCamera = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            SearchDID.devicePort = silentCamera.getLocalPort();
            silentCamera.setSoTimeout(800);
            ConfigDeviceSSID config = new ConfigDeviceSSID(configListener);
            config.StartConfigUsingAP("HomeNet", "secret", 3);
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            silentCamera.receive(packet);
            // A plain AP config datagram is 148 bytes long.
            assertEquals(148, packet.getLength());

            config.StopConfigUsingAP();
            // Datagrams sent before the stop stay buffered and are read away by the loop. The loop
            // only ends when 800 ms pass with none arriving.
            Thread.sleep(700);
            try {
                while (true) {
                    silentCamera.receive(packet);
                }
            } catch (SocketTimeoutException expected) {
                // nothing more came
            }
        }
    }

    @Test
    public void wifiListReachesTheListenerOrReportsTheError() throws Exception {
        ConfigDeviceSSID config = new ConfigDeviceSSID(configListener);
        List<Object> lists = new CopyOnWriteArrayList<>();
        config.setWiFiListListener(new LogStreamListener() {
            @Override
            public void onLogOutStream(List logGrade, List logHead, List logDescription) {
            }

            @Override
            public void onWiFiListResult(List wifiList, int status) {
                lists.add(status);
                lists.add(wifiList);
            }
        });

        // The server answers with two networks and status 1. The first SSID is the DID plus "-2G".
        config.receiveWifiList("", 10);
        await("list", 3000, () -> lists.size() == 2);
        assertEquals(1, lists.get(0));
        List wifiList = (List) lists.get(1);
        assertEquals(2, wifiList.size());
        WiFiInfo first = (WiFiInfo) wifiList.get(0);
        assertEquals(DID + "-2G", first.getSsid());
        assertEquals("WPA2", first.getSecurity());
        assertEquals(6, first.getChannel());
        // getSiganl is the accessor's name as it stands.
        assertEquals(-40, first.getSiganl());

        // Nothing listens on the fresh port. With an 800 ms connect timeout, the listener gets
        // status -5 and a null list.
        SearchDID.devicePort = freePort();
        config.setConnectTimeOut(800);
        config.receiveWifiList("", 10);
        await("error", 3000, () -> lists.size() == 4);
        assertEquals(-5, lists.get(2));
        assertNull(lists.get(3));
    }

    @Test
    public void loockConfigAndUrlSendReportTheCamerasAnswer() throws Exception {
        ConfigDeviceSSID config = new ConfigDeviceSSID(configListener);
        config.StartConfigUsingAP_Loock("HomeNet", "secret", 3, "tok", null);
        await("accepted", 3000, () -> heard.size() == 1);
        // An empty SSID is refused with -4, while the same call with "HomeNet" gives 1.
        config.StartConfigUsingAP_Loock("", "secret", 3, "tok", null);
        await("refused", 3000, () -> heard.size() == 2);
        config.sendConfigURL("http://192.0.2.1/config");
        await("url answered", 3000, () -> heard.size() == 3);

        assertEquals("[1, -4, 1]", heard.toString());
    }
}
