/*
 * Builds the binary packet headers and JSON request bodies sent to a device, and parses the binary
 * header of incoming stream packets into an AVStreamHeader. Three static fields are shared by
 * every caller in the process and read at call time. ddmppEnabled, set by detectProtocol, chooses
 * between the 16-byte and 24-byte framings in buildPacket, buildEmptyPacket and buildFramePacket,
 * and selects the offsets parseStreamHeader reads. cameraSerial is copied into every body that
 * starts from createBaseJson, and deviceModel changes one key in buildVolumeRequest. These fields
 * should therefore be set before building or parsing, since earlier results keep the values seen
 * then.
 */
package com.xm.sdk.struct;

import com.p2p.pppp_api.ByteUtils;
import com.xm.sdk.log.XMLog;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; all members are static. The three fields are plain statics without
 * synchronization, so a value set for one device applies to every later call in the process.
 */
public class DeviceCommandBuilder {
    /**
     * Defaults to false, so until detectProtocol sees a matching DID the 24-byte framing is built
     * and parseStreamHeader expects the newer layout.
     */
    private static boolean ddmppEnabled = false;
    /**
     * Null until setDeviceModel is called; only buildVolumeRequest reads it.
     */
    private static String deviceModel;
    /**
     * Null until setCameraSerial is called; org.json's put drops a key whose value is null, so
     * bodies built before then carry no camera_sn at all.
     */
    private static String cameraSerial;

    /**
     * A null DID or one without the tested prefix clears the flag, so each call overwrites the
     * previous choice rather than accumulating it. The prefix match is case-sensitive.
     */
    public static void detectProtocol(String did) {
        if (did == null || !did.startsWith("DDMPP")) {
            ddmppEnabled = false;
        } else {
            ddmppEnabled = true;
        }
    }

    // 16-byte header: sign, command, six zero bytes, payload length; followed by the payload.
    public static byte[] buildLegacyPacket(short cmd, byte[] payload) {
        // The packet is the payload length plus 16 bytes, so a 10-byte payload gives 26 bytes with
        // the payload at 16..25. The length field is a full four-byte int, so unlike buildPacket
        // it is not limited to two bytes. A null payload throws NullPointerException at
        // payload.length.
        byte[] sign = ByteUtils.intToBytes(1437226410);
        byte[] cmdBytes = ByteUtils.shortToBytes(cmd);
        byte[] reserved = new byte[6];
        byte[] length = ByteUtils.intToBytes(payload.length);
        byte[] packet = new byte[(payload.length + 16)];
        System.arraycopy(sign, 0, packet, 0, sign.length);
        System.arraycopy(cmdBytes, 0, packet, 4, cmdBytes.length);
        System.arraycopy(reserved, 0, packet, 6, reserved.length);
        System.arraycopy(length, 0, packet, 12, length.length);
        System.arraycopy(payload, 0, packet, 16, payload.length);
        return packet;
    }

    // 24-byte header with the payload length at offset 12 and the command at offset 14.
    public static byte[] buildPacket(short cmd, byte[] payload) {
        // With ddmppEnabled set, the 16-byte form is returned instead. Callers therefore get a
        // different header size depending on the last detectProtocol result.
        if (ddmppEnabled) {
            return buildLegacyPacket(cmd, payload);
        }
        // Layout: sign at 0..3, version at 4, type at 5, zero bytes at 6..7, packet count at 8..9
        // and packet number at 10..11 (both 1), then zero bytes at 16..23. A 10-byte payload gives
        // a 34-byte array with the payload at 24..33.
        byte[] sign = ByteUtils.intToBytes(1437226410);
        byte[] version = new byte[]{(byte) 16};
        byte[] type = new byte[]{(byte) -32};
        byte[] packetCount = ByteUtils.shortToBytes((short) 1);
        byte[] packetNum = ByteUtils.shortToBytes((short) 1);
        // The length is cast to short, so it round-trips only up to 65535 bytes. Above 32767 it
        // reads back negative unless masked with & 65535, as parseStreamHeader does. Above 65535
        // the high bits are lost.
        byte[] length = ByteUtils.shortToBytes((short) payload.length);
        byte[] cmdBytes = ByteUtils.shortToBytes(cmd);
        byte[] packet = new byte[(payload.length + 24)];
        System.arraycopy(sign, 0, packet, 0, sign.length);
        System.arraycopy(version, 0, packet, 4, version.length);
        System.arraycopy(type, 0, packet, 5, 1);
        System.arraycopy(packetCount, 0, packet, 8, packetCount.length);
        System.arraycopy(packetNum, 0, packet, 10, packetNum.length);
        System.arraycopy(length, 0, packet, 12, length.length);
        System.arraycopy(cmdBytes, 0, packet, 14, cmdBytes.length);
        System.arraycopy(payload, 0, packet, 24, payload.length);
        return packet;
    }

    /**
     * Header-only counterpart of buildLegacyPacket: length 0 and no payload, so the result is
     * always exactly 16 bytes.
     */
    public static byte[] buildLegacyEmptyPacket(short cmd) {
        byte[] sign = ByteUtils.intToBytes(1437226410);
        byte[] cmdBytes = ByteUtils.shortToBytes(cmd);
        byte[] reserved = new byte[6];
        byte[] length = ByteUtils.intToBytes(0);
        byte[] packet = new byte[16];
        System.arraycopy(sign, 0, packet, 0, sign.length);
        System.arraycopy(cmdBytes, 0, packet, 4, cmdBytes.length);
        System.arraycopy(reserved, 0, packet, 6, reserved.length);
        System.arraycopy(length, 0, packet, 12, length.length);
        return packet;
    }

    /**
     * Header-only counterpart of buildPacket. The result is always 24 bytes, or 16 when
     * ddmppEnabled is set, with length 0 and every byte from 16 onward left zero.
     */
    public static byte[] buildEmptyPacket(short cmd) {
        if (ddmppEnabled) {
            return buildLegacyEmptyPacket(cmd);
        }
        byte[] sign = ByteUtils.intToBytes(1437226410);
        byte[] version = new byte[]{(byte) 16};
        byte[] type = new byte[]{(byte) -32};
        byte[] packetCount = ByteUtils.shortToBytes((short) 1);
        byte[] packetNum = ByteUtils.shortToBytes((short) 1);
        byte[] length = ByteUtils.shortToBytes((short) 0);
        byte[] cmdBytes = ByteUtils.shortToBytes(cmd);
        byte[] packet = new byte[24];
        System.arraycopy(sign, 0, packet, 0, sign.length);
        System.arraycopy(version, 0, packet, 4, version.length);
        System.arraycopy(type, 0, packet, 5, 1);
        System.arraycopy(packetCount, 0, packet, 8, packetCount.length);
        System.arraycopy(packetNum, 0, packet, 10, packetNum.length);
        System.arraycopy(length, 0, packet, 12, length.length);
        System.arraycopy(cmdBytes, 0, packet, 14, cmdBytes.length);
        return packet;
    }

    /**
     * Reads one of two header layouts chosen by ddmppEnabled and returns null when the leading
     * sign does not match. The input must hold at least 22 bytes in ddmppEnabled mode and 24
     * otherwise, or System.arraycopy throws IndexOutOfBoundsException.
     */
    public static AVStreamHeader parseStreamHeader(byte[] data) {
        AVStreamHeader header;
        // This layout skips offset 4. Frame model, frame type and rate are single bytes at 5, 6
        // and 7, stored without masking, so values above 127 come out negative.
        if (ddmppEnabled) {
            header = new AVStreamHeader();
            byte[] field = new byte[4];
            System.arraycopy(data, 0, field, 0, field.length);
            // Only one sign value is accepted here, while the other branch allows two. The partly
            // built header is discarded.
            if (ByteUtils.bytesToInt(field) != 1437226410) {
                return null;
            }
            field = new byte[1];
            System.arraycopy(data, 5, field, 0, field.length);
            header.m_VideoFrameModel = field[0];
            field = new byte[1];
            System.arraycopy(data, 6, field, 0, field.length);
            header.m_FrameType = field[0];
            field = new byte[1];
            System.arraycopy(data, 7, field, 0, field.length);
            header.m_AVFrameRate = field[0];
            field = new byte[2];
            System.arraycopy(data, 8, field, 0, field.length);
            // Width and height take two bytes each, at 8 and 10, and fill m_VideoResolution in
            // that order. That array must already hold at least two entries.
            header.m_VideoResolution[0] = ByteUtils.bytesToShort(field);
            field = new byte[2];
            System.arraycopy(data, 10, field, 0, field.length);
            header.m_VideoResolution[1] = ByteUtils.bytesToShort(field);
            field = new byte[2];
            System.arraycopy(data, 12, field, 0, field.length);
            header.m_PacketCnt = ByteUtils.bytesToShort(field);
            field = new byte[2];
            System.arraycopy(data, 14, field, 0, field.length);
            header.m_CurPacketNum = ByteUtils.bytesToShort(field);
            field = new byte[4];
            System.arraycopy(data, 16, field, 0, field.length);
            // The timestamp is four bytes here but eight in the other layout, which uses
            // bytesToLong over 16..23.
            header.m_TimeStamp = ByteUtils.bytesToInt(field);
            byte[] dataSize = new byte[2];
            System.arraycopy(data, 20, dataSize, 0, dataSize.length);
            header.m_PacketDataSize = ByteUtils.bytesToShort(dataSize);
            return header;
        }
        header = new AVStreamHeader();
        byte[] sign = new byte[4];
        System.arraycopy(data, 0, sign, 0, sign.length);
        header.m_Sign = ByteUtils.bytesToInt(sign);
        // Either sign value is accepted; any other value falls through to the hex-dump branch.
        // Fields are read out of offset order, and bytes 14 and 15 are read singly and then again
        // together as m_Cmd.
        if (header.m_Sign == 1437226410 || header.m_Sign == 1438340539) {
            byte[] field = new byte[1];
            System.arraycopy(data, 4, field, 0, field.length);
            // Only the high nibble of byte 4 is kept as m_EnType; the low nibble is ignored.
            header.m_EnType = ByteUtils.highNibble(field[0]);
            field = new byte[1];
            System.arraycopy(data, 5, field, 0, field.length);
            // Masked to 0..255, so the type byte -32 that buildPacket writes at offset 5 reads
            // back as 224. Only the value 1 here triggers the frame-type and resolution parse
            // below.
            header.m_VideoFrameModel = field[0] & 255;
            field = new byte[2];
            System.arraycopy(data, 6, field, 0, field.length);
            // The & 65535 turns the signed short into 0..65535; for example, -1 becomes 65535.
            header.m_FrameNum = ByteUtils.bytesToShort(field) & 65535;
            field = new byte[1];
            System.arraycopy(data, 15, field, 0, field.length);
            // Low five bits hold the frame rate, the top bit the video type.
            byte rateByte = field[0];
            // Worked example: rateByte -98 (bits 10011110) gives rate 30 through & 31. The
            // sign-extended shift masked with & 1 gives video type 1. A rateByte of 25 gives rate
            // 25 and type 0.
            header.m_AVFrameRate = rateByte & 31;
            field = new byte[8];
            System.arraycopy(data, 16, field, 0, field.length);
            // Eight bytes at 16..23, which is why this layout needs 24 input bytes.
            header.m_TimeStamp = ByteUtils.bytesToLong(field);
            // Only for frame model 1 is byte 14 split: the high nibble goes to m_FrameType and the
            // low nibble (0..15) to setResolution. For any other model these fields keep whatever
            // AVStreamHeader starts with.
            if (header.m_VideoFrameModel == 1) {
                byte[] frameInfo = new byte[1];
                System.arraycopy(data, 14, frameInfo, 0, frameInfo.length);
                header.m_FrameType = ByteUtils.highNibble(frameInfo[0]);
                header.setResolution(frameInfo[0] & 15);
            }
            header.m_VideoType = (byte) ((rateByte >> 7) & 1);
            field = new byte[2];
            System.arraycopy(data, 14, field, 0, field.length);
            // m_Cmd is bytes 14..15 read as a signed short, the same place buildPacket writes its
            // command. It overlaps the frame-info byte read above.
            header.m_Cmd = ByteUtils.bytesToShort(field);
            field = new byte[2];
            System.arraycopy(data, 8, field, 0, field.length);
            // Packet count and current packet number stay signed. m_PacketDataSize, by contrast,
            // is masked to 0..65535, so sizes above 32767 stay positive.
            header.m_PacketCnt = ByteUtils.bytesToShort(field);
            field = new byte[2];
            System.arraycopy(data, 10, field, 0, field.length);
            header.m_CurPacketNum = ByteUtils.bytesToShort(field);
            field = new byte[2];
            System.arraycopy(data, 12, field, 0, field.length);
            header.m_PacketDataSize = ByteUtils.bytesToShort(field) & 65535;
        } else {
            // A non-null buffer with an unknown sign is logged as an uppercase hex dump and yields
            // null rather than an exception.
            if (data != null) {
                String hex = "";
                // Each byte is masked to 0..255 and padded to two digits. For example, 5 becomes
                // "05" and -1 becomes "ff", which toUpperCase turns into "FF".
                for (int i = 0; i < data.length; i++) {
                    String digits = Integer.toHexString(data[i] & 255);
                    if (digits.length() == 1) {
                        hex = hex + "0" + digits;
                    } else {
                        hex = hex + digits;
                    }
                }
                XMLog.log(hex.toUpperCase());
                XMLog.log(5, "get info error-->Parsing error");
                return null;
            }
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        return header;
    }

    /**
     * Framing used by buildFramePacket in ddmppEnabled mode: a two-byte marker at 0, a two-byte
     * length at 2, four zero bytes, flag byte 1 at 8, three zero bytes, then the payload at 12. A
     * 100-byte payload gives 112 bytes. The length is a short, so payloads over 65535 bytes lose
     * their high bits.
     */
    public static byte[] buildDataPacket(byte[] payload) {
        byte[] marker = ByteUtils.shortToBytes((short) 23205);
        byte[] lengthBytes = ByteUtils.shortToBytes((short) payload.length);
        byte[] reserved = new byte[4];
        byte[] flag = new byte[]{(byte) 1};
        byte[] padding = new byte[3];
        byte[] packet = new byte[(payload.length + 12)];
        System.arraycopy(marker, 0, packet, 0, marker.length);
        System.arraycopy(lengthBytes, 0, packet, 2, lengthBytes.length);
        System.arraycopy(reserved, 0, packet, 4, reserved.length);
        System.arraycopy(flag, 0, packet, 8, flag.length);
        System.arraycopy(padding, 0, packet, 9, padding.length);
        System.arraycopy(payload, 0, packet, 12, payload.length);
        return packet;
    }

    /**
     * Unlike buildPacket, this writes no command: bytes 14..23 stay zero. Offsets 5..7 carry the
     * frame model and frame number, which parseStreamHeader reads back as m_VideoFrameModel and
     * m_FrameNum. frameModel is cast to a byte and frameNum to a short, so frameNum 70000 is
     * stored as 4464.
     */
    public static byte[] buildFramePacket(byte[] payload, int frameModel, int frameNum) {
        if (ddmppEnabled) {
            return buildDataPacket(payload);
        }
        byte[] sign = ByteUtils.intToBytes(1437226410);
        byte[] version = new byte[]{(byte) 16};
        byte[] model = new byte[]{(byte) frameModel};
        byte[] frameNumBytes = ByteUtils.shortToBytes((short) frameNum);
        byte[] packetCount = ByteUtils.shortToBytes((short) 1);
        byte[] packetNum = ByteUtils.shortToBytes((short) 1);
        byte[] length = ByteUtils.shortToBytes((short) payload.length);
        byte[] packet = new byte[(payload.length + 24)];
        System.arraycopy(sign, 0, packet, 0, sign.length);
        System.arraycopy(version, 0, packet, 4, 1);
        System.arraycopy(model, 0, packet, 5, 1);
        System.arraycopy(frameNumBytes, 0, packet, 6, frameNumBytes.length);
        System.arraycopy(packetCount, 0, packet, 8, packetCount.length);
        System.arraycopy(packetNum, 0, packet, 10, packetNum.length);
        System.arraycopy(length, 0, packet, 12, length.length);
        System.arraycopy(payload, 0, packet, 24, payload.length);
        return packet;
    }

    /**
     * Process-wide setting that only changes the volume key chosen in buildVolumeRequest; null
     * restores the default key.
     */
    public static void setDeviceModel(String deviceModel) {
        DeviceCommandBuilder.deviceModel = deviceModel;
    }

    /**
     * Process-wide setting. Every later createBaseJson result picks up the new value, while bodies
     * already built keep the old one.
     */
    public static void setCameraSerial(String serial) {
        cameraSerial = serial;
    }

    /**
     * Returns a fresh object on each call, so callers can add keys without affecting one another.
     * A JSONException from put is only printed, which leaves an object without camera_sn.
     */
    public static JSONObject createBaseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("camera_sn", cameraSerial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same as createBaseJson, but the serial comes from the argument, so the stored cameraSerial
     * is neither read nor changed.
     */
    public static JSONObject createSnJson(String cameraSn) {
        JSONObject json = new JSONObject();
        try {
            json.put("camera_sn", cameraSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The pattern repeated by the request builders below: start from createBaseJson, add fields,
     * serialize with String.getBytes in the platform default charset, and return null if put
     * throws JSONException.
     */
    public static byte[] buildDomainRequest(String domain) {
        try {
            JSONObject json = createBaseJson();
            json.put("domain", domain);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The date string is passed through as given; its format is not checked here.
     */
    public static byte[] buildRecordQueryRequest(int channel, String date, int type) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("date", date);
            json.put("type", type);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildResolutionRequest(int channel, int res) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("res", res);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * dirname and filename go in as given; under org.json, a null value removes that key instead
     * of writing null.
     */
    public static byte[] buildFileRequest(int channel, String dirname, String filename) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("dirname", dirname);
            json.put("filename", filename);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same body as buildFileRequest without the channel key.
     */
    public static byte[] buildDirFileRequest(String dirName, String fileName) {
        try {
            JSONObject jSONObject = createBaseJson();
            jSONObject.put("dirname", dirName);
            jSONObject.put("filename", fileName);
            return jSONObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Files keep the list's order in the JSON array, and an empty list gives an empty array. A
     * null list throws NullPointerException, which the JSONException catch does not handle.
     */
    public static byte[] buildFileListRequest(String dirName, List<String> fileList) {
        try {
            JSONArray jSONArray = new JSONArray();
            JSONObject json = createBaseJson();
            json.put("dirname", dirName);
            for (String fileName : fileList) {
                jSONArray.put(fileName);
            }
            json.put("files", jSONArray);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildFileTypeRequest(int channel, String dirname, String filename, int type) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("dirname", dirname);
            json.put("filename", filename);
            json.put("type", type);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildTokenCtrlRequest(int token, int ctrlcmd, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("token", token);
            json.put("ctrlcmd", ctrlcmd);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildLanguageRequest(int language) {
        try {
            JSONObject json = createBaseJson();
            json.put("language", language);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All four strings are copied into the body as given; no hashing or encoding is applied here.
     */
    public static byte[] buildPasswordRequest(String username, String random, String auth, String newpass) {
        try {
            JSONObject json = createBaseJson();
            json.put("username", username);
            json.put("random", random);
            json.put("auth", auth);
            json.put("newpass", newpass);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildRecordConfigRequest(int alltimerecord, int alarmrecord, int manualrecord) {
        try {
            JSONObject json = createBaseJson();
            json.put("alltimerecord", alltimerecord);
            json.put("alarmrecord", alarmrecord);
            json.put("manualrecord", manualrecord);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The explicit camera_sn put replaces the stored serial from createBaseJson. axis_size is
     * taken from the array itself, so 4 points give axis_size 4. A null axis throws
     * NullPointerException from length(), which is not caught here.
     */
    public static byte[] buildMotionRequest(int channel, String cameraSn, int enable, int sensitivity, JSONArray axis) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("camera_sn", cameraSn);
            json.put("sensitivity", sensitivity);
            json.put("enable", enable);
            json.put("axis_size", axis.length());
            json.put("axis", axis);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The height travels under the key hight, spelled as it stands.
     */
    public static byte[] buildMotionAreaRequest(int channel, int width, int hight, int startx, int starty, int endx, int endy, int sensitivity, int enable) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("width", width);
            json.put("hight", hight);
            json.put("startx", startx);
            json.put("starty", starty);
            json.put("endx", endx);
            json.put("endy", endy);
            json.put("sensitivity", sensitivity);
            json.put("enable", enable);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces the same body as buildResolutionRequest.
     */
    public static byte[] buildChannelResRequest(int channel, int res) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("res", res);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildBitrateRequest(int channel, int bitrate) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("bitrate", bitrate);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildMirrorModeRequest(int channel, int mirrorMode) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("mirror_mode", mirrorMode);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildIrModeRequest(int channel, int irmode) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("irmode", irmode);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * starttime and endtime are plain ints; no ordering between them is checked.
     */
    public static byte[] buildIrScheduleRequest(int channel, int irmode, int starttime, int endtime) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("irmode", irmode);
            json.put("starttime", starttime);
            json.put("endtime", endtime);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildCtrlRequest2(int channel, int ctrl) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildSensitivityRequest(int channel, int sensitivity) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("sensitivity", sensitivity);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildSensitivityStatusRequest(int channel, int status, int sensitivity) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("sensitivity", sensitivity);
            json.put("status", status);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildArmingListRequest(int channel, int type, JSONArray arminglist) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("type", type);
            json.put("arminglist", arminglist);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ssid and passwd are copied verbatim; authType and channel are sent as given.
     */
    public static byte[] buildWifiRequest(String ssid, String passwd, int authType, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("ssid", ssid);
            json.put("passwd", passwd);
            json.put("authType", authType);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Always uses the key volume, unlike buildVolumeRequest, which switches the key by
     * deviceModel.
     */
    public static byte[] buildVolumeRequest2(int channel, int volume) {
        try {
            JSONObject json = createBaseJson();
            json.put("volume", volume);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method and its numbered variants 2 to 10 all build the same body: camera_sn plus
     * channel.
     */
    public static byte[] buildChannelRequest(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest2(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildToneRequest(int channel, int toneid) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("toneid", toneid);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest3(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces the same body as buildToneRequest.
     */
    public static byte[] buildToneRequest2(int channel, int toneid) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("toneid", toneid);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest4(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends no channel, only camera_sn and screenBrightness.
     */
    public static byte[] buildBrightnessRequest(int brightness) {
        try {
            JSONObject json = createBaseJson();
            json.put("screenBrightness", brightness);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * sec is a long, so second counts beyond the int range are kept; usec, zone and istwelve are
     * sent as given.
     */
    public static byte[] buildTimeSyncRequest(long sec, int usec, int zone, int istwelve) {
        try {
            JSONObject json = createBaseJson();
            json.put("sec", sec);
            json.put("usec", usec);
            json.put("zone", zone);
            json.put("istwelve", istwelve);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The time format uses the key time_format, whereas buildTimeSyncRequest uses istwelve. A null
     * countries value drops that key.
     */
    public static byte[] buildTimeZoneRequest(long sec, int zone, String countries, int timeFormat) {
        try {
            JSONObject json = createBaseJson();
            json.put("sec", sec);
            json.put("countries", countries);
            json.put("zone", zone);
            json.put("time_format", timeFormat);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildEnableRequest(int channel, int enable) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("enable", enable);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * intervalTime is a long; no range of any value is checked.
     */
    public static byte[] buildPhotoRequest(int channel, int photonum, int quality, long intervalTime, int width, int height) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("photonum", photonum);
            json.put("quality", quality);
            json.put("intervalTime", intervalTime);
            json.put("width", width);
            json.put("height", height);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildCtrlCmdRequest(int channel, int ctrlcmd) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrlcmd", ctrlcmd);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On JSONException this builder falls back to buildBaseRequest, a body holding only camera_sn,
     * instead of returning null, so it never returns null.
     */
    public static byte[] buildUrlRequest(String url, int type, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("url", url);
            json.put("type", type);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return buildBaseRequest();
        }
    }

    /**
     * Parameters are type then channel; the body holds both keys whatever the order.
     */
    public static byte[] buildTypeChannelRequest(int type, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("type", type);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildModeRequest(int mode, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("mode", mode);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces the same body as buildModeRequest.
     */
    public static byte[] buildModeRequest2(int mode, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("mode", mode);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildStatusRequest(int status) {
        try {
            JSONObject json = createBaseJson();
            json.put("status", status);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest6(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one channel entry whose ArmTime covers all seven days from 000000 to 235959.
     * StreamLvl, IsAllTheTime and VideoRecClose are fixed at 0, and only ChannelOpen comes from
     * the caller.
     */
    public static byte[] buildVideoRecordScheduleRequest(int channelOpen) {
        try {
            JSONObject json = createBaseJson();
            JSONObject channel = new JSONObject();
            JSONArray videoRecordList = new JSONArray();
            JSONArray armTime = new JSONArray();

            channel.put("ChannelOpen", channelOpen);
            channel.put("StreamLvl", 0);
            channel.put("IsAllTheTime", 0);

            // Sunday comes first. Each day object is made through createBaseJson, so it also
            // carries camera_sn.
            armTime.put(buildWeekdaySchedule("Sun", 1, "000000", "235959"));
            armTime.put(buildWeekdaySchedule("Mon", 1, "000000", "235959"));
            armTime.put(buildWeekdaySchedule("Tue", 1, "000000", "235959"));
            armTime.put(buildWeekdaySchedule("Wed", 1, "000000", "235959"));
            armTime.put(buildWeekdaySchedule("Thu", 1, "000000", "235959"));
            armTime.put(buildWeekdaySchedule("Fri", 1, "000000", "235959"));
            armTime.put(buildWeekdaySchedule("Sat", 1, "000000", "235959"));

            channel.put("ArmTime", armTime);
            videoRecordList.put(channel);
            json.put("VideoRecordList", videoRecordList);
            json.put("VideoRecClose", 0);

            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Catches its own JSONException, so the schedule builder always gets an object back, though
     * possibly with keys missing.
     */
    private static JSONObject buildWeekdaySchedule(String weekday, int isEnabled, String startTime, String endTime) {
        JSONObject day = createBaseJson();
        try {
            day.put("weekday", weekday);
            day.put("IsEnable", 1);
            day.put("StartTime", startTime);
            day.put("EndTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Here the catch wraps only the puts. A failure therefore still returns the body with the
     * fields added so far, never null.
     */
    public static byte[] buildPtzRequest(int channel, int area, int horizontal, int vertical, int zoom, int step) {
        JSONObject json = createBaseJson();
        try {
            json.put("channel", channel);
            json.put("area", area);
            json.put("horizontal", horizontal);
            json.put("vertical", vertical);
            json.put("zoom", zoom);
            json.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }

    /**
     * Same error handling as buildPtzRequest: the bytes are always returned.
     */
    public static byte[] buildAreaRequest(int channel, int area) {
        JSONObject json = createBaseJson();
        try {
            json.put("channel", channel);
            json.put("area", area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }

    /**
     * Takes ctrlcmd before channel, the reverse of buildCtrlCmdRequest, yet both produce the same
     * body.
     */
    public static byte[] buildCtrlCmdRequest2(int ctrlcmd, int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrlcmd", ctrlcmd);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * scan is written as JSON true or false rather than the 0 or 1 ints used by the other flags
     * here.
     */
    public static byte[] buildScanRequest(int channel, boolean scan) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("scan", scan);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildCtrlRequest3(int channel, int ctrl) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest5(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildCtrlRequest4(int channel, int ctrl) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses createSnJson, so camera_sn is the argument and cameraSerial is not read.
     */
    public static byte[] buildCtrlStringRequest(String cameraSn, int ctrl) {
        try {
            JSONObject json = createSnJson(cameraSn);
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends no channel, only camera_sn and ctrl.
     */
    public static byte[] buildCtrlRequest(int ctrl) {
        try {
            JSONObject json = createBaseJson();
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildAlarmTimeRequest(int channel, int alarmtime) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("alarmtime", alarmtime);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildRecAiRequest(int channel, int recaiflag) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("recaiflag", recaiflag);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildCircFlagRequest(int channel, int circflag) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("circflag", circflag);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildSadThresholdRequest(int channel, int sadthr) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("sadthr", sadthr);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildRecordTimeRequest(int channel, int recordtime) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("recordtime", recordtime);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The four image values are sent as given; no range is checked here.
     */
    public static byte[] buildImageAdjustRequest(int channel, int contrval, int hueval, int lumaval, int satuval) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("contrval", contrval);
            json.put("hueval", hueval);
            json.put("lumaval", lumaval);
            json.put("satuval", satuval);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildRecModeRequest(int channel, int recmode) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("recmode", recmode);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildRecModeScheduleRequest(int channel, int recmode, int starttime, int endtime) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("recmode", recmode);
            json.put("starttime", starttime);
            json.put("endtime", endtime);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildModeScheduleRequest(int channel, int mode, int starttime, int endtime) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("mode", mode);
            json.put("starttime", starttime);
            json.put("endtime", endtime);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildOsdLogoRequest(int channel, int osdLogo) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("osd_logo", osdLogo);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The value travels under the key switch.
     */
    public static byte[] buildCorridorSwitchRequest(int channel, int corridorSwitch) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("switch", corridorSwitch);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildModeTimeRequest(int channel, int mode, int time) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("mode", mode);
            json.put("time", time);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * buildCtrlRequest2, buildCtrlRequest3 and buildCtrlRequest4 build the same body as this
     * overload.
     */
    public static byte[] buildCtrlRequest(int channel, int ctrl) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildCtrlAlarmRequest(int channel, int ctrl, int alarmno) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrl", ctrl);
            json.put("alarmno", alarmno);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * play_time is added on top of the buildCtrlAlarmRequest fields.
     */
    public static byte[] buildCtrlAlarmPlayRequest(int channel, int ctrl, int alarmno, int play_time) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("ctrl", ctrl);
            json.put("alarmno", alarmno);
            json.put("play_time", play_time);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key depends on deviceModel. A model starting with the prefix tested below sends vol; any
     * other model, or a null one, sends volume. So volume 50 yields either vol:50 or volume:50,
     * alongside camera_sn and channel.
     */
    public static byte[] buildVolumeRequest(int channel, int volume) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            if (deviceModel != null && deviceModel.startsWith("YANTECH-")) {
                json.put("vol", volume);
            } else {
                json.put("volume", volume);
            }
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildTypeCtrlRequest(int channel, int type, int ctrl) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("type", type);
            json.put("ctrl", ctrl);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildTypeRequest(int channel, int type) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            json.put("type", type);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parameter order (channel, token, offsettime) differs from the order the keys are put; the
     * body holds all three either way.
     */
    public static byte[] buildOffsetTimeRequest(int channel, int token, int offsettime) {
        try {
            JSONObject json = createBaseJson();
            json.put("token", token);
            json.put("offsettime", offsettime);
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest7(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest8(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest9(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] buildChannelRequest10(int channel) {
        try {
            JSONObject json = createBaseJson();
            json.put("channel", channel);
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Body holding only camera_sn, or "{}" when cameraSerial is null. It is also the fallback
     * returned by buildUrlRequest.
     */
    public static byte[] buildBaseRequest() {
        JSONObject json = createBaseJson();
        return json.toString().getBytes();
    }
}
