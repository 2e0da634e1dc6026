/*
 * Sends configUrl to the camera until AckWaitThread.handleReply accepts a reply, or until 10
 * seconds pass. sendUntilAnswered opens and closes its own socket, so unlike the config and list
 * threads it needs no partner thread. UrlConfigThread reuses it with another handler.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class UrlSendThread extends Thread {

	// the camera's reply, handled; true ends the exchange
	interface ReplyHandler {
		boolean handle(byte[] reply);
	}

	private ConfigDeviceSSID configDevice;

	UrlSendThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
	}

	// sends bSend to the setting every 500 ms, for up to 10 s, until a reply is handled
	static boolean sendUntilAnswered(byte[] bSend, ReplyHandler handler) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// Each round sends once and then waits at most 500 ms, so about 20 sends fit in 10 s
			// when nothing answers.
			socket.setSoTimeout(500);
			InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
			DatagramPacket sendPacket = new DatagramPacket(bSend, bSend.length, SendAddr, SearchDID.devicePort);
			DatagramPacket recvPacket = new DatagramPacket(new byte[1024], 1024);
			long start = System.currentTimeMillis();
			// The deadline is checked only at the start of a round, so the last round can end up
			// to about 500 ms past 10 s.
			while ((System.currentTimeMillis() - start) < 10000) {
				socket.send(sendPacket);
				byte[] recvBuf = AckWaitThread.receive(socket, recvPacket);
				// A reply the handler rejects is dropped, and the packet is sent again.
				if (recvBuf != null && handler.handle(recvBuf)) {
					return true;
				}
			}
		} catch (Exception e) {
			XMLog.log(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// Reached both on time-out and after a logged exception.
		return false;
	}

	@Override
	public final void run() {
		// getBytes encodes the URL with the platform's default charset.
		if (!sendUntilAnswered(configDevice.configUrl.getBytes(), reply -> AckWaitThread.handleReply(configDevice, reply))) {
			XMLog.log(5, "config url-->no reply");
		}
	}
}
