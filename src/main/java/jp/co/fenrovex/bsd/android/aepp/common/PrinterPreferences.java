package jp.co.fenrovex.bsd.android.aepp.common;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.res.Resources;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

/**
 * Display names of the printer's paper-size, media and border codes.
 */
public class PrinterPreferences {

    /** Maps each code of ivec_papersize, ivec_media and ivec_border to its display name. */
    public static Map getNameMap(Context context) {
        Resources res = context.getResources();
        Map<String, String> names = new HashMap<String, String>();
        put(names, res.getStringArray(R.array.ivec_papersize), res.getStringArray(R.array.ivec_papersize_names));
        put(names, res.getStringArray(R.array.ivec_media), res.getStringArray(R.array.ivec_media_names));
        put(names, res.getStringArray(R.array.ivec_border), res.getStringArray(R.array.ivec_border_names));
        return names;
    }

    private static void put(Map<String, String> names, String[] codes, String[] labels) {
        for (int i = 0; i < codes.length; i++) {
            names.put(codes[i], labels[i]);
        }
    }
}
