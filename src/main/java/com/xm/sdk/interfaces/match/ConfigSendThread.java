/*
 * Sends the Wi-Fi config packet to SearchDID's address every 500 ms while configuring holds;
 * AckWaitThread, reading the same socket, clears that flag once an answer is handled. The
 * constructor stores the new socket in configDevice.socket, and the ack thread copies it from
 * there in its own constructor, so this thread must be built first. Its static helpers also serve
 * the Wi-Fi list threads.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.function.BooleanSupplier;

final class ConfigSendThread extends Thread {

	private ConfigDeviceSSID configDevice;
	private DatagramSocket socket;

	ConfigSendThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
		// shared with the AckWaitThread started next, which closes it
		this.socket = openSharedSocket(configDevice, "config");
	}

	// a socket for the request thread and the reply thread that closes it
	static DatagramSocket openSharedSocket(ConfigDeviceSSID configDevice, String what) {
		try {
			// The socket is kept in configDevice.socket for the reply thread built afterwards;
			// after a failure, that field is null.
			configDevice.socket = new DatagramSocket();
		} catch (SocketException e) {
			configDevice.socket = null;
			XMLog.log(5, what + " socket-->error:" + e.getMessage());
		}
		return configDevice.socket;
	}

	// sends bSend to the setting every 500 ms while running holds
	static void sendWhile(DatagramSocket socket, byte[] bSend, BooleanSupplier running) throws Exception {
		// The address and port are read once per call, so changes to SearchDID during the loop are
		// not seen.
		InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
		DatagramPacket sendPacket = new DatagramPacket(bSend, bSend.length, SendAddr, SearchDID.devicePort);
		// The flag is checked before each send, so nothing is sent if it is already false.
		while (running.getAsBoolean()) {
			socket.send(sendPacket);
			Thread.sleep(500);
		}
	}

	@Override
	public final void run() {
		try {
			byte[] bSend;
			// A non-empty token selects the packet that carries it; a null or empty token selects
			// the plain packet.
			if (configDevice.token != null && !configDevice.token.equals("")) {
				bSend = ConfigDeviceSSID.buildConfigPacketWithToken(configDevice, configDevice.ssid, configDevice.password, configDevice.configMode, configDevice.token);
			} else {
				bSend = ConfigDeviceSSID.buildConfigPacket(configDevice, configDevice.ssid, configDevice.password, configDevice.configMode);
			}
			// Any exception, including one from a null socket, is logged and ends sending, but it
			// leaves configuring unchanged.
			sendWhile(socket, bSend, () -> configDevice.configuring);
		} catch (Exception e) {
			XMLog.log(e);
		}
	}
}
