/*
 * Holds the command and length that ConfigDeviceSSID.parseHeader reads from a 16-byte reply
 * header.
 */
package com.xm.sdk.interfaces.match;

public class PacketHeader
{
  private int command;
  private int length;
  
  public int getCommand()
  {
    return this.command;
  }
  
  public void setCommand(int command)
  {
    this.command = command;
  }
  
  public int getLength()
  {
    return this.length;
  }
  
  public void setLength(int length)
  {
    this.length = length;
  }
}
