package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class WifiListRequestThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	WifiListRequestThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		// shared with the WifiListReplyThread started next, which closes it
		try {
			configDevice.socket = new DatagramSocket();
		} catch (SocketException e) {
			configDevice.socket = null;
			XMLog.log(5, "wifi list socket-->error:" + e.getMessage());
		}
		this.socket = configDevice.socket;
	}

	@Override
	public final void run() {
		try {
			String deviceList = configDevice.deviceList;
			if (deviceList == null) {
				deviceList = "";
			}
			byte[] bSend = ConfigDeviceSSID.buildWifiListRequest(configDevice, deviceList);
			InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
			DatagramPacket sendPacket = new DatagramPacket(bSend, bSend.length, SendAddr, SearchDID.devicePort);
			while (configDevice.listening) {
				socket.send(sendPacket);
				Thread.sleep(500);
			}
		} catch (Exception e) {
			XMLog.log(e);
		}
	}
}
