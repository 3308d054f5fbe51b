/*
 * Queries the media provider for one MIME type, removes provider rows whose file no longer exists,
 * filters the remaining names by a substring rule and keeps the matches as two lists, names and
 * entries, that share each index. load is loadFiltered with no filter; both are synchronized,
 * while the index getters are not and read whatever the last load left. cancel may be called from
 * another thread: it sets a volatile flag that loadFiltered checks after clearing the lists and
 * after each row, and then returns RESULT_CANCELLED with both lists empty.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.activity.CanonEPP_Provider;

/**
 * ファイル一覧を読み込みクラス
 */
public class FileListLoader {

    /**
     * フィルタを使用しない
     */
    public static int FILTER_ALL = 0;

    /**
     * ファイル名にフィルタ文字列を含む
     */
    public static int FILTER_CONTAINS = 1;

    /**
     * ファイル名にフィルタ文字列を含まない
     */
    public static int FILTER_EXCLUDES = 2;

    /**
     * 実行が成功した場合は、0が戻り値
     */
    public static int RESULT_OK = 0;

    /**
     * システムエラー
     */
    public static int RESULT_ERROR = -1;

    /**
     * アクセスできない場合
     */
    public static int RESULT_NO_ACCESS = -2;

    /**
     * 途中でキャンセルされた場合
     */
    public static int RESULT_CANCELLED = -3;

    /**
     * ファイル名のリスト
     */
    private ArrayList<String> names = new ArrayList<String>();

    /**
     * ファイル情報のリスト
     */
    private ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

    /**
     * 実行のキャンセルフラグ
     */
    private volatile boolean cancelled;

    /**
     * すべてのファイル情報を取得
     *
     * @param contentResolver   Content Resolver
     * @param type              MimeType
     * @return                  実行結果
     */
    public synchronized int load(ContentResolver contentResolver, String type) {
        return loadFiltered(contentResolver, type, "", FILTER_ALL);
    }

    /**
     * ファイルのフィルタ実行
     *
     * @param contentResolver   Content Resolver
     * @param type              MimeType
     * @param filter            フィルター
     * @param matchType         フィルター
     * @return                  実行結果
     */
    public synchronized int loadFiltered(ContentResolver contentResolver, String type,
                                         String filter, int matchType) {

        int count = 0;
        Cursor cursor = null;
        Uri targetUri;
        String[] columns;
        boolean haveDirs;
        String order;
        String mediaStorageState;

        if (contentResolver == null || type == null || filter == null) {
            AppLog.log("");
            return RESULT_ERROR;
        }

        // Only negative match types are rejected; a value above FILTER_EXCLUDES passes here and
        // then keeps a row only when the filter string is empty.
        if (type.equals("") || matchType < 0) {
            AppLog.log("");
            return RESULT_ERROR;
        }

        // The flag is reset at the start, so a cancel left over from an earlier run does not abort
        // this one; a cancel made before this line has no effect.
        cancelled = false;

        targetUri = CanonEPP_Provider.uriForMimeType(type);
        columns = CanonEPP_Provider.columnsForMimeType(type);
        haveDirs = StoragePaths.hasRequiredDirs();
        // Rows come back sorted by _id, except PDFs, which are sorted by title.
        order = "_id";

        if ("application/pdf".equals(type)) {
            order = "title";
        }

        mediaStorageState = Environment.getExternalStorageState();
        // The query runs only when storage is mounted, read-write or read-only, and the provider
        // maps the type to a URI; otherwise count stays 0, both lists are cleared and the method
        // returns RESULT_OK, so an unmounted card looks like an empty result.
        if (mediaStorageState != null
                && targetUri != Uri.EMPTY
                && (mediaStorageState.equals(Environment.MEDIA_MOUNTED) || mediaStorageState
                .equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
            try {
                cursor = contentResolver.query(targetUri, columns, null, null, order);
            } catch (Exception ex) {
                AppLog.log(ex.toString());
                cursor = null;
            }

            if (cursor != null) {
                // moveToFirst places the cursor on row 0, and the loop below calls moveToNext once
                // per pass, so pass i reads row i.
                cursor.moveToFirst();
                count = cursor.getCount();
            }

            // This return comes before the lists are cleared, so on RESULT_NO_ACCESS the results
            // of the previous load are still readable through the getters.
            if (!haveDirs) {
                if (cursor != null) {
                    cursor.close();
                }
                return RESULT_NO_ACCESS;
            }
        }

        names.clear();
        entries.clear();
        if (cancelled) {
            if (cursor != null) {
                cursor.close();
            }
            return RESULT_CANCELLED;
        }
        boolean matchFilter = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (cursor != null) {
                    matchFilter = false;
                    // Columns follow the columnsForMimeType order: 0 id, 1 the name passed to
                    // fileExists, 4 label, 6 MIME type.
                    String name = (cursor.isNull(1) ? "" : cursor.getString(1));
                    String realType = (cursor.isNull(6) ? "" : cursor.getString(6));
                    // String.matches uses type as a regular expression over the whole string: type
                    // "image/jpeg" matches a row typed "image/jpeg" but not "image/jpeg2". Rows
                    // with an empty name are skipped and left in the provider.
                    if (!name.equals("") && realType.matches(type)) {
                        // A row whose file is gone is deleted from the provider during the scan
                        // and added to neither list.
                        if (!MediaFileUtils.fileExists(name)) {
                            // ファイルが存在しない場合は削除
                            MediaFileUtils.deleteByName(contentResolver, name);
                        } else {

                            // 条件に一致したファイルか判定
                            if (filter.equals("") || matchType == FILTER_ALL) {
                                // フィルタ未使用
                                matchFilter = true;
                            } else if (matchType == FILTER_CONTAINS && name.indexOf(filter) >= 0) {
                                // ファイル名が文字列を含む
                                matchFilter = true;
                            } else if (matchType == FILTER_EXCLUDES && name.indexOf(filter) < 0) {
                                // ファイル名が文字列を含まない
                                matchFilter = true;
                            }

                            // Example: with filter "scan" and FILTER_CONTAINS, the name
                            // "/x/scan01.pdf" is kept and "/x/photo.jpg" is dropped;
                            // FILTER_EXCLUDES reverses this; an empty filter keeps every name
                            // whatever the match type.
                            if (matchFilter) {
                                // ファイル情報を取得
                                FileEntry entry = new FileEntry(this);
                                // A null id becomes "-1". The URI is built from idString, so an id
                                // that is not numeric leaves entry.id at -1 while the URI still
                                // ends in the raw text.
                                String idString = (cursor.isNull(0) ? "-1" : cursor.getString(0));
                                try {
                                    // IDの整数値に変換し保存
                                    entry.id = Integer.valueOf(idString);
                                } catch (Exception ex) {
                                    AppLog.log(ex.toString());
                                    entry.id = -1;
                                }
                                // コンテントURIの取得
                                entry.uri = Uri.withAppendedPath(targetUri, idString);
                                // ラベルの取得
                                entry.label = (cursor.isNull(4) ? "" : cursor.getString(4));
                                // 回転角度の取得
                                entry.rotation = ImageUtils.getRotation(name);
                                // 選択状態はfalse
                                entry.selected = false;
                                // ファイル情報を保存
                                entries.add(entry);
                                // ファイル名のリストに追加
                                names.add(name);
                            }
                        }
                    }

                    // Cancelling during the scan clears both lists, but provider rows already
                    // deleted in earlier passes stay deleted.
                    if (cancelled) {
                        cursor.close();
                        names.clear();
                        entries.clear();
                        return RESULT_CANCELLED;
                    }

                    cursor.moveToNext();

                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return RESULT_OK;
    }

    /**
     * ファイル名を取得
     *
     * @param index リストの番号
     * @return ファイル名
     */
    public String getName(int index) {
        // Each getter indexes the lists from the last load; an index out of range is caught and
        // gives null here.
        String result = null;
        try {
            // インデックス位置の項目を取得
            result = names.get(index);
        } catch (Exception ex) {
            // 失敗した場合はnullを返す
        }
        return result;
    }

    /**
     * 選択状態を変更
     *
     * @param index     リストの番号
     * @param selected  true:選択状態 false:選択解除
     */
    public void setSelected(int index, boolean selected) {
        try {
            // 選択状態を更新
            entries.get(index).selected = selected;
        } catch (Exception ex) {
            // 何もしない
        }
    }

    /**
     * 選択状態を取得
     *
     * @param index リストの番号
     * @return true:選択状態、false:非選択
     */
    public boolean isSelected(int index) {
        boolean result = false;
        try {
            // 選択状態を読み込み
            result = entries.get(index).selected;
        } catch (Exception ex) {
            // 失敗した場合はfalseとする
        }
        return result;
    }

    /**
     * ラベルを取得
     *
     * @param index リストの番号
     * @return ラベルを示す文字列
     */
    public String getLabel(int index) {
        String result = null;
        try {
            // 指定されたラベルを読み込み
            result = entries.get(index).label;
        } catch (Exception ex) {
            // 失敗した場合はnullを返す
        }
        return result;
    }


    /**
     * IDを取得
     *
     * @param index リストの番号
     * @return ID
     */
    public int getId(int index) {
        // A bad index gives 0, which differs from the -1 stored for ids that could not be parsed.
        int result = 0;
        try {
            // インデックスのIDを取得
            result = entries.get(index).id;
        } catch (Exception ex) {
            // 失敗した場合は0を返す
        }
        return result;
    }

    /**
     * コンテントURIを取得
     *
     * @param index リストの項目番号
     * @return コンテントURIを示すUri
     */
    public Uri getUri(int index) {
        // Uri.EMPTY, not null, is the result for an index out of range.
        Uri result = Uri.EMPTY;
        try {
            // コンテントURIを取得
            result = entries.get(index).uri;
        } catch (Exception ex) {
            // 失敗した場合はUri.EMPTYを返す
        }
        return result;
    }

    /**
     * 実行のキャンセル
     */
    public void cancel() {
        // 実行のキャンセルフラグをオン
        cancelled = true;
    }

    /**
     * すべて情報ファイルの件数を取得
     *
     * @return ファイルの件数
     */
    public int getCount() {
        // names and entries are always added to and cleared together, so this size also counts the
        // entries.
        int result = 0;

        try {
            // 項目数を取得
            result = names.size();
        } catch (Exception ex) {
            // 失敗した場合は0とする
        }

        return result;
    }

    /**
     * ファイル名をすべて取得
     *
     * @return ファイル名の文字列の配列
     */
    public String[] getNames() {
        // toArray returns a new array, so changing the returned array does not change the stored
        // list.
        String[] result = null;

        try {
            // ArrayList<String>の内容からStringの配列への変換を試みる
            result = names.toArray(new String[0]);
        } catch (Exception ex) {
            // 失敗した場合は何もしない
        }

        return result;
    }
}
