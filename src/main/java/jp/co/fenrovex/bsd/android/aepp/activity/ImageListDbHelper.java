/*
 * SQLite helper that keeps one table with a caller-chosen name in a database file named after that
 * table. Columns hold file path, display name, MIME type, title and added/modified times.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ファイル一覧用データベースヘルパー
 * 
 */
class ImageListDbHelper extends SQLiteOpenHelper {

    final CanonEPP_Provider provider;
    String tableName;

    @Override
    public void onCreate(final SQLiteDatabase db) {

        // tableName is concatenated into the SQL, so it must be a valid identifier.
        db.execSQL("CREATE TABLE " + tableName + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_data TEXT not null," + "_display_name TEXT not null,"
                + "mime_type TEXT not null," + "title TEXT not null,"
                + "date_added INTEGER not null," + "date_modified INTEGER not null" + ");");
    }

    public ImageListDbHelper(final CanonEPP_Provider provider, final Context context,
            final String tableName) {

        // Database file is "<tableName>.db" at schema version 1. onUpgrade runs only if a higher
        // version is passed here, and it leaves the schema as is.
        super(context, tableName + ".db", null, 1);
        this.provider = provider;
        this.tableName = tableName;
    }

    // 何もしない
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

}
