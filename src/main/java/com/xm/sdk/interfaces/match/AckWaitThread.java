/*
 * Listens on the socket the config sender opened for the camera's answer to a Wi-Fi config, until
 * the shared configuring flag turns false, and then closes that socket. Clearing configuring here
 * also ends the sender's loop. Its static receive and handleReply are reused by the URL and Wi-Fi
 * list threads.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

final class AckWaitThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	AckWaitThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		this.socket = configDevice.socket;
	}

	// the next datagram on the socket (whose time-out is set), or null when none came in time
	static byte[] receive(DatagramSocket socket, DatagramPacket recvPacket) throws IOException {
		// The receive call shrinks the packet's length to the last datagram's size, so the length
		// is reset to the whole buffer each time; without this, a later, longer datagram would be
		// cut short.
		recvPacket.setLength(recvPacket.getData().length);
		try {
			socket.receive(recvPacket);
		} catch (SocketTimeoutException e) {
			return null;
		}
		// Copies the bytes out, because the next receive overwrites the shared buffer.
		return Arrays.copyOf(recvPacket.getData(), recvPacket.getLength());
	}

	// true once the camera's answer to a config (or a URL) has been handled
	static boolean handleReply(ConfigDeviceSSID configDevice, byte[] recvBuf) {
		// Bytes without a valid header are dropped here and never reach configBuffer.
		if (!ConfigDeviceSSID.isValidHeader(configDevice, recvBuf)) {
			return false;
		}
		configDevice.configBuffer.append(recvBuf);
		byte[] headerBytes = configDevice.configBuffer.read(16);
		// With no 16-byte header read, nothing is parsed and the reply counts as unhandled.
		if (headerBytes == null) {
			return false;
		}
		PacketHeader header = ConfigDeviceSSID.parseHeader(configDevice, headerBytes);
		return ConfigDeviceSSID.handleResponse(configDevice, configDevice.configBuffer, false, header);
	}

	@Override
	public final void run() {
		DatagramPacket recvPacket = new DatagramPacket(new byte[1024], 1024);
		try {
			// The 500 ms time-out lets the loop see configuring turn false within about half a
			// second, even when no datagram arrives.
			socket.setSoTimeout(500);
			while (configDevice.configuring) {
				byte[] recvBuf = receive(socket, recvPacket);
				if (recvBuf != null && handleReply(configDevice, recvBuf)) {
					configDevice.configuring = false;
				}
			}
		} catch (Exception e) {
			XMLog.log(e);
		} finally {
			// The socket is null when openSharedSocket failed; setSoTimeout then throws, and the
			// exception is logged above.
			if (socket != null) {
				socket.close();
			}
			XMLog.log(2, "config ack Thread-->over");
		}
	}
}
