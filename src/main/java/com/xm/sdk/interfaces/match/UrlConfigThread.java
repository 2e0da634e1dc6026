package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

final class UrlConfigThread extends Thread {

	private ConfigDeviceSSID configDevice;

	UrlConfigThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
	}

	@Override
	public final void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(500);
			byte[] bSend = ConfigDeviceSSID.buildLoockConfigPacket(configDevice, configDevice.ssid, configDevice.password, configDevice.configMode);
			InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
			DatagramPacket sendPacket = new DatagramPacket(bSend, bSend.length, SendAddr, SearchDID.devicePort);
			byte[] resevBuf = new byte[1024];
			DatagramPacket recvPacket = new DatagramPacket(resevBuf, resevBuf.length);
			long start = System.currentTimeMillis();
			while ((System.currentTimeMillis() - start) < 10000) {
				socket.send(sendPacket);
				try {
					socket.receive(recvPacket);
				} catch (SocketTimeoutException e) {
					continue;
				}
				byte[] recvBuf = new byte[recvPacket.getLength()];
				System.arraycopy(resevBuf, 0, recvBuf, 0, recvBuf.length);
				ConfigDeviceSSID.handleLoockReply(configDevice, recvBuf);
				return;
			}
			XMLog.log(5, "Loock config-->no reply");
		} catch (Exception e) {
			XMLog.log(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
