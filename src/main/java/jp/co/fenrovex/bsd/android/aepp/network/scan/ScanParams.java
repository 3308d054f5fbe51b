/*
 * Holds one scan job's settings and turns them into the values a scan needs. List positions chosen
 * by the user arrive through the setXxxByIndex methods and are stored as enum constant names, or
 * as plain ints for borderless, sides and page index. The getXxxCode methods map each stored value
 * back to the same position, which indexes the label arrays filled by loadStringArrays. The
 * protected getters derive the document source, sides code, bit depths and pixel dimensions, and
 * the pixel sizes come from the table in lookupDimension. writeToParcel and the Parcel constructor
 * carry every field except the label arrays, in one fixed order.
 */
package jp.co.fenrovex.bsd.android.aepp.network.scan;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.fenrovex.bsd.android.aepp.activity.R;
import jp.co.fenrovex.bsd.android.aepp.network.Axis;
import jp.co.fenrovex.bsd.android.aepp.network.DocumentSource;

/**
 * スキャン実行時のパラメーター値を保持するためのクラスです。<br>
 */
public class ScanParams implements Parcelable {

    private byte[] macAddress;
    /**
     * Holds the name() of a ContentType constant, not a label. The same holds for colorMode,
     * paperSize, adfPaperSize and duplex, and their private getters rebuild the enum by matching
     * against values().
     */
    private String contentType;
    /**
     * Label arrays come from resources and are not written to the Parcel, so they stay null until
     * loadStringArrays runs on each instance, including one rebuilt from a Parcel.
     */
    private String[] typeNames;
    private String modelName;
    private String colorMode;
    private String[] colorNames;
    private String paperSize;
    private String[] sizeNames;
    private String adfPaperSize;
    private String duplex;
    private String[] duplexNames;
    private String[] adfSizeNames;
    private String jobName;
    /**
     * The page index is only stored, returned and parceled here.
     */
    private int pageIndex;
    /**
     * Kept as 1 or 0 rather than a boolean so it can go through the Parcel with writeInt;
     * isBorderless treats any value other than 1 as false.
     */
    private int borderless;
    /**
     * Compared with 1 and 3 in getSourceType and shouldUseBothSides. Any other value, including
     * the default 0, reaches neither the forced BOOK branch nor the both-sides branch.
     */
    private int sides;

    /**
     * ScanParamsのデフォルトコンストラクタです。<br>
     */
    public ScanParams() {

        // Content type, color mode, duplex and both paper sizes stay null here. Their private
        // getters call equals on the stored string, so the matching setXxxByIndex must run before
        // any method that reads them.
        jobName = null;
        sides = 0;
        pageIndex = 0;
        borderless = 0;
    }

    /**
     * Parcelからインスタンス生成を行います。<br>
     * 
     * @param in Parcel
     */
    public ScanParams(Parcel in) {
        // The read order must match writeToParcel field for field. Swapping two readString calls
        // would silently put one setting's name into another field.
        modelName = in.readString();
        contentType = in.readString();
        paperSize = in.readString();
        adfPaperSize = in.readString();
        duplex = in.readString();
        colorMode = in.readString();
        macAddress = in.createByteArray();
        jobName = in.readString();
        // The three ints follow the byte array in the same order writeToParcel writes them:
        // pageIndex, borderless, sides.
        pageIndex = in.readInt();
        borderless = in.readInt();
        sides = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name when it rebuilds a Parcelable, so
     * the field name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator CREATOR = new ScanParamsCreator();

    /**
     * 設定値の名称配列を取得します。<br>
     * 
     * @param context アプリケーションコンテキスト.
     */
    public void loadStringArrays(Context context) {
        // Each getXxxName and getXxxLabel method indexes these arrays by the code the matching
        // getXxxCode returns. The resource arrays must therefore list labels in the same order as
        // the setXxxByIndex switches.
        Resources resources = context.getResources();
        typeNames = resources.getStringArray(R.array.list_stype);
        colorNames = resources.getStringArray(R.array.list_scolor);
        duplexNames = resources.getStringArray(R.array.list_sduplex);
        sizeNames = resources.getStringArray(R.array.list_ssize);
        adfSizeNames = resources.getStringArray(R.array.list_ssizeadf);
    }

    /**
     * 続けるスキャンジョブの名前を設定します。<br>
     * 
     * @param jobName ジョブ名.
     */
    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    /**
     * 周辺ボーダレス設定を設定します。<br>
     * 
     * @param enabled 周辺ボーダレス設定.
     */
    public void setBorderless(boolean enabled) {
        // Only 1 counts as enabled in isBorderless, so false is stored as 0.
        if (enabled) {
            borderless = 1;
        } else {
            borderless = 0;
        }
    }

    /**
     * スキャナのMACアドレスを設定します。<br>
     * 
     * @param mac MACアドレスのバイト列.
     * @throws ScanException MACアドレスがnullの場合.
     */
    public void setMacAddress(byte[] mac) throws ScanException {
        // A null array is rejected. A non-null array is kept by reference, so later changes by the
        // caller show through getMacAddress.
        if (mac == null) {
            throw new ScanException("unsupported");
        }
        macAddress = mac;
    }

    /**
     * 指定モデルがリストに存在するか判定します。<br>
     * 
     * @param model モデル名.
     * @return リスト上に存在する場合、true.
     */
    private boolean isKnownModel(String model) {
        boolean known = false;
        // Matching uses String.equals, so a model name must match exactly, including case and the
        // trailing " series". A null model returns false without a lookup.
        String[] supported = { "MP560 series", "MP640 series", "MP990 series",
                "MX340 series", "MX350 series", "MX870 series",
                "MP495 series", "MG5200 series", "MG6100 series",
                "MG8100 series", "MX410 series", "MX420 series",
                "MX880 series", "MG3100 series", "MG4100 series",
                "MG5300 series", "MG6200 series", "MG8200 series" }; 
        if (model != null) {
            for (String m : supported) {
                if (m.equals(model)) {
                    known = true;
                    break;
                }
            }
        }
        return known;
    }

    /**
     * 指定モデルがADF対応モデルか判定します。<br>
     * 
     * @param model モデル名.
     * @return ADF対応モデルの場合、true.
     */
    private boolean isAdfModel(String model) {
        boolean known = false;
        // Every name here also appears in the known-model list. getModelTier checks this list
        // before that one so these models get tier 2 rather than 1.
        String[] adf = { "MX340 series", "MX350 series", "MX870 series",
                "MX410 series", "MX420 series", "MX880 series" };
        if (model != null) {
            for (String m : adf) {
                if (m.equals(model)) {
                    known = true;
                    break;
                }
            }
        }
        return known;
    }

    /**
     * 指定モデルがADF/両面対応モデルか判定します。<br>
     * 
     * @param model モデル名.
     * @return ADF/両面対応モデルの場合、true.
     */
    private boolean isLargeAdfModel(String model) {
        boolean known = false;
        // Both names are also in the ADF and known lists. That is why getModelTier tests this list
        // first, so these two models get tier 3.
        String[] adf = { "MX870 series", "MX880 series" };
        if (model != null) {
            for (String m : adf) {
                if (m.equals(model)) {
                    known = true;
                    break;
                }
            }
        }
        return known;
    }

    /**
     * 解像度(dpi)を取得します。<br>
     * 
     * @return 解像度(dpi).
     */
    protected int getResolutionDpi() {
        // getResolution yields DPI300 in every branch, so this returns 300. The starting value 300
        // also covers a resolution that none of the four comparisons match.
        int resolutionDpi = 300;
        Resolution resolution = getResolution();
        if (resolution == Resolution.DPI75) {
            resolutionDpi = 75;
        } else if (resolution == Resolution.DPI150) {
            resolutionDpi = 150;
        } else if (resolution == Resolution.DPI300) {
            resolutionDpi = 300;
        } else if (resolution == Resolution.DPI600) {
            resolutionDpi = 600;
        }
        return resolutionDpi;
    }

    /**
     * ドキュメントソースコードを取得します。<br>
     * 
     * @param documentSource ドキュメントソース.
     * @return ドキュメントソースコード.
     */
    protected byte getSourceCode(DocumentSource documentSource) {
        // ADF and BOTH_ADF give 2, while BOOK and any other value, including null, give 1.
        return (documentSource == DocumentSource.ADF
                || documentSource == DocumentSource.BOTH_ADF) ? (byte)2 : (byte)1;
    }

    /**
     * 両面設定を取得します。<br>
     * 
     * @param value 両面設定. 
     * @return 両面設定コード. 
     */
    public int getDuplexCode(LongPageMode value) {
        // Codes equal the positions accepted by setDuplexByIndex: DISABLE 0, ENABLE_LONG 1,
        // ENABLE_SHORT 2. Any other constant or null also gives 0.
        int result = 0;
        if (value != LongPageMode.DISABLE) {
            if (value == LongPageMode.ENABLE_LONG) {
                result = 1;
            } else if (value == LongPageMode.ENABLE_SHORT) {
                result = 2;
            } 
        } 
        return result;
    }

    /**
     * カラーモードを取得します。<br>
     * 
     * @param value カラーモード. 
     * @return カラーモード設定コード. 
     */
    public int getColorModeCode(ColorMode value) {
        int result = 0;
        // RGB gives 0 and GRAY 1, matching setColorModeByIndex. Anything else, including null,
        // falls back to 0.
        if (value != ColorMode.RGB ) {
            if (value == ColorMode.GRAY) {
                result = 1;
            } 
        } 
        return result;
    }

    /**
     * 用紙サイズを取得します。<br>
     * 
     * @param value 用紙サイズ. 
     * @return 用紙サイズコード. 
     */
    public int getPaperSizeCode(PaperSize value) {
        int result = 0;
        // Codes run from CARD 0 to LETTER 12 in the same order as setPaperSizeByIndex. BOOKALL,
        // LEGAL and any other constant also give 0, so their label falls back to the CARD entry.
        if (value != PaperSize.CARD) {
            if (value == PaperSize.LAND_L) {
                result = 1;
            } else if (value == PaperSize.PORT_L) {
                result = 2;
            } else if (value == PaperSize.LAND_4x6) {
                result = 3;
            } else if (value == PaperSize.PORT_4x6) {
                result = 4;
            } else if (value == PaperSize.LAND_HAGAKI) {
                result = 5;
            } else if (value == PaperSize.PORT_HAGAKI) {
                result = 6;
            } else if (value == PaperSize.LAND_2L) {
                result = 7;
            } else if (value == PaperSize.PORT_2L) {
                result = 8;
            } else if (value == PaperSize.A5) {
                result = 9;
            } else if (value == PaperSize.B5) {
                result = 10;
            } else if (value == PaperSize.A4) {
                result = 11;
            } else if (value == PaperSize.LETTER) {
                result = 12;
            }
        } 
        return result;

    }

    /**
     * コンテンツタイプコードを取得します。<br>
     * 
     * @param value コンテンツタイプ. 
     * @return コンテンツタイプコード. 
     */
    public int getContentTypeCode(ContentType value) {
        int result = 0;
        // TEXT gives 0 and PHOTO 1, the same positions setContentTypeByIndex reads. Any other
        // value or null gives 0.
        if (value != ContentType.TEXT) {
            if (value == ContentType.PHOTO) {
                result = 1;
            } 
        } 

        return result;
    }

    /**
     * ページセパレーター値を取得します。<br>
     * 
     * @param documentSource ドキュメントソース. 
     * @param axis 座標軸. 
     * @return ページセパレーター値. 
     * @throws ScanException スキャン処理で例外が発生した場合.
     */
    protected long getPixelDifference(DocumentSource documentSource, Axis axis) throws ScanException {
        long separator = 0;
        // The offset applies only to ADF sources on the X axis. BOOK, or the Y axis, returns 0
        // without reading the table.
        if (DocumentSource.BOOK != documentSource && axis != Axis.Y) {
            long bookallValue = lookupDimension(PaperSize.BOOKALL, getResolution(), axis);
            long adfValue = lookupDimension(getAdfPaperSize(), getResolution(), axis);
            // Half the width gap between the full platen (BOOKALL) and the ADF sheet. At 300 dpi
            // on X, BOOKALL is 2552 and A4 is 2480, so (2552 - 2480) / 2 = 36; LETTER is 2550,
            // giving 1. The division truncates, and an ADF size of NOT_SUPPORTED makes
            // lookupDimension throw.
            separator = (bookallValue - adfValue) / 2;
        } 
        return separator;
    }

    /**
     * 続けるスキャンジョブの名前を取得します。<br>
     * 
     * @return ジョブ名.
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * 先頭ページの番号を設定します。<br>
     * 
     * @param index ページ番号.
     */
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * コンテンツ名を取得します。<br>
     * 
     * @param index コンテンツ種別インデックス.
     * @return コンテンツ名.
     */
    public String getTypeName(int index) {
        // Throws if loadStringArrays has not run, or if the index is past the end of the resource
        // array.
        return typeNames[index];
    }

    /**
     * ドキュメントソースを取得します。<br>
     * 
     * @param flag パラメータ設定フラグ値. 
     * @return ドキュメントソース. 
     */
    protected DocumentSource getSourceType(byte flag) {
        DocumentSource documentSource;
        // Sides 1 forces the platen (BOOK) whatever the duplex setting or flag is.
        if (getSides() == 1) {
            documentSource = DocumentSource.BOOK;
        } else if ((flag & 1) == 1) {
            documentSource = DocumentSource.BOOK;
        } else {
            LongPageMode duplexMode = getDuplex();
            // Both sides are used only when duplex is enabled and sides is 3. For example, sides
            // 3, flag 0 and ENABLE_SHORT give BOTH_ADF, while sides 3 with DISABLE, or sides 2,
            // give ADF. Unlike shouldUseBothSides, borderless is not checked here.
            if ((duplexMode == LongPageMode.ENABLE_LONG || duplexMode == LongPageMode.ENABLE_SHORT)
                    && getSides() == 3) {
                documentSource = DocumentSource.BOTH_ADF;
            } else {
                documentSource = DocumentSource.ADF;
            }
        }
        return documentSource;
    }

    /**
     * スキャナのモデル名を設定します。<br>
     * 
     * @param value モデル名.
     */
    public void setModelName(String value) {
        modelName = value;
    }

    /**
     * 対象モデルのADF対応レベルを取得します。<br>
     * 
     * @param model モデル名.
     * @return ADF対応レベル.
     */
    public int getModelTier(String model) {
        int modelTier = 0;

        // The order of checks matters because the lists overlap. MX880 is in all three and must
        // stop at tier 3. Null or an unlisted name gives 0.
        if (isLargeAdfModel(model)) {
            // ADF/Duplex
            modelTier = 3;
        } else if (isAdfModel(model)) {
            // ADF
            modelTier = 2;
        } else if (isKnownModel(model)) {
            // Platen
            modelTier = 1;
        }
        return modelTier;
    }

    /**
     * スキャン対象軸の次元数を取得します。<br>
     * 
     * @param documentSource ドキュメントソース. 
     * @param axis 座標軸. 
     * @return 次元数. 
     * 
     * @throws ScanException スキャン処理で例外が発生した場合.
     */
    protected int getDimensionForSource(DocumentSource documentSource, Axis axis) throws ScanException {
        PaperSize paperSize;
        // Only ADF and BOTH_ADF read the ADF size; BOOK and null read the platen size.
        // getScanDimension splits the other way, so a null source reads different sizes in the two
        // methods.
        if (documentSource == DocumentSource.ADF || documentSource == DocumentSource.BOTH_ADF) {
            paperSize = getAdfPaperSize();
        } else {
            paperSize = getPaperSize();
        }
        return lookupDimension(paperSize, getResolution(), axis);
    }

    /**
     * コンテンツタイプインデックスを指定し、設定を行います。<br>
     * 
     * @param position コンテンツ種別インデックス.
     */
    public void setContentTypeByIndex(int position) {
        // Position 0 and any unknown position both store TEXT, so content type is always set after
        // this call, unlike color and duplex.
        switch (position) {
        case 0:
            setContentType(ContentType.TEXT);
            break;
        case 1:
            setContentType(ContentType.PHOTO);
            break;
        default:
            setContentType(ContentType.TEXT);
        }
    }

    /**
     * コンテンツ名配列を取得します。<br>
     * 
     * @return コンテンツ名配列.
     */
    public String[] getTypeNames() {
        return typeNames;
    }

    /**
     * コンテンツ名を取得します。<br>
     * 
     * @return コンテンツ名.
     */
    public String getContentTypeName() {
        // The stored type is turned into its code, which is used as the index into typeNames. This
        // needs both setContentTypeByIndex and loadStringArrays to have run.
        int index = getContentTypeIndex();
        return getTypeName(index);
    }

    /**
     * カラーモード名を取得します。<br>
     * 
     * @param index カラーモードインデックス.
     * @return カラーモード名.
     */
    public String getColorName(int index) {
        return colorNames[index];
    }

    /**
     * オブジェクトの種類を表す値を取得します。<br>
     * 
     * @return オブジェクトの種類を表す値：0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * コンテンツタイプを取得します。<br>
     * 
     * @return コンテンツタイプコード.
     */
    public int getContentTypeIndex() {
        // Despite the name, this is the same code getContentTypeCode returns: TEXT 0, PHOTO 1.
        return getContentTypeCode(getContentType());
    }

    /**
     * カラーモードインデックスを指定し、設定を行います。<br>
     * 
     * @param position カラーモード選択インデックス.
     */
    public void setColorModeByIndex(int position) {
        // An unknown position leaves the previous color mode unchanged. On a new instance it
        // leaves the field null, which later getters cannot match.
        switch (position) {
        case 0:
            setColorMode(ColorMode.RGB);
            break;
        case 1:
            setColorMode(ColorMode.GRAY);
            break;
        default:
            break;
        }
    }

    /**
     * 両面印刷設定名を取得します。<br>
     * 
     * @param index 両面印刷設定インデックス. 
     * @return 両面印刷設定名. 
     */
    public String getDuplexName(int index) {
        return duplexNames[index];
    }

    /**
     * カラーモード名配列を取得します。<br>
     * 
     * @return カラーモード名配列.
     */
    public String[] getColorNames() {
        return colorNames;
    }

    /**
     * カラーモード名を取得します。<br>
     * 
     * @return カラーモード名.
     */
    public String getColorModeName() {
        // The color code doubles as the index into colorNames, so GRAY reads the entry at 1.
        int index = getColorModeCode();
        return getColorName(index);
    }

    /**
     * 両面印刷設定インデックスを指定し、設定を行います。<br>
     * 
     * @param position 両面印刷設定インデックス.
     */
    public void setDuplexByIndex(int position) {
        // Positions 0 to 2 map to the codes getDuplexCode returns. Any other position leaves
        // duplex as it was.
        switch (position) {
        case 0:
            setDuplex(LongPageMode.DISABLE);
            break;
        case 1:
            setDuplex(LongPageMode.ENABLE_LONG);
            break;
        case 2:
            setDuplex(LongPageMode.ENABLE_SHORT);
            break;
        default:
            break;
        }
    }

    /**
     * カラーモードコードを取得します。<br>
     * 
     * @return カラーモードコード.
     */
    public int getColorModeCode() {
        return getColorModeCode(getColorMode());
    }

    /**
     * プラテン用紙サイズ名を取得します。<br>
     * 
     * @param index 用紙サイズインデックス.
     * @return 用紙サイズ名.
     */
    public String getSizeName(int index) {
        return sizeNames[index];
    }

    /**
     * プラテン用紙サイズインデックスを指定し、設定を行います。<br>
     * 
     * @param position プラテン用紙サイズインデックス.
     */
    public void setPaperSizeByIndex(int position) {
        // Positions 0 to 12 mirror getPaperSizeCode. BOOKALL and LEGAL cannot be chosen here, and
        // other positions leave the platen size unchanged.
        switch (position) {
        case 0:
            setPaperSize(PaperSize.CARD);
            break;
        case 1:
            setPaperSize(PaperSize.LAND_L);
            break;
        case 2:
            setPaperSize(PaperSize.PORT_L);
            break;
        case 3:
            setPaperSize(PaperSize.LAND_4x6);
            break;
        case 4:
            setPaperSize(PaperSize.PORT_4x6);
            break;
        case 5:
            setPaperSize(PaperSize.LAND_HAGAKI);
            break;
        case 6:
            setPaperSize(PaperSize.PORT_HAGAKI);
            break;
        case 7:
            setPaperSize(PaperSize.LAND_2L);
            break;
        case 8:
            setPaperSize(PaperSize.PORT_2L);
            break;
        case 9:
            setPaperSize(PaperSize.A5);
            break;
        case 10:
            setPaperSize(PaperSize.B5);
            break;
        case 11:
            setPaperSize(PaperSize.A4);
            break;
        case 12:
            setPaperSize(PaperSize.LETTER);
            break;
        default:
            break;
        }
    }

    /**
     * 両面名配列を取得します。<br>
     * 
     * @return 両面名配列.
     */
    public String[] getDuplexNames() {
        return duplexNames;
    }

    /**
     * 両面名を取得します。<br>
     * 
     * @return 両面名.
     */
    public String getDuplexLabel() {
        // The duplex code is reused as the duplexNames index, so ENABLE_LONG shows the label at
        // position 1.
        int index = getDuplexCode();
        return getDuplexName(index);
    }

    /**
     * ADF用紙サイズ名を取得します。<br>
     * 
     * @param index 用紙サイズインデックス.
     * @return 用紙サイズ名.
     */
    public String getAdfSizeName(int index) {
        return adfSizeNames[index];
    }

    /**
     * 両面コードを取得します。<br>
     * 
     * @return 両面コード.
     */
    public int getDuplexCode() {
        return getDuplexCode(getDuplex());
    }

    /**
     * ADF用紙サイズインデックスを指定し、設定を行います。<br>
     * 
     * @param position ADF用紙サイズインデックス.
     */
    public void setAdfPaperByIndex(int position) {
        // Positions 0 and 1 match the codes returned by getAdfPaperSizeCode. Other positions leave the
        // ADF size unchanged.
        switch (position) {
        case 0:
            setAdfPaperSize(PaperSize.A4);
            break;
        case 1:
            setAdfPaperSize(PaperSize.LETTER);
            break;
        default:
            break;
        }
    }

    /**
     * 片面/両面設定値を設定します。<br>
     * 
     * @param value 片面/両面設定値.
     */
    public void setSides(int value) {
        sides = value;
    }

    /**
     * プラテン用紙サイズ名リストを取得します。<br>
     * 
     * @return 用紙サイズ名リスト.
     */
    public String[] getSizeNames() {
        return sizeNames;
    }

    /**
     * プラテン用紙サイズ名を取得します。<br>
     * 
     * @return プラテン用紙サイズ名.
     */
    public String getSizeLabel() {
        // The platen size code serves as the sizeNames index, so A4 (code 11) reads entry 11.
        int index = getPaperSizeIndex();
        return getSizeName(index);
    }

    /**
     * プラテン用紙サイズインデックスを取得します。<br>
     * 
     * @return プラテン用紙サイズインデックス.
     */
    public int getPaperSizeIndex() {
        return getPaperSizeCode(getPaperSize());
    }

    /**
     * ADF用紙サイズリストを取得します。<br>
     * 
     * @return ADF用紙サイズリスト.
     */
    public String[] getAdfSizeNames() {
        return adfSizeNames;
    }

    /**
     * ADF用紙サイズ名を取得します。<br>
     * 
     * @return ADF用紙サイズ名.
     */
    public String getAdfSizeLabel() {
        // The ADF code is A4 0 or LETTER 1, and any other stored size also reads entry 0.
        int index = getAdfPaperIndex();
        return getAdfSizeName(index);
    }

    /**
     * ADF用紙サイズインデックスを取得します。<br>
     * 
     * @return ADF用紙サイズインデックス.
     */
    public int getAdfPaperIndex() {
        return getAdfPaperSizeCode(getAdfPaperSize());
    }

    /**
     * スキャナのMACアドレスを取得します。<br>
     * 
     * @return MACアドレスのバイト列.
     */
    public byte[] getMacAddress() {
        return macAddress;
    }

    /**
     * 周辺ボーダレス設定を取得します。<br>
     * 
     * @return 周辺ボーダレス設定.
     */
    public boolean isBorderless() {
        return borderless == 1;
    }

    /**
     * 片面/両面設定値を取得します。<br>
     * 
     * @return 片面/両面設定値.
     */
    public int getSides() {
        return sides;
    }

    /**
     * ビット深度を取得します。<br>
     * 
     * @return ビット深度.
     */
    protected byte getBitDepth() {
        // RGB gives 8 and GRAY 4. A mode matching neither keeps 8.
        byte depth = 8;
        ColorMode colorModeData = getColorMode();
        if (colorModeData == ColorMode.RGB) {
            depth = 8;
        } else if (colorModeData == ColorMode.GRAY) {
            depth = 4;
        }
        return depth;
    }

    /**
     * カラービット深度を取得します。<br>
     * 
     * @return カラービット深度.
     */
    protected byte getColorBitDepth() {
        // RGB gives 24 and GRAY 8, with 24 as the fallback.
        byte depth = 24;
        ColorMode colorModeData = getColorMode();
        if (colorModeData == ColorMode.RGB) {
            depth = 24;
        } else if (colorModeData == ColorMode.GRAY) {
            depth = 8;
        }
        return depth;
    }

    /**
     * コンテンツルールを取得します。<br>
     * 
     * @return コンテンツルール.
     */
    protected byte getContentTypeFlag() {
        // Both TEXT and PHOTO give 0. Only a type matching neither, such as a null content type,
        // keeps 1.
        byte rule = 1;
        ContentType type = getContentType();
        if (type == ContentType.TEXT) {
            rule = 0;
        } else if (type == ContentType.PHOTO) {
            rule = 0;
        } else {
            rule = 1;
        }
        return rule;
    }

    /**
     * Parcelableの内容をパッケージ化します。<br>
     * 
     * @param dest Parcel
     * @param flags フラグ
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract the Parcel constructor reads back. Adding a field means
        // adding it at the same position in both places.
        dest.writeString(modelName);
        dest.writeString(contentType);
        dest.writeString(paperSize);
        dest.writeString(adfPaperSize);
        dest.writeString(duplex);
        dest.writeString(colorMode);
        dest.writeByteArray(macAddress);
        dest.writeString(jobName);
        dest.writeInt(pageIndex);
        dest.writeInt(borderless);
        dest.writeInt(sides);
    }

    /**
     * コンテンツタイプ名を判定します。<br>
     * 
     * @return コンテンツタイプ名.
     */
    private ContentType getContentType() {
        ContentType result = null;
        // Returns null when the stored name matches no constant. Callers then take their fallback
        // branch instead of failing.
        for (ContentType compType : ContentType.values()) {
            if (contentType.equals(compType.name())) {
                result = compType;
                break;
            }
        }
        return result;
    }

    /**
     * カラーモードを判定します。<br>
     * 
     * @return カラーモード.
     */
    private ColorMode getColorMode() {
        ColorMode result = null;
        for (ColorMode compType : ColorMode.values()) {
            if (colorMode.equals(compType.name())) {
                result = compType;
                break;
            }
        }
        return result;
    }

    /**
     * 両面設定を判定します。<br>
     * 
     * @return 両面設定.
     */
    private LongPageMode getDuplex() {
        LongPageMode result = null;
        for (LongPageMode compType : LongPageMode.values()) {
            if (duplex.equals(compType.name())) {
                result = compType;
                break;
            }
        }
        return result;
    }

    /**
     * プラテン用紙サイズを判定します。<br>
     * 
     * @return プラテン用紙サイズ.
     */
    private PaperSize getPaperSize() {
        PaperSize result = null;
        for (PaperSize compType : PaperSize.values()) {
            if (paperSize.equals(compType.name())) {
                result = compType;
                break;
            }
        }
        return result;
    }

    /**
     * ADF用紙サイズを判定します。<br>
     * 
     * @return ADF用紙サイズ.
     */
    private PaperSize getAdfPaperSize() {
        PaperSize result = null;
        for (PaperSize compType : PaperSize.values()) {
            if (adfPaperSize.equals(compType.name())) {
                result = compType;
                break;
            }
        }
        return result;
    }

    /**
     * 解像度を取得します。<br>
     * 
     * @return 解像度.
     */
    private Resolution getResolution() {
        // Every branch yields DPI300, so all table lookups use the 300 dpi column (resIndex 1).
        // getContentType still runs, so a null content type fails here too.
        Resolution result = Resolution.DPI300;
        ContentType typeValue = getContentType();
        if (typeValue == ContentType.PHOTO) {
            result = Resolution.DPI300;
        } else if (typeValue == ContentType.TEXT) {
            result = Resolution.DPI300;
        }
        return result;
    }

    /**
     * 座標軸に応じたサイズを取得します。<br>
     * 
     * @param paperSize プラテン用紙サイズ
     * @param resolution 解像度
     * @param axis 座標軸
     * @return 座標軸に応じたサイズ
     * @throws ScanException スキャン処理で例外が発生した場合.
     */
    private int lookupDimension(PaperSize paperSize, Resolution resolution, Axis axis) throws ScanException {
        // {Width px, Height px}
        int[][][] sizemap = {
                { { 1276, 1754 }, { 2552, 3508 }, { 638, 877 }, { 5104, 7016 }, { 81664, 112256 } },
                { { 537, 324 }, { 1074, 649 }, { 268, 162 }, { 2149, 1299 }, { 34394, 20787 } },
                { { 750, 525 }, { 1500, 1051 }, { 375, 262 }, { 3000, 2102 }, { 48000, 33638 } },
                { { 525, 750 }, { 1051, 1500 }, { 262, 375 }, { 2102, 3000 }, { 33638, 48000 } },
                { { 900, 600 }, { 1800, 1200 }, { 450, 300 }, { 3600, 2400 }, { 57600, 38400 } },
                { { 600, 900 }, { 1200, 1800 }, { 300, 450 }, { 2400, 3600 }, { 38400, 57600 } },
                { { 874, 590 }, { 1748, 1181 }, { 437, 295 }, { 3496, 2362 }, { 55937, 37795 } },
                { { 590, 874 }, { 1181, 1748 }, { 295, 437 }, { 2362, 3496 }, { 37795, 55937 } },
                { { 1051, 750 }, { 2102, 1500 }, { 525, 375 }, { 4204, 3000 }, { 67276, 48000 } },
                { { 750, 1051 }, { 1500, 2102 }, { 375, 525 }, { 3000, 4204 }, { 48000, 67276 } },
                { { 874, 1240 }, { 1748, 2480 }, { 437, 620 }, { 3496, 4960 }, { 55937, 79370 } },
                { { 1074, 1517 }, { 2149, 3035 }, { 537, 758 }, { 4299, 6070 }, { 68787, 97134 } },
                { { 1240, 1753 }, { 2480, 3507 }, { 620, 876 }, { 4960, 7015 }, { 79370, 112252 } },
                { { 1275, 1650 }, { 2550, 3300 }, { 637, 825 }, { 5100, 6600 }, { 81600, 105600 } },
                { { 1275, 2100 }, { 2550, 4200 }, { 637, 1050 }, { 5100, 8400 }, { -1, -1 } }, };
        // Row order in sizemap follows this chain, not the enum order: BOOKALL is row 0, CARD row
        // 1, up to LEGAL row 14. Any other size, including NOT_SUPPORTED and null, throws.
        int paperIndex;
        if (paperSize == PaperSize.BOOKALL) {
            paperIndex = 0;
        } else if (paperSize == PaperSize.CARD) {
            paperIndex = 1;
        } else if (paperSize == PaperSize.LAND_L) {
            paperIndex = 2;
        } else if (paperSize == PaperSize.PORT_L) {
            paperIndex = 3;
        } else if (paperSize == PaperSize.LAND_4x6) {
            paperIndex = 4;
        } else if (paperSize == PaperSize.PORT_4x6) {
            paperIndex = 5;
        } else if (paperSize == PaperSize.LAND_HAGAKI) {
            paperIndex = 6;
        } else if (paperSize == PaperSize.PORT_HAGAKI) {
            paperIndex = 7;
        } else if (paperSize == PaperSize.LAND_2L) {
            paperIndex = 8;
        } else if (paperSize == PaperSize.PORT_2L) {
            paperIndex = 9;
        } else if (paperSize == PaperSize.A5) {
            paperIndex = 10;
        } else if (paperSize == PaperSize.B5) {
            paperIndex = 11;
        } else if (paperSize == PaperSize.A4) {
            paperIndex = 12;
        } else if (paperSize == PaperSize.LETTER) {
            paperIndex = 13;
        } else if (paperSize == PaperSize.LEGAL) {
            paperIndex = 14;
        } else {
            throw new ScanException("unsupported");
        }
        int resIndex;
        // Columns are not in ascending dpi order: DPI150 is column 0, DPI300 1, DPI75 2, DPI600 3
        // and DPI9600 4.
        if (resolution == Resolution.DPI75) {
            resIndex = 2;
        } else if (resolution == Resolution.DPI150) {
            resIndex = 0;
        } else if (resolution == Resolution.DPI300) {
            resIndex = 1;
        } else if (resolution == Resolution.DPI600) {
            resIndex = 3;
        } else if (resolution == Resolution.DPI9600) {
            resIndex = 4;
        } else {
            throw new ScanException("unsupported");
        }
        int axisIndex;
        if (axis == Axis.X) {
            axisIndex = 0;
        } else if (axis == Axis.Y) {
            axisIndex = 1;
        } else {
            throw new ScanException("unsupported");
        }
        // For example, A4 at DPI300 on Axis.Y is row 12, column 1, entry 1, giving 3507. The LEGAL
        // row holds -1 in the DPI9600 column, and that value is returned as is.
        return sizemap[paperIndex][resIndex][axisIndex];
    }

    /**
     * 両面設定を設定します。<br>
     * 
     * @param value 両面設定
     */
    private void setDuplex(LongPageMode value) {
        // A null value throws at name(). The index setters that call these private setters only
        // pass constants.
        duplex = value.name();
    }

    /**
     * カラーモードを設定します。<br>
     * 
     * @param value カラーモード
     */
    private void setColorMode(ColorMode value) {
        colorMode = value.name();
    }

    /**
     * コンテンツタイプを設定します。<br>
     * 
     * @param value コンテンツタイプ
     */
    private void setContentType(ContentType value) {
        contentType = value.name();
    }

    /**
     * プラテン用紙サイズを設定します。<br>
     * 
     * @param value プラテン用紙サイズ
     */
    private void setPaperSize(PaperSize value) {
        paperSize = value.name();
    }

    /**
     * ADF用紙サイズを設定します。<br>
     * 
     * @param value ADF用紙サイズ
     */
    private void setAdfPaperSize(PaperSize value) {
        // Only A4, LETTER and NOT_SUPPORTED are stored. Any other size, or null, is dropped
        // without error and leaves the previous ADF size.
        if (value == PaperSize.A4 || value == PaperSize.LETTER
                || value == PaperSize.NOT_SUPPORTED) {
            adfPaperSize = value.name();
        }
    }

    /**
     * ADF用紙サイズコードを取得します。<br>
     * 
     * @param paperSize 用紙サイズ
     * @return ADF用紙サイズコード
     */
    public int getAdfPaperSizeCode(PaperSize paperSize) {
        int value = 0;
        // A4 gives 0 and LETTER 1. Every other size, including NOT_SUPPORTED, also gives 0.
        if (paperSize != PaperSize.A4) {
            if (paperSize == PaperSize.LETTER) {
                value = 1;
            } 
        } 
        return value;
    }

    /**
     * ドキュメントソースに応じたサイズを取得します。<br>
     * 
     * @param documentSource ドキュメントソース.
     * @param axis 座標軸
     * @return 座標軸に応じたサイズ
     * @throws ScanException スキャン処理で例外が発生した場合.
     */
    protected long getScanDimension(DocumentSource documentSource, Axis axis) throws ScanException {
        // Only BOOK reads the platen size. ADF, BOTH_ADF and null all read the ADF size.
        PaperSize paperSize = DocumentSource.BOOK == documentSource ? getPaperSize() : getAdfPaperSize();
        return lookupDimension(paperSize, getResolution(), axis);
    }

    /**
     * 先頭ページの番号を取得します。<br>
     * 
     * @return ページ番号.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 両面読み取りを行うか判定します。<br>
     * 
     * @param flag パラメータ設定フラグ値.
     * @return 両面読み取りを行う場合、true.
     */
    protected boolean shouldUseBothSides(byte flag) {
        // All four must hold: borderless off, duplex not DISABLE, sides 3 and flag bit 0 clear. A
        // duplex name that matches no constant also passes the second test, since null is not
        // DISABLE.
        return !isBorderless()
                && LongPageMode.DISABLE != getDuplex()
                && getSides() == 3
                && (flag & 1) != 1;
    }

    /**
     * ソースタイプを判定します。<br>
     * 
     * @param documentSource ドキュメントソース.
     * @return ソースタイプ
     */
    protected byte getSidesCode(DocumentSource documentSource) {
        byte sourceValue;
        // Only BOTH_ADF gives 3. ADF, BOOK and null give 1.
        if (documentSource == DocumentSource.BOTH_ADF) {
            sourceValue = 3;
        } else {
            sourceValue = 1;
        }
        return sourceValue;
    }

    /**
     * コンテンツタイプ値を取得します。<br>
     * 
     * @return コンテンツタイプ値.
     */
    protected byte getContentTypeByte() {
        // TEXT gives 1 and PHOTO 2, with 1 as the fallback. This is a different scale from
        // getContentTypeCode and getContentTypeFlag.
        int result = 1;
        ContentType type = getContentType();
        if (type == ContentType.TEXT) {
            result = 1;
        } else if (type == ContentType.PHOTO) {
            result = 2;
        }
        return (byte)result;
    }

    /**
     * デバイスコードを取得します。<br>
     * 
     * @return デバイスコード.
     */
    protected int getDeviceCode() {
        // A fixed value, the same for every setting.
        return 33792;
    }

    /**
     * 解像度固有のデバイスコードを取得します。<br>
     * 
     * @return デバイスコード.
     */
    protected int getDeviceCodeForDpi() {
        // With getResolution yielding DPI300, the 33068 branch is the one taken. The starting
        // value applies only when no listed resolution matches.
        int result = 32918;
        Resolution resolution = getResolution();
        if (resolution == Resolution.DPI75) {
            result = 32843;
        } else if (resolution == Resolution.DPI150) {
            result = 32918;
        } else if (resolution == Resolution.DPI300) {
            result = 33068;
        } else if (resolution == Resolution.DPI600) {
            result = 33368;
        }
        return result;
    }
}
