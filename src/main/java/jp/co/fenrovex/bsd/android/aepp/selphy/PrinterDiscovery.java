/*
 * Finds printers on the local network by broadcasting a single discovery datagram to port 8609 and
 * reading the replies; each reply gives the responder's IPv4 address at bytes 28-31 and its MAC at
 * bytes 22-27. findPrinterIp returns the dotted address of the first responder whose MAC matches,
 * while discoverPrinters collects up to 10 responders as BJNPData and then removes those whose
 * device id is rejected or whose printer info lacks data-type bit 0. receiveBuffer, ipAddress and
 * macAddress are scratch fields that every reply overwrites.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;
import jp.co.fenrovex.bsd.android.aepp.network.PrinterSearcher;

public class PrinterDiscovery {

	private byte[] receiveBuffer = new byte[8192 / 2];
	private byte[] ipAddress     = new byte[4];
	private byte[] macAddress    = new byte[6];

	/**
	 * Fills receiveBuffer from offset 0 until it holds one complete reply, meaning the
	 * acknowledgement prefix plus a 16-byte header and its payload, and returns that length.
	 * Returns -1 on a prefix mismatch, an empty datagram, a full buffer or 10 receives without
	 * completing. Receive timeouts propagate to the caller as SocketTimeoutException.
	 */
	private int receiveResponse(DatagramSocket dgSocket) throws IOException {
		int totalLen = 0;
		int retCode = -1;
		
		for (int i = 0; i < 10; i++) {
			if (totalLen >= receiveBuffer.length) {
				break;
			}
			
			// Each datagram is written after the bytes already received, so a reply split across
			// several datagrams is joined in place.
			DatagramPacket dgPacket = new DatagramPacket(receiveBuffer, totalLen, receiveBuffer.length - totalLen);
			dgSocket.receive(dgPacket);
			int len = dgPacket.getLength();
			
			if (len < 1) {
				break;
			}
			totalLen += len;
			
			if (totalLen < ProtocolConstants.cpnpDiscoveryAck.length) {
				// Insufficient header
				ByteUtils.sleepShortly();
				continue;
			}
			
			if (ByteUtils.compareBytes(ProtocolConstants.cpnpDiscoveryAck, receiveBuffer, ProtocolConstants.cpnpDiscoveryAck.length) == 0) {
				int payLen = (ByteUtils.toUnsigned(receiveBuffer[12]) * 0x01000000) +
				             (ByteUtils.toUnsigned(receiveBuffer[13]) * 0x00010000) +
				             (ByteUtils.toUnsigned(receiveBuffer[14]) * 0x00000100) +
				             (ByteUtils.toUnsigned(receiveBuffer[15]));
				
				// For example, a payLen of 20 needs a totalLen of at least 36.
				if (totalLen < (16 + payLen)) {
					// Insufficient payload
					ByteUtils.sleepShortly();
				} else {
					// Has payload
					retCode = totalLen;
					break;
				}
			} else {
				// Invalid response
				break;
			}
		}
		return retCode;
	}

	/**
	 * Gives up after 5 receive timeouts of 1 second each; replies that do not match the MAC do not
	 * count toward that limit. Returns null if there is no match or any other I/O error occurs.
	 */
	public String findPrinterIp(byte[] aMac) {
		String retStr = null;
		int timeoutCount = 0;
		DatagramSocket dgSocket = null;
		
		try {
			dgSocket = new DatagramSocket();
			dgSocket.setSoTimeout(1000);
			InetAddress ina = InetAddress.getByName(PrinterSearcher.getBroadcastAddress());
			DatagramPacket dgPacket = new DatagramPacket(ProtocolConstants.cpnpDiscovery, ProtocolConstants.cpnpDiscovery.length, ina, 8609);
			dgSocket.send(dgPacket);
			ByteUtils.sleepShortly();
			
			// Only receive timeouts count towards the retry limit
			while (timeoutCount < 5) {
				try {
					int ret = receiveResponse(dgSocket);
					
					if (ret > 0) {
						System.arraycopy(receiveBuffer, 28, ipAddress,  0, ipAddress.length);
						System.arraycopy(receiveBuffer, 22, macAddress, 0, macAddress.length);
						
						if (ByteUtils.compareBytes(macAddress, aMac, 6) == 0) {
							// toUnsigned turns a byte such as -64 into 192, so each octet is
							// written in the range 0 to 255.
							return new StringBuilder(String.valueOf(ByteUtils.toUnsigned(ipAddress[0]))).append(".")
							                          .append(ByteUtils.toUnsigned(ipAddress[1])).append(".")
							                          .append(ByteUtils.toUnsigned(ipAddress[2])).append(".")
							                          .append(ByteUtils.toUnsigned(ipAddress[3])).toString();
						}
					}
				} catch (InterruptedIOException iioe) {
					// SocketTimeoutException is a subclass of InterruptedIOException, so each
					// 1-second silence is counted here.
					timeoutCount++;
				}
			}
		} catch (UnknownHostException e) {
			// No action
		} catch (IOException e) {
			// No action
		} finally {
			if (dgSocket != null) {
				dgSocket.close();
			}
		}
		return retStr;
	}

	/**
	 * Returns a raw ArrayList of BJNPData; collection stops after 3 receive timeouts or once 10
	 * printers are found.
	 */
	public ArrayList discoverPrinters() {
		ArrayList printerList = new ArrayList();
		DatagramSocket dgSocket = null;
		
		try {
			dgSocket = new DatagramSocket();
			dgSocket.setSoTimeout(1000);
			InetAddress ina = InetAddress.getByName(PrinterSearcher.getBroadcastAddress());
			DatagramPacket dgPacket = new DatagramPacket(ProtocolConstants.cpnpDiscovery, ProtocolConstants.cpnpDiscovery.length, ina, 8609);
			dgSocket.send(dgPacket);
			ByteUtils.sleepShortly();
			
			// Only receive timeouts count towards the retry limit
			int timeoutCount = 0;
			while (timeoutCount < 3) {
				try {
					int ret = receiveResponse(dgSocket);
					
					if (ret > 0) {
						System.arraycopy(receiveBuffer, 28, ipAddress,  0, ipAddress.length);
						System.arraycopy(receiveBuffer, 22, macAddress, 0, macAddress.length);
						BJNPData printer = new BJNPData(1);
						
						// A printer is kept only if both address setters return non-null.
						if (printer.setIpAddressFromBytes(ipAddress) != null && printer.setMacAddressFromBytes(macAddress) != null) {
							printerList.add(printer);
						}
						
						if (printerList.size() >= 10) {
							break;
						}
					}
				} catch (InterruptedIOException iioe) {
					timeoutCount++;
				}
			}
		} catch (UnknownHostException e) {
			// No action
		} catch (IOException e) {
			// No action
		}
		
		// The socket is closed before each printer is queried individually.
		if (dgSocket != null) {
			dgSocket.close();
		}
		
		// Update device ID, and check printable
		SelphyPrinter printer = new SelphyPrinter();
		// The index advances only when an entry is kept, because remove shifts the later entries
		// down.
		int i = 0;
		while (i < printerList.size()) {
			String deviceId = printer.requestDeviceId(((BJNPData)printerList.get(i)).getIpAddress());
			if (((BJNPData)printerList.get(i)).setDeviceIdIfValid(deviceId, 1) == false) {
				// Remove unsuitable SELPHY silently
				printerList.remove(i);
			} else {
				i++;
			}
		}

		i = 0;
		while (i < printerList.size()) {
			// Second pass: a null info result or a cleared data-type bit 0 removes the printer.
			PrinterInfo printerInfo = printer.readPrinterInfo(((BJNPData)printerList.get(i)).getIpAddress());
			if (printerInfo == null || !printerInfo.isDataTypeAvailable()) {
				// Remove unsuitable SELPHY silently
				printerList.remove(i);
				continue;
			}
			i++;
		}

		return printerList;
	}
}
