/*
 * Reads the camera's Wi-Fi list reply on the socket WifiListRequestThread opened, while listening
 * holds, and then closes that socket. A list may span several datagrams: after a valid header is
 * parsed, later datagrams are appended without a header check until handleResponse reports the
 * list done. Clearing listening also stops the request thread. After connectTimeOut ms, error -5
 * is reported instead.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

final class WifiListReplyThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	WifiListReplyThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		this.socket = configDevice.socket;
	}

	@Override
	public final void run() {
		DatagramPacket recvPacket = new DatagramPacket(new byte[8192], 8192);
		long start = System.currentTimeMillis();
		// the header of a list whose rest is still to come
		PacketHeader header = null;
		try {
			socket.setSoTimeout(500);
			while (configDevice.listening) {
				// Each round lasts at most about 500 ms, so -5 is reported at most about half a
				// second after connectTimeOut.
				if ((System.currentTimeMillis() - start) > configDevice.connectTimeOut) {
					configDevice.listening = false;
					ConfigDeviceSSID.notifyWifiListError(configDevice, null, -5);
					break;
				}
				byte[] recvBuf = AckWaitThread.receive(socket, recvPacket);
				if (recvBuf == null) {
					continue;
				}
				// Datagrams that arrive before any valid header are dropped rather than buffered.
				if (header != null || ConfigDeviceSSID.isValidHeader(configDevice, recvBuf)) {
					configDevice.wifiListBuffer.append(recvBuf);
					if (header == null) {
						byte[] headerBytes = configDevice.wifiListBuffer.read(16);
						// With no header readable yet, the header stays null and the next datagram
						// is awaited.
						if (headerBytes == null) {
							continue;
						}
						header = ConfigDeviceSSID.parseHeader(configDevice, headerBytes);
					}
					// Passes true for the list path; AckWaitThread passes false for config
					// replies.
					if (ConfigDeviceSSID.handleResponse(configDevice, configDevice.wifiListBuffer, true, header)) {
						configDevice.listening = false;
					}
				}
			}
		} catch (Exception e) {
			XMLog.log(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
			XMLog.log(2, "wifi list Thread-->over");
		}
	}
}
