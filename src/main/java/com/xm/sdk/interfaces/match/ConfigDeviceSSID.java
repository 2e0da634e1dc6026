/*
 * Drives device Wi-Fi setup. The config entry points store the SSID, password, mode and optional
 * token in fields, set configuring and start a send thread and an ack-wait thread. receiveWifiList
 * starts a request/reply thread pair for fetching the networks a device sees. Those threads
 * receive this object. The static package-level helpers take the instance as a parameter, build
 * outgoing packets (a 16-byte header of magic, command, length and reserved, then the payload) and
 * parse replies. Results reach callers through ConfigWIFIListener.ConfigWIFIStatus, or through the
 * LogStreamListener set with setWiFiListListener for network lists.
 */
package com.xm.sdk.interfaces.match;

import android.text.TextUtils;

import com.p2p.pppp_api.ByteUtils;
import com.xm.sdk.bean.DevAPInfo;
import com.xm.sdk.bean.PacketBuffer;
import com.xm.sdk.interfaces.ConfigWIFIListener;
import com.xm.sdk.interfaces.LogStreamListener;
import com.xm.sdk.log.XMLog;

import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigDeviceSSID
{
  /**
   * Receives every config result and device-info callback; only network-list results go to
   * wiFiListListener instead.
   */
  ConfigWIFIListener wifiListener;
  int configMode;
  String ssid;
  /**
   * Set true by startConfig and startConfigWithKey and false by StopConfigUsingAP; the Loock entry
   * point leaves it unchanged.
   */
  boolean configuring;
  /**
   * Cleared when a command-261 payload arrives outside the network-list path.
   */
  boolean reading;
  String password;
  /**
   * Emptied at the start of each config run so bytes left from an earlier run are gone before the
   * new threads start.
   */
  PacketBuffer configBuffer = new PacketBuffer();
  String configUrl;
  /**
   * Copied into the Loock packet at offset 116; null there means 64 zero bytes, and anything
   * longer than 64 bytes overruns the 180-byte packet and makes arraycopy throw.
   */
  byte[] customData;
  private ConfigSendThread configSendThread;
  private AckWaitThread ackWaitThread;
  private UrlConfigThread urlConfigThread;
  private WifiListRequestThread wifiListRequestThread;
  private WifiListReplyThread wifiListReplyThread;
  boolean listening;
  private LogStreamListener wiFiListListener;
  /**
   * Upper bound on how many network entries parseResponse decodes from one list reply, whatever
   * count the device sends.
   */
  private int deviceCount;
  String deviceList;
  String token;
  String extra;
  /**
   * Every public entry point assigns this, and only StartConfigUsingAP_YANTECH sets it true, so it
   * never carries over from an earlier call.
   */
  boolean yantech;
  PacketBuffer wifiListBuffer = new PacketBuffer();
  DatagramSocket socket;
  /**
   * Defaults to 10000 and is changed only by setConnectTimeOut.
   */
  int connectTimeOut = 10000;
  
  public ConfigDeviceSSID(ConfigWIFIListener listener)
  {
    this.wifiListener = listener;
  }
  
  public void StartConfigUsingAP(String ssid, String password, int mode)
  {
    this.yantech = false;
    startConfig(ssid, password, mode);
  }
  
  /**
   * A null or empty token falls back to startConfig, which stores neither token nor extra.
   */
  public void StartConfigUsingAP(String ssid, String password, int mode, String token, String extra)
  {
    this.yantech = false;
    if ((token != null) && (!token.equals(""))) {
      startConfigWithKey(ssid, password, mode, token, extra);
    } else {
      startConfig(ssid, password, mode);
    }
  }
  
  /**
   * Unlike the overload above, the token is not checked, and extra comes from the field: null
   * unless an earlier call stored one.
   */
  public void StartConfigUsingAP(String ssid, String password, int mode, String token)
  {
    this.yantech = false;
    startConfigWithKey(ssid, password, mode, token, this.extra);
  }
  
  /**
   * listening is set before either thread starts, and wifiListBuffer is emptied before the reply
   * thread starts, so that thread begins on an empty buffer.
   */
  public void receiveWifiList(String deviceList, int deviceCount)
  {
    this.deviceList = deviceList;
    this.deviceCount = deviceCount;
    this.listening = true;
    this.wifiListRequestThread = new WifiListRequestThread(this);
    this.wifiListRequestThread.start();
    this.wifiListBuffer.clear();
    this.wifiListReplyThread = new WifiListReplyThread(this);
    this.wifiListReplyThread.start();
  }
  
  public void setWiFiListListener(LogStreamListener listener)
  {
    this.wiFiListListener = listener;
  }
  
  /**
   * Same token fallback as the five-argument StartConfigUsingAP, but extra is always passed as
   * null.
   */
  public void StartConfigUsingAP_YANTECH(String ssid, String password, int mode, String token)
  {
    this.yantech = true;
    if ((token != null) && (!token.equals(""))) {
      startConfigWithKey(ssid, password, mode, token, null);
    } else {
      startConfig(ssid, password, mode);
    }
  }
  
  public void sendConfigURL(String url)
  {
    this.yantech = false;
    this.configUrl = url;
    // The thread is not kept in a field, so StopConfigUsingAP has no handle on it.
    UrlSendThread urlSendThread = new UrlSendThread(this);
    urlSendThread.start();
  }
  
  public void StartConfigUsingAP_ForNovo(String ssid, String password, int mode)
  {
    this.yantech = false;
    startConfig(ssid, password, mode);
  }
  
  /**
   * Unlike the other entry points, this neither sets configuring nor clears configBuffer; it only
   * stores the fields the UrlConfigThread will need and starts it.
   */
  public void StartConfigUsingAP_Loock(String ssid, String password, int mode, String token, byte[] customData)
  {
    this.yantech = false;
    this.ssid = ssid;
    this.password = password;
    this.configMode = mode;
    this.token = token;
    this.customData = customData;
    XMLog.log("StartConfigUsingAP_Loock-->");
    this.urlConfigThread = new UrlConfigThread(this);
    this.urlConfigThread.start();
  }
  
  public void setConnectTimeOut(int timeout)
  {
    this.connectTimeOut = timeout;
  }
  
  /**
   * Only flips the two flags; no thread is interrupted and no socket is closed here.
   */
  public void StopConfigUsingAP()
  {
    this.configuring = false;
    this.listening = false;
  }
  
  private boolean handleDeviceInfo(byte[] data, PacketHeader header)
  {
    byte[] uuidBytes = new byte[32];
    byte[] snBytes = new byte[32];
    // Clamping to data.length bounds the copies. Example: the header claims 64 but only 40 bytes
    // came back, so length is 40 and only the UUID is taken, with bytes 32-39 ignored.
    int length = Math.min(header.getLength(), data.length);
    // a 64-byte payload carries the UUID followed by the serial number
    if (length == 64)
    {
      System.arraycopy(data, 32, snBytes, 0, 32);
      System.arraycopy(data, 0, uuidBytes, 0, 32);
    }
    else if (length >= 32)
    {
      // Any length other than 64 that is at least 32 yields just the UUID. Below 32 both arrays
      // stay zero, and an empty UUID is still reported.
      System.arraycopy(data, 0, uuidBytes, 0, uuidBytes.length);
    }
    try
    {
      // trim drops characters up to U+0020, NUL included, so zero padding vanishes. An all-zero SN
      // becomes "" and is skipped below.
      String uuid = new String(uuidBytes, "utf-8").trim();
      String sn = new String(snBytes, "utf-8").trim();
      XMLog.log(2, "get UUID-->" + uuid);
      XMLog.log(2, "get SN-->" + sn);
      DevAPInfo devApInfo = new DevAPInfo();
      devApInfo.setDid(uuid);
      if ((sn != null) && (!sn.isEmpty())) {
        devApInfo.setSn(sn);
      }
      // Status 0 carries the decoded device identity.
      this.wifiListener.ConfigWIFIStatus(devApInfo, 0);
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is a charset every Java platform must support, so this branch never runs; if it did,
      // no callback would be made.
      e.printStackTrace();
    }
    return true;
  }
  
  /**
   * Returns false for a null buffer, for a command-261 payload not yet fully buffered (after a 50
   * ms pause) and for a 261 payload read outside the list path. It returns true in all other
   * cases.
   */
  private boolean parseResponse(PacketBuffer buffer, boolean forWifiList, PacketHeader header)
  {
    if (buffer == null) {
      return false;
    }
    // parseHeader returns null on a magic mismatch; the -6 status goes to whichever listener
    // matches the path.
    if (header == null)
    {
      XMLog.log(5, "get info error-->Parsing error");
      if (!forWifiList) {
        this.wifiListener.ConfigWIFIStatus(null, -6);
      } else {
        notifyWifiList(null, -6);
      }
      return true;
    }
    if (header.getCommand() == 260)
    {
      // No payload bytes are read for command 260; the status alone is reported.
      this.wifiListener.ConfigWIFIStatus(null, 1);
      return true;
    }
    if (header.getCommand() == 261)
    {
      // The payload is left unread until the buffer holds all header.getLength() bytes.
      if (buffer.available() < header.getLength())
      {
        try
        {
          Thread.sleep(50L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        return false;
      }
      byte[] data = buffer.read(header.getLength());
      // Outside the list path the payload is consumed and discarded.
      if (!forWifiList)
      {
        this.reading = false;
        return false;
      }
      if (data != null)
      {
        byte[] countBytes = new byte[4];
        int count = 0;
        // The entry count is the first 4 bytes; a shorter payload leaves it at 0, so no entries
        // are decoded.
        if (header.getLength() >= 4)
        {
          System.arraycopy(data, 0, countBytes, 0, 4);
          count = ByteUtils.bytesToInt(countBytes);
        }
        // Example: the device reports 10 networks, receiveWifiList was given 5, so 5 entries are
        // decoded.
        if (this.deviceCount <= count) {
          count = this.deviceCount;
        }
        // Keeps every copy inside data. Example: a 220-byte payload holds (220-4)/72 = 3 whole
        // entries, so a claimed count of 5 becomes 3.
        int entryCapacity = (data.length - 4) / 72;
        if (count > entryCapacity) {
          count = entryCapacity;
        }
        List wifiList;
        // A payload under 24 bytes yields a null list, yet status 1 is still reported.
        if (header.getLength() >= 24)
        {
          wifiList = new ArrayList();
          // each entry is 72 bytes: channel (4), signal (4), SSID (32), security (32)
          for (int index = 0; index < count; index++)
          {
            WiFiInfo wifiInfo = new WiFiInfo();
            byte[] channelBytes = new byte[4];
            // Entry i starts at 4 + 72*i. For i = 1, the channel sits at 76, the signal at 80, the
            // SSID at 84-115 and the security field at 116-147.
            System.arraycopy(data, 4 + index * 72, channelBytes, 0, channelBytes.length);
            wifiInfo.setChannel(ByteUtils.bytesToInt(channelBytes));
            byte[] signalBytes = new byte[4];
            System.arraycopy(data, 4 + index * 72 + channelBytes.length, signalBytes, 0, signalBytes.length);
            wifiInfo.setSiganl(ByteUtils.bytesToInt(signalBytes));
            byte[] ssidBytes = new byte[32];
            System.arraycopy(data, 4 + index * 72 + channelBytes.length + signalBytes.length, ssidBytes, 0, ssidBytes.length);
            // Decoded with the platform default charset, then cut at the first NUL; the raw 32
            // bytes are kept alongside it.
            String ssidText = new String(ssidBytes);
            wifiInfo.setSsid(normalizeString(ssidText));
            wifiInfo.setRawSSID(ssidBytes);
            byte[] securityBytes = new byte[32];
            System.arraycopy(data, 4 + index * 72 + channelBytes.length + signalBytes.length + ssidBytes.length, securityBytes, 0, securityBytes.length);
            String securityText = new String(securityBytes);
            wifiInfo.setSecurity(normalizeString(securityText));
            wifiInfo.setRawSecurity(securityBytes);
            wifiList.add(wifiInfo);
          }
        }
        else
        {
          wifiList = null;
        }
        notifyWifiList(wifiList, 1);
      }
    }
    else
    {
      // Any other command is treated as device info, and the header length bounds the read.
      byte[] payload = buffer.read(header.getLength());
      handleDeviceInfo(payload, header);
    }
    return true;
  }
  
  private void notifyWifiList(List wifiList, int status)
  {
    if (this.wiFiListListener != null) {
      this.wiFiListListener.onWiFiListResult(wifiList, status);
    }
  }
  
  /**
   * Returns the text before the first NUL, or null when that text is empty. Example: "Home"
   * followed by zero padding gives "Home", and an all-zero field gives null.
   */
  private static String normalizeString(String value)
  {
    try
    {
      Pattern pattern = Pattern.compile("([^\000]*)");
      Matcher matcher = pattern.matcher(value);
      // A * pattern can match the empty string, so find(0) always succeeds, and group 1 runs up to
      // the first NUL.
      if (matcher.find(0)) {
        value = new String(matcher.group(1).getBytes("utf-8"));
      }
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      return value;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Fields are assigned and the buffer cleared before the threads start, and Thread.start makes
   * these writes visible to the new threads.
   */
  private void startConfig(String ssid, String password, int mode)
  {
    this.ssid = ssid;
    this.password = password;
    this.configMode = mode;
    this.configuring = true;
    this.configBuffer.clear();
    this.configSendThread = new ConfigSendThread(this);
    this.configSendThread.start();
    this.ackWaitThread = new AckWaitThread(this);
    this.ackWaitThread.start();
  }
  
  /**
   * startConfig does not reset token or extra, so values stored here stay in the fields for later
   * runs.
   */
  private void startConfigWithKey(String ssid, String password, int mode, String token, String extra)
  {
    this.ssid = ssid;
    this.password = password;
    this.configMode = mode;
    this.token = token;
    this.extra = extra;
    this.configuring = true;
    this.configBuffer.clear();
    this.configSendThread = new ConfigSendThread(this);
    this.configSendThread.start();
    this.ackWaitThread = new AckWaitThread(this);
    this.ackWaitThread.start();
  }
  
  static void notifyWifiListError(ConfigDeviceSSID configDevice, List wifiList, int status)
  {
    // Always reports a null list with status -5, and only if a list listener is set.
    configDevice.notifyWifiList(null, -5);
  }
  
  // header layout: magic (4), command (4), payload length (4), reserved (4)
  static PacketHeader parseHeader(ConfigDeviceSSID configDevice, byte[] data)
  {
    // data must hold at least 16 bytes. The reserved word is read but not stored in the header.
    PacketHeader header = new PacketHeader();
    byte[] magicBytes = new byte[4];
    System.arraycopy(data, 0, magicBytes, 0, magicBytes.length);
    if (ByteUtils.bytesToInt(magicBytes) != 296362683) {
      return null;
    }
    byte[] commandBytes = new byte[4];
    System.arraycopy(data, 4, commandBytes, 0, commandBytes.length);
    header.setCommand(ByteUtils.bytesToInt(commandBytes));
    byte[] lengthBytes = new byte[4];
    System.arraycopy(data, 8, lengthBytes, 0, lengthBytes.length);
    header.setLength(ByteUtils.bytesToInt(lengthBytes));
    byte[] reservedBytes = new byte[4];
    System.arraycopy(data, 12, reservedBytes, 0, reservedBytes.length);
    return header;
  }
  
  static boolean handleResponse(ConfigDeviceSSID configDevice, PacketBuffer buffer, boolean forWifiList, PacketHeader header)
  {
    // Gives package code outside this class access to the private parseResponse.
    return configDevice.parseResponse(buffer, forWifiList, header);
  }
  
  static byte[] buildWifiListRequest(ConfigDeviceSSID configDevice, String value)
  {
    // Encoded with the platform default charset; it must fit in the 128-byte payload, whose unused
    // tail stays zero.
    byte[] valueBytes = value.getBytes();
    byte[] packet = new byte[144];
    byte[] magicBytes = ByteUtils.intToBytes(296362683);
    byte[] commandBytes = ByteUtils.intToBytes(258);
    byte[] lengthBytes = ByteUtils.intToBytes(128);
    byte[] reservedBytes = ByteUtils.intToBytes(0);
    System.arraycopy(magicBytes, 0, packet, 0, magicBytes.length);
    System.arraycopy(commandBytes, 0, packet, 4, commandBytes.length);
    System.arraycopy(lengthBytes, 0, packet, 8, lengthBytes.length);
    System.arraycopy(reservedBytes, 0, packet, 12, reservedBytes.length);
    System.arraycopy(valueBytes, 0, packet, 16, valueBytes.length);
    return packet;
  }
  
  static boolean isValidHeader(ConfigDeviceSSID configDevice, byte[] data)
  {
    // Only the magic decides the result. The length is logged, and a mismatched magic returns
    // false without any listener callback.
    byte[] magicBytes = new byte[4];
    System.arraycopy(data, 0, magicBytes, 0, magicBytes.length);
    int magic = ByteUtils.bytesToInt(magicBytes);
    if (magic != 296362683)
    {
      XMLog.log(5, "get info error-->Parsing error" + magic);
      return false;
    }
    byte[] commandBytes = new byte[4];
    System.arraycopy(data, 4, commandBytes, 0, commandBytes.length);
    byte[] lengthBytes = new byte[4];
    System.arraycopy(data, 8, lengthBytes, 0, lengthBytes.length);
    int length = ByteUtils.bytesToInt(lengthBytes);
    XMLog.log(2, " length=" + length);
    byte[] reservedBytes = new byte[4];
    System.arraycopy(data, 12, reservedBytes, 0, reservedBytes.length);
    return true;
  }
  
  // layout: magic, command, length, reserved, mode, SSID (32), password (64), custom data (64)
  static byte[] buildLoockConfigPacket(ConfigDeviceSSID configDevice, String ssid, String password, int mode)
  {
    // The SSID must encode to at most 32 bytes and the password to at most 64, or arraycopy
    // throws. Shorter values are zero-padded.
    byte[] ssidBytes = ssid.getBytes();
    byte[] passwordBytes = password.getBytes();
    byte[] packet = new byte[180];
    byte[] magicBytes = ByteUtils.intToBytes(1437226410);
    byte[] commandBytes = ByteUtils.intToBytes(1);
    // 164 is the 180-byte packet minus its 16-byte header.
    byte[] lengthBytes = ByteUtils.intToBytes(164);
    byte[] reservedBytes = ByteUtils.intToBytes(0);
    byte[] modeBytes = ByteUtils.intToBytes(mode);
    byte[] emptyCustomData = new byte[64];
    System.arraycopy(magicBytes, 0, packet, 0, magicBytes.length);
    System.arraycopy(commandBytes, 0, packet, 4, commandBytes.length);
    System.arraycopy(lengthBytes, 0, packet, 8, lengthBytes.length);
    System.arraycopy(reservedBytes, 0, packet, 12, reservedBytes.length);
    System.arraycopy(modeBytes, 0, packet, 16, modeBytes.length);
    System.arraycopy(ssidBytes, 0, packet, 20, ssidBytes.length);
    System.arraycopy(passwordBytes, 0, packet, 52, passwordBytes.length);
    if (configDevice.customData == null) {
      System.arraycopy(emptyCustomData, 0, packet, 116, emptyCustomData.length);
    } else {
      System.arraycopy(configDevice.customData, 0, packet, 116, configDevice.customData.length);
    }
    return packet;
  }
  
  static boolean handleLoockReply(ConfigDeviceSSID configDevice, byte[] data)
  {
    byte[] magicBytes = new byte[4];
    System.arraycopy(data, 0, magicBytes, 0, magicBytes.length);
    int magic = ByteUtils.bytesToInt(magicBytes);
    // A mismatched magic reports -6 to the config listener and returns false; every matching
    // packet returns true.
    if (magic != 1437226410)
    {
      XMLog.log(5, "get info error-->Parsing error" + magic);
      configDevice.wifiListener.ConfigWIFIStatus(null, -6);
      return false;
    }
    byte[] commandBytes = new byte[4];
    System.arraycopy(data, 4, commandBytes, 0, commandBytes.length);
    int command = ByteUtils.bytesToInt(commandBytes);
    if (command == 260)
    {
      configDevice.wifiListener.ConfigWIFIStatus(null, 1);
    }
    else
    {
      byte[] lengthBytes = new byte[4];
      System.arraycopy(data, 8, lengthBytes, 0, lengthBytes.length);
      byte[] resultBytes = new byte[4];
      // For non-260 replies the fourth header word holds a result: 0 maps to status 1, and any
      // other value maps to -4.
      System.arraycopy(data, 12, resultBytes, 0, resultBytes.length);
      int result = ByteUtils.bytesToInt(resultBytes);
      if (result == 0)
      {
        configDevice.wifiListener.ConfigWIFIStatus(null, 1);
      }
      else
      {
        configDevice.wifiListener.ConfigWIFIStatus(null, -4);
      }
    }
    return true;
  }
  
  // layout: header (16), SSID (64), password (64), mode (4)
  static byte[] buildConfigPacket(ConfigDeviceSSID configDevice, String ssid, String password, int mode)
  {
    // The SSID and password must each encode to at most 64 bytes; shorter values are zero-padded
    // in their fixed slots.
    byte[] ssidBytes = ssid.getBytes();
    byte[] passwordBytes = password.getBytes();
    byte[] modeBytes = ByteUtils.intToBytes(mode);
    byte[] packet = new byte[148];
    byte[] magicBytes = ByteUtils.intToBytes(296362683);
    byte[] commandBytes = ByteUtils.intToBytes(256);
    // 132 is the 148-byte packet minus its 16-byte header: 64 + 64 + 4.
    byte[] lengthBytes = ByteUtils.intToBytes(132);
    byte[] reservedBytes = ByteUtils.intToBytes(0);
    System.arraycopy(magicBytes, 0, packet, 0, magicBytes.length);
    System.arraycopy(commandBytes, 0, packet, 4, commandBytes.length);
    System.arraycopy(lengthBytes, 0, packet, 8, lengthBytes.length);
    System.arraycopy(reservedBytes, 0, packet, 12, reservedBytes.length);
    System.arraycopy(ssidBytes, 0, packet, 16, ssidBytes.length);
    System.arraycopy(passwordBytes, 0, packet, 80, passwordBytes.length);
    System.arraycopy(modeBytes, 0, packet, 144, modeBytes.length);
    return packet;
  }
  
  // layout: header (16), SSID (32), password (32), mode (4), zero (4), token
  static byte[] buildConfigPacketWithToken(ConfigDeviceSSID configDevice, String ssid, String password, int mode, String token)
  {
    // A null token becomes empty, giving the minimum 104-byte packet with a length field of 72.
    if (token == null) {
      token = "";
    }
    // The SSID and password slots here are only 32 bytes each, so longer encodings make arraycopy
    // throw.
    byte[] ssidBytes = ssid.getBytes();
    byte[] passwordBytes = password.getBytes();
    byte[] modeBytes = ByteUtils.intToBytes(mode);
    byte[] zeroBytes = ByteUtils.intToBytes(0);
    byte[] tokenBytes = token.getBytes();
    // At least 104 bytes. Example: a 10-byte token gives max(104, 98) = 104 with zeros after it,
    // and a 20-byte token gives 108.
    byte[] packet = new byte[Math.max(104, 88 + tokenBytes.length)];
    byte[] magicBytes = ByteUtils.intToBytes(296362683);
    byte[] commandBytes = ByteUtils.intToBytes(256);
    byte[] lengthBytes = ByteUtils.intToBytes(72 + token.length());
    byte[] reservedBytes = ByteUtils.intToBytes(0);
    System.arraycopy(magicBytes, 0, packet, 0, magicBytes.length);
    System.arraycopy(commandBytes, 0, packet, 4, commandBytes.length);
    System.arraycopy(lengthBytes, 0, packet, 8, lengthBytes.length);
    System.arraycopy(reservedBytes, 0, packet, 12, reservedBytes.length);
    System.arraycopy(ssidBytes, 0, packet, 16, ssidBytes.length);
    System.arraycopy(passwordBytes, 0, packet, 48, passwordBytes.length);
    System.arraycopy(modeBytes, 0, packet, 80, modeBytes.length);
    System.arraycopy(zeroBytes, 0, packet, 84, zeroBytes.length);
    System.arraycopy(tokenBytes, 0, packet, 88, tokenBytes.length);
    return packet;
  }
}
