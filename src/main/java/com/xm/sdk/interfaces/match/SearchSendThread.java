/*
 * Builds one search request from SearchDID's target fields and sends it repeatedly through the
 * shared socket to deviceAddress and devicePort. Every request opens with a 16-byte header: marker
 * 0x11AA22BB, command 0x200, body length and a zero word. The body depends on which target fields
 * are set. Sending repeats every 200 ms until SearchDID.searching is cleared or the count derived
 * from timeout is reached, and any exception, such as an unresolvable address, ends the thread
 * after being printed.
 */
package com.xm.sdk.interfaces.match;

import com.p2p.pppp_api.ByteUtils;

import java.net.InetAddress;

final class SearchSendThread extends Thread {

	private SearchDID searchDid;

	SearchSendThread(SearchDID searchDid) {
		this.searchDid = searchDid;
	}

	@Override
	public final void run() {
		try {
			byte[] bTargetName = null;
			byte[] bTargetType = null;
			byte[] bTargetDID = null;
			byte[] bSend = null;
			// A set DID chooses the 100-byte form, a positive type alone chooses the 36-byte form,
			// and otherwise only the name is sent.
			if (searchDid.targetType > 0 || searchDid.targetDid != null) {
				if (searchDid.targetDid != null) {
					String name = searchDid.targetName;
					int type = searchDid.targetType;
					String did = searchDid.targetDid;
					if (name == null) {
						name = "";
					}

					bTargetName = name.getBytes();
					bTargetType = ByteUtils.intToBytes(type);
					bTargetDID = did.getBytes();

					// The layout is header 0-15, name 16-31 cut to 16 bytes, type 32-35 and DID
					// from 36; 100 minus 16 gives the body length 84, and the DID must fit in the
					// 64 bytes left or arraycopy throws.
					bSend = new byte[100];
					byte[] bHeader = ByteUtils.intToBytes(0x11AA22BB);
					byte[] bType = ByteUtils.intToBytes(0x200);
					byte[] bBodyLength = ByteUtils.intToBytes(84);
					byte[] reserved = ByteUtils.intToBytes(0);
					System.arraycopy(bHeader, 0, bSend, 0, bHeader.length);
					System.arraycopy(bType, 0, bSend, 4, bType.length);
					System.arraycopy(bBodyLength, 0, bSend, 8, bBodyLength.length);
					System.arraycopy(reserved, 0, bSend, 12, reserved.length);

					System.arraycopy(bTargetName, 0, bSend, 16, Math.min(bTargetName.length, 16));
					System.arraycopy(bTargetType, 0, bSend, 32, bTargetType.length);
					System.arraycopy(bTargetDID, 0, bSend, 36, bTargetDID.length);
				} else {
					String name = searchDid.targetName;
					int type = searchDid.targetType;
					if (name == null) {
						name = "";
					}

					bTargetName = name.getBytes();
					bTargetType = ByteUtils.intToBytes(type);

					// A 16-byte header, a 16-byte name field and a 4-byte type give 36 bytes and a
					// body length of 20; a shorter name leaves the rest of its field zero.
					bSend = new byte[36];
					byte[] bHeader = ByteUtils.intToBytes(0x11AA22BB);
					byte[] bType = ByteUtils.intToBytes(0x200);
					byte[] bBodyLength = ByteUtils.intToBytes(20);
					byte[] reserved = ByteUtils.intToBytes(0);
					System.arraycopy(bHeader, 0, bSend, 0, bHeader.length);
					System.arraycopy(bType, 0, bSend, 4, bType.length);
					System.arraycopy(bBodyLength, 0, bSend, 8, bBodyLength.length);
					System.arraycopy(reserved, 0, bSend, 12, reserved.length);

					System.arraycopy(bTargetName, 0, bSend, 16, Math.min(bTargetName.length, 16));
					System.arraycopy(bTargetType, 0, bSend, 32, bTargetType.length);
				}

			} else {
				String name = searchDid.targetName;
				if (name == null) {
					name = "";
				}

				bTargetName = name.getBytes();

				// The name is copied whole here, so the array grows with it, and a null or empty
				// name yields the bare 16-byte header.
				bSend = new byte[16 + bTargetName.length];
				byte[] bHeader = ByteUtils.intToBytes(0x11AA22BB);
				byte[] bType = ByteUtils.intToBytes(0x200);
				byte[] bBodyLength = ByteUtils.intToBytes(16);
				byte[] reserved = ByteUtils.intToBytes(0);
				System.arraycopy(bHeader, 0, bSend, 0, bHeader.length);
				System.arraycopy(bType, 0, bSend, 4, bType.length);
				System.arraycopy(bBodyLength, 0, bSend, 8, bBodyLength.length);
				System.arraycopy(reserved, 0, bSend, 12, reserved.length);

				System.arraycopy(bTargetName, 0, bSend, 16, bTargetName.length);
			}
			SearchDID.sendPacket.setData(bSend);
			SearchDID.sendPacket.setLength(bSend.length);
			SearchDID.sendPacket.setPort(SearchDID.devicePort);
			InetAddress SendAddr = InetAddress.getByName(SearchDID.deviceAddress);
			SearchDID.sendPacket.setAddress(SendAddr);

			// One send per 200 ms is spread over timeout, e.g. 5000 / 200 = 25 sends; a timeout
			// under 200 gives 0 and falls back to 20.
			int SendLoop = (int) (searchDid.timeout / 200);
			if (SendLoop <= 0)
				SendLoop = 20;
			int nCount = 0;
			while (SearchDID.searching) {
				SearchDID.socket.send(SearchDID.sendPacket);
				Thread.sleep(200);
				if (++nCount >= SendLoop) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
