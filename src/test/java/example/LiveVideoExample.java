package example;

import com.xm.sdk.apis.CameraSessionClient;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: an app's part. It connects to a camera (the stand-in, started as the README
 * says), asks for its device information, watches a few frames of live video and stops. Robolectric
 * is the Android host here; `mvn test` leaves it out, the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoExample {

    /** The app's session: CameraSessionClient's calls are protected, so an app subclasses it. */
    static class CameraSession extends CameraSessionClient {
        CameraSession(StreamListener listener) {
            super(listener);
        }

        void watch(String did, String user, String password, CountDownLatch frames) throws InterruptedException {
            if (startConnectDevice(did, 0, user, password) <= 0) {
                return;
            }
            getDeviceInformation();
            startVideoStream();
            frames.await(10, TimeUnit.SECONDS);
            stopVideoStream();
            stopConnectDevice();
        }
    }

    @Test
    public void run() throws InterruptedException {
        CountDownLatch frames = new CountDownLatch(5);
        StreamListener printer = new StreamListener() {
            @Override
            public void onConnectfailed(int code) {
                System.out.println("connect failed: " + code);
            }

            @Override
            public void onGetDeviceInformationProcResult(JSONObject json) {
                System.out.println("device information: " + json);
            }

            @Override
            public void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
                if (frames.getCount() > 0) {
                    System.out.println("frame: " + size + " bytes, " + header.m_VideoResolution[0] + "x" + header.m_VideoResolution[1]);
                    frames.countDown();
                }
            }
        };
        new CameraSession(printer).watch(System.getProperty("did", "XMC-000123-ABCDE"),
                System.getProperty("user", "admin"), System.getProperty("password", "123456"), frames);
    }
}
