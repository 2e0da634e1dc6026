/*
 * Holds one network's channel, siganl and SSID, plus its security, with the SSID and security kept
 * both as a String and as a byte array. The byte arrays are stored and returned by reference, so
 * changing an array after setting it, or one returned by a getter, changes this object.
 */
package com.xm.sdk.interfaces.match;

// a network the camera sees in AP mode, as reported to LogStreamListener.onWiFiListResult
public class WiFiInfo
{
  private int channel;
  private int siganl;
  private String ssid;
  private byte[] rawSSID;
  private String security;
  private byte[] rawSecurity;
  
  public int getChannel()
  {
    return this.channel;
  }
  
  public void setChannel(int channel)
  {
    this.channel = channel;
  }
  
  public int getSiganl()
  {
    return this.siganl;
  }
  
  public void setSiganl(int siganl)
  {
    this.siganl = siganl;
  }
  
  public String getSsid()
  {
    return this.ssid;
  }
  
  public void setSsid(String ssid)
  {
    this.ssid = ssid;
  }
  
  public byte[] getRawSSID()
  {
    return this.rawSSID;
  }
  
  public void setRawSSID(byte[] rawSSID)
  {
    this.rawSSID = rawSSID;
  }
  
  public String getSecurity()
  {
    return this.security;
  }
  
  public void setSecurity(String security)
  {
    this.security = security;
  }
  
  public byte[] getRawSecurity()
  {
    return this.rawSecurity;
  }
  
  public void setRawSecurity(byte[] rawSecurity)
  {
    this.rawSecurity = rawSecurity;
  }
}
