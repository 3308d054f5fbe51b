/*
 * Holds one device's network identity: IPv4 text, MAC text and a semicolon-separated device id. It
 * also holds raw capability and configuration text and persists all of this through the
 * SharedPreferences files printerv2, printer_setting, scannerv2, scanner_setting and
 * common_setting. Setters fill the fields from received data, and setDeviceIdIfValid rejects ids
 * whose MFG list lacks MAKER. save then follows either the selphyType 1 path or the printer path,
 * which first derives paper, media and border. loadPrinter and loadScannerSettings restore the
 * fields. Persisting methods are synchronized on the instance.
 */
package jp.co.fenrovex.bsd.android.aepp.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringReader;

import jp.co.fenrovex.bsd.android.aepp.activity.R;
import jp.co.fenrovex.bsd.android.aepp.common.ByteUtils;
import jp.co.fenrovex.bsd.android.aepp.network.print.PrintOptions;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ColorMode;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ContentType;
import jp.co.fenrovex.bsd.android.aepp.network.scan.LongPageMode;
import jp.co.fenrovex.bsd.android.aepp.network.scan.PaperSize;
import jp.co.fenrovex.bsd.android.aepp.network.scan.ScanParams;

/**
 * BJNP情報保存クラス.
 */
public class BJNPData implements Parcelable {

    /**
     * Android requires this public static CREATOR for Parcelable types. BJNPDataCreator rebuilds
     * instances through the BJNPData(Parcel) constructor.
     */
    public static final Parcelable.Creator CREATOR = new BJNPDataCreator();

    /**
     * The maker name a device id must list under MFG to be accepted.
     */
    public static final String MAKER = "Canon";

    /**
     * Dotted IPv4 text. It is set by setIpAddressFromBytes, setIpAddress or saveIpAddress, or
     * loaded from the ipv4 key.
     */
    private String ipAddress = null;
    /**
     * Colon-separated text built by setMacAddressFromBytes. getMacAddressBytes parses it back into
     * six bytes.
     */
    private String macAddress = null;
    /**
     * Semicolon-separated KEY:value entries, for example "MFG:A,B;MDL:M". findParamValue reads
     * single keys from it, such as MDL and PDR.
     */
    private String deviceId = null;
    /**
     * Raw capability text that ResponseParser turns into PrintOptions. It is required for a
     * printer (non-1 selphyType) to count as configured.
     */
    private String capabilities = null;
    /**
     * Raw status text used only by resolvePaperAndMedia. It is carried in the Parcel but never
     * written to or read from preferences.
     */
    private String configuration = null;
    private String paperSize = null;
    private String mediaType = null;
    /**
     * The save paths store this as "ON" or "OFF". Its getter returns "" while it is null.
     */
    private String border = null;

    /**
     * Zero means unset. isScanConfigured and loadScannerSettings treat 0 as not configured.
     */
    private int duplexType = 0;
    /**
     * A value of 1 selects the reduced save, load and configured checks. Any other value takes the
     * printer path that needs capabilities.
     */
    private int selphyType = 0;

    /**
     * Same as BJNPData(0): every text field is null and the printer path is selected.
     */
    public BJNPData() {
        this.resetFields(0);
    }

    public BJNPData(int selphyType) {
        this.resetFields(selphyType);
    }

    /**
     * コンストラクタ.
     * 
     * @param in PARCELABLEとして受け取った値をセットします。
     */
    public BJNPData(Parcel in) {
        // Reads eight strings and then two ints, in exactly the order writeToParcel writes them.
        // Changing either side without the other shifts every later field.
        this.ipAddress = in.readString();
        this.macAddress = in.readString();
        this.deviceId = in.readString();
        this.capabilities = in.readString();
        this.configuration = in.readString();
        this.paperSize = in.readString();
        this.mediaType = in.readString();
        this.border = in.readString();
        this.duplexType = in.readInt();
        this.selphyType = in.readInt();
    }

    /**
     * 受け取った値からKeyに相当する値を取得.
     * 
     * @param deviceId 受信した値
     * @param key Key
     * @return Keyに相当する値
     */
    private String findParamValue(String deviceId, String key) {

        if (deviceId == null || key == null) {
            return null;
        }

        // Returns the text after the first token that starts with key plus ":". For example,
        // "MFG:A;MDL:M" with key MDL gives "M". The colon in the prefix stops key MD from matching
        // "MDL:M". Tokens are not trimmed, so a space after a semicolon hides that entry.
        final String[] tokens = deviceId.split(";");
        final String paramPrefix = key + ":";
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].startsWith(paramPrefix)) {
                return tokens[i].substring(paramPrefix.length());
            }
        }

        // A null result means the key is absent. An entry such as "MDL:" with nothing after the
        // colon yields "" instead.
        return null;
    }

    /**
     * Keyに相当する値のリストに指定の値が含まれるかチェック.
     * 
     * @param deviceId 受信した値
     * @param key Key
     * @param value 探す値
     * @return 含まれる場合はtrue
     */
    private boolean containsListValue(String deviceId, String key, String value) {
        if (deviceId == null || key == null || value == null) {
            return false;
        }

        boolean isFind = false;
        String paramList = findParamValue(deviceId, key);
        if (paramList != null) {
            // Compares each comma-separated item exactly. For example, "CMD:X,IVEC" contains IVEC,
            // but "CMD:IVECX" does not.
            String[] params = paramList.split(",");
            for (int i = 0; i < params.length; i++) {
                isFind = params[i].equals(value);
                if (isFind) {
                    break;
                }
            }
            return isFind;
        }

        // Reached when the key is absent, so a missing list counts as not containing the value.
        return false;
    }

    /**
     * フィールド情報を初期化.
     * 
     * @param selphyType selphy: 1
     */
    private void resetFields(int selphyType) {
        // Clears every text field and duplexType. Only selphyType takes a caller-supplied value.
        this.ipAddress = null;
        this.macAddress = null;
        this.deviceId = null;
        this.capabilities = null;
        this.configuration = null;
        this.paperSize = null;
        this.mediaType = null;
        this.border = null;
        this.duplexType = 0;

        this.selphyType = selphyType;
    }

    /**
     * 用紙サイズ・メディア名を解釈.<br>
     * ステータス情報から解釈した用紙サイズ・メディアがリソースに無い場合、ケーパビリティの先頭の値を使う.<br>
     * 
     * @param context Context
     * @return 設定状態: true
     */
    private boolean resolvePaperAndMedia(Context context) {
        // The configuration is parsed first. If its paper or media name is not in the resource arrays,
        // the first entries of the capability lists are used. Returns false when the status or the
        // capability parse is not ready.
        boolean ret = false;
        // A fresh parser is used for each call. The same parser is later reused on the capability
        // text when a fallback is needed.
        ResponseParser parser = new ResponseParser();

        // Without configuration text, nothing is derived and false is returned with the fields
        // untouched.
        if (this.configuration == null) {
            return ret;
        }
        parser.parse(new StringReader(this.configuration));
        // If the parser does not report configuration ready, the method returns false and the
        // fields are not changed.
        if (parser.isConfigurationReady()) {
            // These assignments happen before validation, so they remain even if the capability
            // fallback below returns false.
            this.paperSize = parser.getPaperSize();
            this.mediaType = parser.getPaperType();
            this.border = parser.getBorderlessPrintValue();

            // 用紙サイズ名の存在チェック
            String paperSizeList[] = context.getResources().getStringArray(R.array.ivec_papersize);
            int index = 0;
            // Linear search. index stops at the first match or ends equal to the array length. A
            // null paperSize never matches, because equals(null) is false.
            while (index < paperSizeList.length) {
                if (paperSizeList[index].equals(this.paperSize)) {
                    break;
                }
                index++;
            }
            boolean invalid = (index == paperSizeList.length);

            // メディア名の存在チェック
            String mediaNameList[] = context.getResources().getStringArray(R.array.ivec_media);
            index = 0;
            while (index < mediaNameList.length) {
                if (mediaNameList[index].equals(this.mediaType)) {
                    break;
                }
                index++;
            }
            // One missing name is enough to replace both paper size and media with capability
            // defaults. border keeps the value read from the configuration.
            invalid = invalid || (index == mediaNameList.length);

            if (invalid) {
                // リソース名解釈
                parser.parse(new StringReader(this.capabilities));
                if (parser.isCapabilityReady()) {
                    PrintOptions options = parser.getPrintSettings();
                    this.paperSize = (String) options.getPaperSizes(context).get(0);
                    this.mediaType = (String) options.getMediaTypes(context).get(0);
                } else {
                    // Returns false, but paperSize, mediaType and border already hold the
                    // configuration values set above.
                    return ret;
                }
            }

            ret = true;
        }

        return ret;
    }

    /**
     * MACアドレスを取得.
     * 
     * @return MACアドレス
     */
    public String getMacAddress() {
        return this.macAddress;
    }

    /**
     * IPアドレスをバイト配列から変換して設定.
     * 
     * @param addrBytes IPアドレスのバイト列[4個]
     * @return 設定したIPアドレス
     */
    public String setIpAddressFromBytes(byte[] addrBytes) {

        // Needs exactly four bytes. Each byte goes through ByteUtils.toUnsigned and the results
        // are joined with dots. Null or any other length returns null and leaves ipAddress
        // unchanged.
        if (addrBytes != null && addrBytes.length == 4) {
            this.ipAddress = Integer.toString(ByteUtils.toUnsigned(addrBytes[0]))
                    + "." + Integer.toString(ByteUtils.toUnsigned(addrBytes[1]))
                    + "." + Integer.toString(ByteUtils.toUnsigned(addrBytes[2]))
                    + "." + Integer.toString(ByteUtils.toUnsigned(addrBytes[3]));
            return this.ipAddress;
        }

        return null;
    }

    /**
     * デュプレックスタイプを設定.
     * 
     * @param value デュプレックスタイプ
     */
    public void setDuplexType(int value) {
        this.duplexType = value;
    }

    /**
     * ボーダーを保存.
     * 
     * @param context Context
     * @param flag ボーダーフラグ
     */
    public void saveBorder(Context context, int flag) {
        // Only selphyType 1 stores anything. A flag of 0 stores "OFF" and any other flag stores
        // "ON". The null paper and media arguments leave those keys untouched.
        if (this.selphyType == 1) {
            savePrinterSettings(context, null, null, (flag == 0) ? "OFF" : "ON");
        }
    }

    /**
     * プリンタ種別に応じてプリンタ設定を保存.<br>
     * 
     * @param context Context
     * @return 設定状態: true
     */
    synchronized public boolean save(Context context) {
        // Dispatches on selphyType. A value of 1 saves only identity plus border, and any other
        // value also derives and saves paper, media and capabilities.
        return (selphyType == 1) ? saveSelphyConfig(context) : savePrinterConfig(context);
    }

    /**
     * IPアドレスを保存.
     * 
     * @param context Context
     * @param ip IPアドレス
     * @return 設定状態: true
     */
    synchronized public boolean saveIpAddress(Context context, String ip) {
        boolean ret = false;

        // A null ip returns false before the field or preferences change.
        if (ip == null) {
            return ret;
        }
        this.setIpAddress(ip);

        try {
            // Only the ipv4 key in printerv2 is rewritten. The result is true once commit returns
            // without throwing.
            SharedPreferences.Editor editor = context.getSharedPreferences("printerv2", Context.MODE_PRIVATE).edit();
            editor.putString("ipv4", this.ipAddress);
            editor.commit();
            ret = true;
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * 用紙情報・ボーダー情報の保存.<br>
     * 
     * @param context Context
     * @param paperSize 用紙サイズ
     * @param mediaType メディアタイプ
     * @param border ボーダー情報文字列
     * @return 設定状態: true
     */
    synchronized public boolean savePrinterSettings(Context context, String paperSize,
            String mediaType, String border) {
        boolean ret = false;

        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("printer_setting", Context.MODE_PRIVATE)
                    .edit();

            // Each null argument leaves its stored key as it was. Even with all three null, an
            // empty commit still runs and true is returned.
            if (paperSize != null) {
                editor.putString("papersize", paperSize);
            }
            if (mediaType != null) {
                editor.putString("media", mediaType);
            }
            if (border != null) {
                editor.putString("border", border);
            }

            editor.commit();

            ret = true;
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * スキャナID情報とスキャン設定を取得.<br>
     * 
     * @param context Context
     * @param params スキャンパラメータ
     * @return 設定状態: true
     */
    synchronized public boolean loadScannerSettings(Context context, ScanParams params) {
        boolean ret = false;

        try {
            // デバイス情報
            SharedPreferences pref = context.getSharedPreferences("scannerv2", Context.MODE_PRIVATE);
            // Identity fields are overwritten from scannerv2 whether or not params is given.
            // Missing keys give null, or 0 for duplex_type.
            this.ipAddress = pref.getString("ipv4", null);
            this.macAddress = pref.getString("mac", null);
            this.deviceId = pref.getString("devid", null);
            this.duplexType = pref.getInt("duplex_type", 0);

            // スキャン設定
            if (params != null) {
                pref = context.getSharedPreferences("scanner_setting", Context.MODE_PRIVATE);
                // The code from params is only a fallback for a missing key. A stored value always
                // wins.
                int cntType = pref.getInt("type",
                        params.getContentTypeCode(ContentType.TEXT));
                int colorMode = pref.getInt("color", params.getColorModeCode(ColorMode.RGB));

                int book_size = 0;
                int adp_size = 0;
                // PDRが3・9・Bの場合はLETTER、それ以外はA4を既定値とする
                String pdr = findParamValue(this.deviceId, "PDR");
                // A null deviceId or a missing PDR entry makes pdr null, which selects the A4
                // defaults.
                boolean isLetterDefault = (pdr != null && (pdr.equals("3") || pdr.equals("9") || pdr
                        .equals("B")));
                if (isLetterDefault) {
                    book_size = pref.getInt("book",
                            params.getPaperSizeCode(PaperSize.LETTER));
                    adp_size = pref.getInt("adf",
                            params.getAdfPaperSizeCode(PaperSize.LETTER));
                } else {
                    book_size = pref.getInt("book",
                            params.getPaperSizeCode(PaperSize.A4));
                    adp_size = pref.getInt("adf",
                            params.getAdfPaperSizeCode(PaperSize.A4));
                }
                int longpage = pref.getInt("duplex",
                        params.getDuplexCode(LongPageMode.DISABLE));

                // パラメータを更新
                params.setContentTypeByIndex(cntType);
                params.setColorModeByIndex(colorMode);
                params.setPaperSizeByIndex(book_size);
                params.setAdfPaperByIndex(adp_size);
                params.setDuplexByIndex(longpage);

                // The model comes from the MDL entry of deviceId. The MAC bytes are null unless
                // macAddress splits into six parts.
                params.setModelName(getModelName());
                params.setMacAddress(getMacAddressBytes());
                params.setSides(this.duplexType);
            }

            // The result depends only on the identity values just loaded, not on params.
            // duplexType 0 counts as not configured.
            ret = (this.ipAddress != null && this.macAddress != null
                    && this.deviceId != null && this.duplexType != 0);
        } catch (Exception e) {
            // 取得失敗
        }

        return ret;
    }

    /**
     * 片面スキャン時の裏面チェックボックスの状態を保存する.<br>
     * 
     * @param context Context
     * @param checked チェック状態
     * @return 設定状態: true
     */
    synchronized public boolean saveCheckBoth(Context context, boolean checked) {

        boolean ret = false;

        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("common_setting", Context.MODE_PRIVATE)
                    .edit();

            // Stored in common_setting. getCheckBoth reads it back with a default of true.
            editor.putBoolean("checkboth", checked);

            editor.commit();

            ret = true;
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * IPアドレスを設定.
     * 
     * @param ip IPアドレス
     * @return 設定状態: true
     */
    public boolean setIpAddress(String ip) {
        // A null ip is rejected and the current value is kept. No format check is made.
        if (ip == null) {
            return false;
        }

        this.ipAddress = ip;
        return true;
    }

    /**
     * DEVICE ID情報を設定.<br>
     * 
     * @param devid DEVICE ID情報文字列
     * @param cmdcheck 0: CMDにIVECを含むかもチェックする
     * @return 設定状態: true
     */
    public boolean setDeviceIdIfValid(String devid, int cmdcheck) {
        boolean ret = false;

        // The MFG list must contain MAKER exactly. With cmdcheck 0, the CMD list must also contain
        // IVEC, and any other cmdcheck skips that test. For example, "MFG:X,<MAKER>;CMD:Y" is
        // accepted with cmdcheck 1 but rejected with 0. On rejection, deviceId is unchanged.
        if (devid != null && containsListValue(devid, "MFG", MAKER)) {
            boolean allowPrinter = true;
            if (cmdcheck == 0) {
                allowPrinter = containsListValue(devid, "CMD", "IVEC");
            }
            if (allowPrinter) {
                this.deviceId = devid;
                ret = true;
            }
        }

        return ret;
    }

    /**
     * MACアドレスをバイト配列から変換して設定.
     * 
     * @param macBytes MACアドレスのバイト列[6個]
     * @return MACアドレス
     */
    public String setMacAddressFromBytes(byte[] macBytes) {
        // Needs exactly six bytes. Each byte goes through ByteUtils.toHexByte and the parts are
        // joined with colons. Null or any other length returns null and leaves macAddress
        // unchanged.
        if (macBytes != null && macBytes.length == 6) {
            this.macAddress = ByteUtils.toHexByte(macBytes[0]) + ":"
                    + ByteUtils.toHexByte(macBytes[1]) + ":"
                    + ByteUtils.toHexByte(macBytes[2]) + ":"
                    + ByteUtils.toHexByte(macBytes[3]) + ":"
                    + ByteUtils.toHexByte(macBytes[4]) + ":"
                    + ByteUtils.toHexByte(macBytes[5]);
            return this.macAddress;
        }

        return null;
    }

    /**
     * Selphyの設定を保存.<br>
     * 
     * @param context Context
     * @return 設定状態: true
     */
    synchronized public boolean saveSelphyConfig(Context context) {
        boolean ret = false;

        // Capabilities are not required on this path, unlike savePrinterConfig.
        if (this.ipAddress == null || this.macAddress == null
                || this.deviceId == null) {
            return ret;
        }

        // border becomes "ON" in memory before writing, so it stays "ON" even if saving fails.
        this.border = "ON";
        try {
            // No cap key is written here, so any value stored earlier stays. The two files are
            // committed separately, so a failure on the second one leaves the first one written.
            SharedPreferences.Editor editor = context.getSharedPreferences("printerv2", Context.MODE_PRIVATE).edit();
            editor.putInt("selphy", this.selphyType);
            editor.putString("ipv4", this.ipAddress);
            editor.putString("mac", this.macAddress);
            editor.putString("devid", this.deviceId);
            editor.commit();

            editor = context.getSharedPreferences("printer_setting", Context.MODE_PRIVATE).edit();
            editor.putString("border", this.border);
            editor.commit();

            ret = true;
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * スキャン情報を保存.<br>
     * 
     * @param context Context
     * @param params スキャンパラメータ
     * @return 設定状態: true
     */
    synchronized public boolean saveScannerSettings(Context context, ScanParams params) {
        boolean ret = false;

        // duplexType is not required here, although isScanConfigured needs it non-zero.
        if (this.ipAddress == null || this.macAddress == null || this.deviceId == null) {
            return ret;
        }

        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("scannerv2", Context.MODE_PRIVATE).edit();
            editor.putString("ipv4", this.ipAddress);
            editor.putString("mac", this.macAddress);
            editor.putString("devid", this.deviceId);
            editor.putInt("duplex_type", this.duplexType);
            editor.commit();

            // The overall result is that of saveScanSettings. A null params clears the stored scan
            // settings.
            ret = saveScanSettings(context, params);
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * A null value is rejected and the previous capabilities are kept.
     */
    public boolean setCapabilities(String capabilities) {
        if (capabilities == null) {
            return false;
        }

        this.capabilities = capabilities;
        return true;
    }

    /**
     * MACアドレスをバイト配列から変換して取得.
     * 
     * @return MACアドレスのバイト配列
     */
    public byte[] getMacAddressBytes() {
        byte[] ret = null;

        if (this.macAddress == null) {
            return ret;
        }

        // Each of the six tokens is parsed in base 16 and narrowed to a byte. For example, "FF"
        // becomes 255 and then (byte) -1. Any token count other than six returns null.
        String[] tokens = this.macAddress.split(":");
        byte[] addr = new byte[6];

        if (tokens.length == 6) {
            for (int i = 0; i < tokens.length; i++) {
                addr[i] = (byte) Integer.parseInt(tokens[i], 16);
            }
            ret = addr;
        }

        return ret;
    }

    /**
     * IPアドレスを取得.
     * 
     * @return IPアドレス
     */
    public String getIpAddress() {
        return this.ipAddress;
    }

    /**
     * プリンタ設定を保存.<br>
     * 
     * @param context Context
     * @return 設定状態: true
     */
    synchronized public boolean savePrinterConfig(Context context) {
        boolean ret = false;
        String ppi; // 用紙サイズ
        String mtype; // メディアタイプ

        // All four text fields are needed, including capabilities. configuration is also needed
        // later by resolvePaperAndMedia.
        if (this.ipAddress == null || this.macAddress == null
                || this.deviceId == null || this.capabilities == null) {
            return ret;
        }

        PrintOptions options = parseCapabilities();

        if (options == null) {
            return ret;
        }

        if (!resolvePaperAndMedia(context)) {
            return ret;
        }
        ppi = this.paperSize;
        mtype = this.mediaType;

        // This replaces the border value that resolvePaperAndMedia read from the configuration. It
        // becomes "ON" only when options.isOptionOn accepts the resolved paper size and media
        // pair.
        if (options.isOptionOn(ppi, mtype)) {
            this.border = "ON";
        } else {
            this.border = "OFF";
        }

        try {
            // The identity, including cap, goes to printerv2, and the derived paper, media and
            // border go to printer_setting. Each file gets its own commit.
            SharedPreferences.Editor editor = context.getSharedPreferences("printerv2", Context.MODE_PRIVATE).edit();
            editor.putInt("selphy", this.selphyType);
            editor.putString("ipv4", this.ipAddress);
            editor.putString("mac", this.macAddress);
            editor.putString("devid", this.deviceId);
            editor.putString("cap", this.capabilities);
            editor.commit();

            editor = context.getSharedPreferences("printer_setting", Context.MODE_PRIVATE).edit();
            editor.putString("papersize", ppi);
            editor.putString("media", mtype);
            editor.putString("border", this.border);
            editor.commit();

            ret = true;
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * スキャン設定を保存.<br>
     * 
     * @param context Context
     * @param params スキャンパラメータ
     * @return 設定状態: true
     */
    synchronized public boolean saveScanSettings(Context context, ScanParams params) {
        boolean ret = false;

        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("scanner_setting", Context.MODE_PRIVATE).edit();

            // Removing the five keys makes loadScannerSettings fall back to its defaults from
            // params.
            if (params == null) {
                editor.remove("type");
                editor.remove("color");
                editor.remove("book");
                editor.remove("adf");
                editor.remove("duplex");
            } else {
                editor.putInt("type", params.getContentTypeIndex());
                editor.putInt("color", params.getColorModeCode());
                editor.putInt("book", params.getPaperSizeIndex());
                editor.putInt("adf", params.getAdfPaperIndex());
                editor.putInt("duplex", params.getDuplexCode());
            }

            editor.commit();

            ret = true;
        } catch (Exception e) {
            // 保存失敗
        }

        return ret;
    }

    /**
     * A null value is rejected and the previous configuration is kept.
     */
    public boolean setConfiguration(String configuration) {
        if (configuration == null) {
            return false;
        }

        this.configuration = configuration;
        return true;
    }

    /**
     * 用紙サイズ名称を取得.<br>
     * データが無い場合は空文字列を返す。<br>
     * 
     * @return 用紙サイズ名称
     */
    public String getPaperSize() {
        if (this.paperSize == null) {
            return "";
        }

        return this.paperSize;
    }

    /**
     * プリンタ設定の読み込み.<br>
     * 
     * @param context Context
     * @return 設定状態: true
     */
    synchronized public boolean loadPrinter(Context context) {
        boolean ret = true;

        try {
            SharedPreferences pref = context.getSharedPreferences("printerv2", Context.MODE_PRIVATE);
            // selphyType is replaced by the stored value, 0 if absent, so it overrides the
            // constructor argument.
            this.selphyType = pref.getInt("selphy", 0);
            this.ipAddress = pref.getString("ipv4", null);
            this.macAddress = pref.getString("mac", null);
            this.deviceId = pref.getString("devid", null);
            this.capabilities = pref.getString("cap", null);

            pref = context.getSharedPreferences("printer_setting", Context.MODE_PRIVATE);
            this.paperSize = pref.getString("papersize", null);
            this.mediaType = pref.getString("media", null);
            this.border = pref.getString("border", null);

            // selphyType 1 needs identity plus border. Other types also need capabilities,
            // paperSize and mediaType. The fields stay overwritten even when the result is false.
            if (this.selphyType == 1) {
                ret = (this.ipAddress != null
                        && this.macAddress != null
                        && this.deviceId != null
                        && this.border != null);
            } else {
                ret = (this.ipAddress != null
                        && this.macAddress != null
                        && this.deviceId != null
                        && this.capabilities != null
                        && this.paperSize != null
                        && this.mediaType != null
                        && this.border != null);
            }
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors, since only strings and ints are
        // written.
        return 0;
    }

    /**
     * メディアタイプ名称を取得.<br>
     * データが無い場合は空文字列を返す。<br>
     * 
     * @return メディアタイプ名称
     */
    public String getMediaType() {
        if (this.mediaType == null) {
            return "";
        }

        return this.mediaType;
    }

    /**
     * 片面スキャン時の裏面チェックボックスの状態を取得.
     * 
     * @param context Context
     * @return 裏面チェックボックスの状態
     */
    synchronized public boolean getCheckBoth(Context context) {
        boolean ret = true;

        try {
            SharedPreferences pref = context.getSharedPreferences("common_setting", Context.MODE_PRIVATE);

            // Both a missing key and an exception give true.
            ret = pref.getBoolean("checkboth", true);
        } catch (Exception e) {
            // 取得失敗
        }
        return ret;
    }

    /**
     * ボーダー設定値を取得.<br>
     * 
     * @param context Context
     * @return selphyで保存値が"OFF"の場合は0、それ以外は1
     */
    public int getBorderValue(Context context) {
        // Reads printer_setting, not the border field. Only an exact stored "OFF" gives 0, and a
        // missing key gives 1. Every other selphyType always gets 1.
        if (this.selphyType == 1) {
            SharedPreferences pref = context.getSharedPreferences("printer_setting", Context.MODE_PRIVATE);
            return !"OFF".equals(pref.getString("border", null)) ? 1 : 0;
        }
        return 1;
    }

    /**
     * ボーダー情報を取得.<br>
     * データが無い場合は空文字列を返す。<br>
     * 
     * @return ボーダー情報
     */
    public String getBorder() {
        if (this.border == null) {
            return "";
        }

        return this.border;
    }

    /**
     * ケーパビリティをパース.
     * 
     * @return パースしたケーパビリティ
     */
    public PrintOptions parseCapabilities() {
        PrintOptions options = null;
        ResponseParser parser = new ResponseParser();

        // A fresh parser on the capability text. The result is null when it does not report
        // capability ready.
        parser.parse(new StringReader(this.capabilities));
        if (parser.isCapabilityReady()) {
            options = parser.getPrintSettings();
        }

        return options;
    }

    public String getModelName() {
        // Null when deviceId is null or has no MDL entry.
        return findParamValue(this.deviceId, "MDL");
    }

    /**
     * 設定状態を返す.
     * 
     * @return 設定済の場合: true
     */
    synchronized public boolean isConfigured() {
        // Checks presence only. Unlike loadPrinter, it ignores paperSize, mediaType and border.
        return (selphyType == 1) ? (this.ipAddress != null
                && this.macAddress != null && this.deviceId != null) : (this.ipAddress != null
                && this.macAddress != null && this.deviceId != null && this.capabilities != null);
    }

    /**
     * デュプレックスタイプを取得<br>
     * 
     * @return デュプレックスタイプ
     */
    public int getDuplexType() {
        return this.duplexType;
    }

    /**
     * スキャナの設定状態を返す.<br>
     * 
     * @return 設定済の場合: true
     */
    synchronized public boolean isScanConfigured() {
        // The same condition that loadScannerSettings returns after loading.
        return (this.ipAddress != null
                && this.macAddress != null && this.deviceId != null && this.duplexType != 0);
    }

    /**
     * 汎用プリンタかselphyか種別を取得.<br>
     * 
     * @return selphy: 1
     */
    public int getSelphyType() {
        return this.selphyType;
    }

    /**
     * Parcelable Method.
     * PARCELABLEとして渡すフィールドを格納する.
     * 
     * @param out 書き込み先
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The write order must match the BJNPData(Parcel) constructor. flags is not used.
        out.writeString(this.ipAddress);
        out.writeString(this.macAddress);
        out.writeString(this.deviceId);
        out.writeString(this.capabilities);
        out.writeString(this.configuration);
        out.writeString(this.paperSize);
        out.writeString(this.mediaType);
        out.writeString(this.border);
        out.writeInt(this.duplexType);
        out.writeInt(this.selphyType);
    }
}
