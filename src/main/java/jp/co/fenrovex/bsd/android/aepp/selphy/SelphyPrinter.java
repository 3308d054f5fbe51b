/*
 * Runs the printer side of a job one image at a time, over discovery and a transfer channel.
 * loadImage checks an image against the printer's size limits and the baseline JPEG format, keeps
 * it open in the file field and hands its size to the packet builder. sendBlocks reads from that
 * open file, so it belongs after a successful loadImage and before closeFile. The config, end and
 * cancel calls build fixed packets and succeed only when the channel takes every byte in one call.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.RandomAccessFile;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.common.JpegChecker;

public class SelphyPrinter {

    private PrinterDiscovery printerDiscovery = new PrinterDiscovery();
    private PrinterConnection transferChannel = new PrinterConnection();
    private SelphyDiscovery discovery = new SelphyDiscovery();
    private PacketBuilder packetBuilder = new PacketBuilder();
    /**
     * Reused for every data block; its length is the capacity passed to buildDataPacket.
     */
    private byte[] buffer = new byte[524356];
    /**
     * Open image shared by loadImage, sendBlocks and closeFile; null when no image is loaded.
     */
    private RandomAccessFile file = null;
    private long fileLength = 0;

    public int connect(String host, boolean resume) {
        return transferChannel.connect(host, resume);
    }

    public String requestDeviceId(String ip) {
        return discovery.requestDeviceId(ip);
    }

    public String findPrinter(byte[] macAddress) {
        return printerDiscovery.findPrinterIp(macAddress);
    }

    public void resetChannel() {
        transferChannel.disconnect();
    }

    public synchronized boolean loadImage(String path, PrinterInfo paperInfo) {
        File file;
        boolean result = false;
        int height = 0;
        int width = 0;
        BitmapFactory.Options options = null;

        file = new File(path);

        // Confirm whether picture is supported.
        options = new BitmapFactory.Options();
        // Decodes only the header to learn width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        width = options.outWidth;
        height = options.outHeight;
        // Both dimensions must lie within the printer's reported minimum and maximum, bounds
        // included.
        if (height > paperInfo.maxHeight || width > paperInfo.maxWidth) {
            return false;
        }

        if (width < paperInfo.minWidth || height < paperInfo.minHeight) {
            return false;
        }

        if (!(new JpegChecker().isBaselineJpeg(file))) {
            return false;
        }

        try {
            this.file = new RandomAccessFile(file, "r");
        } catch (Exception e) {
            AppLog.log(e.toString());
            return false;
        }

        this.fileLength = file.length();
        if (this.fileLength >= 0) {
            this.packetBuilder.setDataInfo(this.fileLength, width, height);
            result = true;
        }

        return result;
    }

    public boolean sendBlocks(PrinterResponse info) {
        boolean ret = false;
        int total = 0;
        int sent = 0;
        int count = 0;
        long position = 0;
        long max = 0;

        // The printer's response names the file offset and length it wants next.
        position = info.offset;
        max = info.length;

        // Fill the buffer with the requested block, then send it in pieces
        total = this.packetBuilder.buildDataPacket(this.buffer, this.buffer.length, position, max, this.file);
        if ( total < 0 ) {
            AppLog.log("");
            return ret;
        }

        sent = 0;
        do {
            // sendPayload may accept part of the data; a zero result sends again from the same
            // offset, a negative one abandons the block.
            count = this.transferChannel.sendPayload(this.buffer, sent, total-sent);
            if ( count > 0 ) {
                sent += count;
            }
            if ( count < 0 ) {
                return ret;
            }
        } while(sent < total);

        ret = true;
        return ret;
    }

    public PrinterInfo readPrinterInfo(String ip) {
        PrinterInfo info = null;
        int len = 0;
        byte[] payload = null;

        payload = new byte[4096];
        len = this.discovery.requestData(ip, payload, payload.length);

        // Fewer than 512 bytes, including the -1 failure result, means no usable printer info.
        if (len < 512) {
            return info;
        }

        info = new PrinterInfo(payload);
        return info;
    }

    public synchronized void closeFile() {
        if( this.file != null ) {
            try {
                this.file.close();
            } catch(Exception e) {
                AppLog.log(e.toString());
            }
            this.file = null;
        }
    }

    public PrinterResponse readStatus() {
        PrinterResponse status = null;
        byte[] data = null;

        // Up to five polls, 10 ms apart, while the channel returns an empty array; null means a
        // channel failure. If all five come back empty, a status is still built from the empty
        // array.
        for(int i = 0; i < 5; i++) {
            data = this.transferChannel.requestStatus();
            if (data == null) {
                AppLog.log("");
                return null;
            }

            if (data.length != 0) {
                break;
            } else {
                ByteUtils.sleep(10);
            }
        }

        status = new PrinterResponse(data, data.length);

        return status;
    }

    public boolean sendConfig(String border) {
        byte[] data = this.packetBuilder.buildConfigPacket(border);
        int out = this.transferChannel.sendPayload( data, 0, data.length );
        return (data.length == out);
    }

    public boolean sendEnd() {
        byte[] data = this.packetBuilder.buildEndPacket();
        int out = this.transferChannel.sendPayload(data, 0, data.length);
        return (data.length == out);
    }

    public boolean sendCancel() {
        byte[] data = this.packetBuilder.buildCancelPacket();
        int out = this.transferChannel.sendPayload(data, 0, data.length);
        return (data.length == out);
    }
}
