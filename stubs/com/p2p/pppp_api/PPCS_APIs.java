// Stand-in, not the vendor's code: a small replacement, over TCP, of the P2P vendor's native
// library, written from the semantics the SDK relies on.
//
// One TCP socket per session carries channels 0-7. Every message, both ways, is a frame: 1 byte
// channel, 4-byte little-endian length, then that many bytes. The first frame from the client is
// channel 0 with the DID in UTF-8; the server answers with a raw 4-byte little-endian int (0 = ok,
// else a negative error code). connectMode and udpPort are accepted and ignored.
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPCS_APIs {
    private static final int ERROR_TIME_OUT = -3;
    private static final int ERROR_INVALID_PARAMETER = -5;
    private static final int ERROR_INVALID_SESSION_HANDLE = -11;
    private static final int ERROR_SESSION_CLOSED = -12;
    private static final int CHANNELS = 8;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final Map<Integer, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Set<Socket> CONNECTING = ConcurrentHashMap.newKeySet();
    // handles start at 1: the SDK takes a connect's result above 0 as a session
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    public static int PPCS_Connect(String did, byte connectMode, int udpPort) {
        // This stub reaches the camera over TCP at the host and port in the pppp.server system
        // property, or at the default beside it. The vendor library instead finds the device by
        // its DID through its P2P servers.
        return connect(did, System.getProperty("pppp.server", "127.0.0.1:32100"));
    }

    public static int PPCS_ConnectByServer(String did, byte connectMode, int udpPort, String serviceString) {
        return connect(did, serviceString);
    }

    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION_HANDLE;
        }
        int ch = channel & 0xff;
        if (ch >= CHANNELS || buf == null || size == null || size[0] < 0 || size[0] > buf.length) {
            return ERROR_INVALID_PARAMETER;
        }
        int wanted = size[0];
        if (wanted == 0) {
            return 0;
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (session) {
            ByteQueue queue = session.queues[ch];
            try {
                while (queue.size() < wanted && !session.closed) {
                    if (timeoutMs < 0) {
                        session.wait();
                    } else {
                        long left = deadline - System.currentTimeMillis();
                        if (left <= 0) {
                            break;
                        }
                        session.wait(left);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (queue.size() >= wanted) {
                queue.take(buf, wanted);
                return 0;
            }
            if (session.closed) {
                size[0] = 0;
                return ERROR_SESSION_CLOSED;
            }
            size[0] = queue.size();
            queue.take(buf, size[0]);
            return ERROR_TIME_OUT;
        }
    }

    public static int PPCS_Write(int handle, byte channel, byte[] data, int length) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION_HANDLE;
        }
        if ((channel & 0xff) >= CHANNELS || data == null || length < 0 || length > data.length) {
            return ERROR_INVALID_PARAMETER;
        }
        if (session.closed) {
            return ERROR_SESSION_CLOSED;
        }
        try {
            session.send(channel, data, length);
            return length;
        } catch (IOException e) {
            session.close();
            return ERROR_SESSION_CLOSED;
        }
    }

    public static int PPCS_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION_HANDLE;
        }
        int ch = channel & 0xff;
        if (ch >= CHANNELS) {
            return ERROR_INVALID_PARAMETER;
        }
        synchronized (session) {
            int waiting = session.queues[ch].size();
            if (session.closed && waiting == 0) {
                return ERROR_SESSION_CLOSED;
            }
            if (writeSize != null) {
                // In this stub this is always 0, because PPCS_Write hands each frame to the socket
                // at once. The vendor library reports here the bytes it still holds unsent, which
                // a sender can use to pace its writes.
                writeSize[0] = 0;
            }
            if (readSize != null) {
                readSize[0] = waiting;
            }
            return 0;
        }
    }

    /**
     * Mode: 0 when the peer is on this host or a private network (as LAN), 1 otherwise (as relay).
     * The WAN address is reported as the local one.
     */
    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION_HANDLE;
        }
        if (session.closed) {
            return ERROR_SESSION_CLOSED;
        }
        if (info == null) {
            return ERROR_INVALID_PARAMETER;
        }
        Socket socket = session.socket;
        InetAddress local = socket.getLocalAddress();
        InetAddress remote = socket.getInetAddress();
        boolean lan = remote.isLoopbackAddress() || remote.isSiteLocalAddress() || remote.isLinkLocalAddress();
        info.set(local.getHostAddress(), socket.getLocalPort(), local.getHostAddress(), socket.getLocalPort(),
                remote.getHostAddress(), socket.getPort(), lan ? 0 : 1);
        return 0;
    }

    public static int PPCS_ForceClose(int handle) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return ERROR_INVALID_SESSION_HANDLE;
        }
        session.close();
        return 0;
    }

    public static int PPCS_Connect_Break() {
        for (Socket socket : CONNECTING) {
            closeQuietly(socket);
        }
        return 0;
    }

    private static int connect(String did, String hostPort) {
        int colon = hostPort == null ? -1 : hostPort.lastIndexOf(':');
        if (did == null || colon < 0) {
            return ERROR_INVALID_PARAMETER;
        }
        int port;
        try {
            port = Integer.parseInt(hostPort.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return ERROR_INVALID_PARAMETER;
        }
        Socket socket = new Socket();
        CONNECTING.add(socket);
        try {
            socket.connect(new InetSocketAddress(hostPort.substring(0, colon).trim(), port), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            byte[] didBytes = did.getBytes(StandardCharsets.UTF_8);
            socket.getOutputStream().write(frame((byte) 0, didBytes, didBytes.length));
            byte[] answer = new byte[4];
            new DataInputStream(socket.getInputStream()).readFully(answer);
            int result = (answer[0] & 0xff) | (answer[1] & 0xff) << 8 | (answer[2] & 0xff) << 16 | answer[3] << 24;
            if (result != 0) {
                closeQuietly(socket);
                return result < 0 ? result : ERROR_TIME_OUT;
            }
            socket.setSoTimeout(0);
            int handle = NEXT_HANDLE.getAndIncrement();
            Session session = new Session(socket);
            SESSIONS.put(handle, session);
            Thread reader = new Thread(session::readLoop, "PPCS-reader-" + handle);
            reader.setDaemon(true);
            reader.start();
            return handle;
        } catch (IOException e) {
            closeQuietly(socket);
            return ERROR_TIME_OUT;
        } finally {
            CONNECTING.remove(socket);
        }
    }

    private static byte[] frame(byte channel, byte[] data, int length) {
        byte[] out = new byte[5 + length];
        out[0] = channel;
        for (int i = 0; i < 4; i++) {
            out[1 + i] = (byte) (length >> (8 * i));
        }
        System.arraycopy(data, 0, out, 5, length);
        return out;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing left to do
        }
    }

    /** One connected session: its socket, one byte queue per channel and the closed flag. */
    private static final class Session {
        final Socket socket;
        final ByteQueue[] queues = new ByteQueue[CHANNELS];
        volatile boolean closed;

        Session(Socket socket) {
            this.socket = socket;
            for (int i = 0; i < CHANNELS; i++) {
                queues[i] = new ByteQueue();
            }
        }

        void send(byte channel, byte[] data, int length) throws IOException {
            byte[] out = frame(channel, data, length);
            synchronized (socket) {
                OutputStream stream = socket.getOutputStream();
                stream.write(out);
                stream.flush();
            }
        }

        void readLoop() {
            try {
                InputStream raw = socket.getInputStream();
                DataInputStream in = new DataInputStream(raw);
                byte[] head = new byte[5];
                while (true) {
                    in.readFully(head);
                    int length = (head[1] & 0xff) | (head[2] & 0xff) << 8 | (head[3] & 0xff) << 16 | head[4] << 24;
                    if (length < 0) {
                        break;
                    }
                    byte[] data = new byte[length];
                    in.readFully(data);
                    int ch = head[0] & 0xff;
                    if (ch < CHANNELS) {
                        synchronized (this) {
                            queues[ch].append(data);
                            notifyAll();
                        }
                    }
                }
            } catch (IOException e) {
                // end of stream or a broken socket: the session is over
            }
            close();
        }

        void close() {
            synchronized (this) {
                closed = true;
                notifyAll();
            }
            closeQuietly(socket);
        }
    }

    /** A growable FIFO of bytes. Guarded by the owning Session. */
    private static final class ByteQueue {
        private byte[] data = new byte[4096];
        private int start;
        private int end;

        int size() {
            return end - start;
        }

        void append(byte[] bytes) {
            if (end + bytes.length > data.length) {
                int size = size();
                byte[] target = size + bytes.length > data.length
                        ? new byte[Math.max(data.length * 2, size + bytes.length)] : data;
                System.arraycopy(data, start, target, 0, size);
                data = target;
                start = 0;
                end = size;
            }
            System.arraycopy(bytes, 0, data, end, bytes.length);
            end += bytes.length;
        }

        void take(byte[] dst, int count) {
            System.arraycopy(data, start, dst, 0, count);
            start += count;
            if (start == end) {
                start = 0;
                end = 0;
            }
        }
    }
}
