package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

final class AckWaitThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	AckWaitThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		this.socket = configDevice.socket;
	}

	// true once the camera's answer to a config (or a URL) has been handled
	static boolean handleReply(ConfigDeviceSSID configDevice, byte[] recvBuf) {
		if (!ConfigDeviceSSID.isValidHeader(configDevice, recvBuf)) {
			return false;
		}
		configDevice.configBuffer.append(recvBuf);
		byte[] headerBytes = configDevice.configBuffer.read(16);
		if (headerBytes == null) {
			return false;
		}
		PacketHeader header = ConfigDeviceSSID.parseHeader(configDevice, headerBytes);
		return ConfigDeviceSSID.handleResponse(configDevice, configDevice.configBuffer, false, header);
	}

	@Override
	public final void run() {
		byte[] resevBuf = new byte[1024];
		DatagramPacket recvPacket = new DatagramPacket(resevBuf, resevBuf.length);
		try {
			socket.setSoTimeout(500);
			while (configDevice.configuring) {
				recvPacket.setLength(resevBuf.length);
				try {
					socket.receive(recvPacket);
				} catch (SocketTimeoutException e) {
					continue;
				}
				byte[] recvBuf = new byte[recvPacket.getLength()];
				System.arraycopy(resevBuf, 0, recvBuf, 0, recvBuf.length);
				if (handleReply(configDevice, recvBuf)) {
					configDevice.configuring = false;
				}
			}
		} catch (Exception e) {
			XMLog.log(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
			XMLog.log(2, "config ack Thread-->over");
		}
	}
}
