/*
 * Exposes one SQLite table named pdf through a content provider. onCreate builds the database
 * helper and a UriMatcher that maps the collection path pdf to code 1 and an item path
 * pdf/<number> to code 2. query, insert, delete and getType all branch on those codes, and item
 * requests turn the trailing number into an _id condition ANDed with any caller selection.
 * Failures inside the database calls are logged and reported as 0 rows, Uri.EMPTY or null instead
 * of being thrown. The two static helpers let callers pick a URI and a projection from a MIME
 * type.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;

public class CanonEPP_Provider extends ContentProvider {
    /**
     * Base URI for the pdf table; insert appends the new row id to it, so row 7 becomes .../pdf/7.
     */
    private static final Uri pdfUri = Uri.parse("content://jp.co.fenrovex.bsd.android.aepp.activity.canonepp_provider/pdf");
    private static final Uri internalImagesUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    private static final Uri externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Index-aligned with uriPaths: onCreate registers uriPaths[i] under code uriCodes[i], so both
     * arrays must keep the same length and order.
     */
    private static int[] uriCodes = new int[] {
        1, 2 };
    private static String[] uriPaths = new String[] {
        "pdf", "pdf/#" };

    private UriMatcher uriMatcher = null;

    private ImageListDbHelper dbHelper = null;

    /**
     * The pattern image/..* needs at least one character after the slash. So image/jpeg maps to
     * the external MediaStore images table, while a bare image/ falls through to Uri.EMPTY, as
     * does any type other than application/pdf.
     */
    public static Uri uriForMimeType(String mimetype) {
        if (mimetype.matches("image/..*")) {
            return externalImagesUri;
        } else if (mimetype.equals("application/pdf")) {
            return pdfUri;
        } else {
            return Uri.EMPTY;
        }
    }

    /**
     * Image types and PDF (or an empty string) get the same seven MediaStore column names; any
     * other type gets null.
     */
    public static String[] columnsForMimeType(String mimetype) {
        if (mimetype.matches("image/..*")) {
            return new String[] { 
                MediaStore.Images.Media._ID, 
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, 
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE, 
                MediaStore.Images.Media.MIME_TYPE
            };
        } else if (mimetype.equals("application/pdf")
                || mimetype.equals("")) {
            return new String[] { 
                MediaStore.Images.Media._ID, 
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, 
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE, 
                MediaStore.Images.Media.MIME_TYPE
            };
        }
        
        return null;
    }
    
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count;

        try {
            SQLiteDatabase dbObject = dbHelper.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
                case 1:
                    count = dbObject.delete("pdf", where, selectionArgs);
                    break;

                case 2:
                    long rowId;

                    try {
                        // UriMatcher matches only digits for #, so parsing fails only when the
                        // number does not fit in a long; that case becomes -1 and deletes nothing.
                        rowId = Long.parseLong(uri.getPathSegments().get(
                            1));
                    } catch (NumberFormatException e) {
                        AppLog.log(e.toString());
                        rowId = -1;
                    }

                    if (rowId >= 0) {
                        // Limits the caller's where clause to one row: pdf/12 with where title=?
                        // becomes _id=12 AND (title=?), and selectionArgs still bind to the
                        // caller's placeholders.
                        String selection = "_id" + "=" + Long.toString(rowId)
                                + (where == null ? "" : " AND (" + where 
                                    + ")");
                        count = dbObject.delete("pdf", selection, selectionArgs);
                    } else {
                        count = 0;
                    }

                    break;

                default:
                    // The enclosing catch takes this exception, so an unmatched URI yields a count
                    // of 0 rather than reaching the caller.
                    throw new IllegalArgumentException("Illegal URI "
                        + uri);
            }

        } catch (Exception e) {
            AppLog.log(e.toString());
            count = 0;
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/"
                    + "jp.co.fenrovex.bsd.android.aepp.activity.canonepp_provider";
                break;

            case 2:
                type = "vnd.android.cursor.item/"
                    + "jp.co.fenrovex.bsd.android.aepp.activity.canonepp_provider";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ((uri == null) || (uri == Uri.EMPTY) || (values == null)) {
            return Uri.EMPTY;
        }

        // Only the collection URI accepts inserts; unlike failures inside the try below, this
        // exception reaches the caller.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Illegal URI " + uri);
        }

        Uri newUri = Uri.EMPTY;

        try {
            SQLiteDatabase dbObject = dbHelper.getWritableDatabase();
            // insertOrThrow throws on a constraint or SQL error, and the catch turns that into
            // Uri.EMPTY; the negative-id branch covers a -1 return.
            long rowId = dbObject.insertOrThrow("pdf", null, values);

            if (rowId < 0) {
                newUri = Uri.EMPTY;
            } else {
                newUri = ContentUris.withAppendedId(pdfUri, rowId);
                // Observers of the new row's URI are told only after a successful insert.
                getContext().getContentResolver().notifyChange(newUri, null);
            }

        } catch (Exception e) {
            AppLog.log(e.toString());
            newUri = Uri.EMPTY;
        }

        return newUri;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        dbHelper = new ImageListDbHelper(this, context, "pdf");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        for (int i = 0; i < uriPaths.length; i++) {
            uriMatcher.addURI("jp.co.fenrovex.bsd.android.aepp.activity.canonepp_provider",
                uriPaths[i], uriCodes[i]);
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) 
    {
        Cursor cursor = null;

        // Only item URIs are rewritten; every other URI, including one the matcher does not
        // recognise, queries the pdf table with the caller's selection unchanged.
        if (uriMatcher.match(uri) == 2) {
            long rowID;
            try {
                rowID = Long.parseLong(uri.getPathSegments().get(1));
            } catch (NumberFormatException e) {
                AppLog.log(e.toString());
                rowID = -1;
            }

            // A number too large for a long returns null with no query run.
            if (rowID < 0) {
                return null;
            }

            selection = "_id" + "=" + Long.toString(rowID)
                    + (selection == null ? "" : " AND (" + selection + ")");
        }

        try {
            SQLiteDatabase dbObject = dbHelper.getWritableDatabase();
            cursor = dbObject.query("pdf", projection, selection,
                selectionArgs, null, null, sortOrder);
            // Ties the cursor to the URI it was queried with, so a change signalled on that URI
            // reaches the cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            AppLog.log(e.toString());
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
        String[] selectionArgs) 
    {
        return 0;
    }
}
