/*
 * Stand-in for a network printer/scanner whose scanner scans (the device the app's network/scan
 * package drives). It is the network device stand-in (NetworkDeviceStub: discovery, sessions, the
 * request documents StartJob/ModeShift/EndJob, all on 127.0.0.1 only) with a working scanner
 * behind its scan port 8612: it answers the binary scanner commands (session start, status,
 * parameters, start, calibration, scan line, read image, stop, error) from its own state. Each page
 * is a real baseline RGB JPEG of the pixel size the parameters ask for, made with ImageIO and sent
 * in blocks of blockSize bytes, and shown as one line when sent whole. Its feeder holds
 * feederSheets sheets; a feeder fault and busy replies can be set.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class ScannerStub extends NetworkDeviceStub {

    /** Feeder error codes (category 3) reported by the error command. */
    public static final int FEEDER_EMPTY = 0x3A00, FEEDER_JAM = 0x3A80;
    /** States a BUSY reply can carry. */
    public static final int PC_SCANNING = 0x21, DEVICE_BUSY = 0xEE;

    /** Sheets in the feeder; each gives one page, or two when scanned on both sides. */
    public volatile int feederSheets = 0;
    /** Feeder fault reported when a scan from the feeder starts (FEEDER_EMPTY, FEEDER_JAM), or 0. */
    public volatile int feederFault = 0;
    /** The next busyReplies commands are answered BUSY with busyState. */
    public volatile int busyReplies = 0;
    public volatile int busyState = DEVICE_BUSY;
    /** While true the scan head delivers no data: read-image replies say "not ready". */
    public volatile boolean holdData = false;
    public int blockSize = 65536;

    /** Every page sent whole, in order; the sources (1 platen, 2 feeder) of each start. */
    public final List<byte[]> pagesSent = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<Integer> sources = Collections.synchronizedList(new ArrayList<Integer>());
    /** Stop commands seen. */
    public volatile int stops = 0;

    // The job in progress: the parameters, the page being sent and its position.
    private int source, sides, width, height;
    private int sideIndex = 0;
    private byte[] page = null;
    private int pageOffset = 0;
    private boolean lastPage = false;
    private int calibrationPolls = 0;
    private int errorCategory = 0, errorCode = 0;

    /** Platen and duplex feeder (status byte 8 bits 0, 1 and 3). */
    public ScannerStub() {
        scannerKinds = 0x0B;
    }

    /** The reply to one scanner command. */
    @Override
    protected byte[] onScanCommand(byte[] payload) {
        if (payload.length < 16 || payload[1] != 0x20) {
            return ng(1, 0x0001);
        }
        int opcode = payload[0] & 0xff;
        if (busyReplies > 0 && opcode != 0xFF) {
            busyReplies--;
            return new byte[] {0x14, 0x14, 0, (byte) busyState, 0, 0, 0, 0};
        }
        switch (opcode) {
            case 0xDB: // session start
                sideIndex = 0;
                return ok(8);
            case 0xF3: { // status
                byte[] r = ok(24);
                r[8] = (byte) scannerKinds;
                r[9] = (byte) ((scannerKinds & 0x0A) == 0 || feederSheets == 0 ? 1 : 0);
                return r;
            }
            case 0xD8: // parameters
                return setParams(payload);
            case 0xD9: // start
                return startPage();
            case 0xDA: { // calibration: one shading pass, then scanning
                byte[] r = ok(16);
                r[8] = (byte) (calibrationPolls++ == 0 ? 2 : 3);
                return r;
            }
            case 0xDC: { // scan line
                byte[] r = ok(16);
                putInt(r, 8, height);
                return r;
            }
            case 0xD4: // read image
                return readImage(payload);
            case 0xEF: // stop
                stops++;
                page = null;
                return ok(8);
            case 0xFF: { // error
                byte[] r = ok(24);
                r[8] = 0x70;
                r[10] = (byte) errorCategory;
                r[15] = 0x06;
                r[20] = (byte) (errorCode >> 8);
                r[21] = (byte) errorCode;
                return r;
            }
            default:
                return ng(1, 0x0002);
        }
    }

    private static byte[] ok(int length) {
        byte[] r = new byte[length];
        r[0] = 0x06;
        r[1] = 0x06;
        return r;
    }

    private byte[] ng(int category, int code) {
        errorCategory = category;
        errorCode = code;
        return new byte[] {0x15, 0x15, 0, 0, 0, 0, 0, 0};
    }

    private static int getInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >>> 24);
        b[at + 1] = (byte) (value >>> 16);
        b[at + 2] = (byte) (value >>> 8);
        b[at + 3] = (byte) value;
    }

    private byte[] setParams(byte[] p) {
        if (p.length < 72) {
            return ng(1, 0x0003);
        }
        int sum = 0;
        for (int i = 16; i < 72; i++) {
            sum += p[i];
        }
        width = getInt(p, 36);
        height = getInt(p, 40);
        if ((sum & 0xff) != 0 || width < 1 || height < 1 || width > 20000 || height > 20000) {
            return ng(1, 0x0003);
        }
        source = p[16];
        sides = p[18] == 3 ? 2 : 1;
        return ok(8);
    }

    private byte[] startPage() {
        if (width < 1) {
            return ng(1, 0x0004);
        }
        if (source == 2) {
            if (feederFault != 0) {
                return ng(3, feederFault);
            }
            if (feederSheets == 0 && sideIndex == 0) {
                return ng(3, FEEDER_EMPTY);
            }
            if (sideIndex == 0) {
                feederSheets--;
            }
            sideIndex = (sideIndex + 1) % sides;
            lastPage = feederSheets == 0 && sideIndex == 0;
        } else {
            lastPage = true;
        }
        sources.add(source);
        page = jpeg(width, height, pagesSent.size() + 1);
        pageOffset = 0;
        calibrationPolls = 0;
        return ok(8);
    }

    private byte[] readImage(byte[] request) {
        if (page == null) {
            return ng(1, 0x0005);
        }
        byte[] r = new byte[16];
        r[0] = 0x06;
        r[1] = 0x06;
        if (holdData) {
            return r;
        }
        int n = Math.min(Math.min(blockSize, getInt(request, 12)), page.length - pageOffset);
        boolean end = pageOffset + n == page.length;
        r[8] = (byte) (end ? (lastPage ? 0x18 : 0x08) : 0);
        putInt(r, 12, n);
        byte[] block = new byte[16 + n];
        System.arraycopy(r, 0, block, 0, 16);
        System.arraycopy(page, pageOffset, block, 16, n);
        pageOffset += n;
        if (end) {
            pagesSent.add(page);
            System.out.println("scanner: page " + pagesSent.size() + " from the "
                    + (source == 2 ? "feeder" : "platen") + ", " + width + "x" + height + " JPEG");
            page = null;
        }
        return block;
    }

    /** A baseline RGB JPEG (JFIF) of the given size showing its page number as that many bars. */
    static byte[] jpeg(int width, int height, int number) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(30, 90, 160));
        for (int i = 0; i < number; i++) {
            g.fillRect(width / 10, height / 10 + i * height / 20, width * 8 / 10, height / 40);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
