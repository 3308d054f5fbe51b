package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import jp.co.fenrovex.bsd.android.aepp.common.PrinterPreferences;
import jp.co.fenrovex.bsd.android.aepp.common.SettingListAdapter;
import jp.co.fenrovex.bsd.android.aepp.network.BJNPData;
import jp.co.fenrovex.bsd.android.aepp.network.print.PrintOptions;

/**
 * Paper settings of the network printer: rows 0/1/2 (paper size, media type, border) open
 * dialogs 1/2/3, whose choices come from the stored printer's capabilities. Every pick is saved
 * to the "printer_setting" prefs at once, and the print screen reads them back on return.
 */
public class PreferActivity extends ListActivity {

    String paperSize;
    String mediaType;
    String border;

    ArrayList<String> paperSizes = new ArrayList<String>();
    ArrayList<String> mediaTypes = new ArrayList<String>();
    ArrayList<String> borders = new ArrayList<String>();

    private PrintOptions options;

    private Map names;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.n4_3_app_name) + "  - "
            + getString(R.string.n7_6_paper_setting) + " -");

        names = PrinterPreferences.getNameMap(this);

        BJNPData printerData = PrinterMainActivity.printerData;
        options = printerData.parseCapabilities();
        if (options != null) {
            paperSizes = options.getPaperSizes(this);
            mediaTypes = options.getMediaTypes(this);
            borders = options.getBorderOptions(this);
        }
        paperSize = printerData.getPaperSize();
        mediaType = printerData.getMediaType();
        border = printerData.getBorder();

        getListView().setOnItemClickListener(new PreferItemClickListener(this));
        updateSummary(false);
    }

    /**
     * Borderless printing is offered only when the printer allows it for the chosen paper size
     * and media type pair.
     */
    private boolean isBorderlessAllowed() {
        return options != null && options.isOptionOn(paperSize, mediaType);
    }

    private String getLabel(String code) {
        return (String) names.get(code);
    }

    private String[] getLabels(ArrayList<String> codes) {
        String[] labels = new String[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            labels[i] = getLabel(codes.get(i));
        }
        return labels;
    }

    /**
     * Redraws the three rows; after a pick (save true) the choices are stored first. A border of
     * ON that the new pair does not allow becomes OFF.
     */
    void updateSummary(boolean save) {
        if (save) {
            if (!isBorderlessAllowed()) {
                border = "OFF";
            }
            PrinterMainActivity.printerData.savePrinterSettings(this,
                paperSize, mediaType, border);
        }
        // The dialogs are built again on their next show, with the current choices checked.
        removeDialog(1);
        removeDialog(2);
        removeDialog(3);

        Bitmap setting = BitmapFactory.decodeResource(getResources(),
            android.R.drawable.ic_menu_more);
        SettingListAdapter adapter = new SettingListAdapter(this);
        adapter.addItem(setting, getString(R.string.n7_7_paper_size), getLabel(paperSize));
        adapter.addItem(setting, getString(R.string.n7_8_media_type), getLabel(mediaType));
        adapter.addItem(setting, getString(R.string.n7_9_border), getLabel(border));
        setListAdapter(adapter);
    }

    private Dialog choiceDialog(int title, String[] labels, int checked,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(labels, checked, listener)
            .create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;

        switch (id) {
            case 1:
                dlg = choiceDialog(R.string.n7_7_paper_size, getLabels(paperSizes),
                    paperSizes.indexOf(paperSize), new PreferPaperSizeListener(this));
                break;
            case 2:
                dlg = choiceDialog(R.string.n7_8_media_type, getLabels(mediaTypes),
                    mediaTypes.indexOf(mediaType), new PreferMediaTypeListener(this));
                break;
            case 3:
                if (isBorderlessAllowed()) {
                    dlg = choiceDialog(R.string.n7_9_border, getLabels(borders),
                        borders.indexOf(border), new PreferBorderListener(this));
                } else {
                    dlg = choiceDialog(R.string.n7_9_border, new String[] { getLabel("OFF") }, 0,
                        new PreferBorderOffListener(this));
                }
                break;
            default:
                break;
        }
        return dlg;
    }
}
