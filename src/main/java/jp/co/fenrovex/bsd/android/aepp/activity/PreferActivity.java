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

    String firstChoice;
    String secondChoice;
    String thirdChoice;

    ArrayList<String> firstChoices = new ArrayList<String>();
    ArrayList<String> secondChoices = new ArrayList<String>();
    ArrayList<String> thirdChoices = new ArrayList<String>();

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
            firstChoices = options.getPaperSizes(this);
            secondChoices = options.getMediaTypes(this);
            thirdChoices = options.getBorderOptions(this);
        }
        firstChoice = printerData.getPaperSize();
        secondChoice = printerData.getMediaType();
        thirdChoice = printerData.getBorder();

        getListView().setOnItemClickListener(new PreferItemClickListener(this));
        updateSummary(false);
    }

    /**
     * Borderless printing is offered only when the printer allows it for the chosen paper size
     * and media type pair.
     */
    private boolean isBorderlessAllowed() {
        return options != null && options.isOptionOn(firstChoice, secondChoice);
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
                thirdChoice = "OFF";
            }
            PrinterMainActivity.printerData.savePrinterSettings(this,
                firstChoice, secondChoice, thirdChoice);
        }
        // The dialogs are built again on their next show, with the current choices checked.
        removeDialog(1);
        removeDialog(2);
        removeDialog(3);

        Bitmap setting = BitmapFactory.decodeResource(getResources(),
            android.R.drawable.ic_menu_more);
        SettingListAdapter adapter = new SettingListAdapter(this);
        adapter.addItem(setting, getString(R.string.n7_7_paper_size), getLabel(firstChoice));
        adapter.addItem(setting, getString(R.string.n7_8_media_type), getLabel(secondChoice));
        adapter.addItem(setting, getString(R.string.n7_9_border), getLabel(thirdChoice));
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
                dlg = choiceDialog(R.string.n7_7_paper_size, getLabels(firstChoices),
                    firstChoices.indexOf(firstChoice), new PreferFirstChoiceListener(this));
                break;
            case 2:
                dlg = choiceDialog(R.string.n7_8_media_type, getLabels(secondChoices),
                    secondChoices.indexOf(secondChoice), new PreferSecondChoiceListener(this));
                break;
            case 3:
                if (isBorderlessAllowed()) {
                    dlg = choiceDialog(R.string.n7_9_border, getLabels(thirdChoices),
                        thirdChoices.indexOf(thirdChoice), new PreferThirdChoiceListener(this));
                } else {
                    dlg = choiceDialog(R.string.n7_9_border, new String[] { getLabel("OFF") }, 0,
                        new PreferOffListener(this));
                }
                break;
            default:
                break;
        }
        return dlg;
    }
}
