/*
 * Finds printers on the local network by broadcasting a fixed UDP request to port 8611 and reading
 * back replies that start with the expected header. searchPrinters takes the IP and MAC from each
 * reply and then filters the list in three passes: a device id lookup, a SearchClient capability
 * and configuration query, and a duplex-type lookup that may open a session on port 8612 to run a
 * mode shift and a GETSTATUS scan command. findIpByMac sends the same broadcast but stops at the
 * first reply whose MAC matches. The receive buffer, the IP and MAC arrays and the session are
 * instance fields reused by every call, so concurrent calls on one instance would overwrite each
 * other's data.
 */
package jp.co.fenrovex.bsd.android.aepp.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanCommand;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanCommandType;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanDeviceState;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanException;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanParams;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanResponseCode;
import jp.co.fenrovex.bsd.android.aepp.network.search.SearchClient;

public class PrinterSearcher implements PrinterMessage {
    /**
     * Sent unchanged as the single discovery datagram by both search methods.
     */
    private static final byte[] DISCOVERY_REQUEST = {66, 74, 78, 80, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Each reply must match these 8 bytes at its start, or receiveResponse rejects it.
     */
    private static final byte[] DISCOVERY_REPLY_HEADER = {66, 74, 78, 80, -127, 1, 0, 0};
    /**
     * Holds one assembled reply; callers read the MAC from offset 22 (6 bytes) and the IP from
     * offset 28 (4 bytes).
     */
    private byte[] receiveBuffer = new byte[4096];
    private byte[] printerIp = new byte[4];
    private byte[] printerMac = new byte[6];
    private PrinterDiscovery discovery = new PrinterDiscovery();
    private ScanCommand scanProtocol = new ScanCommand();
    private PrinterConnection session = new PrinterConnection(OperationType.SCAN);
    private CommandBuilder commandBuilder = new CommandBuilder(OperationType.SCAN);
    private ResponseParser responseParser = new ResponseParser(OperationType.SCAN);
    private byte[] extraBuffer = new byte[8256];

    /**
     * Address the discovery requests go to: the system property "aepp.broadcast", by default the
     * limited broadcast 255.255.255.255. Runs and tests on one machine set it to 127.0.0.1.
     */
    public static String getBroadcastAddress() {
        return System.getProperty("aepp.broadcast", "255.255.255.255");
    }

    /**
     * Returns 0 when the ip is null, the scan port does not answer, the connection fails, the
     * mode shift is refused or any step throws. After a successful connect it always disconnects.
     */
    private int queryDuplexType(String ip) {
        int result = 0;
        // The port check runs before connect so that devices without port 8612 are skipped without
        // a connection attempt; connect signals success with 0.
        if (ip != null && hasScanPort(ip) && session.connect(ip, 8612, false) == 0) {
            try {
                if (modeShift(-1)) {
                    runScanCommand(ScanCommandType.GETSTATUS);
                    // The source type comes from the GETSTATUS response that runScanCommand just
                    // parsed.
                    result = scanProtocol.getSourceType();
                }
            } catch (Exception unused) {
            }
            // Disconnect sits outside the try, so it runs even when the mode shift or the command
            // throws.
            session.disconnect();
        }
        return result;
    }

    /**
     * Reassembles one reply from up to 10 datagrams and returns its byte count, or -1 when the
     * header differs, an empty datagram arrives, the buffer fills or the reply is still
     * incomplete. Receive timeouts are not caught here and reach the caller as
     * InterruptedIOException.
     */
    private int receiveResponse(DatagramSocket socket) throws IOException {
        int total = 0;
        byte[] buffer = this.receiveBuffer;
        byte[] header = DISCOVERY_REPLY_HEADER;
        for (int i = 0; i < 10 && total < buffer.length; i++) {
            // Each datagram is written after the bytes already received, so a reply split across
            // packets ends up contiguous.
            DatagramPacket packet = new DatagramPacket(buffer, total, buffer.length - total);
            socket.receive(packet);
            int received = packet.getLength();
            if (received < 1) {
                break;
            }
            total += received;
            // With fewer than 8 bytes the header can't be checked yet, so it waits and receives
            // more.
            if (total < header.length) {
                ByteUtils.sleepShortly();
            } else if (ByteUtils.compareBytes(header, buffer, header.length) != 0) {
                return -1;
            } else {
                // Complete once the big-endian payload length in bytes 12-15 plus the 16-byte header has arrived
                if (total >= ((ByteUtils.toUnsigned(buffer[12]) * 16777216) + (ByteUtils.toUnsigned(buffer[13]) * 65536) + (ByteUtils.toUnsigned(buffer[14]) * 256) + ByteUtils.toUnsigned(buffer[15]) + 16)) {
                    // For example, length bytes 0, 0, 1, 4 give 260 + 16 = 276, so the reply is
                    // complete once 276 bytes have arrived.
                    return total;
                }
                ByteUtils.sleepShortly();
            }
        }
        return -1;
    }

    /**
     * Sends the request for the given command and parses the status that comes back, returning
     * only on OK; every other outcome ends in a ScanException whose message names the kind of
     * failure.
     */
    private void runScanCommand(ScanCommandType type) throws ScanException {
        byte[] request = this.scanProtocol.getRequest(type);
        int busyCount = 0;
        while (true) {
            int sendResult = this.session.sendData(request, 0, request.length);
            if (sendResult < 0) {
                throw new ScanException("network");
            }
            // The short pause gives the device time to answer before the status is read.
            ByteUtils.sleepShortly();
            byte[] response = this.session.readStatus();
            if (response == null) {
                AppLog.log("");
                throw new ScanException("network");
            }
            ScanResponseCode code = this.scanProtocol.parseResponse(type, response, response.length);
            if (code == ScanResponseCode.OK) {
                return;
            } else {
                // A failing GETERROR throws directly, which stops the recursion started in the NG
                // branch.
                if (type == ScanCommandType.GETERROR) {
                    throw new ScanException("fatal");
                } else if (code == ScanResponseCode.ERROR) {
                    throw new ScanException("fatal");
                } else if (code == ScanResponseCode.NG) {
                    // Asking for the error details first lets getErrorKind report the device's own
                    // error in the exception.
                    runScanCommand(ScanCommandType.GETERROR);
                    throw new ScanException(this.scanProtocol.getErrorKind());
                } else if (code != ScanResponseCode.BUSY) {
                    throw new ScanException("fatal");
                } else {
                    // Busy is only retried while the device is scanning for a PC or asks for a retry
                    ScanDeviceState state = this.scanProtocol.getDeviceState();
                    if (state != ScanDeviceState.PC_SCANNING) {
                        if (state != ScanDeviceState.RETRY) {
                            throw new ScanException("busy");
                        }
                    }
                    // Three busy replies in a row give up: busy 1 and 2 each wait 500 ms and
                    // resend, and busy 3 throws "network", so at most three requests go out.
                    busyCount++;
                    if (busyCount >= 3) {
                        throw new ScanException("network");
                    }
                    ByteUtils.sleep(500);
                }
            }
        }
    }

    /**
     * Returns true only if the request is sent, a status is read, the parser returns 3 and the
     * parser confirms the shift for jobId; any exception on the way yields false.
     */
    private boolean modeShift(int jobId) {
        boolean result = false;
        try {
            byte[] request = this.commandBuilder.modeShiftXml(jobId).getBytes();
            if (this.session.sendData(request, 0, request.length) < 0) {
                throw new Exception();
            }
            ByteUtils.sleepShortly();
            byte[] response = this.session.readStatus();
            if (response == null) {
                AppLog.log("");
                throw new Exception();
            } else if (this.responseParser.parse(new StringReader(new String(response, 0, response.length, "UTF-8"))) != 3) {
                throw new Exception();
            } else {
                result = this.responseParser.isModeShiftOk(jobId);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True when the discovery helper lists port 8612 among the ports it finds on ip.
     */
    private boolean hasScanPort(String ip) {
        return this.discovery.listPorts(ip).contains(8612);
    }

    /**
     * Returns the dotted IP of the first reply whose MAC equals the first 6 bytes of targetMac, or
     * null when none matches, five receive timeouts pass, or the socket or send fails.
     */
    public String findIpByMac(byte[] targetMac) {
        String ip = null;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The 1-second timeout makes receive throw InterruptedIOException; the counter counts
            // these, so listening ends after five silent periods, while rejected replies don't
            // count.
            socket.setSoTimeout(1000);
            socket.send(new DatagramPacket(DISCOVERY_REQUEST, DISCOVERY_REQUEST.length, InetAddress.getByName(getBroadcastAddress()), 8611));
            ByteUtils.sleepShortly();
            int counter = 0;
            while (counter < 5) {
                try {
                    if (receiveResponse(socket) > 0) {
                        System.arraycopy(this.receiveBuffer, 28, this.printerIp, 0, this.printerIp.length);
                        System.arraycopy(this.receiveBuffer, 22, this.printerMac, 0, this.printerMac.length);
                        if (ByteUtils.compareBytes(this.printerMac, targetMac, 6) == 0) {
                            // Each IP byte goes through ByteUtils.toUnsigned before the four
                            // values are joined with dots.
                            ip = ByteUtils.toUnsigned(this.printerIp[0]) + "." + ByteUtils.toUnsigned(this.printerIp[1]) + "." + ByteUtils.toUnsigned(this.printerIp[2]) + "." + ByteUtils.toUnsigned(this.printerIp[3]);
                            break;
                        }
                    }
                } catch (InterruptedIOException e) {
                    counter++;
                }
            }
        } catch (UnknownHostException e) {
        } catch (IOException e) {
        }
        // The socket is closed after the try, so it is released whether discovery ended normally
        // or by an exception.
        if (socket != null) {
            socket.close();
        }
        return ip;
    }

    /**
     * printerFlags of 1 also drops printers whose duplex type stays 0; any other value keeps them
     * with type 0.
     */
    public ArrayList searchPrinters(int printerFlags) {
        ArrayList<BJNPData> printers = new ArrayList<>();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(1000);
            socket.send(new DatagramPacket(DISCOVERY_REQUEST, DISCOVERY_REQUEST.length, InetAddress.getByName(getBroadcastAddress()), 8611));
            ByteUtils.sleepShortly();
            int counter = 0;
            while (counter < 5) {
                try {
                    if (receiveResponse(socket) > 0) {
                        System.arraycopy(this.receiveBuffer, 28, this.printerIp, 0, this.printerIp.length);
                        System.arraycopy(this.receiveBuffer, 22, this.printerMac, 0, this.printerMac.length);
                        BJNPData entry = new BJNPData();
                        // An entry is kept only when both address setters return non-null.
                        if (!(entry.setIpAddressFromBytes(this.printerIp) == null || entry.setMacAddressFromBytes(this.printerMac) == null)) {
                            printers.add(entry);
                        }
                        // At most 10 printers are collected; any later replies are ignored.
                        if (printers.size() >= 10) {
                            break;
                        }
                    }
                } catch (InterruptedIOException e) {
                    counter++;
                }
            }
        } catch (UnknownHostException e) {
        } catch (IOException e) {
        }
        // removeIndex is only used as the cursor of the third filtering pass below.
        int removeIndex = 0;
        if (socket != null) {
            socket.close();
        }
        int i = 0;
        // The index advances only for kept entries, because after remove the next element has
        // shifted into the same slot.
        while (i < printers.size()) {
            if (printers.get(i).setDeviceIdIfValid(this.discovery.findDeviceId(printers.get(i).getIpAddress()), 0)) {
                i++;
            } else {
                printers.remove(i);
            }
        }
        SearchClient searchClient = new SearchClient();
        int j = 0;
        while (j < printers.size()) {
            // Printers that don't answer the capability and configuration search are dropped.
            if (searchClient.runSearch(printers.get(j).getIpAddress())) {
                printers.get(j).setCapabilities(searchClient.getCapabilityReply());
                printers.get(j).setConfiguration(searchClient.getConfigurationReply());
                j++;
            } else {
                printers.remove(j);
            }
        }
        ScanParams scanParams = new ScanParams();
        while (removeIndex < printers.size()) {
            // A tier of 0 means the model name gave no duplex type, so the device itself is
            // queried over the scan port.
            int duplexType = scanParams.getModelTier(printers.get(removeIndex).getModelName());
            if (duplexType == 0) {
                duplexType = queryDuplexType(printers.get(removeIndex).getIpAddress());
                if (printerFlags == 1 && duplexType == 0) {
                    printers.remove(removeIndex);
                } else {
                    printers.get(removeIndex).setDuplexType(duplexType);
                    removeIndex++;
                }
            } else {
                printers.get(removeIndex).setDuplexType(duplexType);
                removeIndex++;
            }
        }
        return printers;
    }
}
