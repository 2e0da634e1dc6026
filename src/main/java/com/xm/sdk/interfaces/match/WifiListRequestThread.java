/*
 * Sends a Wi-Fi list request every 500 ms while listening holds; WifiListReplyThread, built after
 * it on the same socket, clears that flag. A null deviceList is sent as an empty string.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramSocket;

final class WifiListRequestThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	WifiListRequestThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		// shared with the WifiListReplyThread started next, which closes it
		this.socket = ConfigSendThread.openSharedSocket(configDevice, "wifi list");
	}

	@Override
	public final void run() {
		try {
			String deviceList = configDevice.deviceList;
			if (deviceList == null) {
				deviceList = "";
			}
			byte[] bSend = ConfigDeviceSSID.buildWifiListRequest(configDevice, deviceList);
			// An exception stops sending but leaves listening set, so the reply thread waits until
			// its time-out and reports -5.
			ConfigSendThread.sendWhile(socket, bSend, () -> configDevice.listening);
		} catch (Exception e) {
			XMLog.log(e);
		}
	}
}
