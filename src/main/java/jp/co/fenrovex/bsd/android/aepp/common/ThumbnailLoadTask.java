/*
 * Decodes thumbnails for a list of file paths on an AsyncTask thread, one request at a time, and
 * tells either a PageAdapter or a Handler when each one finishes. Callers start it once with
 * startWithHandler or startWithListener and then post requests with requestLoad. processRequests
 * pops a request, decodes it into the single current slot, publishes progress and waits on this
 * object's monitor until requestLoad or stopWithCallback calls notifyAll; getCurrentBitmap reads
 * that slot. Separately, getBitmap decodes on the caller's thread through a SoftReference cache
 * keyed by position.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import jp.co.fenrovex.bsd.android.aepp.activity.R;
import jp.co.fenrovex.bsd.android.aepp.activity.PageAdapter;

/**
 * @brief 非同期サムネールデコードタスク
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * ハンドラーメッセージ送信用
     */
    protected Handler handler = null;

    /**
     * デコードリクエストのスタック
     */
    protected Stack<LoadRequest> requests = new Stack<LoadRequest>();

    /**
     * アプリケーションコンテキスト
     */
    protected Activity activity;

    /**
     * サムネール画像ファイルパス
     */
    protected ArrayList<String> paths = new ArrayList<String>();

    /**
     * 画像更新を通知するアダプタ
     */
    protected PageAdapter listener;

    /**
     * 読込み完了時に呼ぶインターフェース
     */
    protected LoadCompletionListener doneCallback;

    /**
     * 成功済みリクエスト
     */
    protected CachedBitmap current = null;

    /**
     * 実行可能か
     */
    protected boolean active;

    /**
     * 処理を中止したかどうか
     */
    protected boolean stopped;

    /**
     * 生成したサムネールビットマップのキャッシュ
     */
    public HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<Integer, SoftReference<Bitmap>>();

    /**
     * Handlerのメッセージコード
     */
    protected int messageCode;

    /**
     * キャッシュからサムネールビットマップを取得する
     *
     * @param position ビットマップのインデックス
     * @return 保持されたデータが有効な場合、ビットマップイメージまたはnull
     */
    public Bitmap getCachedBitmap(int position) {
        Bitmap bitmap = null;
        // The result is null both when the position was never cached and when the garbage
        // collector has cleared the soft reference.
        SoftReference<Bitmap> softRef = cache.get(position);
        if (softRef != null) {
            bitmap = softRef.get();
        }

        return bitmap;
    }

    /**
     * @param position index
     * @return ビットマップイメージ
     */
    public Bitmap getBitmap(int position, int targetWidth, int targetHeight, boolean bFlip) {
        Bitmap bitmap = null;

        if (paths == null || activity == null) {
            return bitmap;
        }

        // A position past the end gives null; a negative position passes this check, and paths.get
        // then throws, which is caught below and also gives null.
        if (paths.size() <= position) {
            return bitmap;
        }

        Bitmap source = null;
        try {
            // The cache key is the position alone, so a bitmap cached at one size is returned for
            // any later size; the flip is applied after the lookup, so the cache holds the
            // unrotated image.
            source = getCachedBitmap(position);

            if (null == source) {
                source = decodeThumbnail(position, targetWidth, targetHeight);
            }
            if (source != null && bFlip) {
                bitmap = ImageUtils.rotate(source, 180.0f);
            } else {
                bitmap = source;
            }
        } catch (Exception ex) {
            AppLog.log(ex.toString());
        } catch (OutOfMemoryError e) {
            AppLog.log(e.toString());
            // After running out of memory, the platform's ic_delete icon is returned so the caller
            // still gets something to draw.
            System.gc();
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    android.R.drawable.ic_delete);
        }

        return bitmap;
    }

    /**
     * インデックスのファイルをデコードし、キャッシュに保存する
     *
     * @param position インデックス位置
     * @param width    デコードするビットマップの幅
     * @param height   デコードするビットマップの高さ
     * @return デコードした結果イメージ
     */
    private Bitmap decodeThumbnail(int position, int width, int height) {
        String path = paths.get(position);
        Bitmap bitmap = ImageUtils.decodeBitmap(path, width, height, 0, Bitmap.Config.RGB_565);

        if (bitmap != null) {
            cacheBitmap(position, bitmap);
        }

        return bitmap;
    }

    /**
     * 最新のキャッシュ画像を保持
     *
     * @param position インデックス位置
     * @param bitmap   キャッシュサムネールビットマップ
     */
    private synchronized void setCurrent(int position, Bitmap bitmap) {
        // A new object is set under the same lock as getCurrentBitmap, so a reader always sees a
        // matching index and bitmap.
        current = new CachedBitmap();
        current.index = position;
        current.bitmap = bitmap;
    }

    /**
     * 読込リクエストを処理
     *
     * @return 処理結果
     */
    protected Boolean processRequests() {
        LoadRequest request;
        boolean retValue = true;

        // The outer loop runs until stopped or until a decode fails; the inner loop empties the
        // stack before the thread waits.
        while (!stopped) {
            while (requests.size() != 0) {
                if (stopped) {
                    break;
                }

                request = popRequest();
                // popRequest returns null if the stack was emptied after the size check, for
                // example by deactivate, and the loop then checks again.
                if (request == null) {
                    // 空の場合
                    continue;
                }

                // リクエストを処理する
                retValue = decodeRequest(request);
                // A failed decode ends the loop with false, which onPostExecute turns into the
                // error dialog.
                if (!retValue) {
                    break;
                }

                // 完了したリクエストを通達する
                publishProgress();
            }

            if (stopped || !retValue) {
                break;
            }

            // スレッドを待機状態にする
            try {
                synchronized (this) {
                    // An interrupt, such as from cancel(true), only loops back to check stopped.
                    // Both conditions are checked again under the lock, so a stop or request made
                    // since the checks above is not missed.
                    if (!stopped && requests.size() == 0) {
                        wait();
                    }
                }
            } catch (InterruptedException interruptedException) {
                // 何もしない
            }
        }

        return retValue;
    }

    /**
     * スタックされたリクエストを処理して読み込む
     */
    protected Boolean runInBackground(Void... unused) {
        // active is false if neither start method ran or the task was deactivated; false leads to
        // the error dialog.
        if (!active) {
            AppLog.log("");
            return false;
        }

        return processRequests();
    }

    /**
     * サムネールのビットマップをキャッシュにストアする
     */
    public void cacheBitmap(int index, Bitmap bitmap) {
        // ビットマップをキャッシュにいったん保存
        if (!cache.containsKey(index)) {
            // The first bitmap stored for a position is kept; an existing key is not replaced,
            // even after its reference has been cleared.
            cache.put(index, new SoftReference<Bitmap>(
                    bitmap));
        }
    }

    /**
     * ハンドラを指定してタスクを開始する
     *
     * @param activity アプリケーションコンテキスト
     * @param handler  結果受け取り用ハンドラ
     * @param msgCode  送信するメッセージコード
     * @param names    アイテムのファイル名配列
     */
    public void startWithHandler(Activity activity, Handler handler, int msgCode, String[] names) {
        // With a null activity the task is never executed, so later requestLoad calls return
        // false.
        if (activity == null) {
            return;
        }

        this.activity = activity;
        listener = null;
        this.handler = handler;
        messageCode = msgCode;

        // ファイル名パスの取得
        paths.clear();
        // Request indexes refer to positions in this copied list.
        for (int i = 0; i < names.length; i++) {
            paths.add(names[i]);
        }

        // スレッド開始
        requests.clear();
        // active is set before execution so that requestLoad calls made right after starting are
        // accepted even before the background loop begins.
        active = true;
        // An AsyncTask can execute only once, so each instance can be started once. It runs on
        // the thread pool, beside a ThumbnailLoader that waits for requests on its own thread.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * リスナーを指定してタスクを開始する
     *
     * @param activity アプリケーションコンテキスト
     * @param listener 画像更新を通知するアダプタ
     * @param names    アイテムのファイル名配列
     */
    public void startWithListener(Activity activity, PageAdapter listener, String[] names) {
        if (activity == null) {
            return;
        }

        this.activity = activity;
        this.listener = listener;
        handler = null;

        // ファイル名パスの取得
        paths.clear();
        for (int i = 0; i < names.length; i++) {
            paths.add(names[i]);
        }

        // スレッド開始
        requests.clear();
        active = true;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        // After cancel(true) this runs instead of onPostExecute, so doneCallback is not called on
        // that path.
        deactivate();
    }

    /**
     * スレッド終了後、リソースの解放、コールバックインターフェースを呼んで
     * サムネール読み込み終了を通達
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // リクエストを破棄して非アクティブにする
        deactivate();

        // A failure shows a non-cancelable error dialog unless the activity is finishing; on
        // success the stop callback, if any, is called after deactivation.
        if (!result) {
            AppLog.log("");
            // エラーダイアログを表示する
            if (!activity.isFinishing()) {
                AlertDialog alert = DialogHelper.createTitledDialog(activity, activity
                        .getString(R.string.n17_9_app_error), activity
                        .getString(R.string.n17_11_msg_app_error));

                alert.setCancelable(false);
                alert.setOnCancelListener(new DialogCancelListener(this));
                alert.show();
            }
        } else {
            if (doneCallback != null) {
                // リスナー実行
                doneCallback.notifyDone();
            }
        }
    }

    /**
     * タスク開始前処理、パラメータ初期化
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This runs on the UI thread inside executeOnExecutor, before doInBackground, so stop
        // state and the callback start clean for this run.
        stopped = false;
        doneCallback = null;
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        notifyProgress(values);
    }

    /**
     * 画像更新を通知するアダプタを設定する
     */
    public void setListener(PageAdapter listener) {
        // Once inactive, a new adapter is ignored.
        if (active) {
            this.listener = listener;
        }
    }

    /**
     * @brief タスクの中止リクエスト
     * @param listener 中止完了時に呼ぶリスナー
     */
    public void stopWithCallback(LoadCompletionListener listener) {
        // A second stop call returns without calling its listener.
        if (stopped) {
            // 二重呼び出し禁止
            return;
        }

        // When the task is not running, the listener is called at once on the caller's thread.
        if (!active) {
            if (listener != null) {
                listener.notifyDone();
            }

            return;
        }

        // スレッドを停止させる
        stopped = true;

        // リスナーを保存
        doneCallback = listener;

        // 待機中のスレッドを起こす
        try {
            synchronized (this) {
                // This wakes the waiting loop so it sees stopped and returns, which leads to
                // onPostExecute and the saved callback.
                notifyAll();
            }
        } catch (Exception ex) {
            AppLog.log(ex.toString());
        }

        // タスクがキャンセルされておらず、コールバックを渡されない場合はキャンセルする。
        if (!isCancelled() && listener == null) {
            // With no listener the task is cancelled with interrupt, and onCancelled then
            // deactivates it.
            cancel(true);
        }
    }

    /**
     * スタックスレッドにサムネールデコードのリクエストを行う
     *
     * @param index       インデックス位置
     * @param orientation 回転角度
     */
    public boolean requestLoad(int index, int width, int height, int orientation, boolean bFlip) {
        synchronized (this) {
            if (!active) {
                return false;
            }

            // Requests with a negative index or orientation, or a size that is not positive, are
            // refused with false.
            if (index < 0 || width <= 0 || height <= 0 || orientation < 0) {
                return false;
            }

            LoadRequest request = new LoadRequest(index, width, height, orientation, bFlip);

            // Clearing first keeps only the newest request: if requests for 3, 4 and 5 arrive
            // before the thread wakes, only 5 is decoded.
            requests.clear();
            requests.push(request);

            // スレッドを起動する
            try {
                // The monitor is already held by the outer block; this inner block re-enters it.
                synchronized (this) {
                    notifyAll();
                }
            } catch (Exception ex) {
                AppLog.log(ex.toString());
            }

            return true;
        }
    }

    /**
     * サムネールデコードのリクエストを実行する
     *
     * @param request サムネールデコードのリクエスト
     * @return 処理の結果
     */
    protected boolean decodeRequest(LoadRequest request) {
        boolean retValue = false;
        Bitmap bitmap = null;

        try {
            // リクエストを処理する
            bitmap = ImageUtils.decodeBitmap(paths.get(request.index), request.width,
                    request.height, request.orientation, Bitmap.Config.RGB_565);

            // The flip is applied to the decoded result before it is stored in current.
            if (bitmap != null && request.flip) {
                bitmap = ImageUtils.rotate(bitmap, 180.0f);
            }

            // リクエスト結果をチェック
            if (bitmap == null) {
                // 空のものは、代替Bitmapを使う
                AppLog.log("");
                // A file that cannot be decoded gets the ic_delete icon and counts as success;
                // only an exception or running out of memory returns false.
                bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        android.R.drawable.ic_delete);
            }
        } catch (Exception ex) {
            AppLog.log(ex.toString());
            System.gc();
            bitmap = null;
        } catch (OutOfMemoryError e) {
            AppLog.log(e.toString());
            bitmap = null;
            System.gc();
        }

        if (bitmap != null) {
            retValue = true;
            // The result replaces current and is not put in the cache.
            setCurrent(request.index, bitmap);
        }

        return retValue;
    }

    /**
     * 最新キャッシュ画像を取得
     *
     * @param position 位置
     * @return 選択された位置の読み込み結果
     */
    public synchronized Bitmap getCurrentBitmap(int position) {
        // Only the latest decode can be returned, and only while active; any other position gets
        // null.
        if (active) {
            if (current != null) {
                if (position == current.index) {
                    return current.bitmap;
                }
            }
        }

        return null;
    }

    /**
     * 非アクティブにしてリクエストを破棄する
     */
    protected synchronized void deactivate() {
        // Being synchronized, this cannot interleave with requestLoad, which checks active under
        // the same lock.
        active = false;
        requests.clear();
    }

    /**
     * 処理完了をアダプタへ通達
     */
    protected void notifyProgress(Void... values) {
        // The adapter takes priority over the handler, and nothing is sent once stopped is set.
        if (!stopped) {
            // 画像更新を通達
            if (listener != null) {
                listener.onThumbnailUpdated();
            } else if (handler != null) {
                handler.sendEmptyMessage(messageCode);
            }
        }
    }

    /**
     * スレッドのスタックからリクエストを取得
     *
     * @return サムネールデコードのリクエスト
     */
    protected synchronized LoadRequest popRequest() {
        if (requests.size() == 0) {
            return null;
        }

        return requests.pop();
    }

    /**
     * 読込タスクの中断リクエスト
     */
    public void stop() {
        // With no callback, stopWithCallback also cancels the task.
        stopWithCallback(null);
    }

    /**
     * The background work goes through runInBackground, which refuses to run unless the task was
     * started.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return runInBackground(params);
    }

    /**
     * アイテム数の取得
     *
     * @return アイテム数
     */
    public int getCount() {
        if (paths == null) {
            return 0;
        }
        return paths.size();
    }

}
