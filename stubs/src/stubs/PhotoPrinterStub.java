/*
 * Stand-in for a photo printer on the network (the printer the app's selphy package drives).
 * It listens on 127.0.0.1 only. UDP 8609 answers the discovery (0x01), device-id (0x30),
 * printer-header (0x20), session open (0x10) and session close (0x11) requests; the TCP data port it
 * announces in the session reply serves the job: its status replies (0x20) ask for the start, then
 * for the image block by block by offset and length, then for the end, and each data message (0x21)
 * is acknowledged with the count of bytes taken. Every image it receives whole is kept in received
 * so a run can compare it with the file sent, and shown as one line.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;

public class PhotoPrinterStub {

    static final int PORT = 8609;
    static final int WAIT_START = 0x10000, SEND_BLOCK = 0x20000, END = 0x30000;

    /** Its MAC address, reported in the discovery reply. */
    public byte[] mac = {0x02, 0x00, 0x00, 0x00, (byte) 0x86, 0x09};
    /** Its device-id string (KEY:value;...), answered to 0x30. */
    public String deviceId = "MFG:" + BJNPData.MAKER + ";MDL:Photo Printer Stand-in;CMD:JPEG;";
    /** Image sizes in pixels it accepts, reported in its header. */
    public int minWidth = 16, minHeight = 16, maxWidth = 4096, maxHeight = 2048;
    /** Largest block it asks for at once. */
    public int blockSize = 65536;
    /** Printer error code reported in its status replies; 0 is none. */
    public volatile long error = 0;
    /** Each image received whole, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The border byte of each start packet (3 bordered, 2 borderless). */
    public final List<Integer> borders = Collections.synchronizedList(new ArrayList<Integer>());
    /** Number of cancel packets received. */
    public volatile int cancels = 0;
    /** True from a session open to its close. */
    public volatile boolean sessionOpen = false;

    private DatagramSocket udp;
    private ServerSocket tcp;
    private int sessionId = 0;

    public static PhotoPrinterStub start() throws IOException {
        PhotoPrinterStub stub = new PhotoPrinterStub();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        stub.udp = new DatagramSocket(new InetSocketAddress(local, PORT));
        stub.tcp = new ServerSocket(0, 4, local);
        daemon(stub::answerUdp);
        daemon(stub::acceptTcp);
        return stub;
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void answerUdp() {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                return;
            }
            if (p.getLength() < 16 || !isRequest(buf)) {
                continue;
            }
            int cmd = buf[5] & 0xFF;
            byte[] payload;
            int session = be16(buf, 10);
            if (cmd == 0x01) {
                payload = new byte[16];
                System.arraycopy(mac, 0, payload, 6, 6);
                System.arraycopy(udp.getLocalAddress().getAddress(), 0, payload, 12, 4);
            } else if (cmd == 0x30) {
                byte[] id = deviceId.getBytes();
                payload = new byte[2 + id.length];
                putBe(payload, 0, 2, id.length);
                System.arraycopy(id, 0, payload, 2, id.length);
            } else if (cmd == 0x20) {
                payload = new byte[512];
                payload[0] = 1;     // idle
                payload[2] = 3;     // paper fitted
                putLe(payload, 132, 2, minWidth);
                putLe(payload, 134, 2, minHeight);
                putLe(payload, 136, 2, maxWidth);
                putLe(payload, 138, 2, maxHeight);
                putLe(payload, 144, 4, 1);  // JPEG
            } else if (cmd == 0x10) {
                payload = new byte[8];
                System.arraycopy(buf, 16, payload, 0, 4);
                putBe(payload, 4, 2, tcp.getLocalPort());
                session = sessionId = sessionId % 65535 + 1;
                sessionOpen = true;
            } else if (cmd == 0x11) {
                payload = new byte[0];
                sessionOpen = false;
            } else {
                continue;
            }
            byte[] reply = message(cmd, be16(buf, 8), session, payload);
            try {
                udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException e) {
                // connection ended; wait for the next job
            }
        }
    }

    /** One job: status replies drive it, data messages carry the app's start, data, end and cancel packets. */
    private void serve(DataInputStream in, OutputStream out) throws IOException {
        int phase = WAIT_START;
        long offset = 0, length = 0;
        byte[] image = null;
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] head = new byte[16];
        while (true) {
            in.readFully(head);
            if (!isRequest(head)) {
                return;
            }
            byte[] body = new byte[be32(head, 12)];
            in.readFully(body);
            int cmd = head[5] & 0xFF;
            if (cmd == 0x20) {
                byte[] status = new byte[64];
                putLe(status, 8, 4, phase == WAIT_START ? 0 : 0xFF03);
                putLe(status, 12, 4, phase == WAIT_START ? 0 : error);
                putLe(status, 16, 4, phase);
                putLe(status, 24, 4, offset);
                putLe(status, 28, 4, length);
                out.write(message(cmd, be16(head, 8), be16(head, 10), status));
                continue;
            }
            if (cmd != 0x21) {
                return;
            }
            pending.write(body);
            byte[] ack = new byte[4];
            putBe(ack, 0, 4, body.length);
            out.write(message(cmd, be16(head, 8), be16(head, 10), ack));
            // The app's packets (little-endian, length at 4-7) do not line up with data messages.
            byte[] buf = pending.toByteArray();
            int used = 0;
            while (buf.length - used >= 8) {
                int len = (int) le(buf, used + 4, 4);
                if (len < 8 || buf.length - used < len) {
                    break;
                }
                int type = (int) le(buf, used + 2, 2);
                if (type == 0) {            // start
                    borders.add(buf[used + 18] & 0xFF);
                    phase = SEND_BLOCK;
                    image = null;
                    offset = 0;
                    length = blockSize;
                } else if (type == 1 && phase == SEND_BLOCK) {     // data block
                    int size = (int) le(buf, used + 20, 4);
                    int off = (int) le(buf, used + 96, 4);
                    int n = (int) Math.min(Math.min(le(buf, used + 100, 4), len - 104), size - off);
                    if (image == null) {
                        image = new byte[size];
                    }
                    System.arraycopy(buf, used + 104, image, off, n);
                    offset = off + n;
                    length = Math.min(blockSize, size - offset);
                    if (offset >= size) {
                        phase = END;
                        offset = length = 0;
                    }
                } else if (type == 3 && image != null) {          // end
                    received.add(image);
                    System.out.println("photo printer: image " + received.size() + ", "
                            + NetworkDeviceStub.pixelSize(image) + ", " + image.length + " bytes, border "
                            + (borders.get(borders.size() - 1) == 3 ? "on" : "off"));
                    image = null;
                    phase = WAIT_START;
                } else if (type == 2) {     // cancel
                    cancels++;
                    image = null;
                    phase = WAIT_START;
                    offset = length = 0;
                }
                used += len;
            }
            pending.reset();
            pending.write(buf, used, buf.length - used);
        }
    }

    private static boolean isRequest(byte[] b) {
        return b[0] == 'C' && b[1] == 'P' && b[2] == 'N' && b[3] == 'P' && b[4] == 1;
    }

    private static byte[] message(int cmd, int seq, int session, byte[] payload) {
        byte[] m = new byte[16 + payload.length];
        m[0] = 'C';
        m[1] = 'P';
        m[2] = 'N';
        m[3] = 'P';
        m[4] = (byte) 0x81;
        m[5] = (byte) cmd;
        putBe(m, 8, 2, seq);
        putBe(m, 10, 2, session);
        putBe(m, 12, 4, payload.length);
        System.arraycopy(payload, 0, m, 16, payload.length);
        return m;
    }

    private static int be16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static int be32(byte[] b, int at) {
        return (be16(b, at) << 16) | be16(b, at + 2);
    }

    private static long le(byte[] b, int at, int size) {
        long v = 0;
        for (int i = size - 1; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xFF);
        }
        return v;
    }

    private static void putBe(byte[] b, int at, int size, long v) {
        for (int i = 0; i < size; i++) {
            b[at + i] = (byte) (v >>> (8 * (size - 1 - i)));
        }
    }

    private static void putLe(byte[] b, int at, int size, long v) {
        for (int i = 0; i < size; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }
}
