/*
 * Holds one row read from the media provider: its id, content URI, label, rotation and selection
 * state, plus the FileListLoader that built it, which the constructor fixes.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.net.Uri;

/**
 * MediaProviderにアクセスした結果の一時保管エントリー
 */
class FileEntry {

    /**
     * ID
     */
    public int id;

    /**
     * コンテントURI
     */
    public Uri uri;

    /**
     * ラベル
     */
    public String label;

    /**
     * 選択状態
     */
    public boolean selected;

    /**
     * 回転角度
     */
    public int rotation;

    /**
     * 所属する読み込みクラス
     */
    final FileListLoader loader;

    /**
     * コンストラクタ
     *
     * @param fileListLoader ファイル一覧を読み込みクラス
     */
    FileEntry(FileListLoader fileListLoader) {
        // Only the loader is set here; id, uri, label, rotation and selected keep Java defaults
        // until the loader fills them in.
        loader = fileListLoader;
    }
}
