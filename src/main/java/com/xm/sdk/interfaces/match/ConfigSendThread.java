package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

final class ConfigSendThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	ConfigSendThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		// shared with the AckWaitThread started next, which closes it
		try {
			configDevice.socket = new DatagramSocket();
		} catch (SocketException e) {
			configDevice.socket = null;
			XMLog.log(5, "config socket-->error:" + e.getMessage());
		}
		this.socket = configDevice.socket;
	}

	@Override
	public final void run() {
		try {
			byte[] bSend;
			if (configDevice.token != null && !configDevice.token.equals("")) {
				bSend = ConfigDeviceSSID.buildConfigPacketWithToken(configDevice, configDevice.ssid, configDevice.password, configDevice.configMode, configDevice.token);
			} else {
				bSend = ConfigDeviceSSID.buildConfigPacket(configDevice, configDevice.ssid, configDevice.password, configDevice.configMode);
			}
			InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
			DatagramPacket sendPacket = new DatagramPacket(bSend, bSend.length, SendAddr, SearchDID.devicePort);
			while (configDevice.configuring) {
				socket.send(sendPacket);
				Thread.sleep(500);
			}
		} catch (Exception e) {
			XMLog.log(e);
		}
	}
}
