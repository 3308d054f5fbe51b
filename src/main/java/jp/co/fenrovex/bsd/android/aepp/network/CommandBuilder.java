package jp.co.fenrovex.bsd.android.aepp.network;

/**
 * Builds the request documents sent to a printer or scanner with PrinterConnection.sendData, one
 * element per request: <request service="print|scan" op="..." job="N" .../>. A job of -1 (no job
 * yet) is left out. ResponseParser reads the device's replies.
 */
public class CommandBuilder {
    private final String service;

    public CommandBuilder() {
        this(OperationType.PRINT);
    }

    public CommandBuilder(OperationType type) {
        this.service = (type == OperationType.SCAN) ? "scan" : "print";
    }

    private String request(String op, int jobId, String attributes) {
        StringBuilder text = new StringBuilder("<request service=\"").append(this.service)
                .append("\" op=\"").append(op).append("\"");
        if (jobId != -1) {
            text.append(" job=\"").append(jobId).append("\"");
        }
        return text.append(attributes).append("/>").toString();
    }

    private static String attribute(String name, String value) {
        return " " + name + "=\"" + value + "\"";
    }

    /** Asks for the file types, paper sizes and media the printer supports. */
    public String getCapabilityXml() {
        return request("GetCapability", -1, "");
    }

    /** Asks for the printer's current paper size, media and borderless setting. */
    public String getConfigurationXml() {
        return request("GetConfiguration", -1, "");
    }

    public String startJobXml() {
        return request("StartJob", -1, "");
    }

    public String modeShiftXml(int jobId) {
        return request("ModeShift", jobId, "");
    }

    public String endJobXml(int jobId) {
        return request("EndJob", jobId, "");
    }

    /** Announces that dataSize bytes of document data follow for the job. */
    public String sendDataXml(int jobId, int dataSize) {
        return request("SendData", jobId, attribute("size", Integer.toString(dataSize)));
    }

    public String setConfigurationXml(int jobId, String paperSize, String mediaType, String borderless) {
        return request("SetConfiguration", jobId, attribute("paper", paperSize)
                + attribute("media", mediaType) + attribute("borderless", borderless));
    }
}
