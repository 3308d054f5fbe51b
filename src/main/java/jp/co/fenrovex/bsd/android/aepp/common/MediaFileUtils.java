/*
 * Keeps files on external storage in step with rows of a content table chosen by MIME type, and
 * manages the temp and work directories under StoragePaths. Lookups go through queryFileRows,
 * which filters on the path column with a substring LIKE, sorts by column 0 and returns a cursor
 * only when it has rows. findUriByName, queryFileInfo and hasNoEntries build on that cursor, and
 * insertFileUri and deleteByName use findUriByName to locate an existing row. The path-string
 * helpers at the end (getFileName, getParentPath, getBaseName, getExtension, getMimeType) feed
 * most other methods. The remaining methods age out directory contents, copy non-local images into
 * a temp JPEG, decide whether cleanup is needed and build work, image and next-sequence file
 * names; no state is kept between calls.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.co.fenrovex.bsd.android.aepp.activity.CanonEPP_Provider;

/*
 * ファイルとDBの操作
 */
public class MediaFileUtils {
    
    /**
     * queryFileRows
     * 
     * @param resolver resolver
     * @param strSelection strSelection
     * @param strMimeType strMimeType
     * 
     * @return cursor
     */
    public static Cursor queryFileRows(
            final ContentResolver resolver,
            final String strSelection,
            final String strMimeType) {
        
        // Null or empty MIME type returns null before any column lookup; a null strSelection is
        // allowed and means no filter, so every row of that type's table is returned.
        if (null == resolver
                || null == strMimeType
                || strMimeType.equals("")) {
            // 引数不正
            return null;
        }
        
        // strSelect stays null when strSelection is null, so the query then has no WHERE clause.
        String strSelect = null;
        Cursor c = null;
        // Columns are used by index across this class: 0 is the sort key and is parsed as the row
        // id, 1 holds the full path matched here, 2 and 3 are read as created-at and size, and 4
        // to 6 are written by insertFileUri. The array must therefore hold at least five entries
        // here and seven for inserts. The filter is a substring match with doubled single quotes,
        // e.g. selection "a'b" becomes path like '%a''b%'.
        String[] strColumn = CanonEPP_Provider.columnsForMimeType(strMimeType);
        
        // ソート条件
        String sort = strColumn[0];
        
        // プロジェクション
        String[] projection = {
                strColumn[0],
                strColumn[1],
                strColumn[2],
                strColumn[3],
                strColumn[4]
        };
        
        // 選択条件
        if (null != strSelection) {
            
            // シングルクォートをエスケープ
            strSelect = strColumn[1]  + " like " + "'%" + strSelection.replace("'", "''") + "%'";
        }
        
        // ストレージの状態を取得
        String strState = Environment.getExternalStorageState();
        
        // ストレージエラー
        if (null == strState
                || (false == strState.equals(Environment.MEDIA_MOUNTED)
                        && (false == strState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))){
            
            // Storage that is neither mounted nor mounted read-only returns null without querying,
            // the same null a failed or empty query gives.
            return c;
        }
        
        try {
            
            // Query exceptions are logged and turned into null, so callers cannot tell storage
            // errors, query errors and no rows apart.
            c = resolver.query(CanonEPP_Provider.uriForMimeType(strMimeType),
                    projection,
                    strSelect,
                    null,
                    sort);
        } catch (Exception e) {
            
            AppLog.log(e.toString());
            c = null;
        }
        
        if (null != c) {
            
            // The cursor is left on its first row so that findUriByName and queryFileInfo can read
            // columns at once without moving it.
            c.moveToFirst();
            
            // レコードが存在するか
            if (0 >= c.getCount()) {
                
                // An empty cursor is closed here, so any non-null result has at least one row and
                // the caller owns it and must close it.
                c.close();
                c = null;
            }
        }
        return c;
    }
    
    /**
     * insertFileUri
     * 
     * @param resolver resolver
     * @param strPath パス
     * @param strFileName ファイル名
     * @param overwrite overwrite true:上書き false:既存のデータを返す
     * 
     * @return uri uri
     */
    public static Uri insertFileUri(ContentResolver resolver,
            final String strPath,
            final String strFileName,
            boolean overwrite) {
        
        // 引数チェック
        if (null == resolver || null == strPath || null == strFileName) {
            
            // Invalid arguments give Uri.EMPTY rather than null; callers compare the result
            // against Uri.EMPTY.
            return Uri.EMPTY;
        }
        
        Uri ret = Uri.EMPTY;
        
        // Only extensions that getMimeType knows are stored; any other name returns Uri.EMPTY with
        // nothing inserted.
        String strMimeType = MediaFileUtils.getMimeType(strFileName);
        
        if (null == strMimeType) {
            // サポートされていないファイル拡張子
            return ret;
        }
        
        // ファイルのフルパス
        String fullPath = strPath + "/" + strFileName;
        
        // The existing-row check is a substring match on the full path and takes the first row in
        // column-0 order.
        Uri uri = findUriByName(resolver, fullPath, strMimeType);
        
        /* ファイル存在 */
        if (false == uri.equals(Uri.EMPTY)) {
            
            // 既存のデータを優先
            if (false == overwrite) {
                
                // With overwrite false an existing row is returned untouched and nothing is
                // inserted.
                ret = uri;
                return ret;
            }
            
            // メディア DB からデータの削除
            if (false == deleteByName(resolver, fullPath)) {
                // With overwrite true the old row is removed first; if that delete reports no row
                // removed, nothing is inserted and Uri.EMPTY is returned.
                return ret;
            }
        }
        
        // Example: path "/sd/scan" and name "img_00001.jpg" put "img_00001" in column 5,
        // "img_00001.jpg" in column 4, "image/jpeg" in column 6, "/sd/scan/img_00001.jpg" in
        // column 1, the current milliseconds in column 2 and 0 in column 3.
        String[] strColumn = CanonEPP_Provider.columnsForMimeType(strMimeType);

        // Capacity 6 matches the six values put below.
        ContentValues cv = new ContentValues(6);
        
        // ファイル名
        cv.put(strColumn[5], MediaFileUtils.getBaseName(strFileName));
        cv.put(strColumn[4], strFileName);
        
        // ファイルタイプ
        cv.put(strColumn[6], strMimeType);
        
        // フルパス
        cv.put(strColumn[1], fullPath);
        
        // 保存時間
        cv.put(strColumn[2], System.currentTimeMillis());
        
        // Column 3 is stored as 0; queryFileInfo later reads this column as the size used in image
        // file names.
        cv.put(strColumn[3], 0);
        
        try {
            
            // データ挿入
            ret = resolver.insert(CanonEPP_Provider.uriForMimeType(strMimeType), cv);
        }
        catch (Exception e) {
            
            // Insert failures are logged and reported as Uri.EMPTY.
            AppLog.log(e.toString());
            ret = Uri.EMPTY;
        }
        
        return ret;
    }
    
    /**
     * insertFileUriByPath
     * 
     * @param resolver resolver
     * @param strFullPath フルパス
     * @param overwrite overwrite true:上書き false:既存のデータを返す
     * 
     * @return uri uri
     */
    public static Uri insertFileUriByPath(ContentResolver resolver,
            final String strFullPath,
            boolean overwrite) {
        
        // Splits at the last '/', e.g. "/sd/a/b.jpg" gives "/sd/a" and "b.jpg", which
        // insertFileUri joins again with "/". A path with no '/' or a null path makes
        // getParentPath return null, so insertFileUri returns Uri.EMPTY.
        String strPath = MediaFileUtils.getParentPath(strFullPath);
        String strFileName = MediaFileUtils.getFileName(strFullPath);
        
        return insertFileUri(resolver, strPath, strFileName, overwrite);
    }
    
    /**
     * queryDataPath
     * 
     * @param resolver resolver
     * @param uri uri
     * @param strMimeType strMimeType
     * 
     * @return String
     */
    public static String queryDataPath(
            final ContentResolver resolver,
            final Uri uri,
            final String strMimeType) {
        
        Cursor c = null;
        
        // Every failure path shown returns "" rather than null, so callers test with equals("").
        String strPath = "";
        
        /* 引数チェック */
        if (null != resolver
                && null != uri
                && null != strMimeType) {
            
            /* uri の評価 */
            if (uri.equals(Uri.EMPTY)) {
                
                strPath = "";
                AppLog.log("");
            }
            
            /* ファイルパス */
            else if (true == uri.toString().startsWith("file:///")) {
                
                strPath = uri.getPath().replace("file://", "");
            }
            
            /* コンテンツ URI */
            else {
                
                // Content URIs are queried with the full column list for the given MIME type, and
                // column 1, the path column that queryFileRows filters on, is read from the first
                // row.
                String[] strColumn = CanonEPP_Provider.columnsForMimeType(strMimeType);
                
                /* プロジェクション */
                if (null == strColumn) {
                    
                    strPath = "";
                    AppLog.log("");
                }
                else {
                    
                    try {
                        
                        /* データを取得 */
                        c = resolver.query(uri, strColumn, null , null , null );
                        
                        /* 取得したデータの内容を評価 */
                        if (null != c) {
                            
                            // Only the first row is used when several match.
                            c.moveToFirst();
                            
                            /* レコードが存在するか */
                            if (0 < c.getCount()) {
                                
                                strPath = c.isNull(1) ? "" : c.getString(1);
                            }
                        }
                        else {
                            
                            strPath = "";
                        }
                    } catch (Exception e) {
                        
                        AppLog.log(e.toString());
                        strPath = "";
                    } finally {
                        
                        // The cursor is closed in finally so it is released on success, on an
                        // empty result and on exceptions.
                        if (null != c) {
                            
                            c.close();
                        }
                    }
                    
                }
            }
        }
        else {
            
            // Null resolver, URI or MIME type is logged and "" returned.
            AppLog.log("input parameter error");
        }
        
        return strPath;
    }
    
    /**
     * cleanTempFiles
     * 
     * @param milli milli
     */
    public static void cleanTempFiles(final Long milli) {
        // milli is the minimum age in milliseconds a non-.tmp file must reach to be deleted; see
        // cleanDirectory for the null case.
        cleanDirectory(StoragePaths.tempDirPath, milli);
    }
    
    /**
     * cleanDirectory
     * 
     * @param strDir strDir
     * @param millis millis
     */
    private static void cleanDirectory(final String strDir, final Long millis) {
        // strExcepts starts as every full path in the directory; entries to keep are overwritten
        // with "", which deleteFiles skips, so whatever is still non-empty at the end is deleted.
        // A missing or unreadable directory gives null and nothing happens.
        String[] strExcepts = null;
        try {
            
            strExcepts = listFullPaths(strDir);
            
            if (null == strExcepts) {
            }
            else {
             
                long lastModified = 0;
                long now = System.currentTimeMillis();
                Long millisecond;
                
                for (int i = 0; i<strExcepts.length; i++) {
                    
                    // .nomedia
                    if (true == strExcepts[i].contains(".nomedia")) {
                        
                        // Any name containing ".nomedia" is always kept.
                        strExcepts[i] = "";
                    }
                    else {
                      
                        // tmpファイルは1日
                        if (true == strExcepts[i].contains(".tmp")){
                            
                            // Any name containing ".tmp" uses a fixed 86,400,000 ms (one day),
                            // whatever millis is.
                            millisecond = 86400000L;
                        }
                        else {
                            
                            if (null == millis) {
                                // With null millis the entry is left as its path, so every file
                                // other than .nomedia and .tmp files is deleted regardless of age.
                                continue;
                            }
                            millisecond = millis;
                        }
                        
                        // ファイルの時間差
                        lastModified = new File(strExcepts[i]).lastModified();
                        
                        // Files younger than the threshold are blanked and kept. Example:
                        // threshold 3,600,000 and a file modified 1,800,000 ms ago gives 3,600,000
                        // > 1,800,000, so it is kept; a file two hours old fails the test and is
                        // deleted.
                        if (millisecond > (now - lastModified)) {
                            
                            strExcepts[i] = "";
                        }
                    }
                }   
                deleteFiles(strExcepts);
            }
        } catch (Exception e) {
            
            // Any exception is logged and swallowed; callers get no result or error.
            AppLog.log(e.toString());
        }
    }
    
    /**
     * deleteUris
     * 
     * @param uris uris
     */
    public static void deleteUris(ArrayList uris) {

        if (null != uris) {
            
            ArrayList<String> deletePaths = new ArrayList<String>();
            deletePaths.clear();
            
            for(int i = 0; i < uris.size(); i++) {
                
                if(true == ((Uri)uris.get(i)).toString().startsWith("file://" + StoragePaths.tempDirPath)) {
                    
                    deletePaths.add(((Uri)uris.get(i)).getPath().replace("file://", ""));
                }
            }
            
            if(0 < deletePaths.size()) {
                
                try {
                    
                    // The deleted count and any exception are discarded.
                    deleteFiles(deletePaths.toArray(new String[0]));
                } catch (Exception excep) {
                }
            }
        }
    }
    
    /**
     * needsCleanup
     * 
     * @return boolean 空き容量不足 または 作業ファイルが多い場合 true
     */
    public static boolean needsCleanup() throws Exception {
        
        try {
            
            String strRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs fs = new StatFs(strRoot);
            // Free space is available blocks times block size; because blockSize is a double the
            // product is computed in double and cannot overflow int. Example: 50,000 blocks of
            // 4,096 bytes is 204,800,000, below 209,715,200, so true.
            double blockSize = fs.getBlockSize();
            
            // 空き容量が 200MB 未満
            if (fs.getAvailableBlocks() * blockSize < 2.097152E08) {
                
                return true;
            }
            
            // Full paths of the work directory; subdirectories are included and summed like files.
            String[] workFiles = listFullPaths(StoragePaths.workDirPath);
            
            if (null == workFiles) {
                
                // A missing or unreadable work directory counts as an error, not as "no cleanup
                // needed".
                throw new Exception("dont exist work file.");
            }
            
            double totalSize = 0.0;
            
            for (int i = 0; i < workFiles.length; i++) {
                
                // The sum stops as soon as the limit is passed. Example: files of 200 MB and 150
                // MB reach 367,001,600 bytes on the second file, above 314,572,800, so true.
                totalSize += new File(workFiles[i]).length();
                
                // 作業ファイルの合計が 300MB を超える
                if (totalSize > 3.145728E08) {
                    
                    return true;
                }
            }
            
            return false;
        } catch (Exception e) {
            
            // Every failure, including the missing-directory case, is rethrown as a plain
            // Exception carrying only the original's toString.
            throw new Exception(e.toString());
        }
    }
    
    /**
     * copyToFile
     * 
     * @param resolver resolver
     * @param uri uri
     * 
     * @return uri uri
     */
    public static Uri copyToFile(ContentResolver resolver,
            final Uri uri) {
        
        Uri ret = Uri.EMPTY;
        
        // JPEG として読めるか
        if (true != isReadableImage(resolver, uri)) {
            
            // The JPEG check runs first and opens the source once; a null URI or one that does not
            // pass the check returns Uri.EMPTY, so the null test below is only reached with a URI
            // that passed.
            return ret;
        }
        
        if (null == uri) {
            
            return ret;
        }
        
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        
        try {
            
            // ローカルファイル・メディアストアはそのまま返す
            if (true == isLocalOrMediaUri(uri)) {
                
                // A file under the external storage root or a MediaStore images URI is returned
                // unchanged, without copying.
                return uri;
            }
            
            inputStream = resolver.openInputStream(uri);
            
            String tempFilePath = StoragePaths.tempDirPath + "/"
                    + String.format("temp_%s", System.currentTimeMillis()) + ".jpg";
            
            // ファイルオブジェクト作成
            File tempFile = new File(tempFilePath);
            
            // OutputStream 作成
            fileOutputStream = new FileOutputStream(tempFile);
            
            // InputStreamからファイルへとデータをコピー
            byte[] buff = new byte[4096];
            int length = 0;
            // Copies in 4,096-byte chunks until read returns -1; only count bytes of each chunk
            // are written.
            while (-1 != (length = inputStream.read(buff))) {
                
                fileOutputStream.write(buff, 0, length);
            }
            // ret is set only after the whole stream is copied, so any exception leaves Uri.EMPTY.
            ret = Uri.fromFile(tempFile);
        } catch (FileNotFoundException e) {
    
        	AppLog.log(e.toString());
        } catch (Exception e) {
            
        	AppLog.log(e.toString());
        } catch (OutOfMemoryError e) {
            
            AppLog.log(e.toString());
            // Out-of-memory is caught, logged, a collection is requested and Uri.EMPTY returned.
            System.gc();
        } finally {
            
            // Each stream is closed in its own try so a failure closing one still lets the other
            // close.
            if (null != inputStream) {
                
                try {
                    
                    // InputStream を閉じる
                    inputStream.close();
                } catch (IOException e) {
                    
                    AppLog.log(e.toString());
                }
            }
            if (null != fileOutputStream) {
                
                try {
                    
                    // FileOutputStream を閉じる
                    fileOutputStream.close();
                } catch (IOException e) {
                    
                    AppLog.log(e.toString());
                }
            }
        }
        
        return ret;
    }

    /**
     * isLocalOrMediaUri
     * 
     * @param uri uri
     * 
     * @return boolean
     */
    private static boolean isLocalOrMediaUri(final Uri uri) {
        
        String strUri = uri.toString();
        
        if (strUri.startsWith("file://" +
                Environment.getExternalStorageDirectory().getAbsolutePath())
                || strUri.startsWith(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            
            return true;
        } else {
            
            return false;
        }
    }

    
    /**
     * isImageUri
     * 
     * @param resolver resolver
     * @param uri uri
     * 
     * @return boolean
     */
    public static boolean isImageUri(ContentResolver resolver, final Uri uri) {
        
        boolean ret = false;
        
        // The lookup always uses the image/jpeg columns, whatever the URI holds; true only when a
        // non-empty path is resolved and a file exists there.
        String strPath = queryDataPath(resolver, uri, "image/jpeg");
        
        // パスが取得 できたか
        if (!strPath.equals("")) {
            
            if (new File(strPath).exists()) {
                
                ret = true;
            }
        }
        
        return ret;
    }
    
    /**
     * deleteByName
     * 
     * @param resolver resolver
     * @param strFullPath strFullPath
     * 
     * @return boolean
     */
    public static boolean deleteByName(ContentResolver resolver,
            final String strFullPath) {
        boolean deleteResult = false;
        
        if ((null == strFullPath) || (null == resolver)) {
            
            return deleteResult;
        }
        
        // The extension picks the table; an unknown extension returns false without querying.
        String strMimeType = MediaFileUtils.getMimeType(strFullPath);
        
        if (null == strMimeType) {
            
            return deleteResult;
        }
        
        // Lookup uses the same substring match as queryFileRows, taking the first matching row.
        Uri uri = findUriByName(resolver, strFullPath, strMimeType);
        
        /* ファイルが存在しない */
        if (uri.equals(Uri.EMPTY) == true) {
            
        }
        else {
            
            try {
                
                // ファイルを削除する
                int num = resolver.delete(uri, null, null);
            
                if (num > 0) {
                    
                    // ファイル削除が正常終了した
                    deleteResult = true;
                }
            } catch (Exception e) {
                
            }
        }
        
        return deleteResult;
    }
    
    /**
     * deleteFile
     * 
     * @param path path
     * 
     * @return int
     */
    public static int deleteFile(final String path) {
        // Wraps the single path for deleteFiles, so a null path throws and "" returns 0.
        String[] fileArray = new String[1];
        fileArray[0] = path;
        
        return deleteFiles(fileArray);
    }
    
    /**
     * deleteFiles
     * 
     * @param paths paths
     * 
     * @return int
     */
    public static int deleteFiles(final String[] paths) {
        
        // Returns how many files were actually deleted, or -1 for a null array.
        int deleteSuccessCount = 0;
        
        // 引数チェック
        if (null == paths) {
            
            return -1;
        }
        
        // 引数チェック
        if ((1 == paths.length) && (paths[0].equals(""))) {
            
            // A single "" entry returns 0 at once; every entry must be non-null, since a null
            // element throws on equals.
            return deleteSuccessCount;
        }
        
        for (int i = 0; i < paths.length; i++) {
            // 空文字はスルーする
            if (paths[i].equals("")) {
                continue;
            }
            File targetFile = new File(paths[i]);
            
            // Missing files and failed deletes are not counted and are not errors.
            if (targetFile.exists()) {
                if (targetFile.delete()) {
                    deleteSuccessCount++;
                }
            }
        }
        
        return deleteSuccessCount;
    }
    
    /**
     * fileExists
     * 
     * @param strPath strPath
     * 
     * @return boolean
     */
    public static boolean fileExists(final String strPath) {
        
        // Null gives false; directories count as existing too.
        if (strPath == null) {
            return false;
        }
        
        File file = new File(strPath);
        if (file.exists()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * buildWorkFileNames
     * 
     * @param strFilePath strFilePath
     * @param page page
     * @param buildFullPath buildFullPath
     * 
     * @return String[]
     */
    public static String[] buildWorkFileNames(final String strFilePath, int page, final boolean buildFullPath) {
        
        // ファイルフルパスが指定されていない
        if (null == strFilePath) {
            
            return null;
        }
        
        // The extension is lowercased with its dot; a path with no '.' makes getExtension return
        // null, giving ".null", which is rejected below.
        String dot = "." + getExtension(strFilePath);    // 拡張子

        dot = dot.toLowerCase();
        
        if (StoragePaths.isImageFileName(dot) == true) {
            
            // Image files always get a single work file, so page is ignored.
            page = 1;
        }
        else {
            
            if (dot.equals(".pdf")) {

                    // PDF needs page of at least 1; any extension that is neither an image nor
                    // ".pdf" gives null.
                    if (0 >= page) {
            
                    return null;
                }
            }
            else {
            
                return null;
            }
        }
        
        // Base name is the text before the first '.' of the file name, e.g. "/sd/doc.v2.pdf" gives
        // "doc".
        String workFileBaseName = getBaseName(strFilePath);    // ファイル名
            
        if (null == workFileBaseName) {
            
            return null;        
        }
        
        String[] retFiles = null;
        
        // PDF はページ数分のwrkファイル名を生成する
        if (StoragePaths.isImageFileName(dot) == false) {
            
            ArrayList<String> files = new ArrayList<String>();
            files.clear();
                        
            // Example: "/sd/doc.pdf" with page 3 and buildFullPath false gives doc_0.wrk,
            // doc_1.wrk and doc_2.wrk; with true each is prefixed by the work directory and "/".
            for (int i = 0; i < page; i++) {
                
                if (true == buildFullPath) {
                    
                    files.add(StoragePaths.workDirPath + "/" + String.format("%s_%d", workFileBaseName, i) + ".wrk");
                }
                else {
                
                    files.add(workFileBaseName + String.format("_%d", i) + ".wrk");
                }
            }
            
            if (files.size() < 1) {
                
                return null;
            }
            
            retFiles = files.toArray(new String[0]);
        }
        else {
            
            if (true == buildFullPath) {
                
                retFiles = new String[1];
                // An image such as "photo.JPG" gives "photo.wrk"; getMimeType maps ".wrk" back to
                // image/jpeg.
                retFiles[0] = StoragePaths.workDirPath + "/" + workFileBaseName + ".wrk";
            }
            else{
                
                retFiles = new String[1];
                retFiles[0] = workFileBaseName + ".wrk";
            }
        }
        
        return retFiles;
    }

    /**
     * listFilesMatching
     * 
     * @param strDirPath strDirPath
     * @param strRegexp strRegexp
     * 
     * @return String[]
     */
    public static String[] listFilesMatching(final String strDirPath, final String strRegexp) {
        
        String[] strArray = null;
        
        ArrayList<String> matchFilePaths = new ArrayList<String>();
        
        matchFilePaths.clear();
        
        try {
            // Bare names, not full paths, in sorted order.
            strArray = listSortedFiles(strDirPath);  
        
            if (null != strArray) {
              
                // matchするファイル一覧を取得
                for (int i = 0; i<strArray.length; i++) {
                    
                    // String.matches needs the whole name to match the regex, not a part of it.
                    if (strArray[i].matches(strRegexp)) {
                    
                        matchFilePaths.add(strArray[i]);
                    }
                }
                
                if (0 == matchFilePaths.size()) {
                    
                    // No match gives {""} rather than an empty array, while null means the
                    // directory could not be listed; nextImageName tests element 0 for "".
                    return new String[]{""};
                }
                
                strArray = matchFilePaths.toArray(new String[0]);
            }
        } catch (Exception e) {
            
            AppLog.log(e.toString());
            strArray = null;
        }
        return strArray;
    }
    
    /**
     * nextImageName
     * 
     * @param strMimeType strMimeType
     * 
     * @return String
     */
    public static String nextImageName(String strMimeType) {
        
        if (null == strMimeType) {
            
            return null;
        }
        
        String strRet = null;
        String strParentPath = null;
        String strExtension = null;
        
        if (strMimeType.matches("image/..*")) {
         
            strExtension = ".jpg";
            strParentPath = StoragePaths.scanImageDirPath;
        }
        else if ( strMimeType.equals("application/pdf")) {
            
            strExtension = ".pdf";
            strParentPath = StoragePaths.scanPdfDirPath;
        }
        else {
            
            return null;
        }
        
        
        long now = System.currentTimeMillis();
        
        final String dateFormat = "yyyyMMdd";
        
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        
        // The date part is yyyyMMdd from the current time in the default time zone.
        String strNow = sdf.format(new Date(now));
       
        //ファイル名の決定
        String formatter ="%s_..*" + strExtension;
        // The format has one %s, so only strNow is used and the extra argument is ignored; the
        // result is the regex "<yyyyMMdd>_..*.jpg", where the '.' before the extension matches any
        // character.
        String matchStr = String.format(formatter, strNow, "..*");
        
        String[] dirMatchedFile = listFilesMatching(strParentPath, matchStr);

        // A directory that cannot be listed leaves strRet null, so null is returned.
        if (null == dirMatchedFile) {
        }
        else {
         
            // 現存ファイル有無
            if (true == dirMatchedFile[0].equals("")) {
                
             // 現存ファイル無し
                // 連番採番(00001固定)
                strRet = String.format("%s_%05d", strNow, 1);
            }
            else {
                
                // The next number is the highest sequence among today's files plus one; starting
                // at 1 keeps unparsable names (-1) from lowering it. Example: D_00001.jpg and
                // D_00007.jpg give 7, so D_00008; with no files the result is D_00001. Results
                // carry no extension.
                try {
                   
                    // 現存ファイルの最大連番取得
                    int maxSequenceNumber = 1;
                    int grpCnt;
                    
                    for (int i = 0; i < dirMatchedFile.length; i++) {
                       
                        // ファイルの連番を取得する
                        grpCnt = getSequenceNumber(dirMatchedFile[i]);
                        
                        if (grpCnt > maxSequenceNumber) {
                            
                            maxSequenceNumber = grpCnt;
                        }

                    }
                    
                    // 連番 1 加算
                    maxSequenceNumber++;
                    
                    // 連番取得
                    grpCnt = maxSequenceNumber;
                    
                    // 連番が5桁を超えるか確認する
                    if (grpCnt > 99999) {
                        
                        // Past 99,999 no name is given and null is returned.
                        return null;
                    }
                    strRet = String.format("%s_%05d", strNow, grpCnt);
                }
                catch ( Exception e)
                {
                    // An exception is logged and leaves strRet null.
                    AppLog.log(e.toString());
                }
            }
        }
        
        return strRet;
    }
    
    /**
     * listSortedFiles
     * 
     * @param strPath strPath
     * 
     * @return String[]
     */
    public static String[] listSortedFiles(final String strPath) {
        
        String[] strArray = null;
        
        try {
            
            File f = new File(strPath);
            // File.list gives null when the path is not a directory or cannot be read, and that
            // null is returned.
            strArray = f.list();
            
            if (null == strArray) {
                return null;                
            }
            // Sorted in natural String order, which is case-sensitive.
            Arrays.sort(strArray);
        } catch (Exception e) {
            
            AppLog.log(e.toString());
            strArray = null;
        }
        
        return strArray;
    }
    
    /**
     * isReadableImage
     * 
     * @param resolver resolver
     * @param uri uri
     * 
     * @return Boolean
     */
    public static Boolean isReadableImage(ContentResolver resolver, final Uri uri) {
        
        JpegChecker jpegChecker = new JpegChecker(); 
        
        // The result is false unless isBaselineJpegStream returns true on the opened stream; every
        // error path leaves false.
        Boolean ret = false;
        
        InputStream inputStream = null;
        
        // A null URI returns false without touching the resolver.
        if (null == uri) {
            
            return ret;
        }
        
        try {
            
            inputStream = resolver.openInputStream(uri);
            
            ret = jpegChecker.isBaselineJpegStream(inputStream);
        } catch (FileNotFoundException e) {
            
            AppLog.log(e.toString());
        } catch (Exception e) {
            
            AppLog.log(e.toString());
        } catch (OutOfMemoryError e) {
            
            AppLog.log(e.toString());
            // Out-of-memory is handled as in copyToFile and gives false.
            System.gc();
        } finally {
            
            // The stream is closed once the check is done, whatever its result.
            if (null != inputStream) {
                
                try {
                    
                    // InputStream を閉じる
                    inputStream.close();
                } catch (IOException e) {
                    
                    AppLog.log(e.toString());
                }
            }
        }
        
        return ret;
    }
    
    /**
     * findFirstImage
     * 
     * @param resolver resolver
     * @param value value
     * @param isPdf isPdf
     * 
     * @return String
     */
    public static String findFirstImage(ContentResolver resolver, final String value, final boolean isPdf) {
        
        String strRet = null;
        
        // Only the first generated name is tried; for a PDF that is page index 0. isPdf does not
        // affect the result.
        String[] fileArray = queryFileInfo(resolver, value, false);
        
        if (null == fileArray || fileArray.length < 1) {
            
            return strRet;
        }
        
        String strImagePathTmp = StoragePaths.filesDirPath + "/" + fileArray[0];
        // Returns the full path under the files directory only if that file exists, otherwise
        // null.
        if (true == MediaFileUtils.fileExists(strImagePathTmp)) {
            
            strRet = strImagePathTmp;
        }
        
        return strRet;
    }
    
    
    /**
     * listFullPaths
     * 
     * @param strParent strParent
     * 
     * @return String[]
     */
    public static String[] listFullPaths(final String strParent) {
        
        String[] list = null;
        
        try {
            
            File file = new File(strParent);
            list = file.list();
            
            if (null != list) {
                for (int i = 0; i<list.length; i++) {
                    
                    // Each name is joined to the parent with "/", e.g. "/sd/tmp" and "a.tmp" give
                    // "/sd/tmp/a.tmp"; order is whatever File.list gives.
                    list[i] = strParent + "/" + list[i];
                }
            }
        } catch (Exception e) {
            
            AppLog.log(e.toString());
            list = null;
        }
        
        return list;
    }
    
    /**
     * queryFileInfo
     * 
     * @param resolver resolver
     * @param strPath strPath
     * @param buildFullPath buildFullPath
     * 
     * @return String[]
     */
    public static String[] queryFileInfo(ContentResolver resolver, final String strPath, final boolean buildFullPath)
    {
        String[] strArray = null;
        
        String strFileName = "";
        
        // Null resolver or null or empty path returns null with no query.
        if (null == resolver || null == strPath || strPath.equals(""))
        {
            return strArray;
        }
        
        strFileName = MediaFileUtils.getFileName(strPath);
        // The MIME type from the file name picks the table, while the whole strPath is the
        // substring filter in queryFileRows.
        String strType = MediaFileUtils.getMimeType(strFileName);
        
        Cursor c = null;
        
        if (null != strType) {
            
            c = queryFileRows(resolver, strPath, strType);
        
            if((null != c)) {
                
                // Only the first matching row is read. Columns 0, 2 and 3 go to
                // buildImageFileNames in that order. Values "5",
                // "100" and "200" for a JPEG give aepp_5_3_100_200.jpg.
                int indexId = 0;
                int indexCreateAt = 2;
                int indexFileSize = 3;
                String id = "";
                String createdAt = "";
                String fileSize = "";
                
                id = c.isNull(indexId) ? "" : c.getString(indexId);
                createdAt = c.isNull(indexCreateAt) ? "" : c.getString(indexCreateAt);
                fileSize = c.isNull(indexFileSize) ? "" : c.getString(indexFileSize);
                
                // The cursor is closed before building names, so only the three values read above
                // are kept.
                c.close();
                
                // For PDF this gives 100 names, one per possible page index.
                strArray = buildImageFileNames(strType, id, createdAt, fileSize, buildFullPath);
            }
        }
        return strArray;
    }
    
    /**
     * findUriByName
     * 
     * @param resolver resolver
     * @param strFullPath strFullPath
     * @param strMimeType strMimeType
     * 
     * @return Uri
     */
    private static Uri findUriByName(ContentResolver resolver,
            final String strFullPath, final String strMimeType) {
        
        if (null == resolver || null == strFullPath || null == strMimeType) {
            
            return Uri.EMPTY;
        }
        
        if (strFullPath.equals("") || strMimeType.equals("")) {
            
            return Uri.EMPTY;
        }
        
        Uri ret = Uri.EMPTY;
        
        // The first row's column 0 is parsed as the numeric id and appended to the type's table
        // URI, e.g. id "42" gives that URI ending in "/42".
        Cursor c = queryFileRows(resolver, strFullPath, strMimeType);
        
        if (null != c) {
            
            // ファイルが無い場合
            if (0 == c.getCount()) {
                
                c.close();
                ret = Uri.EMPTY;
            }
            else {
                
                Long lFileId = null;
                
                /* ファイルが存在 */
                int indexFileId = 0;
                String fileId = "";
                
                fileId = (c.isNull(indexFileId) ? "" : c.getString(indexFileId));
                
                c.close();
                
                try {
                    
                    /* long型に変換 */
                    lFileId = Long.parseLong(fileId);
                }
                catch (NumberFormatException e) {
                    
                    // An empty or non-numeric id gives Uri.EMPTY.
                    AppLog.log(e.toString());
                    lFileId = null;
                }
                
                if (null != lFileId) {
                    
                    /* Uri 生成 */
                    ret = ContentUris.withAppendedId(
                            CanonEPP_Provider.uriForMimeType(strMimeType), lFileId);
                }
            }
        }
        // The result is never null; Uri.EMPTY marks not found.
        return ret;
    }
    
    /**
     * cleanWorkFiles
     * 
     * @param milli milli
     */
    public static void cleanWorkFiles(final Long milli) {
        
        // Same age rules as cleanTempFiles, applied to the work directory.
        cleanDirectory(StoragePaths.workDirPath, milli);
    }
    
    /**
     * hasNoEntries
     * 
     * @param resolver resolver
     * @param strMimeType strMimeType
     * 
     * @return boolean
     */
    public static boolean hasNoEntries(ContentResolver resolver,
            final String strMimeType) {
        
        boolean ret = true;
        
        // リゾルバはnullか
        if (null == resolver) {
            
            // Null resolver or null or empty MIME type throws IllegalArgumentException rather than
            // returning a value.
            throw new IllegalArgumentException();
        }
        
        // 引数はnullか
        if (null == strMimeType) {
            
            throw new IllegalArgumentException();
        }
        
        // 引数は空文字か
        if (strMimeType.equals("")) {
            
            throw new IllegalArgumentException();
        }
        
        // No filter, so every row of the type's table is considered; a null cursor, from no rows,
        // unmounted storage or a query error, leaves true.
        Cursor c = queryFileRows(resolver, null, strMimeType);
        
        // データベースアクセスが正常終了した
        if (null != c) {
            
            // ファイルがすでに存在しているか
            ret = c.getCount() <= 0;
            c.close();
        }
        return ret;
    }
    
    /**
     * renameFile
     * 
     * @param strOldPath strOldPath
     * @param strNewPath strNewPath
     * 
     * @return boolean
     */
    public static boolean renameFile(final String strOldPath,
            final String strNewPath) {
        
        boolean ret = false;
        
        try {
            
            File oldFile = new File(strOldPath);
            File newFile = new File(strNewPath);
            
            // An existing target is deleted first, before the name checks below; if it cannot be
            // deleted the rename is not tried and false is returned.
            if (newFile.exists() && false == newFile.delete()) {
                
                return ret;
            }
            
            if (null == MediaFileUtils.getFileName(strNewPath)) {
                
                return ret;
            }
            
            // The new path must contain '/', otherwise false.
            if (null == MediaFileUtils.getParentPath(strNewPath)
                    ) {
                
                return ret;
            }
            
            // The result is File.renameTo's; exceptions, such as from a null path, are logged and
            // give false.
            ret = oldFile.renameTo(newFile);
        }
        catch (Exception e) {
            
            AppLog.log(e.toString());
        }
        
        return ret;
    }
    
    /**
     * listImageFiles
     * 
     * @param resolver resolver
     * @param strCondition strCondition
     * @param buildFullPath buildFullPath
     * 
     * @return String[]
     */
    public static String[] listImageFiles(ContentResolver resolver, final String strCondition, final boolean buildFullPath) {
        
        String strImageFilePath;
        int i = 0;
        
        ArrayList<String> imagePaths = new ArrayList<String>();
        imagePaths.clear();
       
        String[] fileNames = null;
        String[] strArray = null;
        
        // Bare names are fetched so the files-directory prefix is added once below.
        fileNames = queryFileInfo(resolver, strCondition, false);
        
        if (null == fileNames || fileNames.length < 1) {
            return strArray;
        }
        
        for (i = 0; i< fileNames.length; i++) {
            
            strImageFilePath = StoragePaths.filesDirPath + "/" + fileNames[i];
            
            // Only names with an existing file are kept; for a PDF all 100 candidate pages are
            // probed.
            if (true == MediaFileUtils.fileExists(strImageFilePath)) {

                if (true == buildFullPath) {
                    
                    imagePaths.add(strImageFilePath);
                }
                else {
                
                    imagePaths.add(fileNames[i]);
                }
            }
        }

        if (0 == imagePaths.size()) {
            
            // No existing file gives {""}, while null means no matching row or an unknown type.
            return new String[]{""};
        }
        strArray = imagePaths.toArray(new String[0]);
        
        return strArray;
    }
    
    /**
     * buildImageFileNames
     * 
     * @param strMimeType strMimeType
     * @param strId strId
     * @param strCreatedAt strCreatedAt
     * @param strFileSize strFileSize
     * @param buildFullPath buildFullPath
     * 
     * @return String[]
     */
    public static String[] buildImageFileNames(String strMimeType, String strId, String strCreatedAt, String strFileSize, final boolean buildFullPath) {
        
        String formater = null;
        int loop = 1;    // ループ回数
        String[] strArray = null;
        
        if (null == strMimeType || null == strId || null == strCreatedAt || null == strFileSize) {
            
            return strArray;
        }
        
        if (true == strMimeType.matches("image/..*")) {
            
            // jpg ファイル
            formater = "aepp_%s_3_%s_%s.jpg";    
            loop= 1;
        }
        else if (true == strMimeType.matches("application/pdf")) {
            
            //pdf ファイル
            formater = "aepp_%s_4_%s_%s_%d.jpg";
            loop = 100;
        }
        else {
            
            // Other types are logged and give null.
            AppLog.log("");
            return strArray;
        }
                
        if ( 1 < loop) {
            
            ArrayList<String> files = new ArrayList<String>();
            
            files.clear();
            
            for ( int i = 0; i < loop; i++) {
                
                if (true == buildFullPath) {
                    
                    files.add(StoragePaths.filesDirPath + "/" + String.format(formater, strId, strCreatedAt, strFileSize, i)); 
                }
                else {
                    
                    files.add(String.format(formater, strId, strCreatedAt, strFileSize, i)); 
                }
                
            }
            strArray = files.toArray(new String[0]);
        }
        else {
            
            if (true == buildFullPath) {
            
                // With buildFullPath each name is prefixed by the files directory and "/".
                strArray = new String[]{StoragePaths.filesDirPath + "/" + String.format(formater, strId, strCreatedAt, strFileSize)};
            }
            else {
                strArray = new String[]{String.format(formater, strId, strCreatedAt, strFileSize)};
            }
        }
        
        return strArray;
    }
    
    
    /**
     * getFileName
     * 
     * @param strPath strPath
     * 
     * @return String
     */
    public static String getFileName(final String strPath) {
        String ret = null;
        
        try {
            
            int sep = strPath.lastIndexOf("/");
            // Text after the last '/', e.g. "/sd/a.jpg" gives "a.jpg"; no '/' gives the whole
            // string, a trailing '/' gives "", and a null path is caught and gives null.
            ret = sep >= 0 ? strPath.substring(sep + 1) : strPath;
        }
        catch (Exception e) {
            
            AppLog.log(e.toString());
            ret = null;
        }
        
        return ret;
    }
    
    /**
     * getParentPath
     * 
     * @param strPath strPath
     * 
     * @return String
     */
    public static String getParentPath(final String strPath) {
        
        String ret = null;
        try {
            
            int sep = strPath.lastIndexOf("/");
            
            // "/sd/a.jpg" gives "/sd", "/a.jpg" gives "", and a path with no '/' or a null path
            // gives null.
            if (sep >= 0) {
                
                if (0 == sep) {
                    
                    ret = "";
                }
                else {
                    
                    ret = strPath.substring(0, sep);
                }
            }
        }
        catch (Exception e) {
            
            AppLog.log(e.toString());
        }
        
        return ret;
    }
    
    /**
     * getBaseName
     * 
     * @param strPath strPath
     * 
     * @return String '.' が無い場合は引数をそのまま返す
     */
    public static String getBaseName(final String strPath) {
        
        String ret = strPath;
        
        try {
            
            // Cut at the first '.' of the file name: "a.tar.gz" gives "a" and ".nomedia" gives "";
            // with no '.' the argument is returned whole, directories included, and null input
            // gives null.
            String fileName = getFileName(strPath);
            int sep = fileName.indexOf(".");
            if (sep >= 0) {
                
                if (0 == sep) {
                    
                    ret = "";
                }
                else {
                    
                    ret = fileName.substring(0, sep);
                }
            }
        }
        catch (Exception e) {
            
            AppLog.log(e.toString());
            ret = null;
        }
        
        return ret;
    }
    
    /**
     * getExtension
     * 
     * @param strPath strPath
     * 
     * @return String
     */
    public static String getExtension(final String strPath) {
        
        String ret = null;
        
        try {
            
            // The last '.' is searched in the whole string, not just the file name: "a.tar.gz"
            // gives "gz", "b.JPG" gives "JPG", and no '.' or a null path gives null.
            int sep = strPath.lastIndexOf(".");
            ret = sep >= 0 ? strPath.substring(sep + 1) : null;
        }
        catch (Exception e) {
            
            AppLog.log(e.toString());
        }
        
        return ret;
    }
    
    /**
     * getMimeType
     * 
     * @param value value
     * 
     * @return String
     */
    public static String getMimeType(final String value) {
        
        String strDot = null;
        String ret = null;
        final String BMP_EXTENSION = ".bmp";
        
        strDot = getExtension(value);
        
        if (null == strDot) {
            return ret;
        }
        // The dot is added back and the extension lowercased, so "scan.PDF" gives application/pdf;
        // ".wrk" maps to image/jpeg along with the extensions isJpegExtension accepts, and unknown
        // extensions give null.
        strDot = "." + strDot; // '.' を付加
        strDot = strDot.toLowerCase();        
        if (StoragePaths.isJpegExtension(strDot) || strDot.equals(".wrk")) {
           
            ret = "image/jpeg";
        }
        else if (strDot.equals(".gif")) {
            
            ret = "image/gif";
        }
        else if (strDot.equals(".png")) {
            
            ret = "image/png";
        }        
        else if (strDot.equals(BMP_EXTENSION)) {
            
            ret = "image/x-ms-bmp";
        }
        else if (strDot.equals(".pdf")) {
            
            ret = "application/pdf";
        }
        
        return ret;
    }
    
    /**
     * getSequenceNumber
     * 
     * @param strPath strPath
     * 
     * @return int
     */
    public static int getSequenceNumber(final String strPath) {
        
        int ret = -1;
            
        try {

            String str = MediaFileUtils.getBaseName(strPath);
            
            // Reads the number between the first and last '_' of the base name, or after the only
            // '_'. Examples: "D_00007.jpg" gives 7, "a_12_b.jpg" gives 12; no '_' or a non-numeric
            // part gives -1, the latter logged.
            int idx1st = str.indexOf("_");
            int idx2nd = str.lastIndexOf("_");
            if (idx1st >= 0) {
                
                // 2つ目が存在しない
                if (idx1st == idx2nd) {
                    
                    ret = Integer.parseInt(str.substring(idx1st + 1));
                }
                else {
                    
                    ret = Integer.parseInt(str.substring(idx1st + 1, idx2nd));
                }
            }
        } catch (Exception e) {
            
            AppLog.log(e.toString());
        }
        
        return ret;
    }
}
