/*
 * Queries a printer over UDP port 8609 with one-shot request and reply exchanges: one fetches a
 * status block into a caller buffer, the other a device ID string. Each method sends a fixed
 * request packet, then waits for a reply, allowing up to five one-second receive timeouts. A reply
 * is used only if its leading bytes equal the matching acknowledgement constant, and its payload
 * size is a big-endian count in bytes 12 to 15. Each call opens and closes its own socket, so
 * nothing is kept between calls.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

public class SelphyDiscovery {

    /**
     * Returns the number of payload bytes copied into data, or -1 on bad arguments, I/O failure,
     * five timeouts, a non-matching reply, or a count that does not fit.
     */
    public int requestData(String ip, byte[] data, int length) {
        DatagramSocket sock = null;
        DatagramPacket packet = null;
        byte[] buffer = null;
        byte[] reply = null;
        DatagramPacket recvPacket = null;
        int timeouts = 0;
        int nBCount = 0;
        int ret = -1;

        if (ip == null) {
            return ret;
        }
        if (data == null || length < 1) {
            return ret;
        }

        // The caller's buffer must hold at least 512 bytes, the same minimum readPrinterInfo in
        // SelphyPrinter demands of the result.
        if (length < 512) {
            return ret;
        }

        buffer = new byte[4096];

        try {
            sock = new DatagramSocket();
            sock.setSoTimeout(1000);
            packet = new DatagramPacket(ProtocolConstants.cpnpStatus,
                    ProtocolConstants.cpnpStatus.length, InetAddress.getByName(ip),
                    8609);
            recvPacket = new DatagramPacket(buffer, buffer.length);
            sock.send(packet);
            ByteUtils.sleep(10);

            // Read response
            while (timeouts < 5) {
                try {
                    // The first packet received ends the wait whether or not it matches; only
                    // timeouts lead to another try.
                    sock.receive(recvPacket);
                    reply = recvPacket.getData();
                    if (ByteUtils.compareBytes(reply, ProtocolConstants.cpnpStatusAck,
                            ProtocolConstants.cpnpStatusAck.length) == 0) {

                        // Example: bytes 00 00 02 00 give 512. A top byte of 0x80 or more lands in
                        // the sign bit, so the count turns negative and is rejected below.
                        nBCount = (ByteUtils.toUnsigned(reply[12]) << 24) +
                                (ByteUtils.toUnsigned(reply[13]) << 16) +
                                (ByteUtils.toUnsigned(reply[14]) << 8) +
                                ByteUtils.toUnsigned(reply[15]);

                        // reply is the whole 4096-byte receive buffer, so the count is limited to
                        // 4080 bytes after the 16-byte header and to the caller's length.
                        if (nBCount >= 0 && nBCount <= reply.length - 16 && nBCount <= length) {
                            System.arraycopy(reply, 16,
                                    data, 0, nBCount);
                            ret = nBCount;
                        }
                    }
                    break;
                } catch (InterruptedIOException e) {
                    timeouts++;
                }
            }
        } catch (IOException e) {
            ret = -1;
        }

        if (sock != null) {
            sock.close();
        }
        return ret;
    }

    public String requestDeviceId(String ip) {
        DatagramSocket sock = null;
        DatagramPacket packet = null;
        byte[] buffer = null;
        byte[] reply = null;
        DatagramPacket recvPacket = null;
        int timeouts = 0;
        String ret = null;
        int nBCount = 0;
        byte[] nData = null;

        if (ip == null) {
            return ret;
        }

        buffer = new byte[4096];
        try {
            sock = new DatagramSocket();
            sock.setSoTimeout(1000);
            packet = new DatagramPacket(ProtocolConstants.cpnpDeviceId,
                    ProtocolConstants.cpnpDeviceId.length, InetAddress.getByName(ip),
                    8609);
            recvPacket = new DatagramPacket(buffer, buffer.length);
            sock.send(packet);
            ByteUtils.sleep(10);

            // Read response
            while (timeouts < 5) {
                try {
                    sock.receive(recvPacket);
                    reply = recvPacket.getData();
                    if (ByteUtils.compareBytes(reply, ProtocolConstants.cpnpDeviceIdAck, ProtocolConstants.cpnpDeviceIdAck.length) == 0) {

                        nBCount = (ByteUtils.toUnsigned(reply[12]) << 24) +
                                (ByteUtils.toUnsigned(reply[13]) << 16) +
                                (ByteUtils.toUnsigned(reply[14]) << 8) +
                                ByteUtils.toUnsigned(reply[15]);
                        // The count includes two bytes at offsets 16 and 17 that are skipped; the
                        // text starts at offset 18. Example: a count of 10 yields an 8-character
                        // ASCII string.
                        if (nBCount >= 2 &&
                                nBCount <= reply.length - 16 &&
                                nBCount <= 1024) {
                            nData = new byte[nBCount - 2];
                            System.arraycopy(reply, 0x12, nData, 0, nBCount - 2);
                            ret = new String(nData, 0, nBCount - 2, "US-ASCII");
                        }
                    }
                    break;
                } catch (InterruptedIOException e) {
                    timeouts++;
                }
            }
        } catch (IOException e) {
            // The name stays null when the exchange fails.
        }

        if (sock != null) {
            sock.close();
        }
        return ret;
    }
}
