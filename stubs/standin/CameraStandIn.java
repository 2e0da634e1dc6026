// Stand-in, not the vendor's code: a plain Java program that plays one camera (device) for the SDK.
//
// TCP on 127.0.0.1:tcpPort speaks the framing of the PPCS_APIs stand-in (1 byte channel, 4-byte
// little-endian length, data; the first frame is the DID, answered by a raw 4-byte int).
// Channel 0 carries commands and replies, channel 1 video and photos, channel 2 audio (out) and
// talkback (in). UDP on 127.0.0.1:udpPort answers LAN search and Wi-Fi configuration packets.
// All replies are computed from the request. Little-endian everywhere.
// The serial number is "SN" + the DID without dashes, cut to 31 characters.
//
// Usage: java standin.CameraStandIn DID user password tcpPort [udpPort]
// (org.json must be on the class path, e.g. the android-all jar).
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraStandIn {
    private static final int SIGN = 0x55AA55AA;
    private static final int EVENT_SIGN = 0x55BB55BB;
    private static final int UDP_MAGIC = 0x11AA22BB;
    private static final int FRAME_RATE = 20;
    private static final int FRAME_MS = 50;
    private static final int AUDIO_MS = 40;
    private static final int RECORD_FRAMES = 100;
    private static final int FRAME_BYTES = 3000;
    private static final int PACKETS_PER_FRAME = 3;
    private static final int AUDIO_BYTES = 320;
    private static final int PHOTO_BYTES = 2000;
    private static final int NO_VIDEO = 0;
    private static final int LIVE = 1;
    private static final int RECORD = 2;

    private final String did;
    private final String user;
    private final String password;
    private final String sn;
    private final int tcpPort;
    private final int udpPort;
    private final boolean newProtocol;
    private final boolean ddmpp;
    private final Set<Session> open = ConcurrentHashMap.newKeySet();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicInteger talkbackBytes = new AtomicInteger();
    private volatile ServerSocket server;
    private volatile DatagramSocket udp;

    public CameraStandIn(String did, String user, String password, int tcpPort, int udpPort) {
        this.did = did;
        this.user = user;
        this.password = password;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        String plain = did.replace("-", "");
        this.sn = "SN" + plain.substring(0, Math.min(plain.length(), 29));
        this.newProtocol = did.startsWith("ZTZF") || did.startsWith("DDMPP") || did.startsWith("DMS");
        this.ddmpp = did.startsWith("DDMPP");
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 4) {
            System.err.println("usage: CameraStandIn DID user password tcpPort [udpPort]");
            System.exit(2);
        }
        int udpPort = args.length > 4 ? Integer.parseInt(args[4]) : 0;
        new CameraStandIn(args[0], args[1], args[2], Integer.parseInt(args[3]), udpPort).start();
        Thread.currentThread().join();
    }

    /** Binds the TCP (and UDP) sockets and starts the daemon threads; returns once listening. */
    public void start() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            // This stub binds the loopback interface only, so only programs on the same host can
            // reach it. A camera is reached over its network.
            server.bind(new InetSocketAddress("127.0.0.1", tcpPort));
            if (udpPort > 0) {
                udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
                daemon(this::udpLoop, "udp");
            }
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
        daemon(this::acceptLoop, "accept");
        log("listening on 127.0.0.1:" + server.getLocalPort() + " (TCP)"
                + (udp != null ? " and 127.0.0.1:" + udpPort + " (UDP)" : "")
                + ", " + (newProtocol ? "new" : "old") + " protocol" + (ddmpp ? ", DDMPP stream headers" : "")
                + ", SN " + sn);
    }

    public void stop() {
        closeQuietly(server);
        if (udp != null) {
            udp.close();
        }
        for (Session session : open) {
            session.close();
        }
        log("stopped");
    }

    /** Heartbeats (command 2001) received, over all sessions. */
    public int heartbeats() {
        return heartbeats.get();
    }

    /** Talkback bytes received on channel 2, over all sessions. */
    public int talkbackBytes() {
        return talkbackBytes.get();
    }

    /** Sessions currently open (past the DID check and not yet closed). */
    public int sessions() {
        return open.size();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Session session = new Session(server.accept());
                daemon(session::run, "session");
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- TCP sessions

    /** One TCP session: a reader thread (commands, talkback) and a timer for the video and audio. */
    private final class Session {
        private final Socket socket;
        private final Object outLock = new Object();
        private final AtomicBoolean closed = new AtomicBoolean();
        private volatile ScheduledExecutorService timer;
        private volatile boolean outputDone;
        private byte[] pending = new byte[0];
        private int talkbackFrames;
        private int res = 1;
        // stream state, guarded by this
        private int video = NO_VIDEO;
        private boolean paused;
        private int position;
        private long liveBase;
        private boolean audio;
        private int audioCount;
        private long audioBase;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[5];
                in.readFully(head);
                int didLength = intAt(head, 1);
                if (didLength < 0 || didLength > 1024) {
                    throw new IOException("bad first frame");
                }
                byte[] first = new byte[didLength];
                in.readFully(first);
                String asked = new String(first, StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                if (head[0] != 0 || !did.equals(asked)) {
                    log("refused a session for DID " + asked);
                    out.write(le32(-6));
                    out.flush();
                    return;
                }
                out.write(le32(0));
                out.flush();
                open.add(this);
                log("session opened from " + socket.getRemoteSocketAddress() + " (" + open.size() + " open)");
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
                    Thread thread = new Thread(r, "stand-in " + did + " sender");
                    thread.setDaemon(true);
                    return thread;
                });
                timer = executor;
                executor.scheduleAtFixedRate(this::videoTick, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
                executor.scheduleAtFixedRate(this::audioTick, AUDIO_MS, AUDIO_MS, TimeUnit.MILLISECONDS);
                while (true) {
                    in.readFully(head);
                    int length = intAt(head, 1);
                    if (length < 0) {
                        throw new IOException("bad frame length " + length);
                    }
                    byte[] data = new byte[length];
                    in.readFully(data);
                    if (outputDone) {
                        continue;
                    }
                    if (head[0] == 0) {
                        onCommandBytes(data);
                    } else if (head[0] == 2) {
                        onTalkback(data);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // end of stream, time-out after a reboot, or a broken socket
            } finally {
                close();
            }
        }

        void close() {
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            if (timer != null) {
                timer.shutdownNow();
            }
            closeQuietly(socket);
            if (open.remove(this)) {
                log("session closed (" + open.size() + " open)");
            }
        }

        /** Sends one PPCS frame; a failure closes the session. */
        void send(int channel, byte[] data) {
            byte[] frame = new byte[5 + data.length];
            frame[0] = (byte) channel;
            putInt(frame, 1, data.length);
            System.arraycopy(data, 0, frame, 5, data.length);
            synchronized (outLock) {
                if (outputDone) {
                    return;
                }
                try {
                    socket.getOutputStream().write(frame);
                    socket.getOutputStream().flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        private void onTalkback(byte[] data) {
            int total = talkbackBytes.addAndGet(data.length);
            if (talkbackFrames++ % 50 == 0) {
                log("talkback: frame " + talkbackFrames + " of this session, " + total + " bytes in all");
            }
        }

        /** Collects channel 0 bytes and handles every complete command in them. */
        private void onCommandBytes(byte[] data) throws IOException {
            pending = concat(pending, data);
            int headerSize = newProtocol ? 16 : 24;
            while (pending.length >= headerSize) {
                int length = newProtocol ? intAt(pending, 12) : shortAt(pending, 12);
                if (intAt(pending, 0) != SIGN || length < 0) {
                    log("dropped " + pending.length + " bytes without a command header");
                    pending = new byte[0];
                    return;
                }
                if (pending.length < headerSize + length) {
                    return;
                }
                int cmd = shortAt(pending, newProtocol ? 4 : 14);
                String payload = new String(pending, headerSize, length, StandardCharsets.UTF_8);
                pending = Arrays.copyOfRange(pending, headerSize + length, pending.length);
                handle(cmd, payload);
            }
        }

        private void handle(int cmd, String payload) throws IOException {
            if (cmd == 2001) {
                heartbeats.incrementAndGet();
                return;
            }
            JSONObject reply = parse(payload);
            log("command " + cmd + " " + (payload.isEmpty() ? "(no payload)" : payload));
            try {
                reply.put("result", 0);
                if (cmd == 1) {
                    login(reply);
                    return;
                }
                if (newProtocol && cmd == 10) {
                    reply.put("did", did);
                    reply.put("protocol", "new");
                    reply.put("sessions", open.size());
                } else if (!newProtocol && cmd == 100) {
                    reply.put("did", did);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            send(0, packet(SIGN, cmd, reply));
            int audioStart = newProtocol ? 4 : 8;
            if (cmd == 314) {
                reboot();
            } else if (cmd == 2) {
                startVideo(LIVE);
            } else if (cmd == 3) {
                startVideo(NO_VIDEO);
            } else if (cmd == 200) {
                log("playing record " + reply.optString("dirname") + "/" + reply.optString("filename"));
                startVideo(RECORD);
            } else if (cmd == 201) {
                setPaused(reply.optInt("ctrlcmd", 0) != 0);
            } else if (cmd == 202) {
                seek(reply.optInt("offsettime", 0) * FRAME_RATE);
            } else if (cmd == audioStart || cmd == audioStart + 1) {
                setAudio(cmd == audioStart);
            } else if (cmd == 118) {
                sendPhoto(reply.optString("dirname", ""), reply.optString("filename", ""));
            }
        }

        private void login(JSONObject reply) throws JSONException {
            String name = reply.optString("username", "");
            String expected = md5Hex(user + ":" + reply.optString("random", "") + ":" + password);
            boolean ok = name.equals(user) && expected.equals(reply.optString("auth", ""));
            reply.put("result", ok ? 0 : -1);
            send(0, packet(SIGN, 1, reply));
            log("login of " + name + (ok ? " accepted" : " refused"));
            if (ok) {
                res = reply.optInt("res", 1);
                JSONObject event = new JSONObject();
                event.put("event", "login");
                event.put("username", name);
                event.put("sessions", open.size());
                send(0, packet(EVENT_SIGN, 1, event));
                // a login may turn video and the mic on at once
                if (reply.optInt("video", 0) == 1) {
                    startVideo(LIVE);
                }
                setAudio(reply.optInt("mic", 0) == 1);
            }
        }

        /** Sends the reply already queued, then shuts the output and closes once the peer does (or after 2 s). */
        private void reboot() throws IOException {
            setAudio(false);
            startVideo(NO_VIDEO);
            log("rebooting: closing the session");
            synchronized (outLock) {
                outputDone = true;
                socket.shutdownOutput();
            }
            socket.setSoTimeout(2000);
        }

        private synchronized void startVideo(int mode) {
            video = mode;
            paused = false;
            position = 0;
            liveBase = System.currentTimeMillis();
        }

        private synchronized void setPaused(boolean pause) {
            paused = pause;
        }

        private synchronized void seek(int frame) {
            position = Math.max(0, frame);
        }

        private synchronized void setAudio(boolean on) {
            if (on && !audio) {
                audioBase = System.currentTimeMillis();
            }
            audio = on;
        }

        private void videoTick() {
            int frameNo;
            long timestamp;
            boolean end;
            synchronized (this) {
                if (video == NO_VIDEO || paused) {
                    return;
                }
                frameNo = position;
                timestamp = video == LIVE ? liveBase + (long) frameNo * FRAME_MS : (long) frameNo * FRAME_MS;
                end = video == RECORD && frameNo >= RECORD_FRAMES;
                if (end) {
                    video = NO_VIDEO;
                } else {
                    position++;
                }
            }
            if (end) {
                log("end of record");
                send(1, streamHeader(1, 4, frameNo, 1, 1, 0, timestamp));
                return;
            }
            int frameType = frameNo % 20 == 0 ? 1 : 2;
            int per = FRAME_BYTES / PACKETS_PER_FRAME;
            for (int p = 0; p < PACKETS_PER_FRAME; p++) {
                byte[] packet = new byte[24 + per];
                byte[] header = streamHeader(1, frameType, frameNo, PACKETS_PER_FRAME, p + 1, per, timestamp);
                System.arraycopy(header, 0, packet, 0, 24);
                // The packet bodies are a counting pattern, not encoded video as a camera sends.
                // The SDK still gets whole frames with valid headers, but a video decoder gets no
                // picture from them.
                for (int i = 0; i < per; i++) {
                    packet[24 + i] = (byte) (frameNo + p * per + i);
                }
                send(1, packet);
            }
        }

        private void audioTick() {
            int count;
            long timestamp;
            synchronized (this) {
                if (!audio) {
                    return;
                }
                count = audioCount++;
                timestamp = audioBase + (long) count * AUDIO_MS;
            }
            byte[] header;
            if (newProtocol) {
                header = new byte[12];
                putShort(header, 0, 0x5AA5);
                putShort(header, 2, AUDIO_BYTES);
                putInt(header, 4, (int) timestamp);
                header[8] = 1;
            } else {
                header = streamHeader(2, 0, count, 1, 1, AUDIO_BYTES, timestamp);
            }
            byte[] pcm = new byte[AUDIO_BYTES];
            for (int i = 0; i < pcm.length; i++) {
                // These 320 bytes per block are a counting pattern, not recorded sound as a
                // camera's microphone gives.
                pcm[i] = (byte) (count * 7 + i);
            }
            send(2, concat(header, pcm));
        }

        /** One stream header + 40-byte photo header + photo bytes, in one frame on channel 1. */
        private void sendPhoto(String dirname, String filename) {
            byte[] photo = new byte[PHOTO_BYTES];
            for (int i = 0; i < photo.length; i++) {
                // The photo is the file name XOR-ed with the byte index, not an image file as a
                // camera returns. Code that decodes it as a picture gets nothing usable.
                photo[i] = (byte) ((filename.isEmpty() ? 0 : filename.charAt(i % filename.length())) ^ i);
            }
            byte[] header = streamHeader(7, 0, 0, 1, 1, 40 + photo.length, System.currentTimeMillis());
            if (!ddmpp) {
                putShort(header, 14, 1);
            }
            byte[] photoHeader = new byte[40];
            putInt(photoHeader, 0, SIGN);
            putInt(photoHeader, 4, 118);
            putInt(photoHeader, 8, photo.length);
            putInt(photoHeader, 12, 1);
            putInt(photoHeader, 16, 1);
            putText(photoHeader, 20, filename, 9);
            putText(photoHeader, 29, dirname, 11);
            log("photo " + dirname + "/" + filename + ": " + photo.length + " bytes");
            send(1, concat(concat(header, photoHeader), photo));
        }

        /** The 24-byte stream header, in the DDMPP layout for DDMPP DIDs. */
        private byte[] streamHeader(int model, int frameType, int frameNo, int count, int number, int size, long ts) {
            byte[] h = new byte[24];
            putInt(h, 0, SIGN);
            h[5] = (byte) model;
            if (ddmpp) {
                int[] wh = resolution(res);
                h[6] = (byte) frameType;
                h[7] = (byte) (model == 1 ? FRAME_RATE : 0);
                putShort(h, 8, wh[0]);
                putShort(h, 10, wh[1]);
                putShort(h, 12, count);
                putShort(h, 14, number);
                putInt(h, 16, (int) ts);
                putShort(h, 20, size);
            } else {
                putShort(h, 6, frameNo);
                putShort(h, 8, count);
                putShort(h, 10, number);
                putShort(h, 12, size);
                if (model == 1) {
                    h[14] = (byte) (frameType << 4 | res & 0x0f);
                    h[15] = (byte) (FRAME_RATE & 0x1f);
                }
                putLong(h, 16, ts);
            }
            return h;
        }

        /** A command packet (reply or event) in this session's framing. */
        private byte[] packet(int sign, int cmd, JSONObject json) {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            byte[] h;
            if (newProtocol) {
                h = new byte[16];
                putInt(h, 0, sign);
                putShort(h, 4, cmd);
                putInt(h, 12, body.length);
            } else {
                h = new byte[24];
                putInt(h, 0, sign);
                h[4] = 16;
                h[5] = (byte) 0xE0;
                putShort(h, 8, 1);
                putShort(h, 10, 1);
                putShort(h, 12, body.length);
                putShort(h, 14, cmd);
                putLong(h, 16, System.currentTimeMillis());
            }
            return concat(h, body);
        }
    }

    // ---------------------------------------------------------------- UDP

    private void udpLoop() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                byte[] reply = udpReply(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    log("UDP failed: " + e);
                }
            }
        }
    }

    private byte[] udpReply(byte[] req) {
        int magic = intAt(req, 0);
        if (magic == UDP_MAGIC && req.length >= 16) {
            int cmd = intAt(req, 4);
            int bodyLength = intAt(req, 8);
            if (cmd == 0x200) {
                return search(req);
            } else if (cmd == 256) {
                return apConfig(req, bodyLength);
            } else if (cmd == 258) {
                log("Wi-Fi list request: " + text(req, 16, 128));
                return wifiList();
            }
            log("ignored UDP command " + cmd);
            return null;
        }
        if (magic == SIGN) {
            String ssid = text(req, 20, 32);
            log("config packet: mode " + intAt(req, 16) + ", SSID " + ssid + ", password " + text(req, 52, 64)
                    + ", custom data " + text(req, 116, 64) + (ssid.isEmpty() ? " (refused: empty SSID)" : ""));
            byte[] reply = new byte[16];
            putInt(reply, 0, SIGN);
            putInt(reply, 4, 2);
            putInt(reply, 8, 4);
            putInt(reply, 12, ssid.isEmpty() ? -1 : 0);
            return reply;
        }
        log("URL: " + new String(req, StandardCharsets.UTF_8).trim());
        return udpHeader(260, 0, 0);
    }

    private byte[] search(byte[] req) {
        String asked = req.length >= 100 ? text(req, 36, 64) : "";
        if (!asked.isEmpty() && !asked.equals(did)) {
            log("search for " + asked + ": not this camera, no reply");
            return null;
        }
        log("search" + (asked.isEmpty() ? "" : " for " + asked) + ": answering");
        byte[] reply = new byte[124];
        putInt(reply, 0, SIGN);
        putShort(reply, 4, reply.length - 8);
        putText(reply, 8, did, 32);
        putText(reply, 40, sn, 32);
        putText(reply, 72, "127.0.0.1", 16);
        putText(reply, 88, "255.0.0.0", 16);
        putText(reply, 104, "127.0.0.1", 16);
        putInt(reply, 120, server != null ? server.getLocalPort() : tcpPort);
        return reply;
    }

    private byte[] apConfig(byte[] req, int bodyLength) {
        if (bodyLength == 132) {
            log("AP config: SSID " + text(req, 16, 64) + ", password " + text(req, 80, 64)
                    + ", mode " + intAt(req, 144));
        } else {
            log("AP config: SSID " + text(req, 16, 32) + ", password " + text(req, 48, 32)
                    + ", mode " + intAt(req, 80) + ", token " + text(req, 88, bodyLength - 72));
        }
        byte[] reply = udpHeader(257, 64, 64);
        putText(reply, 16, did, 32);
        putText(reply, 48, sn, 32);
        return reply;
    }

    private byte[] wifiList() {
        String[][] networks = {{did + "-2G", "WPA2", "6", "-40"}, {did + "-5G", "WPA2", "36", "-60"}};
        byte[] reply = udpHeader(261, 4 + 72 * networks.length, 4 + 72 * networks.length);
        putInt(reply, 16, networks.length);
        for (int i = 0; i < networks.length; i++) {
            int off = 20 + 72 * i;
            putInt(reply, off, Integer.parseInt(networks[i][2]));
            putInt(reply, off + 4, Integer.parseInt(networks[i][3]));
            putText(reply, off + 8, networks[i][0], 32);
            putText(reply, off + 40, networks[i][1], 32);
        }
        return reply;
    }

    /** A 0x11AA22BB header with room for bodySize more bytes. */
    private static byte[] udpHeader(int cmd, int length, int bodySize) {
        byte[] b = new byte[16 + bodySize];
        putInt(b, 0, UDP_MAGIC);
        putInt(b, 4, cmd);
        putInt(b, 8, length);
        return b;
    }

    // ---------------------------------------------------------------- helpers

    private void log(String message) {
        System.out.println("[stand-in " + did + "] " + message);
    }

    private void daemon(Runnable body, String name) {
        Thread thread = new Thread(body, "stand-in " + did + " " + name);
        thread.setDaemon(true);
        thread.start();
    }

    private static int[] resolution(int code) {
        switch (code) {
            case 1: return new int[]{320, 240};
            case 3: return new int[]{640, 480};
            case 4: return new int[]{1280, 720};
            case 5: return new int[]{1920, 1080};
            default: return new int[]{640, 360};
        }
    }

    private static JSONObject parse(String payload) {
        try {
            return payload.trim().isEmpty() ? new JSONObject() : new JSONObject(payload);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // nothing left to do
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] le32(int value) {
        byte[] b = new byte[4];
        putInt(b, 0, value);
        return b;
    }

    private static void putShort(byte[] b, int off, int value) {
        b[off] = (byte) value;
        b[off + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] b, int off, int value) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }

    private static void putLong(byte[] b, int off, long value) {
        for (int i = 0; i < 8; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }

    /** The UTF-8 bytes of text, cut to max bytes; the rest of the field stays zero. */
    private static void putText(byte[] b, int off, String text, int max) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, b, off, Math.min(bytes.length, max));
    }

    /** Unsigned 16 bits at off. */
    private static int shortAt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    /** 32 bits at off, or 0 past the end of b. */
    private static int intAt(byte[] b, int off) {
        if (off < 0 || off + 4 > b.length) {
            return 0;
        }
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | b[off + 3] << 24;
    }

    /** The text in the field, up to its first zero byte, trimmed; clipped to the end of b. */
    private static String text(byte[] b, int off, int length) {
        int end = Math.min(b.length, off + Math.max(0, length));
        int stop = off;
        while (stop < end && b[stop] != 0) {
            stop++;
        }
        return stop <= off ? "" : new String(b, off, stop - off, StandardCharsets.UTF_8).trim();
    }
}
