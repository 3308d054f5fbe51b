/*
 * Runs one print session with a network printer: a UDP request on port 8609 opens a session and
 * returns a session id and a TCP data port, the TCP connection to that port then carries payload
 * and status exchanges, and a UDP request closes the session. Each request is built by copying a
 * static header template into the shared requestBuffer and stamping a 16-bit sequence number into
 * bytes 8-9 and, where needed, the session id into bytes 10-11; multi-byte header fields are
 * big-endian. Calls must run as connect, then sendPayload or requestStatus, then disconnect,
 * because connect refuses to start while a socket or stream is still held. requestBuffer,
 * responseBuffer and the session fields are shared by every method.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

public class PrinterConnection {

	/**
	 * Scratch buffers reused by every request; sendPayload needs at most 4096 + 16 bytes of
	 * requestBuffer and openSession sends 408 bytes of it.
	 */
	private byte[] responseBuffer  = new byte[8256];
	private byte[] requestBuffer   = new byte[8256];
	/**
	 * Holds the last sequence number handed out; nextSequence increments it before use, so the
	 * first request carries 2.
	 */
	private int    sequenceNumber = 1;
	private Socket socket = null;
	private DataInputStream input = null;
	private DataOutputStream output = null;
	private int sessionId = 0;
	private String printerAddress = null;
	private int dataPort = 0;
	/**
	 * Retry state kept between openSession calls, so that a continued connect can send back the
	 * values the printer returned in its last rejection.
	 */
	private long transferOffset = 0;
	private long transferSize = 0;
	private static final byte[] connectHeader   = {'C', 'P',  'N', 'P',  1,  16,   0,   0,   0,   0,   0,   0,   0,   0,   1, -120,   0,   0,   0,   0,   0,   0,   0,   0};
	private static final byte[] closeSessionHeader = {'C', 'P',  'N', 'P',  1,  17,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0};
	private static final byte[] sendDataHeader  = {'C', 'P',  'N', 'P',  1,  33,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0};
	private static final byte[] sendDataReplyHeader = {'C', 'P',  'N', 'P', -127, 33,  0,  0};
	private static final byte[] magicBytes      = {'C', 'P',  'N', 'P'};
	private static final byte[] statusHeader    = {'C', 'P',  'N', 'P',  1,  49,  0,  0,   0,   0,   0,   0,   0,   0,   0,   0};
	private static final byte[] statusReplyHeader = {'C', 'P', 'N', 'P',-127, 49,  0,  0};

	public PrinterConnection() {
		resetState();
	}
	
	/**
	 * Sends the 16-byte close request over a fresh UDP socket and makes up to 10 receive attempts,
	 * each limited by the 1-second socket timeout and followed by a short sleep on failure;
	 * returns false if the send throws or nothing arrives.
	 */
	private boolean closeSession(String aIp, int aPort, int aSessionId) {
		boolean retFlag = false;
		
		System.arraycopy(closeSessionHeader, 0, requestBuffer, 0, closeSessionHeader.length);
		int seqNo = nextSequence();
		requestBuffer[8]  = (byte)((seqNo & 0xFF00) >>> 8);
		requestBuffer[9]  = (byte)( seqNo & 0x00FF);
		requestBuffer[10] = (byte)((aSessionId & 0xFF00) >>> 8);
		requestBuffer[11] = (byte)( aSessionId & 0x00FF);
		requestBuffer[4] = 0x01;
		requestBuffer[5] = 0x11;
		
		DatagramSocket dgSocket = null;
		try {
			dgSocket = new DatagramSocket();
			dgSocket.setSoTimeout(1000);
			// Only the header's length is sent, even though requestBuffer may still hold bytes
			// from earlier requests.
			dgSocket.send(new DatagramPacket(requestBuffer, closeSessionHeader.length, InetAddress.getByName(aIp), aPort));
		} catch (IOException e) {
			if (dgSocket != null) {
				dgSocket.close();
			}
			return retFlag;
		}
		
		ByteUtils.sleepShortly();
		DatagramPacket dgPacket = new DatagramPacket(responseBuffer, responseBuffer.length);
		boolean response = false;
		
		for (int i = 0; i < 10; i++) {
			try {
				dgSocket.receive(dgPacket);
				response = true;
				break;
			} catch (IOException e) {
				ByteUtils.sleepShortly();
				continue;
			}
		}
		dgSocket.close();
		
		if (response) {
			int cmdStatus =  (ByteUtils.toUnsigned(responseBuffer[6])  * 256) + ByteUtils.toUnsigned(responseBuffer[7]);
			
			int seqNoRsp  =  (ByteUtils.toUnsigned(responseBuffer[8])  * 256) + ByteUtils.toUnsigned(responseBuffer[9]);
			
			if ((seqNoRsp == seqNo) && (cmdStatus == 0)) {
				int sessionIdRsp =  (ByteUtils.toUnsigned(responseBuffer[10]) * 256) + ByteUtils.toUnsigned(responseBuffer[11]);
			}
			// Any response counts as success
			retFlag = true;
		}
		else {
			AppLog.log("");
		}
		
		return retFlag;
	}
	
	/**
	 * Sends the 408-byte open request and parses the reply; a zero status stores the session id
	 * from bytes 10-11 and the data port from bytes 20-21, while a nonzero status leaves those
	 * fields unchanged and updates the retry state instead. Returns true only when both sessionId
	 * and dataPort are nonzero.
	 */
	private boolean openSession(String aIp, int aPort, boolean aContinueFlag) {
		boolean retFlag = false;
		
		System.arraycopy(connectHeader, 0, requestBuffer, 0, connectHeader.length);
		int seqNo = nextSequence();
		requestBuffer[8] = (byte)((seqNo & 0xFF00) >>> 8);
		requestBuffer[9] = (byte)(seqNo &  0x00FF);
		
		// Three identity blocks follow the 24-byte header at 64-byte strides, starting at offsets
		// 24, 88 and 152.
		System.arraycopy(ProtocolConstants.androidIdPrefix, 0, requestBuffer, connectHeader.length, ProtocolConstants.androidIdPrefix.length);
		System.arraycopy(ProtocolConstants.androidUserPrefix, 0, requestBuffer, connectHeader.length + 64, ProtocolConstants.androidUserPrefix.length);
		System.arraycopy(ProtocolConstants.androidDocumentPrefix, 0, requestBuffer, connectHeader.length + 64 + 64, ProtocolConstants.androidDocumentPrefix.length);
		
		// On a continued attempt, bytes 16-23 carry transferOffset and transferSize big-endian;
		// otherwise both are cleared and those bytes keep the template's values.
		if (aContinueFlag) {
			requestBuffer[16] = (byte)((transferOffset & 0xFF000000) >>> 24);
			requestBuffer[17] = (byte)((transferOffset & 0x00FF0000) >>> 16);
			requestBuffer[18] = (byte)((transferOffset & 0x0000FF00) >>> 8);
			requestBuffer[19] = (byte)( transferOffset & 0x000000FF);
			requestBuffer[20] = (byte)((transferSize   & 0xFF000000) >>> 24);
			requestBuffer[21] = (byte)((transferSize   & 0x00FF0000) >>> 16);
			requestBuffer[22] = (byte)((transferSize   & 0x0000FF00) >>> 8);
			requestBuffer[23] = (byte)( transferSize   & 0x000000FF);
		}
		else {
			transferOffset = 0;
			transferSize   = 0;
		}
		
		DatagramSocket dgSocket = null;
		try {
			dgSocket = new DatagramSocket();
			dgSocket.setSoTimeout(1000);
			dgSocket.send(new DatagramPacket(requestBuffer, 408, InetAddress.getByName(aIp), aPort));
		} catch (IOException e) {
			if (dgSocket != null) {
				dgSocket.close();
			}
			return retFlag;
		}
		
		ByteUtils.sleepShortly();
		DatagramPacket dgPacket = new DatagramPacket(responseBuffer, responseBuffer.length);
		boolean response = false;
		for (int i = 0; i < 10; i++) {
			try {
				dgSocket.receive(dgPacket);
				response = true;
				break;
			} catch (IOException e) {
				ByteUtils.sleepShortly();
				continue;
			}
		}
		dgSocket.close();
		
		if (response) {
			int cmdStatus =  (ByteUtils.toUnsigned(responseBuffer[6])  * 256) + ByteUtils.toUnsigned(responseBuffer[7]);
			
			int seqNoRsp  =  (ByteUtils.toUnsigned(responseBuffer[8])  * 256) + ByteUtils.toUnsigned(responseBuffer[9]);
			
			if (seqNoRsp != seqNo) {
				// Invalid response, or too late response
			}
			else {
				if (cmdStatus == 0) {
					sessionId = (ByteUtils.toUnsigned(responseBuffer[10]) * 256) + ByteUtils.toUnsigned(responseBuffer[11]);
					dataPort  = (ByteUtils.toUnsigned(responseBuffer[20]) * 256) + ByteUtils.toUnsigned(responseBuffer[21]);
					
					transferOffset = 0;
					transferSize   = 0;
				}
				else {
					// Each rejection adds one to transferOffset, so after two rejected opens a
					// continued connect sends 2, along with the size the printer last reported in
					// reply bytes 16-19.
					transferOffset++;
					transferSize = (ByteUtils.toUnsigned(responseBuffer[16]) * 0x01000000) +
					               (ByteUtils.toUnsigned(responseBuffer[17]) * 0x00010000) +
					               (ByteUtils.toUnsigned(responseBuffer[18]) * 0x00000100) +
					               (ByteUtils.toUnsigned(responseBuffer[19]));
				}
			}
			// A reply whose sequence number does not match stores nothing, so the result then
			// depends only on values already held.
			if ((sessionId != 0) && (dataPort != 0)) {
				retFlag = true;
			}
		}
		else {
			AppLog.log("");
		}
		
		return retFlag;
	}
	
	//------------------------------------------------------------------------------------------------
	//
	//! Brief: Read one response (16-byte CPNP header and its payload)
	//!
	//! @param [in,out] aInput: DataInputStream of socket
	//!
	//! @return response (byte array), or null on error or timeout
	//
	//------------------------------------------------------------------------------------------------
	private byte[] readResponse(DataInputStream aInput) {

		// Reads arrive in chunks of at most 2048 bytes and are joined into one growing array.
		byte[]         tcpBuffer = new byte[4 * 512];
		byte[]         response = null;
		int            payLoadSize;
		IntervalTimer  timer = new IntervalTimer();
		int            actual;

		// The outer loop runs until at least the 16-byte header has arrived; the IntervalTimer
		// limits the total waiting time for the whole response.
		while (!timer.checkElapsed()) {
			actual = 0;
			try {
				// A read timeout, which connect sets to 5 seconds, is swallowed so the timer is
				// checked again; actual stays 0 and appendBytes then adds nothing.
				actual = aInput.read(tcpBuffer);
			} catch (SocketTimeoutException e) {
				// No action
			} catch (IOException e) {
				return  null;
			}
			
			// A read of -1 at end of stream makes appendBytes return null when nothing was
			// buffered yet.
			response = appendBytes(response, tcpBuffer, actual);
			if ((response == null) || (response.length < 16)) {
				continue;
			}

			// The payload length is big-endian in bytes 12-15; if the first four bytes are not the
			// magic prefix, the loop ends and the method returns null.
			if (ByteUtils.compareBytes(magicBytes, response, magicBytes.length) == 0) {
				payLoadSize =  (ByteUtils.toUnsigned(response[12]) * 0x01000000) +
				               (ByteUtils.toUnsigned(response[13]) * 0x00010000) +
				               (ByteUtils.toUnsigned(response[14]) * 0x00000100) +
				               (ByteUtils.toUnsigned(response[15]));
			}
			else {
				break;
			}

			do {
				// The sum is taken as long so a very large length cannot wrap. A header with
				// length 20 needs 36 bytes in total, and any bytes beyond that stay in the
				// returned array.
				if (response.length >= (long)payLoadSize + 16) {
					return response;
				}
				else if (timer.checkElapsed()) {
					return null;
				}

				actual = 0;
				try {
					actual = aInput.read(tcpBuffer);
				} catch (SocketTimeoutException e) {
					// No action
				} catch (IOException e) {
					return null;
				}
				response = appendBytes(response, tcpBuffer, actual);
				if (response == null) {
					return null;
				}
			} while (true);
		}

		return null;
	}

	private void resetState() {
		socket = null;
		input  = null;
		output = null;
		sessionId = 0;
		printerAddress = null;
		dataPort = 0;
	}

	/**
	 * Wraps from 65535 back to 1, so the value fits the 2-byte field and is never 0.
	 */
	private int nextSequence() {
		sequenceNumber = sequenceNumber + 1;
		if ((1 > sequenceNumber) ||
		    (65535 < sequenceNumber)   ) {
			sequenceNumber = 1;
		}
		return sequenceNumber;
	}
	
	/**
	 * Returns 0 on success, -2 if ipAddress is null or a socket or stream is still held, -1 if the
	 * UDP session open fails, and -3 if the TCP connection fails.
	 */
	public int connect(String ipAddress, boolean aContinueFlag) {
		int retCode = 0;
		boolean result = true;

		if ((ipAddress == null) || (socket != null) || (input != null) || (output != null)) {
			retCode = -2;
		} else {
			printerAddress = ipAddress;

			if (openSession(printerAddress, 8609, aContinueFlag) == false) {
				printerAddress = null;
				retCode = -1;
			} else {
				// Waits 500 ms between opening the session and connecting to the data port the
				// printer just reported.
				ByteUtils.sleep(500);

				try {
					// The connect timeout is 3 seconds, each read waits at most 5 seconds, and
					// TCP_NODELAY makes small request packets go out at once.
					socket = new Socket();
					InetSocketAddress endpoint = new InetSocketAddress(printerAddress, dataPort);
					socket.connect(endpoint, 3000);
					socket.setSoTimeout(5000);
					socket.setTcpNoDelay(true);
					input  = new DataInputStream(socket.getInputStream());
					output = new DataOutputStream(socket.getOutputStream());
				} catch (IOException e) {
					result = false;
				}

				if (!result) {
					// disconnect also closes the UDP session, because openSession has already set
					// sessionId and printerAddress by this point.
					disconnect();
				}

				if (!result) {
					retCode = -3;
				}
			}
		}

		return retCode;
	}

	//------------------------------------------------------------------------------------------------
	//
	//! Brief: Send payload
	//!      1. Loop until aPaySize bytes (at most 4096) are sent or the timer elapses
	//!      2. Return the sent size, or -1 on error
	//!
	//! @param payload: sending payload
	//! @param aPayOff: offset of payload
	//! @param aPaySize: size of payload
	//!
	//! @return >= 0 > (sent size)
	//!         < 0  > (error code)
	//
	//------------------------------------------------------------------------------------------------
	public  int    sendPayload(byte[] payload, int aPayOff, int aPaySize) {
		IntervalTimer timer;
		int           localSize;
		int           sum;
		byte[]        respBuf;
		
		// An open session and a non-empty payload are required; otherwise the method returns -1
		// without sending.
		if ((socket == null) || (input == null) || (output == null) || (sessionId == 0) || (payload == null) || (aPaySize < 1)) {
			AppLog.log("");
			return -1;
		}

		sum = 0;
		// One call sends at most 4096 bytes, so callers must advance aPayOff by the returned count
		// and call again for larger data.
		if (aPaySize > 4096) {
			localSize = 4096;
		} else {
			localSize = aPaySize;
		}

		try {
			timer = new IntervalTimer();
			
			while(!timer.checkElapsed()) {
				// Each pass resends only the part not yet acknowledged: bytes 12-15 hold localSize
				// - sum and the data starts at aPayOff + sum. With localSize 4096 and 1000 bytes
				// acknowledged, the next pass sends 3096 bytes from aPayOff + 1000.
				System.arraycopy(sendDataHeader, 0, requestBuffer, 0, sendDataHeader.length);
				int seqNo = nextSequence();
				requestBuffer[8]  = (byte)((seqNo & 0xFF00) >>> 8);
				requestBuffer[9]  = (byte)((seqNo & 0x00FF));
				requestBuffer[10] = (byte)((sessionId & 0xFF00) >>> 8);
				requestBuffer[11] = (byte)((sessionId & 0x00FF)       );
				requestBuffer[12] = (byte)(((localSize - sum) & 0xFF000000) >>> 24);
				requestBuffer[13] = (byte)(((localSize - sum) & 0x00FF0000) >>> 16);
				requestBuffer[14] = (byte)(((localSize - sum) & 0x0000FF00) >>> 8);
				requestBuffer[15] = (byte)(((localSize - sum) & 0x000000FF));
				
				System.arraycopy(payload, sum + aPayOff, requestBuffer, 16, localSize - sum);
				
				for (int i = 0; i < 4; i++) {
					try {
						output.write(requestBuffer, 0, localSize - sum + 16);
						break;
					} catch (SocketTimeoutException e) {
						if (i >= 4) {
							AppLog.log("");
							throw e;
						}
					}
				}

				// Every packet is answered before the next one is sent, so only one request is
				// outstanding at a time.
				respBuf = readResponse(input);

				if (respBuf == null) {
					AppLog.log("");
					throw new IOException();
				}

				// The 8-byte reply prefix includes zero status bytes 6-7, so any reply with a
				// nonzero status is treated as an error.
				if (ByteUtils.compareBytes(sendDataReplyHeader, respBuf, sendDataReplyHeader.length) != 0) {
					AppLog.log("");
					throw new IOException();
				}

				// Bytes 16-19 of the reply give the count the printer accepted, big-endian, and
				// that count is added to the running total.
				sum = sum + (ByteUtils.toUnsigned(respBuf[16]) * 0x01000000) +
				            (ByteUtils.toUnsigned(respBuf[17]) * 0x00010000) +
				            (ByteUtils.toUnsigned(respBuf[18]) * 0x00000100) +
				            (ByteUtils.toUnsigned(respBuf[19]));

				// The total can exceed localSize if the printer reports more than was sent, and it
				// is then returned as is.
				if (sum >= localSize) {
					return sum;
				}

				// Pauses 200 ms before resending the remainder.
				ByteUtils.sleep(200);
			}
		} catch (SocketTimeoutException e) {
			// No action, return the size sent so far
		} catch (IOException e) {
			AppLog.log(e.toString());
			// Any other I/O failure, including a missing or mismatched reply, returns -1 and
			// discards the count sent so far.
			return -1;
		}

		// Reached when the timer expires or a read times out; returns the bytes acknowledged so
		// far, which can be 0.
		return sum;
	}

	/**
	 * Closes the TCP socket first, which also closes its streams, then closes the UDP session if
	 * one was opened, then clears all connection fields; with nothing open it only clears the
	 * fields.
	 */
	public void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// No action
		}
		
		if ((sessionId != 0) && (printerAddress != null)) {
			closeSession(printerAddress, 8609, sessionId);
		}
		
		resetState();
	}
	
	/**
	 * Returns a new array holding head followed by the first len bytes of body; for example a
	 * 10-byte head and len 6 give 16 bytes. Any exception during copying yields null.
	 */
	public byte[] appendBytes(byte[] head, byte[] body, int len) {
		byte[] response = null;
		int headLen = 0;

		try {
			if (head != null) {
				headLen = head.length;
			} else {
				// With no head, a null body, a non-positive len or a len longer than body returns
				// null.
				if ((body == null) || (len <= 0) || (body.length < len)) {
					return head;
				}
			}

			response = new byte[headLen + len];

			if (head == null) {
				System.arraycopy(body, 0, response, 0, len);
			} else if ((head != null) && (body != null)) {
				System.arraycopy(head, 0, response, 0, headLen);
				System.arraycopy(body, 0, response, headLen, len);
			}
		} catch (Exception ex) {
			response = null;
		}

		return response;
	}

	// Status info request
	public byte[] requestStatus() {

		byte[] response = null;
		byte[] reply;

		// Needs an open session and live streams, otherwise it returns null without sending.
		if ((socket != null) && (input != null) && (output != null) && (sessionId != 0)) {
			try {
				System.arraycopy(ProtocolConstants.cpnpStatus, 0, requestBuffer, 0, ProtocolConstants.cpnpStatus.length);
				int seqNo = nextSequence();
				requestBuffer[8]  = (byte)((seqNo & 0xFF00) >>> 8);
				requestBuffer[9] = (byte)(seqNo &  0x00FF);
				requestBuffer[10] = (byte)((sessionId & 0xFF00) >>> 8);
				requestBuffer[11] = (byte)(sessionId &  0x00FF);
				
				output.write(requestBuffer, 0, ProtocolConstants.cpnpStatus.length);

				// Waits 10 ms after the write before reading the reply.
				ByteUtils.sleep(10);

				reply = readResponse(input);
				if (reply == null) {
					AppLog.log("");
					throw new IOException();
				}
				if (reply.length < 16) {
					AppLog.log("");
					throw new IOException();
				}
				// The reply must begin with the status acknowledgement prefix; a reply to some
				// other request fails here.
				if (ByteUtils.compareBytes(ProtocolConstants.cpnpStatusAck, reply, ProtocolConstants.cpnpStatusAck.length) != 0) {
					AppLog.log("");
					throw new IOException();
				}
				
				int len =  (ByteUtils.toUnsigned(reply[12]) * 0x01000000) +
				           (ByteUtils.toUnsigned(reply[13]) * 0x00010000) +
				           (ByteUtils.toUnsigned(reply[14]) * 0x00000100) +
				           (ByteUtils.toUnsigned(reply[15]));
				// A length of 0 gives an empty array, so a reply with no data can be told apart
				// from a failure, which returns null; a length longer than the received payload is
				// an error.
				if (len <= 0) {
					response = new byte[0];
				} else if (len > reply.length - 16) {
					AppLog.log("");
					throw new IOException();
				} else {
					response = new byte[len];
					System.arraycopy(reply, 16, response, 0, len);
				}
			} catch (SocketTimeoutException e) {
				response = null;
			} catch (IOException e) {
				AppLog.log(e.toString());
				response = null;
			}
		} else {
			response = null;
		}
		return response;
	}
}
