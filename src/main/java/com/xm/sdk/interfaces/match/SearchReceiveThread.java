/*
 * Listens on the shared search socket for as long as SearchDID.searching is set. Replies that
 * start with 0x55AA55AA are parsed into a DevSearchInfo and passed to the listener when addDevice
 * accepts them. Replies that start with 0x11AA22BB are appended to searchBuffer and read back as a
 * 16-byte header plus body for handleSearchReply. The thread also ends the search once
 * searchDid.timeout has passed, and that stops SearchSendThread too, because both loop on the same
 * static flag.
 */
package com.xm.sdk.interfaces.match;

import com.p2p.pppp_api.ByteUtils;
import com.xm.sdk.bean.DevSearchInfo;
import com.xm.sdk.log.XMLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;

final class SearchReceiveThread extends Thread {

	private SearchDID searchDid;

	SearchReceiveThread(SearchDID searchDid) {
		this.searchDid = searchDid;
	}

	@Override
	public final void run() {
		byte[] resevBuf = new byte[500];
		SearchDID.receivePacket = new DatagramPacket(resevBuf, resevBuf.length);
		long start = System.currentTimeMillis();
		// Each pass sleeps 200 ms and then waits up to 1 s for a datagram, so an idle pass takes
		// about 1.2 s and the time-out check below is only that precise.
		while (SearchDID.searching) {
			try {
				Thread.sleep(200);
				try {
					SearchDID.socket.setSoTimeout(1000);
				} catch (SocketException e) {
				}
				try {
					SearchDID.socket.receive(SearchDID.receivePacket);
				} catch (IOException e) {
					// nothing came: the last reply is not handled again
					java.util.Arrays.fill(resevBuf, (byte) 0);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Bytes received into this buffer.
			byte[] recvBuf = new byte[SearchDID.receivePacket.getLength()];
			System.arraycopy(resevBuf, 0, recvBuf, 0, recvBuf.length);

			byte[] tempByte = new byte[4];
			System.arraycopy(resevBuf, 0, tempByte, 0, tempByte.length);
			// The first four bytes, as ByteUtils reads them, pick the reply format, and any other
			// marker is ignored.
			int nHeader = ByteUtils.bytesToInt(tempByte);
			if (nHeader == 0x55AA55AA) {
				DevSearchInfo device = SearchDID.getInfo(recvBuf);
				// Only devices for which addDevice returns true reach onSearchNewDevice.
				if (searchDid.addDevice(device)) {
					searchDid.listener.onSearchNewDevice(device);
				}
			} else if (nHeader == 0x11AA22BB) {
				searchDid.searchBuffer.append(recvBuf);
				PacketHeader header;
				header = SearchDID.parseHeader(searchDid, searchDid.searchBuffer.read(16));
				if (header != null) {
					if (header.getLength() > 0) {
						byte[] body = searchDid.searchBuffer.read(header.getLength());
						searchDid.handleSearchReply(header.getCommand(), body);
					}
				}
			}

			long end = System.currentTimeMillis();
			// Elapsed time counts from thread start, so a timeout of 5000 ends the search on the
			// first pass after 5 s.
			if ((end - start) > searchDid.timeout) {
				SearchDID.searching = false;

				SearchDID.socket.close();

				searchDid.listener.onSearchTimeOut();
				XMLog.log(XMLog.LOGCAT_CONNECT_TIME, "udpPacket Thread-->over");
			}
		}
		// also closed when stopSearch ends the search before its time-out
		SearchDID.socket.close();
	}
}
