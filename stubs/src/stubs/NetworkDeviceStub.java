/*
 * Stand-in for a network printer/scanner (one multifunction device) on this machine. It listens on
 * 127.0.0.1 only:
 * - UDP 8611 (print) and 8612 (scan): discovery (0x01, reply with its MAC and 127.0.0.1), device id
 *   (0x30, 2-byte length + "MFG:...;CMD:IVEC;MDL:...;"), session open (0x10, new session id) and
 *   close (0x11). Without a scanner (scannerKinds 0) it does not open 8612 at all.
 * - TCP 8611 and 8612: start job (0x14), data (0x21, acknowledged with the count taken), status read
 *   (0x20) and alive check (0x31). Data is the project's request text <request op="..." .../>
 *   (see network.CommandBuilder), document bytes announced by SendData (print), other binary
 *   control packets (print) or scanner commands (scan). A status read returns the reply to the
 *   last request until the next data arrives, else a <status job= state= detail=/> document.
 * It holds its own state (MAC, model, sessions, job ids, current settings) and answers from what
 * it is sent. ScannerStub extends its scanner replies (onScanCommand).
 * Each print document it receives whole is kept in documents (with its job settings in
 * documentSettings), so a run can compare it with the file sent, and shown as one line.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;

public class NetworkDeviceStub {
    public static final String HOST = "127.0.0.1";
    public static final int PRINT_PORT = 8611, SCAN_PORT = 8612;

    /** MAC address reported in discovery replies (locally administered). */
    public byte[] mac = {0x02, 0x00, 0x00, 0x00, (byte) 0x86, 0x11};
    public String model = "Network Device Stand-in";
    public String fileTypes = "JPEG";
    /** Paper sizes and media (R.array.ivec_papersize / ivec_media codes) with their borderless options. */
    public Map<String, String> papers = new LinkedHashMap<>();
    public Map<String, String> media = new LinkedHashMap<>();
    /** Current settings, reported by GetConfiguration. */
    public String paper = "a4", mediaType = "plain", borderless = "OFF";
    /** GETSTATUS byte 8: bit0 platen, bit1 ADF, bit3 duplex ADF; 0 means no scanner. */
    public int scannerKinds = 0x01;
    /** Settings of the job being printed, from SetConfiguration: paper, media, borderless. */
    public final Map<String, String> jobSettings = new HashMap<>();

    protected int currentJob = 0;
    private int lastJob = 0;
    private int lastSession = 0;
    private final List<Integer> sessions = new ArrayList<>();
    private final List<java.io.Closeable> sockets = new ArrayList<>();
    /** The connections the app opened, closed with the ports so that none reaches a later device. */
    private final List<Socket> connections = java.util.Collections.synchronizedList(new ArrayList<>());

    public NetworkDeviceStub() {
        papers.put("a4", "ON,OFF");
        papers.put("letter", "OFF");
        papers.put("postcard", "ON,OFF");
        papers.put("4x6", "ON,OFF");
        media.put("plain", "OFF");
        media.put("glossy", "ON,OFF");
        media.put("matte", "ON,OFF");
    }

    /** Opens its ports. */
    public NetworkDeviceStub start() throws IOException {
        InetAddress local = InetAddress.getByName(HOST);
        for (int port : scannerKinds != 0 ? new int[] {PRINT_PORT, SCAN_PORT} : new int[] {PRINT_PORT}) {
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(local, port));
            sockets.add(udp);
            ServerSocket tcp = new ServerSocket();
            sockets.add(tcp);
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(local, port));
            daemon(() -> serveUdp(udp));
            daemon(() -> serveTcp(tcp, port));
        }
        return this;
    }

    public void stop() {
        List<java.io.Closeable> all = new ArrayList<>(sockets);
        synchronized (connections) {
            all.addAll(connections);
            connections.clear();
        }
        for (java.io.Closeable s : all) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** True while the app holds a session open (from 0x10 until its 0x11). */
    public synchronized boolean sessionOpen() {
        return !sessions.isEmpty();
    }

    public String deviceId() {
        return "MFG:" + BJNPData.MAKER + ";CMD:IVEC;MDL:" + model + ";";
    }

    /** 16-byte header with the reply type (0x80 | request type), the request's sequence and session. */
    private static byte[] reply(byte[] request, int status, int session, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(16 + payload.length);
        b.put(request, 0, 4).put((byte) (0x80 | request[4])).put(request[5]).putShort((short) status);
        b.put(request, 8, 2).putShort((short) session).putInt(payload.length).put(payload);
        return b.array();
    }

    private static int session(byte[] header) {
        return ((header[10] & 0xff) << 8) | (header[11] & 0xff);
    }

    private void serveUdp(DatagramSocket udp) {
        byte[] buf = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                byte[] out = answerUdp(Arrays.copyOf(buf, in.getLength()));
                if (out != null) {
                    udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    synchronized byte[] answerUdp(byte[] req) {
        if (req.length < 16 || req[0] != 'B' || req[1] != 'J' || req[2] != 'N' || req[3] != 'P') {
            return null;
        }
        switch (req[5]) {
            case 0x01: // discovery: payload bytes 6-11 MAC, 12-15 IPv4
                return reply(req, 0, 0, ByteBuffer.allocate(16).position(6).put(mac).put(new byte[] {127, 0, 0, 1}).array());
            case 0x30: {
                byte[] id = deviceId().getBytes(StandardCharsets.US_ASCII);
                return reply(req, 0, 0, ByteBuffer.allocate(2 + id.length).putShort((short) id.length).put(id).array());
            }
            case 0x10:
                lastSession = lastSession % 0xffff + 1;
                sessions.add(lastSession);
                return reply(req, 0, lastSession, new byte[0]);
            case 0x11:
                sessions.remove((Integer) session(req));
                return reply(req, 0, session(req), new byte[0]);
            default:
                return null;
        }
    }

    private void serveTcp(ServerSocket tcp, int port) {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                connections.add(s);
                daemon(() -> serveConnection(s, port));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One TCP session: what it has to answer on the next status read and the document bytes still due. */
    protected class Connection {
        final int port;
        byte[] pending = null;
        long dataLeft = 0;

        Connection(int port) {
            this.port = port;
        }
    }

    private void serveConnection(Socket s, int port) {
        Connection c = new Connection(port);
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[16];
            while (true) {
                in.readFully(header);
                byte[] payload = new byte[ByteBuffer.wrap(header, 12, 4).getInt()];
                in.readFully(payload);
                out.write(answerTcp(c, header, payload));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the session
        }
    }

    synchronized byte[] answerTcp(Connection c, byte[] header, byte[] payload) {
        int session = session(header);
        if (!sessions.contains(session)) {
            return reply(header, 1, session, new byte[0]);
        }
        switch (header[5]) {
            case 0x21:
                receive(c, payload);
                return reply(header, 0, session, ByteBuffer.allocate(4).putInt(payload.length).array());
            case 0x20: {
                byte[] answer = c.pending != null ? c.pending : statusXml().getBytes(StandardCharsets.UTF_8);
                return reply(header, 0, session, answer);
            }
            default: // 0x14 start job, 0x31 alive check
                return reply(header, 0, session, new byte[0]);
        }
    }

    private void receive(Connection c, byte[] data) {
        c.pending = null;
        if (c.dataLeft > 0) {
            int n = (int) Math.min(c.dataLeft, data.length);
            c.dataLeft -= n;
            onPrintData(currentJob, data, n);
        } else if (data.length > 0 && data[0] == '<') {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(data)).getDocumentElement();
                Map<String, String> a = new HashMap<>();
                NamedNodeMap attrs = root.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    a.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                }
                String xml = request(c, a);
                c.pending = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                c.pending = "<reply result=\"NG\"/>".getBytes(StandardCharsets.UTF_8);
            }
        } else if (c.port == SCAN_PORT) {
            c.pending = onScanCommand(data);
        }
    }

    private static String result(String op, boolean ok, String job, String rest) {
        return "<reply op=\"" + op + "\" result=\"" + (ok ? "OK" : "NG") + "\""
                + (job != null ? " job=\"" + job + "\"" : "") + rest;
    }

    /** Answers one request; null when the request has no reply (SendData). */
    protected String request(Connection c, Map<String, String> a) {
        String op = String.valueOf(a.get("op"));
        String job = a.get("job");
        boolean forJob = job != null && job.equals(Integer.toString(currentJob)) && currentJob != 0;
        switch (op) {
            case "GetCapability": {
                StringBuilder x = new StringBuilder(result(op, true, null, " filetypes=\"" + fileTypes + "\">"));
                papers.forEach((k, v) -> x.append("<paper name=\"").append(k).append("\" borderless=\"").append(v).append("\"/>"));
                media.forEach((k, v) -> x.append("<media name=\"").append(k).append("\" borderless=\"").append(v).append("\"/>"));
                return x.append("</reply>").toString();
            }
            case "GetConfiguration":
                return result(op, true, null, " paper=\"" + paper + "\" media=\"" + mediaType
                        + "\" borderless=\"" + borderless + "\"/>");
            case "StartJob":
                currentJob = ++lastJob;
                jobSettings.clear();
                return result(op, true, Integer.toString(currentJob), "/>");
            case "ModeShift":
                return result(op, job == null || forJob, job, "/>");
            case "SetConfiguration": {
                boolean ok = forJob && papers.containsKey(a.get("paper")) && media.containsKey(a.get("media"));
                if (ok) {
                    jobSettings.put("paper", a.get("paper"));
                    jobSettings.put("media", a.get("media"));
                    jobSettings.put("borderless", a.get("borderless"));
                }
                return result(op, ok, job, "/>");
            }
            case "SendData":
                if (forJob) {
                    c.dataLeft = Long.parseLong(a.get("size"));
                }
                return null;
            case "EndJob":
                if (forJob) {
                    onJobEnd(currentJob);
                    currentJob = 0;
                }
                return result(op, forJob, job, "/>");
            default:
                return result(op, false, job, "/>");
        }
    }

    /** The device state when no reply is pending: state 2 (printing) during a job, else 1 (idle). */
    protected String statusXml() {
        return "<status job=\"" + currentJob + "\" state=\"" + (currentJob != 0 ? 2 : 1) + "\" detail=\"0\"/>";
    }

    /** Each print document received whole (the bytes announced by SendData), in order. */
    public final List<byte[]> documents = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The job settings (paper, media, borderless) each document in documents was printed with. */
    public final List<Map<String, String>> documentSettings = java.util.Collections.synchronizedList(new ArrayList<>());
    private final java.io.ByteArrayOutputStream document = new java.io.ByteArrayOutputStream();

    /** Document bytes announced by SendData for job: kept until the job ends. */
    protected void onPrintData(int job, byte[] data, int length) {
        document.write(data, 0, length);
    }

    /** EndJob for the current job: a job that carried a document adds it to documents. */
    protected void onJobEnd(int job) {
        if (document.size() > 0) {
            byte[] received = document.toByteArray();
            documents.add(received);
            documentSettings.add(new HashMap<>(jobSettings));
            String size = pixelSize(received);
            System.out.println("network printer: document " + documents.size() + ", "
                    + (size == null ? "unknown type" : "image/jpeg " + size) + ", " + received.length
                    + " bytes, paper " + jobSettings.get("paper") + ", media " + jobSettings.get("media")
                    + ", borderless " + jobSettings.get("borderless"));
            document.reset();
        }
    }

    /** The pixel size ("640x480") of a JPEG image, or null for data that is not one. */
    static String pixelSize(byte[] jpeg) {
        try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(
                new ByteArrayInputStream(jpeg))) {
            javax.imageio.ImageReader reader = javax.imageio.ImageIO.getImageReadersByFormatName("jpeg").next();
            reader.setInput(in);
            return reader.getWidth(0) + "x" + reader.getHeight(0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reply to a scanner command. Here GETSTATUS (F3 20) gives the OK header, the scanner kinds at
     * byte 8, "no paper in the feeder" at byte 9 and "idle" at byte 18; any other command the OK
     * header alone.
     */
    protected byte[] onScanCommand(byte[] command) {
        byte[] answer = new byte[(command[0] & 0xff) == 0xF3 ? 24 : 16];
        answer[0] = answer[1] = 0x06;
        if (answer.length == 24) {
            answer[8] = (byte) scannerKinds;
            answer[9] = 1;
        }
        return answer;
    }
}
