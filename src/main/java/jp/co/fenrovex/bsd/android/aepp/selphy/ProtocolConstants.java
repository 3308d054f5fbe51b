/*
 * Holds fixed byte sequences as public static final arrays and has no behaviour of its own; the
 * constructor does nothing. The arrays come in request and ack pairs matched by name, plus three
 * prefixes.
 */
package jp.co.fenrovex.bsd.android.aepp.selphy;

public class ProtocolConstants
{

    public ProtocolConstants()
    {
    }

    /**
     * The requests are 16 or 20 bytes long and each ack is 8. A request and its ack share bytes 0
     * to 3 and byte 5, and differ at byte 4; byte 5 is what tells the discovery, device id and
     * status pairs apart.
     */
    public static final byte cpnpDiscovery[] = {
    	(byte)67, (byte)80, (byte)78, (byte)80, (byte)1, (byte)1, (byte)0, (byte)0, (byte)0, (byte)0,
    	(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0
    };

    public static final byte cpnpDiscoveryAck[] = {
    	(byte)67, (byte)80, (byte)78, (byte)80, (byte)-127, (byte)1, (byte)0, (byte)0
    };

    /**
     * Four bytes longer than the other requests, and the only request with a nonzero byte at index
     * 15.
     */
    public static final byte cpnpDeviceId[] = {
    	(byte)67, (byte)80, (byte)78, (byte)80, (byte)1, (byte)48, (byte)0, (byte)0, (byte)0, (byte)0,
    	(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)4, (byte)0, (byte)0, (byte)0, (byte)0
    };

    public static final byte cpnpDeviceIdAck[] = {
    	(byte)67, (byte)80, (byte)78, (byte)80, (byte)-127, (byte)48, (byte)0, (byte)0
    };

    public static final byte cpnpStatus[] = {
    	(byte)67, (byte)80, (byte)78, (byte)80, (byte)1, (byte)32, (byte)0, (byte)0, (byte)0, (byte)0,
    	(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0
    };

    public static final byte cpnpStatusAck[] = {
    	(byte)67, (byte)80, (byte)78, (byte)80, (byte)-127, (byte)32, (byte)0, (byte)0
    };

    /**
     * The prefixes nest: androidUserPrefix and androidDocumentPrefix each start with all 16 bytes
     * of this array and extend it to 24 and 32 bytes.
     */
    public static final byte androidIdPrefix[] = {
    	(byte)0, (byte)97, (byte)0, (byte)110, (byte)0, (byte)100, (byte)0, (byte)114, (byte)0, (byte)111,
    	(byte)0, (byte)105, (byte)0, (byte)100, (byte)0, (byte)32
    };

    public static final byte androidUserPrefix[] = {
    	(byte)0, (byte)97, (byte)0, (byte)110, (byte)0, (byte)100, (byte)0, (byte)114, (byte)0, (byte)111,
    	(byte)0, (byte)105, (byte)0, (byte)100, (byte)0, (byte)32, (byte)0, (byte)117, (byte)0, (byte)115,
    	(byte)0, (byte)101, (byte)0, (byte)114
    };

    public static final byte androidDocumentPrefix[] = {
    	(byte)0, (byte)97, (byte)0, (byte)110, (byte)0, (byte)100, (byte)0, (byte)114, (byte)0, (byte)111,
    	(byte)0, (byte)105, (byte)0, (byte)100, (byte)0, (byte)32, (byte)0, (byte)100, (byte)0, (byte)111,
    	(byte)0, (byte)99, (byte)0, (byte)117, (byte)0, (byte)109, (byte)0, (byte)101, (byte)0, (byte)110,
    	(byte)0, (byte)116
    };
}
