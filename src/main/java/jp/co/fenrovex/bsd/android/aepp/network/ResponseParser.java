package jp.co.fenrovex.bsd.android.aepp.network;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;
import java.util.HashMap;

import jp.co.fenrovex.bsd.android.aepp.network.print.PrintOptions;

/**
 * Reads one device reply document per parse call (the text of one readStatus payload):
 * <reply op="..." result="OK|NG" job="N" .../> answers a CommandBuilder request, and
 * <status job="N" state="S" detail="D"/> reports the device when no reply is pending.
 * A capability reply carries filetypes="JPEG,..." and children
 * <paper name="..." borderless="ON,OFF"/> and <media name="..." borderless="ON,OFF"/>; a
 * configuration reply carries paper, media and borderless attributes.
 * Status states: 1 idle, 2 printing, 3 stopped, 4 waiting for the user, 5 cancelled. Details for
 * 3 and 4: 0 none, 2 paper jam, 3 cover open, 4 no paper, 6 busy, others need a printer check.
 */
public class ResponseParser {
    private boolean capabilityReady = false;
    private boolean configurationReady = false;
    private PrintOptions printSettings = null;
    private String paperSize = null;
    private String paperType = null;
    private String borderless = null;

    /** Kind, outcome and job of the last complete document. */
    private int lastKind = 0;
    private boolean lastOk = false;
    private int lastJob = -1;
    private int lastState = -2;
    private int lastDetail = -1;

    public ResponseParser() {
    }

    public ResponseParser(OperationType type) {
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int kindOf(String root, String op) {
        if ("status".equals(root)) {
            return 1;
        }
        String[] ops = { "StartJob", "ModeShift", "GetCapability", "GetConfiguration", "EndJob", "SetConfiguration", "SendData" };
        for (int i = 0; "reply".equals(root) && i < ops.length; i++) {
            if (ops[i].equals(op)) {
                return i + 2;
            }
        }
        return 0;
    }

    /**
     * Returns 1 status, 2 StartJob, 3 ModeShift, 4 GetCapability, 5 GetConfiguration, 6 EndJob,
     * 7 SetConfiguration, 8 SendData, or 0 for unknown, partial or broken text. Never throws.
     */
    public int parse(Reader reader) {
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(reader);
            int kind = 0;
            boolean ok = false;
            int job = -1, state = -2, detail = -1;
            String root = null, fileTypes = null, paper = null, media = null, border = null;
            StringBuilder papers = new StringBuilder(), medias = new StringBuilder();
            HashMap paperOptions = new HashMap(), mediaOptions = new HashMap();
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xml.getName();
                String options = xml.getAttributeValue(null, "borderless");
                if (root == null) {
                    root = name;
                    kind = kindOf(root, xml.getAttributeValue(null, "op"));
                    ok = "OK".equals(xml.getAttributeValue(null, "result"));
                    job = number(xml.getAttributeValue(null, "job"), -1);
                    state = number(xml.getAttributeValue(null, "state"), -2);
                    detail = number(xml.getAttributeValue(null, "detail"), -1);
                    fileTypes = xml.getAttributeValue(null, "filetypes");
                    paper = xml.getAttributeValue(null, "paper");
                    media = xml.getAttributeValue(null, "media");
                    border = options;
                } else if ("paper".equals(name) || "media".equals(name)) {
                    String item = xml.getAttributeValue(null, "name");
                    StringBuilder list = "paper".equals(name) ? papers : medias;
                    list.append(list.length() > 0 ? "," : "").append(item);
                    options = (options == null) ? "OFF" : options;
                    if ("media".equals(name)) {
                        mediaOptions.put(item, options);
                    } else if (("," + options + ",").contains(",ON,")) {
                        // Only paper sizes that allow borderless printing are keys.
                        paperOptions.put(item, options);
                    }
                }
            }
            this.lastKind = kind;
            this.lastOk = ok;
            this.lastJob = job;
            this.lastState = state;
            this.lastDetail = detail;
            if (kind == 4 && ok) {
                this.printSettings = new PrintOptions(fileTypes, null, null, papers.toString(), null, paperOptions, medias.toString(), mediaOptions);
                this.capabilityReady = true;
            } else if (kind == 5 && ok) {
                this.paperSize = paper;
                this.paperType = media;
                this.borderless = border;
                this.configurationReady = true;
            }
            return kind;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isCapabilityReady() {
        return this.capabilityReady;
    }

    public boolean isConfigurationReady() {
        return this.configurationReady;
    }

    public PrintOptions getPrintSettings() {
        return this.printSettings;
    }

    public String getPaperSize() {
        return this.paperSize;
    }

    public String getPaperType() {
        return this.paperType;
    }

    public String getBorderlessPrintValue() {
        return this.borderless;
    }

    /** The job id of an accepted StartJob reply; 0 otherwise. */
    public int getJobIdIfReady() {
        return (this.lastKind == 2 && this.lastOk) ? this.lastJob : 0;
    }

    public boolean isModeShiftOk(int jobId) {
        return this.lastKind == 3 && this.lastOk && this.lastJob == jobId;
    }

    public boolean isEndJobConfirmed(int jobId) {
        return this.lastKind == 6 && this.lastOk && this.lastJob == jobId;
    }

    public boolean isSetConfigurationOk(int jobId) {
        return this.lastKind == 7 && this.lastOk && this.lastJob == jobId;
    }

    /** The state of jobId from the last status document, or -2 when it says nothing about it. */
    public int getStatusForJob(int jobId) {
        return (this.lastKind == 1 && this.lastJob == jobId) ? this.lastState : -2;
    }

    public int getStatusDetailForJob(int jobId) {
        return (this.lastKind == 1 && this.lastJob == jobId) ? this.lastDetail : -1;
    }
}
