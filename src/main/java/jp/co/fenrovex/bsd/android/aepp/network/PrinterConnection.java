/*
 * Runs one client session with a networked device over a small framed protocol. A UDP discovery
 * exchange gets a session id, then a TCP socket to the same host and port carries data, status and
 * liveness requests, and a UDP ping follows the close. Every packet begins with a 16-byte header
 * built in sendBuffer from the byte templates, with a sequence number from nextSequence and the
 * session id written in, and readResponse frames the TCP replies. connect must succeed before
 * sendData, readStatus or checkAlive, which return a failure value while no session is open; close
 * or disconnect ends the session and clears its state.
 */
package jp.co.fenrovex.bsd.android.aepp.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.IntervalTimer;

public class PrinterConnection implements PrinterMessage {
    // UTF-16BE client description fields placed in the discovery request
    private static final byte[] discoverPrefix = {0x00,0x61,0x00,0x6e,0x00,0x64,0x00,0x72, 0x00,0x6f,0x00,0x69,0x00,0x64,0x00,0x20};
    /**
     * Each of these fields is copied into its own 64-byte slot of the discovery request. The
     * longest is 32 bytes, so the rest of each slot stays zero from the clearing done in discover.
     */
    private static final byte[] discoverUserField = {0x00,0x61,0x00,0x6e,0x00,0x64,0x00,0x72, 0x00,0x6f,0x00,0x69,0x00,0x64,0x00,0x20, 0x00,0x75,0x00,0x73,0x00,0x65,0x00,0x72};
    private static final byte[] printDiscoverSuffix = {0x00,0x61,0x00,0x6e,0x00,0x64,0x00,0x72, 0x00,0x6f,0x00,0x69,0x00,0x64,0x00,0x20, 0x00,0x64,0x00,0x6f,0x00,0x63,0x00,0x75, 0x00,0x6d,0x00,0x65,0x00,0x6e,0x00,0x74};
    private static final byte[] scanDiscoverSuffix = {0x00,0x61,0x00,0x6e,0x00,0x64,0x00,0x72, 0x00,0x6f,0x00,0x69,0x00,0x64,0x00,0x20, 0x00,0x73,0x00,0x63,0x00,0x61,0x00,0x6e, 0x00,0x6e,0x00,0x65,0x00,0x72,0x00,0x00};

    /**
     * The request templates share a 16-byte header: the four packetMagic bytes, two type bytes at
     * 4-5, bytes 6-7 that replies use as a status, the sequence at 8-9, the session id at 10-11
     * and a big-endian payload length at 12-15. Here the length is 0x0188 = 392, which with the
     * 16-byte header gives the 408 bytes discover sends.
     */
    private static final byte[] discoverRequest = {0x42,0x4a,0x4e,0x50, 0x01,0x10,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x01,(byte)0x88,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};
    private static final byte[] pingRequest = {0x42,0x4a,0x4e,0x50, 0x01,0x11,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};
    private static final byte[] sendDataRequest = {0x42,0x4a,0x4e,0x50, 0x01,0x21,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};
    /**
     * The ack arrays are the eight leading bytes a matching reply must carry, zero status bytes
     * 6-7 included, and they are compared against that many bytes. Byte 4 is 0x81 for print-mode
     * replies and 0x82 for scan-mode replies.
     */
    private static final byte[] sendDataAck = {0x42,0x4a,0x4e,0x50, (byte)0x81,0x21,0x00,0x00};
    private static final byte[] scanDataAck = {0x42,0x4a,0x4e,0x50, (byte)0x82,0x21,0x00,0x00};
    private static final byte[] statusRequest = {0x42,0x4a,0x4e,0x50, 0x01,0x20,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};
    private static final byte[] packetMagic = {0x42,0x4a,0x4e,0x50};
    private static final byte[] printStatusAck = {0x42,0x4a,0x4e,0x50, (byte)0x81,0x20,0x00,0x00};
    private static final byte[] scanStatusAck = {0x42,0x4a,0x4e,0x50, (byte)0x82,0x20,0x00,0x00};
    private static final byte[] checkRequest = {0x42,0x4a,0x4e,0x50, 0x01,0x31,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};
    private static final byte[] checkAck = {0x42,0x4a,0x4e,0x50, (byte)0x81,0x31,0x00,0x00};
    /**
     * Its length field is 4, so the request is 20 bytes, and startJob overwrites payload bytes
     * 16-19 with its argument.
     */
    private static final byte[] startJobRequest = {0x42,0x4a,0x4e,0x50, 0x02,0x14,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x04,
            0x00,0x00,0x00,0x1e};
    private static final byte[] startJobAck = {0x42,0x4a,0x4e,0x50, (byte)0x82,0x14,0x00,0x00};
    private static final byte[] closeRequest = {0x42,0x4a,0x4e,0x50, 0x02,0x13,0x00,0x00,
            0x00,0x00,0x00,0x00, 0x00,0x00,0x00,0x00};
    private static final byte[] closeAck = {0x42,0x4a,0x4e,0x50, (byte)0x82,0x13,0x00,0x00};
    /**
     * Fixed at construction. It picks the type bytes, the expected acks, the default port and the
     * TCP read timeout.
     */
    private final OperationType mode;

    /**
     * Scratch buffers of 8256 bytes shared by every request. Each request rewrites sendBuffer from
     * byte 0, so only one request can be built at a time.
     */
    private byte[] receiveBuffer;
    private byte[] sendBuffer;
    /**
     * Shared by all request types. It starts at 1, so the first packet carries 2.
     */
    private int sequence = 1;
    private Socket socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    /**
     * Zero means no session. Every TCP method checks it before writing.
     */
    private int sessionId = 0;
    /**
     * Set by connect and read by close, which needs both to send the closing ping.
     */
    private String host = null;
    private int port = 0;
    /**
     * Refusal state kept between discover calls. It is sent back when discover is called with
     * retry true.
     */
    private long packetCount = 0;
    private long lastCounter = 0;

    /**
     * Print mode. The port is left at reset's default of 8611.
     */
    public PrinterConnection() {
        mode = OperationType.PRINT;
        reset();
    }

    public PrinterConnection(OperationType networkOperationType) {
        // reset runs first because it sets port to 8611, which the scan branch then replaces with
        // 8612.
        reset();
        if (networkOperationType == OperationType.SCAN) {
            mode = OperationType.SCAN;
            port = 8612;
        } else {
            mode = OperationType.PRINT;
        }
    }

    /**
     * Sends a start-job request with i as its payload and succeeds only in scan mode with an open
     * session. It returns true only when the reply begins with startJobAck; any I/O failure,
     * including a missing or short reply, gives false.
     */
    private boolean startJob(int i) {
        if (socket != null && input != null && output != null && sessionId != 0 && mode == OperationType.SCAN) {
            try {
                System.arraycopy(startJobRequest, 0, this.sendBuffer, 0, startJobRequest.length);
                // Header bytes 8-9: sequence number, 10-11: session id
                int sequence = nextSequence();
                // The sequence and session id are masked to their low 16 bits. Both fit there,
                // since nextSequence stays within 1..65535 and discover builds session ids from
                // two bytes.
                this.sendBuffer[8] = (byte) ((sequence & 65280) >>> 8);
                this.sendBuffer[9] = (byte) (sequence & 255);
                this.sendBuffer[10] = (byte) ((this.sessionId & 65280) >>> 8);
                this.sendBuffer[11] = (byte) (this.sessionId & 255);
                // i is written big-endian. Example: 30 gives 00 00 00 1e in bytes 16-19.
                this.sendBuffer[16] = (byte) ((-16777216 & i) >>> 24);
                this.sendBuffer[17] = (byte) ((16711680 & i) >>> 16);
                this.sendBuffer[18] = (byte) ((65280 & i) >>> 8);
                this.sendBuffer[19] = (byte) (i & 255);
                this.output.write(this.sendBuffer, 0, startJobRequest.length);
                ByteUtils.sleep(10);
                byte[] readResponse = readResponse(this.input);
                if (readResponse == null) {
                    throw new IOException();
                } else if (readResponse.length < 1) {
                    throw new IOException();
                } else if (0 != ByteUtils.compareBytes(startJobAck, readResponse, startJobAck.length)) {
                    throw new IOException();
                } else {
                    return true;
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Sends a header-only UDP packet to host str and port i carrying session id i2. It returns
     * true when any reply arrives and false on a send error or when every wait times out.
     */
    private boolean ping(String str, int i, int i2) {
        int i3;
        int peerSessionId;
        System.arraycopy(pingRequest, 0, this.sendBuffer, 0, pingRequest.length);
        int sequence = nextSequence();
        this.sendBuffer[8] = (byte) ((65280 & sequence) >>> 8);
        this.sendBuffer[9] = (byte) (sequence & 255);
        this.sendBuffer[10] = (byte) ((65280 & i2) >>> 8);
        this.sendBuffer[11] = (byte) (i2 & 255);
        // Byte 4 becomes 2 in scan mode and 1 otherwise; byte 5 is always 17.
        if (this.mode == OperationType.SCAN) {
            this.sendBuffer[4] = (byte) 2;
            this.sendBuffer[5] = (byte) 17;
        } else {
            this.sendBuffer[4] = (byte) 1;
            this.sendBuffer[5] = (byte) 17;
        }
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // Each receive waits at most 1000 ms. With up to ten tries and short sleeps between
            // them, the wait lasts roughly ten seconds before giving up.
            datagramSocket.setSoTimeout(1000);
            datagramSocket.send(new DatagramPacket(this.sendBuffer, pingRequest.length, InetAddress.getByName(str), i));
        } catch (IOException e) {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            return false;
        }
        ByteUtils.sleepShortly();
        DatagramPacket datagramPacket = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);
        int i5 = 0;
        for (i3 = 0; i3 < 10; i3++) {
            try {
                datagramSocket.receive(datagramPacket);
                i5 = 1;
                break;
            } catch (IOException e3) {
                ByteUtils.sleepShortly();
            }
        }
        datagramSocket.close();
        if (i5 == 0) {
            AppLog.log("");
        } else {
            // The reply's status and sequence are decoded here, but the method still returns true
            // for any reply.
            i3 = (ByteUtils.toUnsigned(this.receiveBuffer[6]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[7]);
            if (((ByteUtils.toUnsigned(this.receiveBuffer[8]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[9])) == sequence && i3 == 0) {
                peerSessionId = (ByteUtils.toUnsigned(this.receiveBuffer[10]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[11]);
            }
            return true;
        }
        return false;
    }

    /**
     * Reads TCP data in chunks of up to 2048 bytes until one whole packet is held, then returns
     * it. It returns null on an I/O error, a wrong packetMagic, an oversized length, or when the
     * IntervalTimer runs out first.
     */
    private byte[] readResponse(DataInputStream dataInputStream) {
        byte[] chunk = new byte[2048];
        IntervalTimer intervalTimer = new IntervalTimer();
        byte[] packet = null;
        while (!intervalTimer.checkElapsed()) {
            int read = 0;
            try {
                // A socket timeout leaves read at 0, so nothing is added and the loop tries again
                // until the timer runs out.
                read = dataInputStream.read(chunk);
            } catch (SocketTimeoutException e) {
            } catch (IOException e2) {
                return null;
            }
            packet = appendBytes(packet, chunk, read);
            // The length field is only known once the full 16-byte header is present.
            if (packet != null && packet.length >= 16) {
                if (ByteUtils.compareBytes(packetMagic, packet, packetMagic.length) != 0) {
                    break;
                }
                // Payload length is in header bytes 12-15; the header itself is 16 bytes
                long packetLength = ((((ByteUtils.toUnsigned(packet[12]) * 16777216L) + (ByteUtils.toUnsigned(packet[13]) * 65536L)) + (ByteUtils.toUnsigned(packet[14]) * 256L)) + ByteUtils.toUnsigned(packet[15])) + 16;
                // The field can reach 0xFFFFFFFF, and with the 16-byte header added that would
                // overflow an int array size.
                if (packetLength > Integer.MAX_VALUE) {
                    return null;
                }
                do {
                    // The packet returned can be longer than packetLength when one read brings in
                    // extra bytes, and those bytes are kept. Example: a length field of 4 gives a
                    // packetLength of 20.
                    if (packet.length >= packetLength) {
                        return packet;
                    }
                    if (intervalTimer.checkElapsed()) {
                        return null;
                    }
                    read = 0;
                    try {
                        read = dataInputStream.read(chunk);
                    } catch (SocketTimeoutException e3) {
                    } catch (IOException e4) {
                        return null;
                    }
                    // A read of -1 at end of stream makes appendBytes return null, which ends this
                    // loop with null.
                    packet = appendBytes(packet, chunk, read);
                } while (packet != null);
                return null;
            }
        }
        return null;
    }

    /**
     * Sends a 408-byte discovery request over UDP and returns the session id from an accepted
     * reply, or 0 when there is none. A reply with a matching sequence and a non-zero status
     * updates packetCount and lastCounter for a later retry.
     */
    private int discover(String host, int port, boolean retry) {
        // The 408 bytes sent are cleared first, so no bytes of an earlier send fill the slots.
        Arrays.fill(this.sendBuffer, 0, 408, (byte) 0);
        // After the 24-byte template, the three description fields go at offsets 24, 88 and 152.
        System.arraycopy(discoverRequest, 0, this.sendBuffer, 0, discoverRequest.length);
        int sequence = nextSequence();
        this.sendBuffer[8] = (byte) ((65280 & sequence) >>> 8);
        this.sendBuffer[9] = (byte) (sequence & 255);
        // Scan mode puts 2 in byte 4 and the scanner suffix in the last slot. The print branch
        // writes the template's own 1 and 16 and uses the document suffix.
        if (this.mode == OperationType.SCAN) {
            this.sendBuffer[4] = (byte) 2;
            this.sendBuffer[5] = (byte) 16;
            System.arraycopy(discoverPrefix, 0, this.sendBuffer, discoverRequest.length, discoverPrefix.length);
            System.arraycopy(discoverUserField, 0, this.sendBuffer, discoverRequest.length + 64, discoverUserField.length);
            System.arraycopy(scanDiscoverSuffix, 0, this.sendBuffer, (discoverRequest.length + 64) + 64, scanDiscoverSuffix.length);
        } else {
            this.sendBuffer[4] = (byte) 1;
            this.sendBuffer[5] = (byte) 16;
            System.arraycopy(discoverPrefix, 0, this.sendBuffer, discoverRequest.length, discoverPrefix.length);
            System.arraycopy(discoverUserField, 0, this.sendBuffer, discoverRequest.length + 64, discoverUserField.length);
            System.arraycopy(printDiscoverSuffix, 0, this.sendBuffer, (discoverRequest.length + 64) + 64, printDiscoverSuffix.length);
        }
        // With retry true, bytes 16-23 resend the counters saved from the last refused reply. With it
        // false both counters are cleared and those bytes stay zero from the template.
        if (retry) {
            this.sendBuffer[16] = (byte) ((this.packetCount & -16777216) >>> 24);
            this.sendBuffer[17] = (byte) ((this.packetCount & 16711680) >>> 16);
            this.sendBuffer[18] = (byte) ((this.packetCount & 65280) >>> 8);
            this.sendBuffer[19] = (byte) (this.packetCount & 255);
            this.sendBuffer[20] = (byte) ((this.lastCounter & -16777216) >>> 24);
            this.sendBuffer[21] = (byte) ((this.lastCounter & 16711680) >>> 16);
            this.sendBuffer[22] = (byte) ((this.lastCounter & 65280) >>> 8);
            this.sendBuffer[23] = (byte) (this.lastCounter & 255);
        } else {
            this.packetCount = 0;
            this.lastCounter = 0;
        }
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(1000);
            datagramSocket.send(new DatagramPacket(this.sendBuffer, 408, InetAddress.getByName(host), port));
        } catch (IOException e) {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            return 0;
        }
        ByteUtils.sleepShortly();
        DatagramPacket datagramPacket = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);
        boolean received = false;
        // The wait is the same as in ping: up to ten receives of 1000 ms each.
        for (int i2 = 0; i2 < 10; i2++) {
            try {
                datagramSocket.receive(datagramPacket);
                received = true;
                break;
            } catch (IOException e3) {
                ByteUtils.sleepShortly();
            }
        }
        datagramSocket.close();
        int newSessionId = 0;
        if (!received) {
            AppLog.log("");
        } else {
            int status = (ByteUtils.toUnsigned(this.receiveBuffer[6]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[7]);
            // A reply whose sequence does not match is ignored. The result stays 0 and both
            // counters keep their old values.
            if (((ByteUtils.toUnsigned(this.receiveBuffer[8]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[9])) == sequence) {
                if (status == 0) {
                    // A status-0 reply whose session bytes are zero still yields 0, which connect
                    // treats as failure.
                    newSessionId = (ByteUtils.toUnsigned(this.receiveBuffer[10]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[11]);
                    this.packetCount = 0;
                    this.lastCounter = 0;
                } else {
                    // A non-zero status is a refusal. The refusal count and the counter from reply
                    // bytes 16-19 are kept so the next call with retry true can send them back in
                    // bytes 16-23.
                    this.packetCount++;
                    this.lastCounter = (ByteUtils.toUnsigned(this.receiveBuffer[16]) * 16777216) + (ByteUtils.toUnsigned(this.receiveBuffer[17]) * 65536) + (ByteUtils.toUnsigned(this.receiveBuffer[18]) * 256) + ByteUtils.toUnsigned(this.receiveBuffer[19]);
                }
            }
        }
        return newSessionId;
    }

    /**
     * Advances the shared counter and wraps it to stay within 1..65535, so a header never carries
     * 0. Example: 65535 becomes 65536, is out of range, and is reset to 1.
     */
    private int nextSequence() {
        this.sequence++;
        if (1 > this.sequence || 65535 < this.sequence) {
            this.sequence = 1;
        }
        return this.sequence;
    }

    /**
     * Returns 0 on success, -2 when host is null or a session is already open, -1 when discovery
     * gives no session, and -3 when the TCP connection fails. The same port is used for UDP
     * discovery and for TCP.
     */
    public int connect(String host, int port, boolean retry) {
        boolean connected = true;
        if (host == null || this.socket != null || this.input != null || this.output != null) {
            return -2;
        }
        this.host = host;
        this.port = port;
        this.sessionId = discover(this.host, this.port, retry);
        if (this.sessionId == 0) {
            // Clearing host and port here means a later close sends no ping for the failed
            // attempt.
            this.host = null;
            this.port = 0;
            return -1;
        }
        // Waits 500 ms after discovery before opening TCP.
        ByteUtils.sleep(500);
        try {
            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(this.host, this.port), 3000);
            // The connect attempt gets 3000 ms. Reads then block for at most 1000 ms in print mode
            // or 40000 ms in scan mode before a SocketTimeoutException.
            if (this.mode == OperationType.PRINT) {
                this.socket.setSoTimeout(1000);
            } else {
                this.socket.setSoTimeout(40000);
            }
            this.socket.setTcpNoDelay(true);
            this.input = new DataInputStream(this.socket.getInputStream());
            this.output = new DataOutputStream(this.socket.getOutputStream());
        } catch (IOException e) {
            connected = false;
        }
        // Scan sessions send startJob with 30 before connect reports success.
        if (connected && this.mode != OperationType.PRINT) {
            ByteUtils.sleepShortly();
            startJob(30);
        }
        if (connected) {
            return 0;
        }
        // The session id is set by now, so disconnect also sends the closing UDP ping before
        // clearing state.
        disconnect();
        return -3;
    }

    public int connectDefault(String host, boolean retry) {
        // Port 8612 is used in scan mode and 8611 otherwise.
        return connect(host, (this.mode == OperationType.SCAN) ? 8612 : 8611, retry);
    }

    /**
     * Sends up to 4096 bytes of data starting at offset. Longer lengths are cut to 4096, so
     * callers must loop on the returned count. The count can be short when a read times out or the
     * IntervalTimer runs out. Returns -1 on bad arguments, no session, an I/O error or a wrong
     * acknowledgement.
     */
    public int sendData(byte[] data, int offset, int length) {
        if (this.socket == null || this.input == null || this.output == null || this.sessionId == 0 || data == null || length < 1) {
            return -1;
        }
        if (length > 4096) {
            length = 4096;
        }
        IntervalTimer intervalTimer = new IntervalTimer();
        int sent = 0;
        try {
            while (!intervalTimer.checkElapsed()) {
                // Each round rebuilds the header with a fresh sequence number and the current
                // mode's type bytes.
                System.arraycopy(sendDataRequest, 0, this.sendBuffer, 0, sendDataRequest.length);
                if (this.mode == OperationType.SCAN) {
                    this.sendBuffer[4] = (byte) 2;
                    this.sendBuffer[5] = (byte) 33;
                } else {
                    this.sendBuffer[4] = (byte) 1;
                    this.sendBuffer[5] = (byte) 33;
                }
                int sequence = nextSequence();
                this.sendBuffer[8] = (byte) ((65280 & sequence) >>> 8);
                this.sendBuffer[9] = (byte) (sequence & 255);
                this.sendBuffer[10] = (byte) ((this.sessionId & 65280) >>> 8);
                this.sendBuffer[11] = (byte) (this.sessionId & 255);
                this.sendBuffer[12] = (byte) ((-16777216 & (length - sent)) >>> 24);
                this.sendBuffer[13] = (byte) ((16711680 & (length - sent)) >>> 16);
                this.sendBuffer[14] = (byte) ((65280 & (length - sent)) >>> 8);
                this.sendBuffer[15] = (byte) ((length - sent) & 255);
                // Each round sends only the part not yet acknowledged. Example: with 4096 bytes
                // and 1024 acknowledged, 3072 bytes go from offset + 1024, and 3072 is also
                // written to bytes 12-15.
                System.arraycopy(data, sent + offset, this.sendBuffer, 16, length - sent);
                int tries = 0;
                while (tries < 4) {
                    try {
                        this.output.write(this.sendBuffer, 0, (length - sent) + 16);
                        break;
                    } catch (SocketTimeoutException e) {
                        if (tries >= 4) {
                            throw e;
                        }
                        tries++;
                    }
                }
                // The ack must be at least 20 bytes, because the accepted count is read from bytes
                // 16-19.
                byte[] readResponse = readResponse(this.input);
                if (readResponse == null) {
                    throw new IOException();
                } else if (readResponse.length < 20) {
                    throw new IOException();
                } else if (this.mode == OperationType.SCAN) {
                    if (ByteUtils.compareBytes(scanDataAck, readResponse, scanDataAck.length) != 0) {
                        throw new IOException();
                    }
                } else {
                    if (ByteUtils.compareBytes(sendDataAck, readResponse, sendDataAck.length) != 0) {
                        throw new IOException();
                    }
                }
                // The acknowledgement carries the number of bytes accepted in bytes 16-19
                sent += (((ByteUtils.toUnsigned(readResponse[16]) * 16777216) + (ByteUtils.toUnsigned(readResponse[17]) * 65536)) + (ByteUtils.toUnsigned(readResponse[18]) * 256)) + ByteUtils.toUnsigned(readResponse[19]);
                // An ack that accepts zero bytes makes the same remainder go again after the
                // pause, until the IntervalTimer runs out and the current count is returned.
                if (sent >= length) {
                    return sent;
                }
                // Waits 200 ms before sending the remainder.
                ByteUtils.sleep(200);
            }
        } catch (SocketTimeoutException e2) {
        } catch (IOException e3) {
            return -1;
        }
        return sent;
    }

    /**
     * Restores a fresh connection state and buffers. The sequence, packetCount, lastCounter and
     * mode are left unchanged. 8256 bytes holds the largest write, 4096 data bytes plus the
     * 16-byte header.
     */
    void reset() {
        this.receiveBuffer = new byte[8256];
        this.sendBuffer = new byte[8256];
        this.socket = null;
        this.input = null;
        this.output = null;
        this.sessionId = 0;
        this.host = null;
        this.port = 8611;
    }

    /**
     * With afterNetworkError true, waits forty seconds before closing and sends no ping. Else the session
     * id is pinged over UDP after the socket closes. All state is cleared either way, leaving port
     * 0 rather than the reset default.
     */
    public void close(boolean afterNetworkError) {
        try {
            // An IOException from the socket close is ignored, and the state below is cleared
            // anyway.
            if (this.socket != null) {
                if (afterNetworkError) {
                    ByteUtils.sleep(40000);
                }
                this.socket.close();
            }
        } catch (IOException e) {
        }
        // Since the state is cleared below, a second close finds no session and sends no ping.
        if (this.sessionId != 0 && this.host != null && this.port != 0 && !afterNetworkError) {
            ping(this.host, this.port, this.sessionId);
        }
        this.socket = null;
        this.input = null;
        this.output = null;
        this.sessionId = 0;
        this.host = null;
        this.port = 0;
    }

    /**
     * Returns head followed by the first count bytes of tail. With head null and no usable count it
     * returns null, and any exception also yields null.
     */
    public byte[] appendBytes(byte[] head, byte[] tail, int count) {
        try {
            int length;
            // Example: a 16-byte head with count 4 gives a new 20-byte array. A non-null head with
            // count 0 gives a plain copy of head.
            if (head != null) {
                length = head.length;
            } else if (tail == null || count <= 0 || tail.length < count) {
                return head;
            } else {
                length = 0;
            }
            // With a non-null head and a negative count, such as a read of -1, the array size or
            // the copy fails. The exception is caught, and the result is null.
            byte[] joined = new byte[length + count];
            if (head == null) {
                System.arraycopy(tail, 0, joined, 0, count);
                return joined;
            } else if (head == null || tail == null) {
                return joined;
            } else {
                System.arraycopy(head, 0, joined, 0, length);
                System.arraycopy(tail, 0, joined, length, count);
                return joined;
            }
        } catch (Exception e) {
            head = null;
        }
        return head;
    }

    /**
     * Closes at once, with no forty-second wait, and pings the session if one is open.
     */
    public void disconnect() {
        close(false);
    }

    /**
     * Asks for status over the open session and returns only the payload after the 16-byte header.
     * It returns null when no session is open, on a read timeout, on a wrong ack, or when the
     * length field is out of range.
     */
    public byte[] readStatus() {
        byte[] payload = null;
        if (this.socket != null && this.input != null && this.output != null && this.sessionId != 0) {
            try {
                System.arraycopy(statusRequest, 0, this.sendBuffer, 0, statusRequest.length);
                int sequence = nextSequence();
                this.sendBuffer[8] = (byte) ((65280 & sequence) >>> 8);
                this.sendBuffer[9] = (byte) (sequence & 255);
                this.sendBuffer[10] = (byte) ((65280 & this.sessionId) >>> 8);
                this.sendBuffer[11] = (byte) (this.sessionId & 255);
                // Byte 4 becomes 2 in scan mode and 1 otherwise; byte 5 is always 32.
                if (this.mode == OperationType.SCAN) {
                    this.sendBuffer[4] = (byte) 2;
                    this.sendBuffer[5] = (byte) 32;
                } else {
                    this.sendBuffer[4] = (byte) 1;
                    this.sendBuffer[5] = (byte) 32;
                }
                this.output.write(this.sendBuffer, 0, statusRequest.length);
                ByteUtils.sleep(10);
                byte[] readResponse = readResponse(this.input);
                if (readResponse == null) {
                    throw new IOException();
                } else if (readResponse.length < 16) {
                    throw new IOException();
                } else {
                    if (this.mode == OperationType.SCAN) {
                        if (ByteUtils.compareBytes(scanStatusAck, readResponse, scanStatusAck.length) != 0) {
                            throw new IOException();
                        }
                    } else if (ByteUtils.compareBytes(printStatusAck, readResponse, printStatusAck.length) != 0) {
                        throw new IOException();
                    }
                    int length = (((ByteUtils.toUnsigned(readResponse[12]) * 16777216) + (ByteUtils.toUnsigned(readResponse[13]) * 65536)) + (ByteUtils.toUnsigned(readResponse[14]) * 256)) + ByteUtils.toUnsigned(readResponse[15]);
                    // The length must be at least 1 and fit in what was received. Example: a
                    // length of 10 in a 30-byte reply copies bytes 16 to 25; a length of 20 in the
                    // same reply fails.
                    if (length <= 0 || length > readResponse.length - 16) {
                        throw new IOException();
                    }
                    payload = new byte[length];
                    System.arraycopy(readResponse, 16, payload, 0, payload.length);
                    return payload;
                }
            } catch (SocketTimeoutException e) {
            } catch (IOException e2) {
                return null;
            }
        }
        return payload;
    }

    /**
     * Sends a header-only check request and returns true only when the reply begins with checkAck.
     * Any failure returns false and leaves the session open; close is not called.
     */
    public boolean checkAlive() {
        if (this.socket == null || this.input == null || this.output == null || this.sessionId == 0) {
            return false;
        }
        nextSequence();
        try {
            System.arraycopy(checkRequest, 0, this.sendBuffer, 0, checkRequest.length);
            int sequence = nextSequence();
            this.sendBuffer[8] = (byte) ((65280 & sequence) >>> 8);
            this.sendBuffer[9] = (byte) (sequence & 255);
            this.sendBuffer[10] = (byte) ((65280 & this.sessionId) >>> 8);
            this.sendBuffer[11] = (byte) (this.sessionId & 255);
            // Bytes 4-5 keep the template's values in both modes, so the reply is always compared
            // against checkAck.
            this.output.write(this.sendBuffer, 0, checkRequest.length);
            ByteUtils.sleep(10);
            byte[] readResponse = readResponse(this.input);
            if (readResponse == null) {
                throw new IOException();
            } else if (readResponse.length < 1) {
                throw new IOException();
            } else if (0 != ByteUtils.compareBytes(checkAck, readResponse, checkAck.length)) {
                throw new IOException();
            } else {
                return true;
            }
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e2) {
            return false;
        }
    }
}
