package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

final class WifiListReplyThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	WifiListReplyThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		this.socket = configDevice.socket;
	}

	@Override
	public final void run() {
		byte[] resevBuf = new byte[8192];
		DatagramPacket recvPacket = new DatagramPacket(resevBuf, resevBuf.length);
		long start = System.currentTimeMillis();
		// the header of a list whose rest is still to come
		PacketHeader header = null;
		try {
			socket.setSoTimeout(500);
			while (configDevice.listening) {
				if ((System.currentTimeMillis() - start) > configDevice.connectTimeOut) {
					configDevice.listening = false;
					ConfigDeviceSSID.notifyWifiListError(configDevice, null, -5);
					break;
				}
				recvPacket.setLength(resevBuf.length);
				try {
					socket.receive(recvPacket);
				} catch (SocketTimeoutException e) {
					continue;
				}
				byte[] recvBuf = new byte[recvPacket.getLength()];
				System.arraycopy(resevBuf, 0, recvBuf, 0, recvBuf.length);
				if (header != null || ConfigDeviceSSID.isValidHeader(configDevice, recvBuf)) {
					configDevice.wifiListBuffer.append(recvBuf);
					if (header == null) {
						byte[] headerBytes = configDevice.wifiListBuffer.read(16);
						if (headerBytes == null) {
							continue;
						}
						header = ConfigDeviceSSID.parseHeader(configDevice, headerBytes);
					}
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
