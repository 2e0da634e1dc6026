/*
 * Finds devices on the local network over UDP. Each startSearch overload starts a fresh device
 * list and sets a timeout (6000 unless one is given) and the static searching flag. startThreads
 * then opens a new DatagramSocket and starts a send thread and a receive thread, each given this
 * object. Incoming bytes are decoded either by getInfo or by parseHeader with handleSearchReply.
 * addDevice drops repeated DIDs, so the listener hears of each device once per search. The socket,
 * the packets and searching are static, so all instances share them.
 */
package com.xm.sdk.interfaces.match;

import com.p2p.pppp_api.ByteUtils;
import com.xm.sdk.bean.DevSearchInfo;
import com.xm.sdk.bean.PacketBuffer;
import com.xm.sdk.interfaces.SearchDIDListener;
import com.xm.sdk.log.XMLog;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

public class SearchDID
{
  /**
   * DatagramSocket.receive truncates any datagram longer than this 500-byte buffer.
   */
  private static byte[] receiveBuffer = new byte[500];
  static DatagramSocket socket;
  static DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
  /**
   * Created with an empty buffer, so it carries nothing until data and an address are set on it.
   */
  static DatagramPacket sendPacket = new DatagramPacket(new byte[0], 0);
  // where search and AP-mode config packets go; runs and tests point them at 127.0.0.1 and the stand-in's port
  public static String deviceAddress = "255.255.255.255";
  public static int devicePort = 5001;
  /**
   * Static, so stopSearch on any instance clears it for every instance.
   */
  public static boolean searching = false;
  /**
   * Replaced at each startSearch, so duplicate filtering only spans one search.
   */
  private ArrayList devices = new ArrayList();
  SearchDIDListener listener;
  PacketBuffer searchBuffer = new PacketBuffer();
  long timeout;
  private SearchReceiveThread searchReceiveThread;
  private SearchSendThread searchSendThread;
  /**
   * Only the three-argument startSearch sets this; the two-argument one resets it to null, and the
   * rest leave it as it was.
   */
  String targetDid;
  String targetName = "";
  int targetType;
  
  public SearchDID(SearchDIDListener listener)
  {
    this.listener = listener;
  }
  
  public void startSearch()
  {
    // Leaves targetName, targetType and targetDid as an earlier search set them.
    this.timeout = 6000L;
    searching = true;
    this.devices = new ArrayList();
    this.searchBuffer.clear();
    startThreads();
  }
  
  public void startSearch(String name)
  {
    this.timeout = 6000L;
    searching = true;
    this.devices = new ArrayList();
    this.targetName = name;
    this.searchBuffer.clear();
    startThreads();
  }
  
  public void startSearch(String name, int type)
  {
    this.timeout = 6000L;
    searching = true;
    this.devices = new ArrayList();
    this.targetName = name;
    this.searchBuffer.clear();
    this.targetType = type;
    this.targetDid = null;
    startThreads();
  }
  
  public void startSearch(String name, int type, String did)
  {
    this.timeout = 6000L;
    searching = true;
    this.devices = new ArrayList();
    this.targetName = name;
    this.searchBuffer.clear();
    this.targetType = type;
    this.targetDid = did;
    startThreads();
  }
  
  public void stopSearch()
  {
    searching = false;
  }
  
  private void startThreads()
  {
    try
    {
      // Each call replaces the shared static socket. On failure searching is reset and no thread
      // starts.
      socket = new DatagramSocket();
      this.searchSendThread = new SearchSendThread(this);
      this.searchSendThread.start();
      this.searchReceiveThread = new SearchReceiveThread(this);
      this.searchReceiveThread.start();
    }
    catch (SocketException e)
    {
      e.printStackTrace();
      XMLog.log(5, "Search online device-->error:" + e.getMessage());
      searching = false;
    }
  }
  
  /**
   * Unlike the other overloads, this neither clears searchBuffer nor touches the target fields.
   */
  public void startSearch(long timeout)
  {
    this.timeout = timeout;
    searching = true;
    this.devices = new ArrayList();
    startThreads();
  }
  
  final boolean handleSearchReply(int command, byte[] data)
  {
    // The first 32 bytes are used as both SN and DID, so data must hold at least 32 bytes.
    byte[] snBytes = new byte[32];
    System.arraycopy(data, 0, snBytes, 0, snBytes.length);
    XMLog.log("cmd type --->" + command);
    try
    {
      String sn = new String(snBytes, "utf-8").trim();
      XMLog.log(2, "get SN-->" + sn);
      DevSearchInfo devSearchInfo = new DevSearchInfo();
      devSearchInfo.sn = sn;
      devSearchInfo.did = sn;
      // The type is read only for command 513 with more than 32 bytes; such data must then hold at
      // least 36 bytes or arraycopy throws.
      if ((data.length > 32) && (command == 513))
      {
        byte[] typeBytes = new byte[4];
        System.arraycopy(data, 32, typeBytes, 0, typeBytes.length);
        int type = ByteUtils.bytesToInt(typeBytes);
        XMLog.log("类型----》" + type);
        devSearchInfo.setType(type);
      }
      if (addDevice(devSearchInfo)) {
        this.listener.onSearchNewDevice(devSearchInfo);
      }
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return true;
  }
  
  /**
   * A linear scan comparing DIDs with equals; returns false for null or an already-seen DID, true
   * after adding.
   */
  final boolean addDevice(DevSearchInfo devSearchInfo)
  {
    if (devSearchInfo == null) {
      return false;
    }
    for (int i = 0; i < this.devices.size(); i++) {
      if (((DevSearchInfo)this.devices.get(i)).getDID().equals(devSearchInfo.getDID()))
      {
        XMLog.log(2, "exist id-->" + devSearchInfo.getDID());
        return false;
      }
    }
    this.devices.add(devSearchInfo);
    return true;
  }
  
  /**
   * Layout: magic (4), size (2), two flag bytes, DID (32), an optional SN (32), then IP, mask and
   * gateway (16 each) and port (4). Without the SN the fields end at byte 92, and with it at 124.
   */
  public static DevSearchInfo getInfo(byte[] data)
  {
    DevSearchInfo devSearchInfo = new DevSearchInfo();
    byte[] magicBytes = new byte[4];
    System.arraycopy(data, 0, magicBytes, 0, magicBytes.length);
    int magic = ByteUtils.bytesToInt(magicBytes);
    if (magic != 1437226410)
    {
      XMLog.log(5, "get info error-->Parsing error," + byte2hex(data));
      return null;
    }
    int offset = magicBytes.length;
    byte[] sizeBytes = new byte[2];
    System.arraycopy(data, offset, sizeBytes, 0, sizeBytes.length);
    short size = ByteUtils.bytesToShort(sizeBytes);
    // The size is signed, so a value with its top bit set counts as negative and is rejected like
    // zero.
    if (size <= 0)
    {
      XMLog.log(5, "get info size--> <=0");
      return null;
    }
    offset += sizeBytes.length;
    byte[] firstFlag = new byte[1];
    System.arraycopy(data, offset, firstFlag, 0, firstFlag.length);
    offset += firstFlag.length;
    byte[] secondFlag = new byte[1];
    System.arraycopy(data, offset, secondFlag, 0, secondFlag.length);
    offset += secondFlag.length;
    byte[] didBytes = new byte[32];
    System.arraycopy(data, offset, didBytes, 0, didBytes.length);
    try
    {
      devSearchInfo.did = new String(didBytes, "utf-8").trim();
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      XMLog.log(e);
    }
    offset += didBytes.length;
    // longer replies also carry a serial number after the DID
    if (data.length > 110)
    {
      XMLog.log("data.length ---->" + data.length);
      byte[] snBytes = new byte[32];
      System.arraycopy(data, offset, snBytes, 0, snBytes.length);
      try
      {
        devSearchInfo.sn = new String(snBytes, "utf-8").trim();
        XMLog.log("bean.sn ---->" + devSearchInfo.sn);
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
        XMLog.log(e);
      }
      offset += snBytes.length;
    }
    byte[] fieldBytes = new byte[16];
    System.arraycopy(data, offset, fieldBytes, 0, fieldBytes.length);
    devSearchInfo.ip = new String(fieldBytes).trim();
    offset += fieldBytes.length;
    fieldBytes = new byte[16];
    System.arraycopy(data, offset, fieldBytes, 0, fieldBytes.length);
    devSearchInfo.mask = new String(fieldBytes).trim();
    offset += fieldBytes.length;
    fieldBytes = new byte[16];
    System.arraycopy(data, offset, fieldBytes, 0, fieldBytes.length);
    devSearchInfo.gateway = new String(fieldBytes).trim();
    offset += fieldBytes.length;
    fieldBytes = new byte[4];
    System.arraycopy(data, offset, fieldBytes, 0, fieldBytes.length);
    devSearchInfo.port = ByteUtils.bytesToInt(fieldBytes);
    return devSearchInfo;
  }
  
  public static final String byte2hex(byte[] bytes)
  {
    StringBuilder builder = new StringBuilder();
    if (bytes == null) {
      throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
    }
    for (int i = 0; i < bytes.length; i++)
    {
      // Masking with 0xFF makes negative bytes positive: -1 gives "ff", and 5 gives "5", which is
      // padded to "05".
      String hex = Integer.toHexString(0xFF & bytes[i]);
      if (hex.length() == 1) {
        builder.append('0').append(hex);
      } else {
        builder.append(hex);
      }
    }
    // Example: bytes {10, -1} become "0AFF".
    return builder.toString().toUpperCase();
  }
  
  // header layout: magic (4), command (4), payload length (4), reserved (4)
  static PacketHeader parseHeader(SearchDID search, byte[] data)
  {
    // Same check as ConfigDeviceSSID.parseHeader: null when the first 4 bytes miss the magic, and
    // at least 16 bytes are read.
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
}
