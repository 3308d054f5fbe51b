/*
 * Stand-in for Android's media store, the system content provider of authority "media" that
 * Robolectric does not have. It keeps one real SQLite table of media rows (the columns the app reads
 * and writes: _id, _data, _display_name, title, mime_type, date_added, date_modified, plus the
 * volume "external" or "internal") and serves content://media/<volume>/images/media[/<id>] with
 * real query, insert and delete, and openFile on the row's _data file, as the device's
 * provider does. The start and the tests register it as the host would (register()); scan() puts
 * files into it the way a device's media scan does and then broadcasts MEDIA_SCANNER_FINISHED, and
 * takePhotos() gives the device a few camera photos that way.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    static final String TABLE = "files";

    private SQLiteOpenHelper helper;

    /** Registers a new media store for authority "media" and returns it. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * What a device's media scan does for new files: one row per file in the external volume,
     * then the MEDIA_SCANNER_FINISHED broadcast for the folder. Returns the rows' content URIs.
     */
    public static Uri[] scan(Context context, File... files) {
        Uri[] uris = new Uri[files.length];
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            ContentValues values = new ContentValues();
            values.put("_data", files[i].getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", dot < 0 ? name : name.substring(0, dot));
            values.put("mime_type", ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                    : ext.equals("png") ? "image/png" : "application/octet-stream");
            values.put("date_added", files[i].lastModified() / 1000);
            values.put("date_modified", files[i].lastModified() / 1000);
            uris[i] = context.getContentResolver().insert(
                    Uri.parse("content://media/external/images/media"), values);
        }
        if (files.length > 0) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                    Uri.fromFile(files[0].getParentFile())));
        }
        return uris;
    }

    /**
     * A device's camera roll: count photos (640x480 JPEG files, each its own colour) written to
     * DCIM/Camera on the external storage and put into the media store by scan().
     */
    public static Uri[] takePhotos(Context context, int count) throws java.io.IOException {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 480,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor(i / (float) count, 0.6f, 0.9f));
            g.fillRect(0, 0, 640, 480);
            g.dispose();
            files[i] = new File(dir, String.format("IMG_%04d.jpg", i + 1));
            javax.imageio.ImageIO.write(image, "jpg", files[i]);
        }
        return scan(context, files);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " volume TEXT NOT NULL, _data TEXT, _display_name TEXT, title TEXT,"
                        + " mime_type TEXT, date_added INTEGER, date_modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/<volume>/images/media[/<id>]: the volume, and the id or null. */
    private static String[] parse(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || seg.size() > 4 || !seg.get(1).equals("images")
                || !seg.get(2).equals("media")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return new String[] { seg.get(0), seg.size() == 4 ? seg.get(3) : null };
    }

    /** The caller's selection narrowed to the URI's volume (and row). */
    private static String where(String[] target, String selection) {
        String where = "volume=?" + (target[1] != null ? " AND _id=?" : "");
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static String[] whereArgs(String[] target, String[] selectionArgs) {
        int n = target[1] != null ? 2 : 1;
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + extra];
        System.arraycopy(target, 0, args, 0, n);
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, n, extra);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] target = parse(uri);
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(target, selection),
                whereArgs(target, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return parse(uri)[1] == null ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.item/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = parse(uri);
        if (target[1] != null) {
            throw new IllegalArgumentException("Insert into a row URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        row.put("volume", target[0]);
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = parse(uri);
        int count = helper.getWritableDatabase().delete(TABLE, where(target, selection),
                whereArgs(target, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update media rows");
    }

    /** Opens the row's file (its _data path). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        Cursor c = query(uri, new String[] { "_data" }, null, null, null);
        try {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            c.close();
        }
        if (path == null || parse(uri)[1] == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
