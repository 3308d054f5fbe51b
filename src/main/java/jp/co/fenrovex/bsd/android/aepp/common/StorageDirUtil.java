/*
 * Builds a folder path on external storage one element at a time, creating each missing level, and
 * can add a .nomedia file to the last folder. The result is the full path, or null when the input
 * is empty, storage is not mounted for writing or any step fails.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * アプリでストレージを使用する場合に必要なユーティリティクラス
 */
public class StorageDirUtil {
    /**
     * 指定されたパス要素を順に連結しながらフォルダを作成し、パスを返す。
     *
     * @param dirName 順に連結するパス要素
     * @param imageDir nomediaファイルを作成するかどうか
     *
     * @return 作成したフォルダのパス。失敗した場合はnull
     */
    public static String createMediaDir(String[] dirName, boolean imageDir) {
        String parentDir = "";
        int index = 0;

        if (dirName == null || dirName.length == 0 || (dirName.length == 1 && dirName.equals(""))) {
            // 何もしない。
            return null;
        }

        // ストレージがマウントされていることを確認する。
        String state = Environment.getExternalStorageState();
        if (state == null) {
            return null;
        }

        boolean successFlag = true;
        // Only MEDIA_MOUNTED is accepted; read-only storage goes to the else branch and returns
        // null.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // ストレージ上にフォルダを作成
            while (index < dirName.length && successFlag) {
                // Elements are joined with no separator, so each must carry its own slash:
                // {"/sdcard", "/app", "/img"} creates /sdcard, then /sdcard/app, then
                // /sdcard/app/img.
                parentDir += dirName[index];

                File dir = new File(parentDir);
                try {
                    if (!dir.exists()) {
                        // mkdir creates one level. Folders that already exist are skipped, so
                        // calling again with the same input returns the same path; a false result
                        // stops the loop.
                        successFlag = dir.mkdir();
                    }
                } catch (RuntimeException e) {
                    AppLog.log(e.toString());
                    // エラーが発生したので、nullを返す。
                    return null;
                }

                index++;
            }

            if (!successFlag) {
                // エラーが発生したので、nullを返す。
                return null;
            }

            // The .nomedia file is created only when absent; one that already exists counts as
            // success.
            if (imageDir) {
                // フォルダ内がメディア判定されないようにnomediaファイルを作成する。
                File imageFile = new File(parentDir, ".nomedia");
                try {
                    if (!imageFile.exists()) {
                        try {
                            imageFile.createNewFile();
                        } catch (IOException e) {
                            AppLog.log(e.toString());
                            // エラーが発生したので、nullを返す。
                            return null;
                        }
                    }
                } catch (RuntimeException e) {
                    AppLog.log(e.toString());
                    return null;
                }
            }
        } else {
            // 外部ストレージへアクセスができない。
            return null;
        }
        return parentDir;
    }
}
