package com.xm.sdk.apis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.pppp_api.ByteUtils;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.xm.sdk.bean.CameraSceneInfo;
import com.xm.sdk.bean.ConnectParams;
import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.bean.StreamPacket;
import com.xm.sdk.bean.p2p.ConnectInfo;
import com.xm.sdk.bean.p2p.P2PInfo;
import com.xm.sdk.bean.p2p.ResponseInfo;
import com.xm.sdk.conversion.MD5Utils;
import com.xm.sdk.conversion.UTCDate;
import com.xm.sdk.dispatch.CommandDispatcher;
import com.xm.sdk.interfaces.av.AVDataFilter;
import com.xm.sdk.interfaces.av.AudioFrameFilter;
import com.xm.sdk.interfaces.av.FrameAssembler;
import com.xm.sdk.interfaces.av.PhotoPacketAssembler;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.interfaces.av.VideoFrameFilter;
import com.xm.sdk.log.XMLog;
import com.xm.sdk.struct.DeviceCommandBuilder;
import com.xm.sdk.struct.StreamConfig;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSessionClient {

    /**
     * Set when startWorkers starts the buffer-check thread. Both stop methods clear it, so the
     * next startWorkers starts another one.
     */
    boolean threadsStarted;
    /**
     * Set by startFetchRecThumb when it starts the reader pair for a thumbnail. handlePhotoFrame
     * clears it once it reports a photo result. While it is set, live video and playback reuse the
     * running readers instead of starting new ones.
     */
    boolean photoPending;
    /**
     * Marks audio readers as started for record playback. resetPlaybackFlags clears it together
     * with recordPlaying when a stream-end frame arrives or when playback is ended with token 3.
     */
    boolean audioRecordPlaying;
    /**
     * Set when record playback has started the video readers or reused them. It is checked
     * alongside videoStarted and photoPending, so only one video reader pair is started at a time.
     */
    boolean recordPlaying;
    boolean audioStarted;
    /**
     * Set whenever any path starts or reuses the video readers. stopVideoStream and both stop
     * methods clear it.
     */
    boolean streaming;

    /**
     * Frame counter for outgoing talkback packets. It is reset to zero on every connect and
     * incremented once per sendStreamData call on the older framing.
     */
    int sequenceNumber;
    /**
     * One-element output arrays that sendRaw reuses for PPCS_Check_Buffer. Only the send-side
     * figure is read.
     */
    private int[] sendBufferInfo;
    private int[] recvBufferInfo;

    /**
     * Chosen on each connect from the DID prefix by isNewProtocolDid. It selects the header size,
     * the packet builders and several command ids throughout the class.
     */
    boolean isNewProtocol;
    /**
     * Chosen at connect time from the calling thread's name. When true, dispatchMessage posts to
     * messageHandler, which must already exist; the connect paths and isConnected create it when
     * they choose this mode.
     */
    private boolean isMainThread;
    private Handler messageHandler;
    boolean videoStarted;
    String connectDid;
    /**
     * PPCS session handle; -1 means there is no session. Every read and write passes it straight
     * to PPCS_APIs.
     */
    int sessionHandle;
    /**
     * Default channel number, used in channel JSON and payloads when a method takes no channelNo
     * argument. It is set on connect or by setComDefaultChannel.
     */
    private int channel;

    PacketReadThread videoThread;
    AudioPacketReadThread audioThread;
    VideoDispatchThread videoReceiveThread;
    private AudioDispatchThread audioReceiveThread;

    private String cameraSn;
    StreamListener streamListener;
    VideoFrameFilter videoFilter;
    AudioFrameFilter audioFilter;
    FrameAssembler frameAssembler;
    boolean connected;
    /**
     * Timing and address record for the latest connectWithParams call, handed to avDataFilter when
     * one is set.
     */
    private ConnectInfo connectInfo;
    private AVDataFilter avDataFilter;
    /**
     * Maps a command id to the ResponseInfo of a request still awaiting its answer. sendCommand
     * fills it and deliverMessage drains it. A second request with the same id replaces the first
     * entry.
     */
    Map pendingRequests;
    ConnectParams connectParams;
    Vector videoPackets;
    Vector audioPackets;
    int retryCount;

    CommandDispatcher commandDispatcher;
    private BufferCheckThread bufferCheckThread;
    HeartbeatThread heartbeatThread;
    /**
     * Guards the heartbeat start in startWorkers. The stop methods clear it but leave
     * heartbeatThread set.
     */
    boolean heartbeatStarted;

    /**
     * Created on the first photo frame and kept for later ones, so the pieces of a photo
     * accumulate across calls.
     */
    private PhotoPacketAssembler photoAssembler;

    public static void setContext(Context ctx){
        if(ctx!=null){
            ctx.getApplicationContext();
        }
    }

    /**
     * Call this before setStreamListener. The video filter receives whatever value this field
     * holds at the moment setStreamListener runs.
     */
    protected void setAVDataFilter(AVDataFilter avDataFilter) {
        this.avDataFilter = avDataFilter;
        XMLog.log("-----> init setAVDataFilter");
    }

    /**
     * Builds the string packageName/versionName/versionCode from ByteUtils. A null context gives
     * an empty string. An exception part way keeps whatever was appended before it; for example, a
     * failure on the version name leaves the package name and one slash.
     */
    public static String getLocalVersionName(Context ctx) {
        StringBuilder versionBuilder=new StringBuilder();
        if (ctx==null){
            return  versionBuilder.toString();
        }
        try {
            versionBuilder.append(ByteUtils.packageName(ctx))
                           .append("/")
                          .append(ByteUtils.versionName(ctx))
                           .append("/")
                           .append(ByteUtils.versionCode(ctx));
       }catch (Exception e){
        }
        return versionBuilder.toString();
    }

    /**
     * Leaves the listener, dispatcher and filters null. setStreamListener must run before anything
     * is dispatched, because dispatchMessage drops messages while either the listener or the
     * dispatcher is null.
     */
    public CameraSessionClient() {
        this.videoStarted = false;
        this.streaming = false;
        this.threadsStarted = false;
        this.audioStarted = false;
        this.recordPlaying = false;
        this.audioRecordPlaying = false;
        this.photoPending = false;
        // -1 marks "no session" until a connect succeeds.
        this.sessionHandle = -1;
        this.connectDid = null;
        this.heartbeatStarted = false;
        // Defaults to main-thread delivery; the connect paths recompute this value.
        this.isMainThread = true;
        this.connectParams = new ConnectParams();
        this.videoPackets = new Vector();
        this.audioPackets = new Vector();
        this.pendingRequests = new ConcurrentHashMap();
        this.retryCount = 0;
        this.sendBufferInfo = new int[1];
        this.recvBufferInfo = new int[1];
        this.sequenceNumber = 0;
    }

    /**
     * Starts from the same state as the no-argument constructor, then does the listener setup of
     * setStreamListener: a fresh dispatcher, plus fresh video and audio filters and a frame
     * assembler, all bound to the listener.
     */
    public CameraSessionClient(StreamListener streamListener) {
        this.videoStarted = false;
        this.streaming = false;
        this.threadsStarted = false;
        this.audioStarted = false;
        this.recordPlaying = false;
        this.audioRecordPlaying = false;
        this.photoPending = false;
        this.sessionHandle = -1;
        this.connectDid = null;
        this.heartbeatStarted = false;
        this.isMainThread = true;
        this.connectParams = new ConnectParams();
        this.videoPackets = new Vector();
        this.audioPackets = new Vector();
        this.pendingRequests = new ConcurrentHashMap();
        this.retryCount = 0;
        this.sendBufferInfo = new int[1];
        this.recvBufferInfo = new int[1];
        this.sequenceNumber = 0;

        // A null listener leaves the dispatcher and filters null, so incoming messages are
        // dropped.
        if (streamListener == null) {
            this.streamListener = null;
            return;
        }
        this.streamListener = streamListener;
        if (this.commandDispatcher == null) {
            this.commandDispatcher = new CommandDispatcher(streamListener);
        } else {
            this.commandDispatcher=null;
            this.commandDispatcher = new CommandDispatcher(streamListener);
        }
        if (this.videoFilter != null) {
            this.audioFilter.reset(0);
            this.videoFilter.reset(0);
            this.frameAssembler.reset(0);
        }
        this.videoFilter = new VideoFrameFilter(streamListener);
        this.audioFilter = new AudioFrameFilter(streamListener);
        this.frameAssembler = new FrameAssembler();
        this.videoFilter.setAVDataFilter(this.avDataFilter);
    }
    public String getConnectDID() {
        return this.connectDid;
    }

    /**
     * A null listener only clears the field and keeps the old dispatcher and filters.
     * dispatchMessage then drops everything, because it checks the listener first.
     */
    public void setStreamListener(StreamListener streamListener) {
        if (streamListener == null) {
            this.streamListener = null;
            return;
        }
        this.streamListener = streamListener;
        // Each non-null listener replaces the dispatcher with a new one bound to that listener.
        if (this.commandDispatcher == null) {
            this.commandDispatcher = new CommandDispatcher(streamListener);
        } else {
            this.commandDispatcher=null;
            this.commandDispatcher = new CommandDispatcher(streamListener);
        }
        // The old filters and the assembler are reset with 0 before the new ones replace them.
        if (this.videoFilter != null) {
            this.videoFilter.reset(0);
            this.audioFilter.reset(0);
            this.frameAssembler.reset(0);
        }
        this.videoFilter = new VideoFrameFilter(streamListener);
        this.audioFilter = new AudioFrameFilter(streamListener);
        this.frameAssembler=new FrameAssembler();

        // The video filter takes the AV data filter as it stands now; a later setAVDataFilter call
        // does not reach it.
        this.videoFilter.setAVDataFilter(this.avDataFilter);
    }

    /**
     * Starts the buffer-check thread once per start cycle. It first creates the frame assembler if
     * none exists, because readCommandPacket needs it for older-framing bodies. On the older
     * framing it then also starts the heartbeat thread. Every successful connect calls this, and
     * so does isConnected.
     */
    private void startWorkers() {
        if (!this.threadsStarted) {
            if (this.frameAssembler == null) {
                this.frameAssembler = new FrameAssembler();
            }
            this.threadsStarted = true;
            this.bufferCheckThread = new BufferCheckThread(this);
            this.bufferCheckThread.start();

        }
        if (!this.isNewProtocol) {
            if (!this.heartbeatStarted) {
                this.heartbeatStarted = true;
                // A heartbeat thread kept from an earlier session is not restarted; only the flag
                // is set.
                if (this.heartbeatThread == null) {
                    this.heartbeatThread = new HeartbeatThread(this);
                    this.heartbeatThread.start();
                }
            }
        }
    }

    public void isResetDev(int result) {
        switch (result) {

            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
            case -8:
            case -9:
            case -10:
            case -11:
            case -15:
            case -17:
            case -18:
            case -14:
            case -20:
            case -21:
            case -5000:
                break;

            case -12:
            case -13:
            case -16:
            case -19:
                return;

            default:
                break;
        }
    }

    /**
     * Returns the first index i in [start, end) where patten matches in full with i +
     * patten.length ≤ end. It returns -1 for null or empty input or when there is no match, and
     * end is clamped to pool.length. Example: pool {1,2,3,2,3}, patten {2,3}, start 0, end 5
     * matches at i=1, so 1 is returned. With end 2, the candidate at 1 does not fit (1+2 > 2), so
     * the result is -1.
     */
    public static int getByteIndexOf(byte[] pool, byte[] patten, int start, int end) {
        if (pool == null || patten == null) {
            return -1;
        }
        if (pool.length == 0 || patten.length == 0) {
            return -1;
        }
        if (end > pool.length) {
            end = pool.length;
        }
        int i = start;
        while (i < end) {
            // The first byte and the fit check gate the inner loop, which breaks at the first
            // mismatch. j reaching the pattern length means a full match.
            if (pool[i] == patten[0] && i + patten.length <= end) {
                int j = 1;
                while (j < patten.length) {
                    if (pool[i + j] != patten[j]) {
                        break;
                    }
                    j++;
                }
                if (j == patten.length) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Parses a 12-byte audio header by hand. The marker at bytes 0–1 must equal 0x5aa5, bytes 2–3
     * hold a positive 16-bit length, bytes 4–7 a 32-bit timestamp, and the payload starts at byte
     * 12; bytes 8–11 are not read. The payload is copied out, cut to 320 bytes for codec 8, and
     * passed to the listener.
     */
    protected final void handleAudioPacket(byte[] data) {
        if (data == null) {
            return;
        }
        // Input shorter than 12 bytes cannot hold the header and is dropped silently.
        if (data.length < 12) {
            return;
        }
        AVStreamHeader streamHeader = new AVStreamHeader();
        byte[] markerBytes = new byte[2];
        System.arraycopy(data, 0, markerBytes, 0, markerBytes.length);
        short marker = ByteUtils.bytesToShort(markerBytes);



        if (marker != 0x5aa5) {
            streamHeader = null;
        } else {
            byte[] lengthBytes = new byte[2];
            System.arraycopy(data, 2, lengthBytes, 0, lengthBytes.length);
            short length = ByteUtils.bytesToShort(lengthBytes);
            // The length is a short, so it is at most 32767. Zero or negative values end parsing.
            if (length <= 0) {
                streamHeader = null;
            } else {
                streamHeader.m_PacketDataSize = length;
                byte[] timeStampBytes = new byte[4];
                System.arraycopy(data, 4, timeStampBytes, 0, timeStampBytes.length);
                streamHeader.m_TimeStamp =  ByteUtils.bytesToInt(timeStampBytes);
            }
        }
        if (streamHeader == null) {
            return;
        }
        // The declared size must fit after the 12 header bytes. For 100 bytes of input, a size of
        // 88 passes and 89 is dropped.
        if (streamHeader.m_PacketDataSize <= 0 || streamHeader.m_PacketDataSize > data.length - 12) {
            return;
        }
        byte[] netAudioData = new byte[streamHeader.m_PacketDataSize];
        System.arraycopy(data, 12, netAudioData, 0, netAudioData.length);
        // With codecType 8, the audio is cut to one 320-byte block before delivery.
        if (StreamConfig.codecType == 8) {
            netAudioData = trimToPcmBlock(netAudioData);
        }
        // streamListener is used without a null check, so a listener must be set before audio
        // arrives.
        this.streamListener.onAudioData(netAudioData, netAudioData.length, streamHeader.m_TimeStamp);
    }

    /**
     * Parses the header from data with DeviceCommandBuilder, then reads exactly m_PacketDataSize
     * body bytes from channel 2, with timeout 5000, into a fresh buffer. For codec 8 the buffer is
     * trimmed and the header size rewritten before the read result is checked. A negative read
     * result gives null; otherwise a StreamPacket pairing the body and the header is returned.
     */
    protected final StreamPacket readAudioFrame(byte[] data, byte errnoFlag) {
        if (data == null) {
            return null;
        }
        AVStreamHeader header = DeviceCommandBuilder.parseStreamHeader(data);
        if (header == null) {
            return null;
        }
        if (header.m_PacketDataSize <= 0) {
            return null;
        }
        byte[] rawAudio = new byte[header.m_PacketDataSize];
        // The one-element array passes the byte count to PPCS_Read by reference.
        int[] remainBuffer = new int[]{header.m_PacketDataSize};
        int result = PPCS_APIs.PPCS_Read(this.sessionHandle, (byte) 2, rawAudio, remainBuffer, 5000);
        if (StreamConfig.codecType == 8) {
            rawAudio = trimToPcmBlock(rawAudio);
            header.m_PacketDataSize = rawAudio.length;
        }
        if (result >= 0) {
            StreamPacket streamPacket = new StreamPacket();
            streamPacket.setData(rawAudio);
            streamPacket.setHeader(header);
            return streamPacket;
        }
        return null;
    }

    /**
     * Keeps at most the first 320 bytes. An input of 500 bytes gives 320; an input of 200 bytes is
     * returned as the same array.
     */
    private static byte[] trimToPcmBlock(byte[] raw) {
        int trimmedLength = 320;
        if (raw.length <= 320) {
            return raw;
        }
        byte[] trimmed = new byte[trimmedLength];
        System.arraycopy(raw, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /**
     * Parses a video header and branches on its fields. Frame type 4 ends the stream. Model 7 is a
     * photo piece. Model 1 is a video frame read from channel 1 with timeout 10000. Model 224 with
     * cmd 10 also clears playback state and posts the end event. Only the model 1 path returns a
     * packet; every other case returns null after its side effect.
     */
    protected final StreamPacket readVideoFrame(byte[] data, byte errnoFlag) {
        if (data == null) {
            return null;
        }
        AVStreamHeader header = DeviceCommandBuilder.parseStreamHeader(data);
        // A size of zero passes, giving an empty buffer and a zero-length read request.
        if (header == null || header.m_PacketDataSize < 0) {
            return null;
        }
        byte[] videoPayload = new byte[header.m_PacketDataSize];
        int[] readBuffer = new int[]{header.m_PacketDataSize};
        // On stream end the flags are cleared, an event is posted, and the listener gets an empty
        // buffer with the header's frame type rewritten to 10.
        if (header.m_FrameType == 4) {
            handleStreamEnd();
            if (this.streamListener != null) {
                header.m_FrameType = 10;
                this.streamListener.onVideoDataAVStreamHeader(new byte[0], 0, header);
            }
            return null;
        }
        if (header.m_VideoFrameModel == 7) {
            // The return value of handlePhotoFrame is not used; the photo reaches the listener
            // from inside that method.
            handlePhotoFrame(header);
        } else if (header.m_VideoFrameModel == 1) {
            int result = PPCS_APIs.PPCS_Read(this.sessionHandle, (byte) 1, videoPayload, readBuffer, 10000);
            if (result < 0) {
                return null;
            }
            StreamPacket streamPacket = new StreamPacket();
            streamPacket.setData(videoPayload);
            streamPacket.setHeader(header);
            return streamPacket;
        } else if (header.m_VideoFrameModel == 224 && header.m_Cmd == 10) {
            handleStreamEnd();
        }
        return null;
    }

    /**
     * Clears the playback flags and posts event 101 under packet type 1438340539. deliverMessage
     * routes that to dispatchEvent with an empty JSON object.
     */
    private void handleStreamEnd() {
        resetPlaybackFlags();
        dispatchMessage(1438340539, 101, null);
    }

    /**
     * Reads the whole photo piece from channel 1 with timeout -1, then parses a 40-byte
     * sub-header: magic at 0, cmd at 4, data length at 8, end flag at 12, picture type at 16, a
     * 9-byte extension at 20 and an 11-byte prefix at 29 (the two strings are decoded as UTF-8 and
     * trimmed). The dataLen bytes after the sub-header go to the photo assembler. It returns -1
     * for a bad piece, 0 while a photo is still incomplete, and -999 once the listener has been
     * told.
     */
    private int handlePhotoFrame(AVStreamHeader header) {
        // A body shorter than the sub-header is rejected before any read.
        if (header.m_PacketDataSize < 40) {
            return -1;
        }
        byte[] photoData = new byte[header.m_PacketDataSize];
        int[] readBuffer = new int[]{header.m_PacketDataSize};
        int result = PPCS_APIs.PPCS_Read(this.sessionHandle, (byte) 1, photoData, readBuffer, -1);
        String extension = null;
        String prefix = null;
        byte[] headerSlice = new byte[40];
        System.arraycopy(photoData, 0, headerSlice, 0, headerSlice.length);
        byte[] magic = new byte[4];
        System.arraycopy(headerSlice, 0, magic, 0, magic.length);
        int magicInt = ByteUtils.bytesToInt(magic);
        if (magicInt != 0x55aa55aa) {
            return -1;
        }
        byte[] cmdBytes = new byte[4];
        System.arraycopy(headerSlice, 4, cmdBytes, 0, cmdBytes.length);
        int cmdInt = ByteUtils.bytesToInt(cmdBytes);
        byte[] lengthBytes = new byte[4];
        System.arraycopy(headerSlice, 8, lengthBytes, 0, lengthBytes.length);
        int dataLen = ByteUtils.bytesToInt(lengthBytes);
        // dataLen must fit after the sub-header; a 1040-byte body allows a dataLen of at most
        // 1000.
        if (dataLen < 0 || dataLen > photoData.length - 40) {
            return -1;
        }
        byte[] endBytes = new byte[4];
        System.arraycopy(headerSlice, 12, endBytes, 0, endBytes.length);
        int isEnd = ByteUtils.bytesToInt(endBytes);
        byte[] typeBytes = new byte[4];
        System.arraycopy(headerSlice, 16, typeBytes, 0, typeBytes.length);
        int picType = ByteUtils.bytesToInt(typeBytes);
        byte[] extensionBytes = new byte[9];
        System.arraycopy(headerSlice, 20, extensionBytes, 0, extensionBytes.length);
        try {
            extension = new String(extensionBytes, "utf-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] prefixBytes = new byte[11];
        System.arraycopy(headerSlice, 29, prefixBytes, 0, prefixBytes.length);
        try {
            prefix = new String(prefixBytes, "utf-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] payload = new byte[dataLen];
        System.arraycopy(photoData, 40, payload, 0, payload.length);
        if (this.photoAssembler == null) {
            this.photoAssembler = new PhotoPacketAssembler();
        }
        // The stream header's command, packet count and current index steer the assembler.
        byte[] photo = this.photoAssembler.assemble(payload, header.m_Cmd, header.m_PacketCnt, header.m_CurPacketNum);
        // an incomplete photo waits for its remaining packets
        if (photo == null && picType != 0) {
            return 0;
        }
        // Type 1 delivers the photo with its prefix and extension when the body read succeeded,
        // and null data otherwise. Any other type reports only the sub-header numbers. Every
        // report clears photoPending.
        if (picType == 1) {
            if (photo == null) {
                this.streamListener.onPhotoDataRet(isEnd, cmdInt, dataLen, null, picType, "", "");
                this.photoPending = false;
                return -999;
            }
            if (result >= 0) {
                this.streamListener.onPhotoDataRet(isEnd, cmdInt, dataLen, photo, picType, prefix, extension);
            } else {
                this.streamListener.onPhotoDataRet(isEnd, cmdInt, dataLen, null, picType, "", "");
            }
            this.photoPending = false;
        } else {
            this.streamListener.onPhotoDataRet(isEnd, cmdInt, dataLen, null, picType, "", "");
            this.photoPending = false;
        }
        return -999;
    }

    /**
     * Creates the Handler once; later calls keep the existing one. The connect paths call it only
     * when they run on a thread whose name contains "main".
     */
    private void initMessageHandler() {
        if (this.messageHandler != null) {
            return;
        }
        this.messageHandler = new SessionMessageHandler(this);
    }

    /**
     * Drops the message when there is no listener or no dispatcher. In main-thread mode it copies
     * packType, msgid and data into a Bundle under valueType, cmdCode and DataBuff and posts it to
     * messageHandler. Otherwise it delivers at once on the caller's thread.
     */
    private void dispatchMessage(int packType, int msgid, byte[] data) {

        if (this.streamListener == null) {
            return;
        }
        if (this.commandDispatcher == null) {
            return;
        }
        if (this.isMainThread) {
            Message msg = this.messageHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("valueType", packType);
            b.putInt("cmdCode", msgid);
            b.putByteArray("DataBuff", data);
            msg.setData(b);
            msg.sendToTarget();
            return;
        }
        deliverMessage(packType, msgid, data);
    }

    // The dispatch itself, on the caller's thread or, through SessionMessageHandler, on the main one.
    void deliverMessage(int packType, int msgid, byte[] data) {
        try {
            String dataJsonStr;
            JSONObject dataJsonObject;
            // Packet type 1437226410 is handled as a command response and 1438340539 as an event;
            // any other value is ignored.
            switch (packType) {
                case 1437226410:
                    // A response with no body still reaches the dispatcher, as an empty JSON
                    // object.
                    if (data == null) {
                        dataJsonObject = new JSONObject();
                        this.commandDispatcher.dispatchResponse(this.connectDid, msgid, dataJsonObject);
                        return;
                    }
                    dataJsonStr = new String(data, "utf-8");
                    // An empty body string dispatches nothing and records no timing. Malformed
                    // JSON throws a JSONException, which the outer handler catches and logs.
                    if (!dataJsonStr.equals("")) {
                        dataJsonObject = new JSONObject(dataJsonStr);
                        this.commandDispatcher.dispatchResponse(this.connectDid, msgid, dataJsonObject);

                        try {
                            // Timing is reported only when an AV data filter is set and the
                            // command id has a pending entry. A request stamped at 1000 ms and
                            // answered at 1250 ms reports 250. The entry is removed only here, so
                            // without a filter entries stay until the same id is sent again.
                            if (this.avDataFilter != null) {
                                ResponseInfo responseInfo = (ResponseInfo) this.pendingRequests.get(msgid);
                                if (responseInfo != null) {
                                    responseInfo.setResponseTime(System.currentTimeMillis());
                                    responseInfo.setResponseBody(dataJsonStr);
                                    responseInfo.setCmd(msgid);
                                    responseInfo.setSession(this.sessionHandle);
                                    responseInfo.setTimeConsume(responseInfo.getResponseTime() - responseInfo.getRequestTime());
                                    this.avDataFilter.p2pRequestData(responseInfo);
                                    this.pendingRequests.remove(Integer.valueOf(msgid));
                                    return;
                                }
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            XMLog.log(e);
                            return;
                        }
                    }
                    return;

                // Events are always dispatched; a null or empty body becomes an empty JSON object.
                case 1438340539:
                    if (data != null) {
                        dataJsonStr = new String(data, "utf-8");
                        if (!dataJsonStr.equals("")) {
                            dataJsonObject = new JSONObject(dataJsonStr);
                            this.commandDispatcher.dispatchEvent(msgid, dataJsonObject);
                            return;
                        }
                        dataJsonObject = new JSONObject();
                        this.commandDispatcher.dispatchEvent(msgid, dataJsonObject);
                        return;
                    }
                    dataJsonObject = new JSONObject();
                    this.commandDispatcher.dispatchEvent(msgid, dataJsonObject);
                    return;

                default:
                    return;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            XMLog.log(e2);
        }


    }

    /**
     * Ends the record-playback state for both video and audio.
     */
    private void resetPlaybackFlags() {
        this.recordPlaying = false;
        this.audioRecordPlaying = false;
    }

    /**
     * Writes on channel 2 only while PPCS_Check_Buffer reports fewer than 10240 bytes pending in
     * the send buffer. Otherwise it returns -9999 and the packet is not sent.
     */
    private int sendRaw(int p2pCHANNEL, byte[] rawData) {

        PPCS_APIs.PPCS_Check_Buffer(this.sessionHandle, (byte) 2, this.sendBufferInfo, this.recvBufferInfo);
        if (this.sendBufferInfo[0] < 10240) {
            return PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) 2, rawData, rawData.length);
        }
        return -9999;
    }

    /**
     * Wraps one talkback frame and sends it through sendRaw. The newer framing uses
     * buildDataPacket and leaves payloadSize and the counter aside. The older framing builds a
     * frame with sequenceNumber + 1 and then increments the counter.
     */
    protected final int sendStreamData(byte[] payload, int payloadSize) {
        byte[] packet;
        if (this.isNewProtocol) {
            return sendRaw(2, DeviceCommandBuilder.buildDataPacket(payload));
        }
        // For codec 8, the frame is resized to 24 header bytes plus the payload plus a 4-byte
        // trailer, and the old counter is written into the trailer. Example: with sequenceNumber 5
        // and 320 payload bytes, the header is built with 6, the packet length is 348, bytes
        // 344–347 hold 5, and the counter becomes 6. Arrays.copyOf pads with zeros or truncates to
        // that length.
        if (StreamConfig.codecType == 8) {
            packet = java.util.Arrays.copyOf(DeviceCommandBuilder.buildFramePacket(payload, payloadSize, this.sequenceNumber + 1), 24 + payload.length + 4);
            byte[] seqBytes = ByteUtils.intToBytes(this.sequenceNumber);
            System.arraycopy(seqBytes, 0, packet, 24 + payload.length, seqBytes.length);
            this.sequenceNumber++;
            return sendRaw(2, packet);
        }
        packet = DeviceCommandBuilder.buildFramePacket(payload, payloadSize, this.sequenceNumber + 1);
        this.sequenceNumber++;
        return sendRaw(2, packet);
    }


    protected void setComDefaultChannel(int channelNo) {
        this.channel = channelNo;
    }

    /**
     * Opens a direct connection with mode 0x0e, then starts the workers and logs in with an empty
     * user id. Only a positive handle counts as success; a failure is reported to the listener.
     * The handle is returned either way.
     */
    protected int startConnectDevice(String did, int channel, String user, String pwd) {
        if (connectDirect(did, channel, (byte) 0x0e, user, pwd) > 0) {
            this.startWorkers();
            this.sendLoginCommand(user, pwd, "");
        } else {
            notifyConnectFailed(this.sessionHandle);
        }
        return this.sessionHandle;
    }


    /**
     * Same as the four-argument form, but the caller chooses the connect mode.
     */
    protected int startConnectDevice(String did, int channel, byte connectMode, String user, String pwd) {
        if (connectDirect(did, channel, connectMode, user, pwd) > 0) {
            this.startWorkers();
            this.sendLoginCommand(user, pwd, "");
        } else {
            notifyConnectFailed(this.sessionHandle);
        }
        return this.sessionHandle;
    }

    /**
     * Connects with the parameter objects. Without init options it sends the JSON login with the
     * given user id. With them it sends the compact login and starts the video or audio readers
     * for each flag equal to 1, without waiting for the device's answer.
     */
    protected int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P connectParams, ParamInitDev paramInitDev) {

        if (connectWithParams(paramConnectDev, connectParams) > 0) {
            this.startWorkers();
            if (paramInitDev == null) {
                this.sendLoginCommand(paramConnectDev.getUserName(), paramConnectDev.getPassword(), paramConnectDev.getUserId());
            } else {
                this.sendLoginCommandWithOptions(paramConnectDev.getUserName(), paramConnectDev.getPassword(), paramInitDev.getEnableVideo(), paramInitDev.getEnableMic(), paramInitDev.getRes());
                if (paramInitDev.getEnableVideo() == 1) {
                    this.startVideoThreads();
                }
                if (paramInitDev.getEnableMic() == 1) {
                    this.startAudioThreads();
                }
            }
        } else {
            notifyConnectFailed(this.sessionHandle);
        }
        return this.sessionHandle;
    }

    /**
     * Connects and sends the JSON login, carrying the user id from paramConnectDev.
     */
    protected int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P connectParams) {
        if (connectWithParams(paramConnectDev, connectParams) > 0) {
            this.startWorkers();
            this.sendLoginCommand(paramConnectDev.getUserName(), paramConnectDev.getPassword(),paramConnectDev.getUserId());
        } else {
            notifyConnectFailed(this.sessionHandle);
        }
        return this.sessionHandle;
    }

    /**
     * Direct connect followed by the compact login. Readers start for enableVideo or enableMic
     * equal to 1.
     */
    protected int startConnectDevice(String did, int channel, byte connectMode, String user, String pwd, int enableVideo, int enableMic, int res) {

        if (connectDirect(did, channel, connectMode, user, pwd) > 0) {
            this.startWorkers();
            this.sendLoginCommandWithOptions(user, pwd, enableVideo, enableMic, res);
            if (enableVideo == 1) {
                this.startVideoThreads();
            }
            if (enableMic == 1) {
                this.startAudioThreads();
            }
        } else {
            notifyConnectFailed(this.sessionHandle);
        }
        return this.sessionHandle;
    }
    /**
     * A DID starting with ZTZF, DDMPP or DMS selects the newer framing. Callers check the DID for
     * null first.
     */
    private static boolean isNewProtocolDid(String did){
        boolean newProtocol=false;
        if (did.startsWith("ZTZF")|| did.startsWith("DDMPP")|| did.startsWith("DMS")){
            newProtocol=true;
        }
        return newProtocol;
    }
    /**
     * Connects with PPCS_Connect, or with PPCS_ConnectByServer when a non-empty service string is
     * given, using the mode and UDP port from connectParams. The protocol, serial, channel and
     * delivery mode are fixed before the call. The elapsed time, plus the P2P addresses for a
     * non-negative handle, are reported to avDataFilter whether or not the connect succeeded.
     */
    private int connectWithParams(ParamConnectDev paramConnectDev, ParamConnectP2P connectParams) {
        this.connectInfo = new ConnectInfo();
        this.connectInfo.setStartTime(System.currentTimeMillis());

        this.connectInfo.setSn(paramConnectDev.getSn());
        this.connectInfo.setDid(paramConnectDev.getDid());
        this.connectInfo.setConnectType(connectParams.getConnectMode());

        // The counter restarts at 0 for each new session.
        DeviceCommandBuilder.detectProtocol(paramConnectDev.getDid());
        this.sequenceNumber = 0;
        // The thread name decides the delivery mode. A connect from a thread whose name contains
        // "main" makes messages go through the Handler.
        if (Thread.currentThread().getName().contains("main")) {
            this.isMainThread = true;
            this.initMessageHandler();
        } else {
            this.isMainThread = false;
        }
        this.sessionHandle = -1;
        this.connectDid = paramConnectDev.getDid();
        this.cameraSn = paramConnectDev.getSn();
        DeviceCommandBuilder.setCameraSerial(this.cameraSn);
        this.isNewProtocol = false;
        if (this.connectDid != null && (isNewProtocolDid(paramConnectDev.getDid()))) {
            this.isNewProtocol = true;
        }
        this.channel = paramConnectDev.getChannel();
        if (connectParams.getServiceString()==null || connectParams.getServiceString().isEmpty()) {
            this.sessionHandle = PPCS_APIs.PPCS_Connect(paramConnectDev.getDid(), connectParams.getConnectMode(),connectParams.getUdpPort());
        } else {
            this.sessionHandle = PPCS_APIs.PPCS_ConnectByServer(paramConnectDev.getDid(),connectParams.getConnectMode(),connectParams.getUdpPort(), connectParams.getServiceString());
        }
        this.connectInfo.setEndTime(System.currentTimeMillis());
        if (this.avDataFilter != null) {
            this.connectInfo.setTimeConsume(this.connectInfo.getEndTime() - this.connectInfo.getStartTime());
            this.connectInfo.setSession(this.sessionHandle);
            if (this.sessionHandle >= 0) {
                this.connectInfo.setP2PInfo(getSessionInfo());
            }
            this.avDataFilter.p2pConnectInfo(this.connectInfo);

        }
        // connected is set for any non-negative handle, including 0.
        if (this.sessionHandle < 0) {
            return this.sessionHandle;
        }
        this.connected = true;
        return this.sessionHandle;
    }

    /**
     * Direct connect with UDP port 0 and no timing report. The handle is reset to -1 first, so the
     * check that follows always enters the connect call.
     */
    private int connectDirect(String did, int channel, byte connectMode, String user, String pwd) {
        DeviceCommandBuilder.setDeviceModel(did);
        DeviceCommandBuilder.detectProtocol(did);
        this.sequenceNumber = 0;
        if (Thread.currentThread().getName().contains("main")) {
            this.isMainThread = true;
            this.initMessageHandler();
        } else {
            this.isMainThread = false;
        }
        this.sessionHandle = -1;
        this.connectDid = did;
        this.isNewProtocol = false;
        if (this.connectDid != null && (isNewProtocolDid(did))) {
            this.isNewProtocol = true;
        }
        this.channel = channel;
        if (this.sessionHandle < 0) {
            this.sessionHandle = PPCS_APIs.PPCS_Connect(did, connectMode,0);
            if (this.sessionHandle < 0) {
                return this.sessionHandle;
            }
            this.connected = true;
        }
        return this.sessionHandle;
    }

    /**
     * Builds a JSON login with the username, the current time in ms, six random decimal digits,
     * the user id, and auth = MD5 of user:digits:pwd; for example, user u with digits 042917
     * hashes u:042917:pwd. Video and mic are 0 and res is 1. The login is sent as command 1. A
     * JSONException leaves the object partly filled, but it is still sent.
     */
    private int sendLoginCommand(String user, String pwd, String userId) {
        JSONObject loginJson = new JSONObject();
        String digits = "";
        for (int i = 0; i < 6; i++) {
            digits = digits + String.valueOf((int) (Math.random() * 10.0d));
        }
        try {
            loginJson.put("username", user);
            loginJson.put("timestamp", System.currentTimeMillis());
            loginJson.put("random", digits);
            loginJson.put("user_id", userId);
            String authMd5 = MD5Utils.getMD5Value(new StringBuilder().append(user).append(":").append(digits).append(":").append(pwd).toString());
            loginJson.put("auth", authMd5);
            loginJson.put("video", 0);
            loginJson.put("mic", 0);
            loginJson.put("res", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 1, loginJson.toString().getBytes());
    }

    /**
     * Compact login: the same kind of digit nonce and MD5 digest, packed by ByteUtils together
     * with the stream options and sent as command 1.
     */
    private int sendLoginCommandWithOptions(String user, String pwd, int video, int mic, int res) {
        String digits = "";
        for (int i = 0; i < 6; i++) {
            digits = digits + String.valueOf((int) (Math.random() * 10.0d));
        }
        String authMd5 = MD5Utils.getMD5Value(new StringBuilder().append(user).append(":").append(digits).append(":").append(pwd).toString());
        byte[] loginPayload = ByteUtils.loginPayload(user, digits, authMd5, video, mic, res);
        return sendCommand((byte) 0, 1, loginPayload);
    }

    /**
     * Resets the filters and every stream flag and clears threadsStarted and heartbeatStarted
     * without closing the session. A later startWorkers therefore starts another buffer-check
     * thread.
     */
    protected void stopStreamComCtrlBuffer() {
        if (this.videoFilter != null) {
            this.videoFilter.reset(0);
            this.audioFilter.reset(0);
            this.frameAssembler.reset(0);
        }
        this.videoStarted = false;
        this.streaming = false;
        this.audioStarted = false;
        this.recordPlaying = false;
        this.audioRecordPlaying = false;
        this.photoPending = false;
        this.threadsStarted = false;
        this.videoThread = null;
        this.heartbeatStarted = false;
    }

    protected int PPCS_Connect_Break() {
        return PPCS_APIs.PPCS_Connect_Break();
    }

    /**
     * Resets the filters and flags, then closes the session with PPCS_ForceClose when the handle
     * is valid. The handle becomes -1 only if the close returns a non-negative value. Without a
     * valid handle it calls PPCS_Connect_Break instead. Returns the library result.
     */
    protected int stopConnectDevice() {
        if (this.videoFilter != null) {
            this.videoFilter.reset(0);
            this.audioFilter.reset(0);
            if (this.frameAssembler != null) {
                this.frameAssembler.reset(0);
            }
        }
        this.threadsStarted = false;
        this.videoStarted = false;
        this.streaming = false;
        this.audioStarted = false;
        this.recordPlaying = false;
        this.audioRecordPlaying = false;
        this.photoPending = false;
        this.videoThread = null;
        this.heartbeatStarted = false;
        this.connected = false;
        int result = -1;
        if (this.sessionHandle >= 0) {
            result = PPCS_APIs.PPCS_ForceClose(this.sessionHandle);
            XMLog.log("ForceClose--------->m_handleSession=" + this.sessionHandle + ", close=" + result);
            if (result >= 0) {
                this.sessionHandle = -1;
            }
            return result;
        }
        result = PPCS_APIs.PPCS_Connect_Break();
        return result;
    }

    /**
     * Adopts an existing session if PPCS_Check returns 0 for it: it stores the handle, chooses the
     * delivery mode from the thread name, marks the client connected and starts the workers. The
     * framing flag is not recomputed here, so it keeps its value from the last connect.
     */
    public boolean isConnected(int session) {
        st_PPCS_Session ppcsSession = new st_PPCS_Session();
        XMLog.loginStartTime = System.currentTimeMillis();
        if (PPCS_APIs.PPCS_Check(session, ppcsSession) == 0) {
            this.sessionHandle = session;
            if (Thread.currentThread().getName().contains("main")) {
                this.isMainThread = true;
                this.initMessageHandler();
            } else {
                this.isMainThread = false;
            }
            this.connected = true;
            this.startWorkers();
            return true;
        }
        return false;
    }

    /**
     * Returns the raw PPCS session record for the current handle, or null when PPCS_Check does not
     * return 0.
     */
    public st_PPCS_Session getSeesionInfo() {
        Log.e("m_handleSession", "m_handleSession---->" + this.sessionHandle);
        st_PPCS_Session session = new st_PPCS_Session();
        if (PPCS_APIs.PPCS_Check(this.sessionHandle, session) == 0) {
            return session;
        }
        return null;
    }

    /**
     * Runs the same check, then copies the local, remote and WAN addresses and ports and the mode
     * into a P2PInfo; returns null on failure. connectWithParams calls it right after connecting.
     */
    public P2PInfo getSessionInfo() {
        Log.e("m_handleSession", "m_handleSession---->" + this.sessionHandle);
        st_PPCS_Session session = new st_PPCS_Session();
        if (PPCS_APIs.PPCS_Check(this.sessionHandle, session) == 0) {
            P2PInfo p2PInfo = new P2PInfo();
            p2PInfo.setLocalAddress(session.getMyLocalIP());
            p2PInfo.setLocalAddressPort(session.getMyLocalPort());
            p2PInfo.setMode(session.getMode());
            p2PInfo.setRemoteAddress(session.getRemoteIP());
            p2PInfo.setRemoteAddressPort(session.getRemotePort());
            p2PInfo.setWanAddress(session.getMyWanIP());
            p2PInfo.setWanAddressPort(session.getMyWanPort());
            return p2PInfo;
        }
        return null;
    }

    public String getVersion() {
        return "1.3.1-20210125";
    }

    /**
     * Reports the failure to the listener if one is set.
     */
    private void notifyConnectFailed(int session) {
        if (this.streamListener != null) {
            this.streamListener.onConnectfailed(session);
        }
    }

    /**
     * Requests video with command 2 and the channel JSON. Readers start only if the write result
     * is non-negative.
     */
    protected int startVideoStream() {
        byte[] payload = buildChannelJson(this.channel).toString().getBytes();
        int result = sendCommand((byte) 0, 2, payload);
        if (result >= 0) {
            startVideoThreads();
        }
        return result;
    }

    /**
     * Starts one PacketReadThread and one VideoDispatchThread, unless a video reader exists or
     * live video, a thumbnail or playback already holds one. In that case only the flags are set,
     * so all three uses share a single reader pair.
     */
    private void startVideoThreads() {
        if (this.videoThread != null || this.videoStarted || this.photoPending || this.recordPlaying) {
            this.videoStarted = true;
            this.streaming = true;
            return;
        }
        this.videoStarted = true;
        this.videoThread = new PacketReadThread(this);
        this.videoThread.start();
        this.streaming = true;
        this.videoReceiveThread = new VideoDispatchThread(this);
        this.videoReceiveThread.start();
    }

    /**
     * Clears the flags and the reader reference before sending command 3. No thread is interrupted
     * here.
     */
    protected int stopVideoStream() {
        this.videoStarted = false;
        this.streaming = false;
        this.videoThread = null;
        return sendCommand((byte) 0, 3, buildChannelJson(this.channel).toString().getBytes());
    }

    /**
     * Starts an AudioPacketReadThread and an AudioDispatchThread, unless audio readers exist or
     * live or playback audio is already on. Either way, audioStarted ends up true.
     */
    private void startAudioThreads() {
        if (this.audioThread == null && !this.audioStarted && !this.audioRecordPlaying) {
            this.audioStarted = true;
            this.audioThread = new AudioPacketReadThread(this);
            this.audioThread.start();
            this.audioReceiveThread = new AudioDispatchThread(this);
            this.audioReceiveThread.start();
            return;
        }
        this.audioStarted = true;
    }

    /**
     * The newer framing sends command 4 with ByteUtils' channel payload; the older sends 8 with
     * channel JSON. Readers start only on a non-negative write.
     */
    protected int startAudioStream() {
        int res;
        if (this.isNewProtocol) {
            res = sendCommand((byte) 0, 4, ByteUtils.channelPayload(this.channel));
        } else {
            res = sendCommand((byte) 0, 8, this.buildChannelJson(this.channel).toString().getBytes());
        }
        if (res >= 0) {
            this.startAudioThreads();
        }
        return res;
    }

    /**
     * audioStarted is cleared before the stop command (5 or 9) is sent, whatever the write
     * returns.
     */
    protected int stopAudioStream() {
        this.audioStarted = false;
        int res;
        if (this.isNewProtocol) {
            res = sendCommand((byte) 0, 5, ByteUtils.channelPayload(this.channel));
        } else {
            res = sendCommand((byte) 0, 9, this.buildChannelJson(this.channel).toString().getBytes());
        }
        return res;
    }

    /**
     * Command 6 on the newer framing, 10 on the older.
     */
    protected int startTalkback() {
        int res;
        if (this.isNewProtocol) {
            res = sendCommand((byte) 0, 6, ByteUtils.channelPayload(this.channel));
        } else {
            res = sendCommand((byte) 0, 10, this.buildChannelJson(this.channel).toString().getBytes());
        }
        return res;
    }

    /**
     * Sends command 4 with channel JSON under either framing. closeCameraMic, openCameraSpeaker
     * and closeCameraSpeaker use 5, 6 and 7 the same way.
     */
    protected int openCameraMic() {
        return sendCommand((byte) 0, 4, buildChannelJson(this.channel).toString().getBytes());
    }

    protected int closeCameraMic() {
        return sendCommand((byte) 0, 5, buildChannelJson(this.channel).toString().getBytes());
    }

    protected int openCameraSpeaker() {
        return sendCommand((byte) 0, 6, buildChannelJson(this.channel).toString().getBytes());
    }

    protected int closeCameraSpeaker() {
        return sendCommand((byte) 0, 7, buildChannelJson(this.channel).toString().getBytes());
    }

    /**
     * Command 7 on the newer framing, 11 on the older.
     */
    protected int stopTalkback() {
        int res;
        if (this.isNewProtocol) {
            res = sendCommand((byte) 0, 7, ByteUtils.channelPayload(this.channel));
        } else {
            res = sendCommand((byte) 0, 11, this.buildChannelJson(this.channel).toString().getBytes());
        }
        return res;
    }

    public int setxMP2P_CMD_SET_OPT_CHANNEL(int channelNo) {
        return sendCommand((byte) 0, 12, buildChannelJson(channelNo).toString().getBytes());
    }

    /**
     * The builder takes the height first, so the arguments are passed on swapped.
     */
    public int setVideoResolution(int resW, int resH) {
        return sendCommand((byte) 0, 13, DeviceCommandBuilder.buildResolutionRequest(resH, resW));
    }

    protected int searchRecordDateList() {
        return sendCommand((byte) 0, 0x74, DeviceCommandBuilder.buildChannelRequest10(this.channel));
    }

    protected int searchRecordFileList(int channelNo, String date, int recType) {
        return sendCommand((byte) 0, 0x75, DeviceCommandBuilder.buildRecordQueryRequest(recType, date, channelNo));
    }

    /**
     * Requests playback with command 200; a failed write changes nothing else. On success it marks
     * both playback flags and starts video and audio reader pairs only when none are active,
     * reusing running ones otherwise.
     */
    protected int playDeviceRecordVideo(String fileName, String path, int offset, int token) {
        int res = sendCommand((byte) 0, 200, DeviceCommandBuilder.buildFileTypeRequest(token, fileName, path, offset));
        if (res < 0) {
            return res;
        }
        if (this.videoThread != null || this.videoStarted || this.photoPending || this.recordPlaying) {
            this.recordPlaying = true;
            this.streaming = true;
        } else {
            this.recordPlaying = true;
            this.videoThread = new PacketReadThread(this);
            this.videoThread.start();
            this.streaming = true;
            this.videoReceiveThread = new VideoDispatchThread(this);
            this.videoReceiveThread.start();
        }
        if (this.audioThread != null || this.audioRecordPlaying || this.audioStarted) {
            this.audioRecordPlaying = true;
        } else {
            this.audioRecordPlaying = true;
            this.audioThread = new AudioPacketReadThread(this);
            this.audioThread.start();
            this.audioReceiveThread = new AudioDispatchThread(this);
            this.audioReceiveThread.start();
        }
        return res;
    }

    /**
     * Token 3 is handled locally: the playback flags are cleared, nothing is sent and 0 is
     * returned. Other tokens send command 201. Token 0 with a successful write also makes sure
     * video and audio readers run; when video readers already run, this sets videoStarted rather
     * than recordPlaying.
     */
    protected int playRecViewCtrl(int offset, int token, int ctrl) {
        int res;
        if (token == 3) {
            resetPlaybackFlags();
            return 0;
        }
        res = sendCommand((byte) 0, 201, DeviceCommandBuilder.buildTokenCtrlRequest(offset, token, ctrl));
        if (token == 0 && res >= 0) {
            if (this.videoThread != null || this.videoStarted || this.photoPending || this.recordPlaying) {
                this.videoStarted = true;
                this.streaming = true;
            } else {
                this.recordPlaying = true;
                this.videoThread = new PacketReadThread(this);
                this.videoThread.start();
                this.streaming = true;
                this.videoReceiveThread = new VideoDispatchThread(this);
                this.videoReceiveThread.start();
            }
            if (this.audioThread != null || this.audioRecordPlaying || this.audioStarted) {
                this.audioRecordPlaying = true;
            } else {
                this.audioRecordPlaying = true;
                this.audioThread = new AudioPacketReadThread(this);
                this.audioThread.start();
                this.audioReceiveThread = new AudioDispatchThread(this);
                this.audioReceiveThread.start();
            }
        }
        return res;
    }

    /**
     * The newer framing sends an empty command 10 through sendSimpleCommand, which records no
     * pending request. The older framing sends command 100 with channel data.
     */
    protected int getDeviceInformation() {
        if (this.isNewProtocol) {
            return sendSimpleCommand(0, 10);
        }
        return sendCommand((byte) 0, 100, DeviceCommandBuilder.buildChannelRequest10(this.channel));
    }

    protected int getCameraBattery(int channelNo) {
        return sendCommand((byte) 0, 101, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getCameraSignal(int channelNo) {
        return sendCommand((byte) 0, 123, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getCameraLockStatus(int channelNo) {
        return sendCommand((byte) 0, 113, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int lockCamera(int channelNo, int lockFlag) {
        return sendCommand((byte) 0, 400, DeviceCommandBuilder.buildEnableRequest(lockFlag, channelNo));
    }

    protected int getRecordFileCfgLen() {
        return sendCommand((byte) 0, 104, DeviceCommandBuilder.buildChannelRequest10(this.channel));
    }

    protected int setRecFileLengthByTime(int channelNo, int lengthSec, int trigger) {
        return sendCommand((byte) 0, 303, DeviceCommandBuilder.buildRecordConfigRequest(channelNo, lengthSec, trigger));
    }

    protected int deleteRecFileOfStorage(String date, String singleFile) {
        return sendCommand((byte) 0, 120, DeviceCommandBuilder.buildDirFileRequest(date, singleFile));
    }

    /**
     * Same command 120 as the single-file form, but with a list payload.
     */
    protected int deleteRecFileOfStorage(String date, List files) {
        return sendCommand((byte) 0, 120, DeviceCommandBuilder.buildFileListRequest(date, files));
    }

    protected int getMotionDetectParam(int channelNo) {
        return sendCommand((byte) 0, 105, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setMotionDetectParam(int channelNo, int x0, int y0, int x1, int y1, int fps, int sensitivity, int interval, int enable) {
        return sendCommand((byte) 0, 304, DeviceCommandBuilder.buildMotionAreaRequest(enable, channelNo, x0, y0, x1, y1, fps, sensitivity, interval));
    }

    /**
     * Area-list form of command 304. It includes the camera serial kept from connectWithParams.
     */
    protected int setMotionDetectParam(int channelNo, int enable, int sensitivity, JSONArray areaList) {
        return sendCommand((byte) 0, 304, DeviceCommandBuilder.buildMotionRequest(channelNo, this.cameraSn, sensitivity, enable, areaList));
    }

    protected int getMotionDetectStatus(int channelNo) {
        return sendCommand((byte) 0, 106, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getArmingInfo(int channelNo) {
        return sendCommand((byte) 0, 107, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setArmingInfo(int channelNo, JSONArray enabledList, int allFlag) {
        return sendCommand((byte) 0, 311, DeviceCommandBuilder.buildArmingListRequest(allFlag,channelNo,enabledList));
    }

    protected int getArmStatus(int channelNo) {
        return sendCommand((byte) 0, 108, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getMirrorMode(int channelNo) {
        return sendCommand((byte) 0, 109, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setMirrorMode(int channelNo, int mode) {
        return sendCommand((byte) 0, 307, DeviceCommandBuilder.buildMirrorModeRequest(mode,channelNo));

    }

    protected int getIRMode(int channelNo) {
        return sendCommand((byte) 0, 110, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setIRMode(int channelNo, int mode) {
        return sendCommand((byte) 0, 308, DeviceCommandBuilder.buildIrModeRequest(mode,channelNo));
    }

    protected int setIRMode(int channelNo, int startMon, int startDay, int stopMon) {
        return sendCommand((byte) 0, 308, DeviceCommandBuilder.buildIrScheduleRequest(startMon,channelNo,startDay,stopMon));
    }

    protected int getPIRSwitch(int channelNo) {
        return sendCommand((byte) 0, 111, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setPIRSwitch(int channelNo, int mode) {
        return sendCommand((byte) 0, 309, DeviceCommandBuilder.buildCtrlRequest2(mode,channelNo));
    }

    protected int getPIRSensitivity(int channelNo) {
        return sendCommand((byte) 0, 112, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setPIRSensitivity(int channelNo, int sensitivity) {
        return sendCommand((byte) 0, 310, DeviceCommandBuilder.buildSensitivityRequest(sensitivity,channelNo));
    }

    /**
     * The builder receives the default channel field as well as channelNo.
     */
    protected int setRadarSensitivity(int channelNo, int sensitivity) {
        byte[] payload= DeviceCommandBuilder.buildSensitivityStatusRequest(channel,channelNo,sensitivity);
        return sendCommand((byte) 0, 126, payload);
    }

    /**
     * Command 305 under either framing; only the payload builder differs, and both take the height
     * first.
     */
    protected int setResolution(int width, int height) {
        if (this.isNewProtocol) {
            return sendCommand((byte) 0, 305, ByteUtils.resolutionPayload(height, width));
        }
        return sendCommand((byte) 0, 305, DeviceCommandBuilder.buildChannelResRequest(height,width));
    }

    /**
     * Command 306; both builders take fps before rate.
     */
    protected int setBitRate(int rate, int fps) {
        if (this.isNewProtocol) {
            return sendCommand((byte) 0, 306, ByteUtils.bitRatePayload(fps, rate));
        }
        return sendCommand((byte) 0, 306, DeviceCommandBuilder.buildBitrateRequest(fps,rate));
    }

    /**
     * Sends a six-digit random nonce, the MD5 of username:nonce:newPassword and setInfo as command
     * 301. The payload carries only the digest, not the new password itself.
     */
    protected int changeDevicePassword(String username, String newPassword, String setInfo) {
        String authData = "";
        for (int i = 0; i < 6; i++) {
            authData = authData + String.valueOf((int) (Math.random() * 10.0d));
        }
        String md5AuthData = authData;
        String auth = MD5Utils.getMD5Value(new StringBuilder().append(username).append(":").append(authData).append(":").append(newPassword).toString());
        byte[] payload = DeviceCommandBuilder.buildPasswordRequest(username,md5AuthData,auth,setInfo);
        return sendCommand((byte) 0, 301, payload);
    }

    /**
     * The two-argument form uses encryption type 3.
     */
    protected int configWIFI(String ssid, String password) {
        return sendCommand((byte) 0, 312, DeviceCommandBuilder.buildWifiRequest(ssid,password,3,channel));
    }

    protected int configWIFI(String ssid, String password, int encryption) {
        return sendCommand((byte) 0, 312, DeviceCommandBuilder.buildWifiRequest(ssid,password,encryption,channel));
    }

    protected int getSDCardInformation() {
        return sendCommand((byte) 0, 102, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    /**
     * The newer framing sends an empty command 42 with no pending entry; the older sends command
     * 302 with channel data.
     */
    protected int formatSDCard() {
        if (this.isNewProtocol) {
            return sendSimpleCommand(0, 42);
        }
        return sendCommand((byte) 0, 302, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    /**
     * Sends the serial and channel JSON plus the option, as command 23.
     */
    protected int optionSDCard(int option) {
        JSONObject json = getJSON();
        try {
            json.put("option", option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 23, json.toString().getBytes());
    }

    /**
     * Takes the UTC time text from UTCDate and parses it with Long.parseLong, so a non-numeric
     * string throws NumberFormatException. Zone and dst are passed with the constant 500 to
     * command 313.
     */
    protected int syncDevicetime() {
        String timeStr = UTCDate.getUTCTimeStr();
        int zone = UTCDate.getZone();
        int dst = UTCDate.getDst();

        return sendCommand((byte) 0, 313, DeviceCommandBuilder.buildTimeSyncRequest(Long.parseLong(timeStr), 500, zone,dst));
    }

    protected final int syncTimeWithParams(long time, int zone, int dst) {
        return sendCommand((byte) 0, 313, DeviceCommandBuilder.buildTimeSyncRequest(time, 500,zone,dst));
    }

    protected int syncDeviceTime(long timeT, int time, String timeFormat, int zone) {
        return sendCommand((byte) 0, 313, DeviceCommandBuilder.buildTimeZoneRequest(timeT, time, timeFormat,zone));
    }

    /**
     * Command 41 under both framings, with payloads built in different ways.
     */
    protected int syncDeviceInfo() {
        if (this.isNewProtocol) {
            return sendCommand((byte) 0, 41, ByteUtils.channelPayload(this.channel));
        }
        return sendCommand((byte) 0, 41, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    protected int rebootDevice() {
        return sendCommand((byte) 0, 314, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    protected int ctrlRecord(int channelNo, int ctrl) {
        return sendCommand((byte) 0, 316, DeviceCommandBuilder.buildCtrlCmdRequest2(channelNo,ctrl));
    }

    protected int xMP2P_CMD_SET_PLANRECORDINFO(int channelNo) {
        return sendCommand((byte) 0, 317, DeviceCommandBuilder.buildVideoRecordScheduleRequest(channelNo));
    }

    protected int xMP2P_CMD_GET_PLANRECORDINFO(int channelNo) {
        return sendCommand((byte) 0, 318, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setCameraVideoMode(int channelNo, int mode) {
        return sendCommand((byte) 0, 319, DeviceCommandBuilder.buildModeRequest(mode,channelNo));
    }

    protected int getCameraVideoMode(int channelNo) {
        return sendCommand((byte) 0, 320, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setVideoQuality(int channelNo, int quality) {
        return sendCommand((byte) 0, 321, DeviceCommandBuilder.buildModeRequest2(quality,channelNo));
    }

    protected int setWideDynaRange(int wideRangeMode) {
        return sendCommand((byte) 0, 127, DeviceCommandBuilder.buildStatusRequest(wideRangeMode));
    }

    protected final int queryConfigItem(int cfgItem) {
        return sendCommand((byte) 0, 322, DeviceCommandBuilder.buildChannelRequest5(cfgItem));
    }

    protected int xMP2P_CMD_SET_VIDEOAREAPTZ(int multiDir, int result, int rateStep, int gear, int multiple, int direction) {
        return sendCommand((byte) 0, 323, DeviceCommandBuilder.buildPtzRequest(multiDir,result,rateStep,gear,multiple,direction));
    }

    protected int xMP2P_CMD_GET_VIDEOAREAPTZ(int direction, int multiple) {
        return sendCommand((byte) 0, 324, DeviceCommandBuilder.buildAreaRequest(direction,multiple));
    }

    protected int factoryDevice() {
        return sendCommand((byte) 0, 1000, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    protected int manualSnapshot(int multiDir, int result, int rateStep, long gear, int multiple, int direction) {
        return sendCommand((byte) 0, 900, DeviceCommandBuilder.buildPhotoRequest(multiDir,result,rateStep,gear,multiple,direction));
    }

    protected int manualRecordVideo(int channelNo, int ctrl) {
        return sendCommand((byte) 0, 901, DeviceCommandBuilder.buildCtrlCmdRequest(ctrl,channelNo));
    }

    /**
     * Requests a thumbnail with command 118. On success it either reuses running video readers,
     * setting videoStarted, or starts a new pair marked by photoPending, which handlePhotoFrame
     * clears when it reports the result.
     */
    protected int startFetchRecThumb(String date, String fileName, int channelNo) {
        int res = sendCommand((byte) 0, 118, DeviceCommandBuilder.buildFileRequest(channelNo,date,fileName));
        if (res < 0) {
            return res;
        }
        if (this.videoThread != null || this.videoStarted || this.photoPending || this.recordPlaying) {
            this.videoStarted = true;
            this.streaming = true;
        } else {
            this.photoPending = true;
            this.videoThread = new PacketReadThread(this);
            this.videoThread.start();
            this.streaming = true;
            this.videoReceiveThread = new VideoDispatchThread(this);
            this.videoReceiveThread.start();
        }
        return res;
    }

    protected int stopFetchRecThumb() {
        return sendCommand((byte) 0, 119, DeviceCommandBuilder.buildChannelRequest10(this.channel));
    }

    protected int clearCameraMatchInfo(int channelNo, int x) {
        return sendCommand((byte) 0, 1001, DeviceCommandBuilder.buildTypeChannelRequest(channelNo,x));
    }

    protected int setToneLanguage(int languageCode) {
        return sendCommand((byte) 0, 300, DeviceCommandBuilder.buildLanguageRequest(languageCode));
    }

    protected int getUpdateStatus() {

        return sendCommand((byte) 0, 115, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    protected int notifyGateWayNewVersion(String localUrl, int x, int channelNo) {
        return sendCommand((byte) 0, 1002, DeviceCommandBuilder.buildUrlRequest(localUrl,x,channelNo));
    }

    /**
     * The newer framing uses command 40, the older 1004. The channelNo overload below differs only
     * in which channel it sends.
     */
    protected int notifyGateWayNewVersion() {
        if (this.isNewProtocol) {
            return sendCommand((byte) 0, 40, ByteUtils.channelPayload(this.channel));
        }
        return sendCommand((byte) 0, 1004, DeviceCommandBuilder.buildChannelRequest10(this.channel));
    }

    protected int notifyGateWayNewVersion(int channelNo) {
        if (this.isNewProtocol) {
            return sendCommand((byte) 0, 40, ByteUtils.channelPayload(channelNo));
        }
        return sendCommand((byte) 0, 1004, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int xMP2P_CMD_GET_DOMAN() {
        return sendCommand((byte) 0, 5001, DeviceCommandBuilder.buildChannelRequest10(this.channel));
    }

    protected int xMP2P_CMD_SET_DOMAN(String domainUrl) {
        return sendCommand((byte) 0, 5002, DeviceCommandBuilder.buildDomainRequest(domainUrl));
    }

    protected int getCameraInfo(int channelNo) {
        return sendCommand((byte) 0, 103, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    /**
     * Every tracked command goes through here. A null payload returns -100 without writing. The
     * payload text and the request time are recorded before the write. The packet is framed with
     * buildLegacyPacket or buildPacket according to isNewProtocol and written on channel 0. The
     * record is stored under the command id, except for ids 2001 and 100 on the newer framing.
     * Returns the PPCS_Write result, so a negative value means failure; the record is stored even
     * then.
     */
    private int sendCommand(byte p2pCHANNEL, int cmdId, byte[] payload) {
        if (payload == null) {
            return -100;
        }
        ResponseInfo responseInfo = new ResponseInfo();
        // new String without a charset uses the platform default charset.
        responseInfo.setRequestBody(new String(payload));
        responseInfo.setRequestTime(System.currentTimeMillis());
        int bytesWritten;
        if (this.isNewProtocol) {
            byte[] packet = DeviceCommandBuilder.buildLegacyPacket((short) cmdId, payload);
            bytesWritten = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) 0, packet, packet.length);
            if (cmdId != 2001 && cmdId != 100) {
                this.pendingRequests.put(cmdId, responseInfo);
            }
        } else {
            byte[] packet = DeviceCommandBuilder.buildPacket((short) cmdId, payload);
            bytesWritten = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) 0, packet, packet.length);
            this.pendingRequests.put(cmdId, responseInfo);
        }
        return bytesWritten;
    }

    /**
     * Untracked path for commands without a payload, such as the heartbeat. It writes an empty
     * packet of either framing on the given channel.
     */
    private int sendSimpleCommand(int p2pCHANNEL, int cmdId) {
        byte[] packet;
        int bytesWritten;
        if (this.isNewProtocol) {
            packet = DeviceCommandBuilder.buildLegacyEmptyPacket((short) cmdId);
            bytesWritten = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) p2pCHANNEL, packet, packet.length);
            return bytesWritten;
        }
        packet =  DeviceCommandBuilder.buildEmptyPacket((short) cmdId);
        bytesWritten = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) p2pCHANNEL, packet, packet.length);
        return bytesWritten;
    }

    protected int xMP2P_CMD_GET_SESSION_NUM(int channelNo) {
        return sendCommand((byte) 0, 122, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getWiFiListInfo(int page, boolean includeList) {
        return sendCommand((byte) 0, 14, DeviceCommandBuilder.buildScanRequest(page,includeList));
    }

    protected int getLightSwitch(int channelNo) {
        return sendCommand((byte) 0, 328, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setLightSwitch(int channelNo, int value) {
        return sendCommand((byte) 0, 329, DeviceCommandBuilder.buildCtrlRequest3(channelNo,value));
    }

    protected int setCameraTamperAlarm(int channelNo, int alarmState) {
        return sendCommand((byte) 0, 360, DeviceCommandBuilder.buildCtrlRequest4(channelNo, alarmState));
    }

    protected int syncQuickVoice() {
        return sendCommand((byte) 0, 373, DeviceCommandBuilder.buildBaseRequest());
    }

    protected int setQuickVoiceIndex(int index) {
        JSONObject json = DeviceCommandBuilder.createBaseJson();
        try {
            json.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 374, json.toString().getBytes());
    }

    protected int setMagnetSensor(String userName, int value) {
        return sendCommand((byte) 0, 360, DeviceCommandBuilder.buildCtrlStringRequest(userName,value));
    }

    protected int setMagnetSensor(int value) {
        return sendCommand((byte) 0, 360, DeviceCommandBuilder.buildCtrlRequest(value));
    }

    protected int setGravitySensor(String userName, int value) {
        return sendCommand((byte) 0, 371, DeviceCommandBuilder.buildCtrlStringRequest(userName,value));
    }

    protected int setGravitySensor(int value) {
        return sendCommand((byte) 0, 371, DeviceCommandBuilder.buildCtrlRequest(value));
    }

    protected int getCameraTamperAlarm(int channelNo) {
        return sendCommand((byte) 0, 359, DeviceCommandBuilder.buildChannelRequest6(channelNo));
    }

    protected int getAlarmTime(int channelNo) {
        return sendCommand((byte) 0, 330, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setAlarmTime(int channelNo, int alarmTime) {
        return sendCommand((byte) 0, 331, DeviceCommandBuilder.buildAlarmTimeRequest(channelNo,alarmTime));
    }


    /**
     * Command 331 with JSON carrying only re_trigger, whereas setAlarmTime sends a builder payload
     * under the same id.
     */
    public int setAlarmReTriggerTime(int time) {
        JSONObject json = getJSON();
        try {
            json.put("re_trigger", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 331, json.toString().getBytes());
    }

    /**
     * Sends the serial and channel JSON with work mode, clip length and re-trigger, as command 25.
     */
    public int setCameraWorkMode(int workMode, int clipLen, int reTrigger) {
        JSONObject json = getJSON();
        try {

            json.put("work_mode", workMode);
            json.put("clip_length", clipLen);
            json.put("re_trigger", reTrigger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 25, json.toString().getBytes());
    }


    protected int getAudioRecCalFlag(int channelNo) {
        return sendCommand((byte) 0, 332, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setAudioRecCalFlag(int channelNo, int audioCal) {
        return sendCommand((byte) 0, 333, DeviceCommandBuilder.buildRecAiRequest(channelNo,audioCal));
    }

    protected int getSDCardRecycleFlag(int channelNo) {
        return sendCommand((byte) 0, 334, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setSDCardRecycleFlag(int channelNo, int recycleFlag) {
        return sendCommand((byte) 0, 335, DeviceCommandBuilder.buildCircFlagRequest(channelNo,recycleFlag));
    }

    protected int getMotionDetectionLevel(int channelNo) {
        return sendCommand((byte) 0, 336, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setMotionDetectionLevel(int channelNo, int level) {
        return sendCommand((byte) 0, 337, DeviceCommandBuilder.buildSadThresholdRequest(channelNo,level));
    }

    protected int getRecFileTime(int channelNo) {
        return sendCommand((byte) 0, 338, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setRecFileTime(int channelNo, int recordTime) {
        return sendCommand((byte) 0, 339, DeviceCommandBuilder.buildRecordTimeRequest(channelNo,recordTime));
    }

    protected int getVideoSCATTR(int channelNo) {
        return sendCommand((byte) 0, 340, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setVideoSCATTR(int channelNo, int base, int sad, int enhance, int flank) {
        return sendCommand((byte) 0, 341, DeviceCommandBuilder.buildImageAdjustRequest(channelNo,base,sad,enhance,flank));
    }

    protected int getRecMode(int channelNo) {
        return sendCommand((byte) 0, 342, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setRecMode(int channelNo, int recMode) {
        return sendCommand((byte) 0, 343, DeviceCommandBuilder.buildRecModeRequest(channelNo,recMode));
    }

    protected int setRecMode(int channelNo, int recMode, int startTime, int endTime) {
        return sendCommand((byte) 0, 343, DeviceCommandBuilder.buildRecModeScheduleRequest(channelNo,recMode,startTime,endTime));
    }

    protected int getPlanAlarmSwitch(int channelNo) {
        return sendCommand((byte) 0, 344, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setPlanAlarmSwitch(int channelNo, int planAlarmSwitch, int startTime, int endTime) {
        return sendCommand((byte) 0, 345, DeviceCommandBuilder.buildModeScheduleRequest(channelNo,planAlarmSwitch,startTime,endTime));
    }

    protected int getOSDDisplay(int channelNo) {
        return sendCommand((byte) 0, 346, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setOSDDisplay(int channelNo, int dispalyMode) {
        return sendCommand((byte) 0, 347, DeviceCommandBuilder.buildOsdLogoRequest(channelNo,dispalyMode));
    }


    protected int setCameraSwitch(int channelNo, int cameraOn) {
        JSONObject json = getJSON();
        try {
            json.put("camera_on", cameraOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 17, json.toString().getBytes());
    }

    /**
     * Each CameraSceneInfo becomes one object in the camera_scene array, and a null list sends an
     * empty array. The list is cast unchecked, so an element of another type throws a
     * ClassCastException, which the JSONException handler does not catch.
     */
    protected int setDeviceSceneMode(int sceneMode, List sceneMap) {
        JSONObject json = getJSON();
        try {
            json.put("scene_mode", sceneMode);
            JSONArray mapArray = new JSONArray();
            if (sceneMap != null) {
                for (CameraSceneInfo map : (List<CameraSceneInfo>) sceneMap) {
                    JSONObject mapJson = new JSONObject();
                    mapJson.put("camera_sn", map.getCameraSn());
                    mapJson.put("record_state", map.isRecordState());
                    mapJson.put("push_state", map.isPushState());
                    mapJson.put("camera_alarm_state", map.isCameraAlarmState());
                    mapJson.put("base_alarm_state", map.isBaseAlarmState());
                    mapArray.put(mapJson);
                }
            }
            json.put("camera_scene", mapArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 16, json.toString().getBytes());
    }

    /**
     * Base JSON of the camera serial and the default channel, used by several setters. A null
     * serial makes JSONObject.put remove the key, so the key is left out.
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("camera_sn", this.cameraSn);
            json.put("channel", this.channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected int getCorridorLightsMode(int channelNo) {
        return sendCommand((byte) 0, 348, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setCorridorLightsMode(int channelNo, int corridorMode, int corridorLightTime) {
        return sendCommand((byte) 0, 349, DeviceCommandBuilder.buildModeTimeRequest(channelNo,corridorMode,corridorLightTime));
    }

    protected int setCorridorLightsSwitch(int channelNo, int corridorSwitch) {
        return sendCommand((byte) 0, 350, DeviceCommandBuilder.buildCorridorSwitchRequest(channelNo,corridorSwitch));
    }

    protected int getCorridorLightsSwitch(int channelNo) {
        return sendCommand((byte) 0, 351, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getAlarmSoundStatus(int channelNo) {
        return sendCommand((byte) 0, 352, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setAlarmSoundStatus(int channelNo, int alarmMode, int alarmTime) {
        return sendCommand((byte) 0, 353, DeviceCommandBuilder.buildCtrlAlarmRequest(channelNo,alarmMode,alarmTime));
    }

    protected int setAlarmSoundStatus(int channelNo, int alarmMode, int alarmTime, int alarmPlay) {
        return sendCommand((byte) 0, 353, DeviceCommandBuilder.buildCtrlAlarmPlayRequest(channelNo,alarmMode,alarmTime,alarmPlay));
    }

    /**
     * Only the newer framing supports this; the older returns -999999 without sending.
     */
    protected int setCameraBackgroundMode(int cameraBackgroudMode, int ipc_web_port, int ipc_web_overtime) {
        if (this.isNewProtocol) {
            return sendCommand((byte) 0, 401, ByteUtils.backgroundModePayload(cameraBackgroudMode, ipc_web_port, ipc_web_overtime));
        }
        return -999999;
    }

    protected int getDeviceConnectedSessionNum() {
        return sendCommand((byte) 0, 121, DeviceCommandBuilder.buildBaseRequest());
    }

    protected int getAllTimeRecordParam(int channelNo) {
        return sendCommand((byte) 0, 122, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int getDeviceTime() {
        return sendCommand((byte) 0, 315, DeviceCommandBuilder.buildBaseRequest());
    }

    protected int setDeviceAudioVol(int sby, int conversation) {
        return sendCommand((byte) 0, 325, DeviceCommandBuilder.buildVolumeRequest(sby,conversation));
    }

    protected int setCameraAlarmVolume(int amby, int acon) {
        return sendCommand((byte) 0, 21, DeviceCommandBuilder.buildVolumeRequest(amby,acon));
    }

    protected int getDeviceAudioVol(int channelNo) {
        return sendCommand((byte) 0, 326, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int setPresButtonLed(int channelNo, int obj, int mode) {
        return sendCommand((byte) 0, 358, DeviceCommandBuilder.buildTypeCtrlRequest(channelNo,obj,mode));
    }

    protected int getPresButtonLed(int channelNo, int devType) {
        return sendCommand((byte) 0, 357, DeviceCommandBuilder.buildTypeRequest(channelNo,devType));
    }

    protected int resetCameraParamWithChannel(int channelNo) {
        return sendCommand((byte) 0, 1003, DeviceCommandBuilder.buildChannelRequest10(channelNo));
    }

    protected int playRecOffsetCtrl(int offset, int ctrl) {
        return sendCommand((byte) 0, 202, DeviceCommandBuilder.buildOffsetTimeRequest(channel,offset, ctrl));

    }

    protected int getVideoFrameRate(int channelNo) {
        return sendCommand((byte) 0, 356, DeviceCommandBuilder.buildChannelRequest7(channelNo));
    }

    protected int gatewayRegister(int i) {
        return sendCommand((byte) 0, 1005, DeviceCommandBuilder.buildChannelRequest8(i));
    }

    protected int setCameraScreenBrightness(int duty) {
        return sendCommand((byte) 0, 43, DeviceCommandBuilder.buildBrightnessRequest(duty));
    }

    protected int setCameraVolume(int microphoneVol, int speakerVol) {
        return sendCommand((byte) 0, 367, DeviceCommandBuilder.buildVolumeRequest2(microphoneVol,speakerVol));
    }

    protected int getCameraVolume(int i) {
        return sendCommand((byte) 0, 368, DeviceCommandBuilder.buildChannelRequest10(i));
    }

    protected int setCameraAutoAnswer(int mode) {
        return sendCommand((byte) 0, 363, DeviceCommandBuilder.buildChannelRequest(mode));
    }

    protected int getCameraAutoAnswer(int status) {
        return sendCommand((byte) 0, 364, DeviceCommandBuilder.buildChannelRequest2(status));
    }

    protected int getCameraUSBStatus(int channel) {
        return sendCommand((byte) 0, 124, DeviceCommandBuilder.buildChannelRequest9(channel));
    }

    protected int setCameraTone(int mode, int toneId) {
        return sendCommand((byte) 0, 366, DeviceCommandBuilder.buildToneRequest(mode, toneId));
    }

    protected int getCameraTone(int toneId) {
        return sendCommand((byte) 0, 365, DeviceCommandBuilder.buildChannelRequest3(toneId));
    }

    protected int setBaseStationTone(int spkVolume) {
        return sendCommand((byte) 0, 362, DeviceCommandBuilder.buildToneRequest2(channel, spkVolume));

    }

    protected int getBaseStationTone() {
        return sendCommand((byte) 0, 361, DeviceCommandBuilder.buildChannelRequest4(channel));

    }

    protected int uploadDeviceLog(int logType) {
        return sendCommand((byte) 0, 2000, DeviceCommandBuilder.buildChannelRequest10(logType));
    }

    protected int addCamera() {
        return sendCommand((byte) 0, 26, DeviceCommandBuilder.buildChannelRequest10(channel));
    }

    /**
     * Sends the debug state with type DSP as command 2002. On the newer framing this id is tracked
     * like any other.
     */
    protected int debugMode(int device, int state) {
        JSONObject json = getJSON();
        try {
            json.put("debug", state);
            json.put("type", "DSP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 2002, json.toString().getBytes());
    }

    /**
     * A value of -1 leaves out spotlight_bri, so only the switch is sent. This form uses command
     * 28; the one-argument form below uses 27.
     */
    protected int setSpotlight(int onOff, int value) {
        JSONObject json = buildChannelJson(channel);
        try {
            json.put("ctrl", onOff);
            if (value != -1) {
                json.put("spotlight_bri", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 28, json.toString().getBytes());
    }

    protected int mqttCtrl(int onOff) {
        JSONObject json = buildChannelJson(channel);
        try {
            json.put("ctrl", onOff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 29, json.toString().getBytes());
    }

    protected int setSpotlight(int onOff) {
        JSONObject json = buildChannelJson(channel);
        try {
            json.put("ctrl", onOff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 27, json.toString().getBytes());
    }

    protected int setPowerFreq(int freq) {
        JSONObject json = getJSON();
        try {
            json.put("freq", freq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendCommand((byte) 0, 128, json.toString().getBytes());
    }

    /**
     * Same keys as getJSON, but with the channel given by the caller.
     */
    private JSONObject buildChannelJson(int channelNo) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channelNo);
            json.put("camera_sn", this.cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Two uppercase hex digits per byte, zero-padded: {0x0A, 0xFF} gives 0AFF. An empty array
     * gives an empty string, and null throws IllegalArgumentException.
     */
    public static final String byte2hex(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String str = "";
        String str2;
        for (int n = 0; n < bytes.length; n++) {
            str2 = Integer.toHexString(bytes[n] & 0xff);
            if (str2.length() == 1) {
                str = str + "0" + str2;
            } else {
                str = str + str2;
            }
        }
        return str.toUpperCase();
    }

    /**
     * Sends the heartbeat as an empty, untracked command 2001 on channel 0.
     */
    static int sendHeartbeat(CameraSessionClient client, int first, int second) {
        return client.sendSimpleCommand(0, 2001);
    }

    static void reportConnectFailed(CameraSessionClient client, int session) {
        client.notifyConnectFailed(session);
    }

    // Reads one command header from channel 0 and hands its body to dispatchMessage.
    static void readCommandPacket(CameraSessionClient client, int readSize, int checkResult) {
        // The initial 24 is overwritten with the header length chosen below: 16 bytes on the newer
        // framing, 24 on the older.
        int[] headerSize = {24};
        byte[] headerData;
        if (client.isNewProtocol) {
            headerData = new byte[16];
        } else {
            headerData = new byte[24];
        }
        headerSize[0] = headerData.length;
        // Reads only when readSize covers a whole header and checkResult is non-negative.
        // Otherwise it sleeps 50 ms and returns, so a polling caller does not spin.
        if (readSize >= headerSize[0] && checkResult >= 0) {
            if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 0, headerData, headerSize, -1) >= 0) {
                if (client.isNewProtocol) {
                    byte[] magic = new byte[4];
                    System.arraycopy(headerData, 0, magic, 0, magic.length);
                    int packType = ByteUtils.bytesToInt(magic);
                    // On the newer framing, the first 4 bytes must be one of the two packet types
                    // deliverMessage knows, or the header is dropped. The command is the short at
                    // offset 4 and the body length the int at offset 12.
                    if (packType != 1438340539 && packType != 1437226410) {
                        return;
                    }
                    byte[] cmdBytes = new byte[2];
                    System.arraycopy(headerData, 4, cmdBytes, 0, cmdBytes.length);
                    short cmd = ByteUtils.bytesToShort(cmdBytes);
                    byte[] lengthBytes = new byte[4];
                    System.arraycopy(headerData, 12, lengthBytes, 0, lengthBytes.length);
                    int length = ByteUtils.bytesToInt(lengthBytes);
                    // A positive length reads the body with no timeout and dispatches it. A zero
                    // or negative length dispatches null data, which deliverMessage turns into an
                    // empty JSON object.
                    if (length > 0) {
                        byte[] body = new byte[length];
                        int[] bodySize = {length};
                        if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 0, body, bodySize, -1) >= 0) {
                            client.dispatchMessage(packType, cmd, body);
                        }
                        return;
                    }
                    client.dispatchMessage(packType, cmd, null);
                    return;
                }
                // On the older framing, the 24-byte header supplies the sign, command, size,
                // timestamp, and packet count and index. The body is read and fed to the frame
                // assembler with offset 0, and it is dispatched only when assemble returns
                // non-null.
                AVStreamHeader header = DeviceCommandBuilder.parseStreamHeader(headerData);
                if (header != null) {
                    if (header.m_PacketDataSize > 0) {
                        byte[] body = new byte[header.m_PacketDataSize];
                        int[] bodySize = {header.m_PacketDataSize};
                        byte[] assembled;
                        if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 0, body, bodySize, -1) >= 0
                                && (assembled = client.frameAssembler.assemble(body, 0, header.m_PacketCnt,
                                header.m_CurPacketNum, header.m_TimeStamp, header.m_PacketDataSize)) != null) {
                            client.dispatchMessage(header.m_Sign, (short) header.m_Cmd, assembled);
                        }
                    } else {
                        // A header with no body is dispatched with null data.
                        client.dispatchMessage(header.m_Sign, (short) header.m_Cmd, null);
                    }
                }
            }
            return;
        }
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    static boolean keepReading(CameraSessionClient client, int session) {
        return true;
    }

}
