package jp.co.fenrovex.bsd.android.aepp.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;

/**
 * Asks one network device over UDP for its device-id string (port 8611) and for the protocol
 * ports it answers on: 8611 print, 8612 scan.
 */
public class PrinterDiscovery {
    private static final byte[] DEVICE_ID_REQUEST = {66, 74, 78, 80, 1, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] DEVICE_ID_REPLY_HEADER = {66, 74, 78, 80, -127, 48, 0, 0};
    private static final int[] PORTS = {8611, 8612};

    private byte[] receiveBuffer = new byte[4096];

    /**
     * Sends request to ip:port and waits through up to five one-second receive timeouts for a
     * reply starting with replyHeader. Returns the reply length, or -1.
     */
    private int exchange(String ip, int port, byte[] request, byte[] replyHeader) {
        int received = -1;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(1000);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(ip), port));
            DatagramPacket packet = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);
            for (int timeouts = 0; timeouts < 5; ) {
                try {
                    socket.receive(packet);
                    if (packet.getLength() >= 16 && ByteUtils.compareBytes(replyHeader, this.receiveBuffer, replyHeader.length) == 0) {
                        received = packet.getLength();
                    }
                    break;
                } catch (InterruptedIOException e) {
                    timeouts++;
                }
            }
        } catch (IOException e) {
        }
        if (socket != null) {
            socket.close();
        }
        return received;
    }

    /**
     * Returns the device-id text ("KEY:value;..."), taken from a reply payload of a 2-byte length
     * followed by the ASCII id, or null when the device does not answer.
     */
    public String findDeviceId(String ip) {
        int received = exchange(ip, 8611, DEVICE_ID_REQUEST, DEVICE_ID_REPLY_HEADER);
        int length = (ByteUtils.toUnsigned(this.receiveBuffer[12]) << 24) + (ByteUtils.toUnsigned(this.receiveBuffer[13]) << 16)
                + (ByteUtils.toUnsigned(this.receiveBuffer[14]) << 8) + ByteUtils.toUnsigned(this.receiveBuffer[15]);
        if (received < 0 || length < 2 || length > received - 16) {
            return null;
        }
        try {
            return new String(this.receiveBuffer, 18, length - 2, "US-ASCII");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lists the ports that answer a discovery request of their own type (01 on 8611, 02 on 8612).
     */
    public ArrayList<Integer> listPorts(String ip) {
        ArrayList<Integer> ports = new ArrayList<>();
        for (int i = 0; i < PORTS.length; i++) {
            byte type = (byte) (i + 1);
            byte[] request = {66, 74, 78, 80, type, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            byte[] replyHeader = {66, 74, 78, 80, (byte) (0x80 | type), 1, 0, 0};
            if (exchange(ip, PORTS[i], request, replyHeader) > 0) {
                ports.add(PORTS[i]);
            }
        }
        return ports;
    }
}
