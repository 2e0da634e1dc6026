package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

final class UrlSendThread extends Thread {

	private ConfigDeviceSSID configDevice;

	UrlSendThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
	}

	@Override
	public final void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(500);
			byte[] bSend = configDevice.configUrl.getBytes();
			InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
			DatagramPacket sendPacket = new DatagramPacket(bSend, bSend.length, SendAddr, SearchDID.devicePort);
			byte[] resevBuf = new byte[1024];
			DatagramPacket recvPacket = new DatagramPacket(resevBuf, resevBuf.length);
			long start = System.currentTimeMillis();
			while ((System.currentTimeMillis() - start) < 10000) {
				socket.send(sendPacket);
				recvPacket.setLength(resevBuf.length);
				try {
					socket.receive(recvPacket);
				} catch (SocketTimeoutException e) {
					continue;
				}
				byte[] recvBuf = new byte[recvPacket.getLength()];
				System.arraycopy(resevBuf, 0, recvBuf, 0, recvBuf.length);
				if (AckWaitThread.handleReply(configDevice, recvBuf)) {
					return;
				}
			}
			XMLog.log(5, "config url-->no reply");
		} catch (Exception e) {
			XMLog.log(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
