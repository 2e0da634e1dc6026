/*
 * Builds a config packet with buildLoockConfigPacket and sends it through
 * UrlSendThread.sendUntilAnswered. The first reply, whatever its content, goes to
 * handleLoockReply. If building fails, nothing is sent. If no reply comes within 10 seconds, a
 * line is logged.
 */
package com.xm.sdk.interfaces.match;

import com.xm.sdk.log.XMLog;

final class UrlConfigThread extends Thread {

	private ConfigDeviceSSID configDevice;

	UrlConfigThread(ConfigDeviceSSID configDevice) {
		this.configDevice = configDevice;
	}

	@Override
	public final void run() {
		byte[] bSend;
		try {
			bSend = ConfigDeviceSSID.buildLoockConfigPacket(configDevice, configDevice.ssid, configDevice.password, configDevice.configMode);
		} catch (Exception e) {
			XMLog.log(e);
			return;
		}
		// the first reply, whatever it says, ends the exchange
		boolean answered = UrlSendThread.sendUntilAnswered(bSend, reply -> {
			ConfigDeviceSSID.handleLoockReply(configDevice, reply);
			return true;
		});
		if (!answered) {
			XMLog.log(5, "Loock config-->no reply");
		}
	}
}
