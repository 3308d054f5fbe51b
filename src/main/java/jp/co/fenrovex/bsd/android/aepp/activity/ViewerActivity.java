/*
 * Preview screen for a PDF or a set of images. onCreate checks the Intent extras, builds a
 * PageSession for PDFs or starts a ThumbnailLoadTask for images, and reads the display flags.
 * onResume rebuilds the gallery through showDetailView and registers two receivers that onPause
 * removes. Key and trackball input move focus between the gallery and the print button. Printing
 * goes through ProcessHandler and ends in sendToPrinter, which hands the page files to the printer
 * screen.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;
import jp.co.fenrovex.bsd.android.aepp.common.DialogManager;
import jp.co.fenrovex.bsd.android.aepp.common.LoadCompletionListener;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;
import jp.co.fenrovex.bsd.android.aepp.common.MenuDialogs;
import jp.co.fenrovex.bsd.android.aepp.common.PdfViewerController;
import jp.co.fenrovex.bsd.android.aepp.common.ThumbnailLoadTask;
import jp.co.fenrovex.bsd.android.aepp.network.scan.PdfImageExtractor;

/**
 * 共通プレビューActivity
 * 
 */
public class ViewerActivity extends Activity implements LoadCompletionListener {

    /**
     * Read from the FLG_ROTATE extra; it ends up false when the extra is absent.
     */
    boolean rotateFlag;
    /** 印刷ボタン表示フラグ. */
    private boolean showPrint;
    /** 共有・削除ボタン表示フラグ */
    private boolean shareDelete;

    /**
     * For images this is the same array as orgPaths. For PDFs it comes from the THUMB_PATH extra
     * or falls back to the PageSession work files.
     */
    String[] thumbPaths;
    String[] orgPaths;
    private String mimeType;
    private String infoText; // 基本情報
    private String screenName; // 画面名

    /**
     * Built with the field, so its adapter exists before onCreate passes it to the loaders.
     */
    GalleryController galleryLayout = new GalleryController(this); // ギャラリー表示用レイアウト

    DialogManager alertHelper; // ダイアログ表示（foreground)
    AlertDialog processingDialog; // ダイアログ表示（background)
    AlertDialog errorDialog; // ダイアログ表示（Error)

    PdfViewerController pdfViewer; // PDF読み込み＆表示用
    ThumbnailLoadTask imageViewer; // 画像読み込み＆サムネール作成用

    /**
     * Set only by openScanFile for a PDF. For images it stays null, and sendToPrinter then leaves
     * every rotation flag false.
     */
    PageSession printJob = null; // 現在のprint job

    /**
     * Set after a key-down is handled so that repeated downs fall through; any non-down key event
     * clears it.
     */
    private boolean focusLocked = false;

    /**
     * Set when onCreate rejects the Intent, so showDetailView shows the load error dialog.
     */
    private boolean loadFailed;

    /**
     * Intent処理
     */
    private final ProcessStatusReceiver progressReceiver = new ProcessStatusReceiver(this);

    /**
     * メデイアスキャン完了後intent
     */
    private final BroadcastReceiver mediaReceiver = new MediaScanReceiver(this);

    /**
     * 指定ファイルを印刷用に読み込む
     * 
     * @param orgFile
     * @return
     */
    private boolean openScanFile(final String orgFile) {
        // true only when the file opens, has at least one page, and work file names are built.
        boolean isOk = false;

        PdfImageExtractor mfs = new PdfImageExtractor();

        if (mfs.open(orgFile)) {
            int pageCount = mfs.getImageCount();
            // The 180-degree flag becomes fitAll, which later makes sendToPrinter flag odd-indexed
            // pages for rotation.
            boolean fitAll = mfs.isRotated180();
            // The file is closed as soon as the page count and type are read.
            mfs.close();

            if (pageCount >= 1) {
                printJob = new PageSession(this, orgFile, pageCount, fitAll);

                if (printJob != null) {
                    // One work file name per page; a null result makes the method return false.
                    printJob.pagePaths = MediaFileUtils.buildWorkFileNames(orgFile, pageCount,
                            true);

                    if (printJob.pagePaths != null) {
                        bindPrintListener();
                        isOk = true;
                    }
                }
            }
        }

        return isOk;
    }

    /**
     * Called from every onResume, so the whole view is inflated again and the loaders are pointed
     * at the new gallery adapter.
     */
    final void showDetailView() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View detailview = inflater.inflate(R.layout.detailview_base, null);
        setContentView(detailview);

        // 読み込みエラーチェック
        boolean loadError = loadFailed;

        // Any missing original file counts as a load error, so a file deleted while paused leads
        // to dialog 0 on the next resume.
        if (!loadError) {
            for (int i = 0; i < orgPaths.length; i++) {
                if (!MediaFileUtils.fileExists(orgPaths[i])) {
                    loadError = true;
                    break;
                }
            }
        }

        if (!loadError) {
            setTitle(getString(R.string.n4_3_app_name) + "  - " + screenName + " -");
            // サムネールを表示する
            galleryLayout.init(detailview, thumbPaths, infoText, showPrint);

            // The loaders created in onCreate still hold the old adapter, so they are re-pointed
            // here.
            if (pdfViewer != null) {
                pdfViewer.setListener(galleryLayout.getAdapter());
            }

            if (imageViewer != null) {
                imageViewer.setListener(galleryLayout.getAdapter());
            }

            focusLocked = false;
        } else {
            showDialog(0);
        }
    }

    /**
     * ダイアログの表示
     */
    private void setupAlerts() {
        // Dismissing the message dialog runs FinishOnDismissListener and dismissing the wait
        // dialog runs StopLoadingOnDismissListener.
        alertHelper = new DialogManager(this);
        alertHelper.setMessageDismissListener(new FinishOnDismissListener(this));
        alertHelper.setWaitDismissListener(new StopLoadingOnDismissListener(this));
    }

    final void showAppError() {
        alertHelper.showMessageDialog(getString(R.string.n17_11_msg_app_error));
    }

    /**
     * 印刷イベントを処理するリスナー
     */
    private void bindPrintListener() {
        // Messages from notifyDone go to this handler, so printJob must exist before notifyDone is
        // called.
        printJob.handler = new ProcessHandler(this);

    }

    final String buildProgressMessage() {
        String progressMessage = getString(R.string.n24_3_msg_processing);

        // The page line is added only after the first page. Example: progress 2 with pageCount 5
        // formats 3 and 5 into the page-total text.
        if (printJob.progress > 0 && printJob.pageCount > 0) {
            progressMessage += "\n"
                    + String.format(getString(R.string.n7_21_print_page_total),
                            printJob.progress + 1, printJob.pageCount);
        }

        return progressMessage;
    }

    @Override
    public void notifyDone() {
        // Relies on printJob and its handler set by openScanFile.
        printJob.handler.sendEmptyMessage(1);
    }

    /**
     * Print from the image viewer: the loader is stopped and ProcessHandler sends thumbPaths.
     */
    final void startPrint() {
        imageViewer.stop();
        new ProcessHandler(this).sendEmptyMessage(1);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // ハードウェアキーによる選択動作制御

        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // A key held down sends repeated downs; after the first one is handled they go to
                // the default dispatch until the key-up resets the lock.
                if (focusLocked) {
                    // 既にフォーカス処理済み
                    return super.dispatchKeyEvent(event);
                }
                // ギャラリーと印刷ボタンのみ対象
                final Gallery gallery = galleryLayout.getGallery();
                final Button printBtn = galleryLayout.getPrintButton();

                // Both views exist only after showDetailView has initialized the gallery.
                if (gallery == null || printBtn == null) {
                    return super.dispatchKeyEvent(event);
                }

                int pos;

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // ギャラリーフォーカスに移動
                        focusLocked = true;
                        gallery.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // 印刷が有効ならフォーカス移動
                        if (printBtn.getVisibility() == View.VISIBLE) {
                            focusLocked = true;
                            printBtn.requestFocus();
                        }
                        // Consumed even when the print button is hidden.
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        pos = -1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        pos = 1;
                        break;
                    default:
                        return super.dispatchKeyEvent(event);
                }

                focusLocked = true;
                // Left/right move relative to the current selection. Example: count 3, selected 2,
                // RIGHT gives 3, which fails the bounds check and is consumed without moving.
                pos = pos + gallery.getSelectedItemPosition();

                if (pos + 1 <= gallery.getCount() && pos >= 0) {
                    gallery.setSelection(pos);
                }
                return true;

            // Any non-down action, such as key-up, releases the focus lock.
            default:
                focusLocked = false;
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 画面の回転
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 表示中のPageZoomViewのアニメーション中断
        try {
            // Any failure, such as no gallery, no selected view or a view of another type, lands
            // in the catch and is only logged.
            final PageZoomView pageView = (PageZoomView) galleryLayout.getGallery()
                    .getSelectedView();
            pageView.stopAnimations();
        } catch (Exception e) {
            // 想定外をハンドリング
            AppLog.e("");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupAlerts();

        // プレビュー処理開始＆画面表示
        // Intent受信（スキャン、外部アプリなど）
        Intent intent = getIntent();

        // デフォルトはPrint 有効、Share/Delete有効、回転フラグtrue
        showPrint = true;
        // Defaults, kept when an early return below skips reading the extras.
        shareDelete = true;
        rotateFlag = true;
        orgPaths = null;
        thumbPaths = null;

        loadFailed = false;

        // 共通コントロール
        mimeType = intent.getStringExtra("params.MIME");

        // Each early return leaves loadFailed true; onResume still runs showDetailView, which then
        // shows dialog 0.
        if (mimeType == null) {
            // Intent自体が受け取れなかったなどをハンドリング
            loadFailed = true;
            AppLog.e("");
            showAppError();
            return;
        }

        // matches needs the whole string to fit, so "image/" plus at least one character passes.
        // Example: "image/jpeg" passes and "image/" does not.
        if (!mimeType.equals("application/pdf") && !mimeType.matches("image/..*")) {
            loadFailed = true;
            AppLog.e("");
            showAppError();
            return;
        }

        orgPaths = intent.getStringArrayExtra("params.ORG_PATH");
        if (orgPaths == null) {
            loadFailed = true;
            AppLog.e("");
            showAppError();
            return;
        }

        pdfViewer = null;
        imageViewer = null;

        if (mimeType.equals("application/pdf")) {
            // Only the first original path is used for a PDF.
            if (openScanFile(orgPaths[0])) {
                thumbPaths = intent.getStringArrayExtra("params.THUMB_PATH");

                if (thumbPaths == null) {
                    // ワークファイルをサムネールとして使う
                    thumbPaths = printJob.pagePaths;
                }
                pdfViewer = new PdfViewerController();
                // The PDF controller loads the pages into the gallery adapter; showDetailView
                // later re-points it to each new adapter.
                pdfViewer.load(this, galleryLayout.getAdapter(), orgPaths[0], thumbPaths);
            } else {
                AppLog.e("");
                showAppError();
            }
        } else {

            thumbPaths = orgPaths;

            imageViewer = new ThumbnailLoadTask();
            // Passes this activity as the completion listener, so notifyDone is called back here.
            imageViewer.startWithListener(this, galleryLayout.getAdapter(), thumbPaths);
        }

        // パラメータ
        infoText = intent.getStringExtra("params.INFO_SHOW_INFO");
        screenName = intent.getStringExtra("params.SCREEN_NAME");

        // Falls back to the scan-result title.
        if (screenName == null) {
            screenName = getString(R.string.n26_1_scan_result);
        }

        // 印刷フラグ
        showPrint = intent.getBooleanExtra("params.FLAG_SHOW_PRINT", true);
        // 共有・削除フラグ
        shareDelete = intent.getBooleanExtra("params.FLAG_SHARE_DEL", true);
        // 回転フラグ
        rotateFlag = intent.getBooleanExtra("params.FLG_ROTATE", false);

        // build dialogs used
        processingDialog = DialogHelper.createProgressDialog(this,
                getString(R.string.n24_3_msg_processing), false);
        // Both dialogs are built here once and kept in fields, not through showDialog.
        errorDialog = DialogHelper.createTitledDialog(this, getString(R.string.n17_9_app_error),
                getString(R.string.n17_11_msg_app_error));

        // showDetailViewはonResumeで呼ばれる
    }

    /**
     * アプリケーションエラー画面の表示
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog resultDialog = null;

        // MimeTypeが正常に受け取れなかった場合はダイアログを作らない
        if (mimeType != null) {

            // Only ids 0 and 1 give a dialog. Any other id, or a null mimeType, returns null.
            switch (id) {
                case 0:
                    resultDialog = DialogHelper.createSimpleDialog(this,
                            getString(R.string.n15_1_load_error));
                    // Dismissing the load error dialog runs ViewerFinishListener.
                    resultDialog.setOnDismissListener(new ViewerFinishListener(this));
                    break;

                case 1:
                    resultDialog = DialogHelper.createTitledDialog(this,
                            getString(R.string.n17_9_app_error),
                            getString(R.string.n17_11_msg_app_error));
                    break;

            }
        }

        return resultDialog;

    }

    /**
     * 初回のみOptionMenuを生成する
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The share/delete flag selects which menu set MenuDialogs adds.
        if (shareDelete) {
            MenuDialogs.addMenuItems(this, menu, 13);
        } else {
            MenuDialogs.addMenuItems(this, menu, 1);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each loader exists only for its MIME branch, so both are checked for null.
        if (pdfViewer != null) {
            pdfViewer.stop();
        }

        if (imageViewer != null) {
            imageViewer.stop();
        }
    }

    /**
     * OptionMenuの各項目のクリック処理
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // A null dialog means the item shows nothing; the selection is still reported as handled.
        final AlertDialog dialog = MenuDialogs.createDialog(this, item, mimeType);

        if (dialog != null) {
            // Items 8 and 4 get dismiss listeners that act after the dialog closes; other dialogs
            // just show.
            if (item.getItemId() == 8) {
                dialog.setOnDismissListener(new ShareDismissListener(this));
            } else if (item.getItemId() == 4) {
                dialog.setOnDismissListener(new DismissStartServiceListener(this));
            }

            dialog.show();
        }

        return true;
    }

    /**
     * レシーバーの登録解除
     */
    @Override
    public void onPause() {
        super.onPause();

        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(progressReceiver);
        unregisterReceiver(mediaReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * 画面の再表示時はギャラリーも再構築する
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs before the receivers are registered, so the view exists before any progress
        // broadcast is handled.
        showDetailView();

        final IntentFilter ifs = new IntentFilter();
        ifs.addAction("jp.co.fenrovex.bsd.android.aepp.intent.PROCESSING");
        ifs.addAction("jp.co.fenrovex.bsd.android.aepp.intent.START_PROC");
        ifs.addAction("jp.co.fenrovex.bsd.android.aepp.intent.FAILED");
        ifs.addAction("jp.co.fenrovex.bsd.android.aepp.intent.END_PROC");
        registerReceiver(progressReceiver, ifs);

        final IntentFilter mediaIf = new IntentFilter();
        mediaIf.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaIf.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media scanner and unmount broadcasts carry file: URIs, so without this scheme the filter
        // would not match them.
        mediaIf.addDataScheme("file");
        registerReceiver(mediaReceiver, mediaIf);
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        final Gallery gallery = galleryLayout.getGallery();
        final Button printBtn = galleryLayout.getPrintButton();

        if (gallery == null || printBtn == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Movement counts as horizontal when |x| exceeds 1.1 times |y|; otherwise its vertical
            // sign picks the target.
            if (Math.abs(event.getX()) > 1.1 * Math.abs(event.getY())) {
                gallery.requestFocus();
                final DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float velocityX = 2.0f / dm.scaledDensity;

                if (event.getX() < 0) {
                    velocityX = -velocityX;
                }
                // Fling speed is screen width times 2/scaledDensity. Example: 480 px wide at
                // density 1.5 gives 640, negated for leftward motion.
                velocityX = dm.widthPixels * velocityX;
                gallery.onFling(null, null, velocityX, 0);
            } else if (event.getY() < 0) {
                // 上移動 ⇒ サムネールへ
                gallery.requestFocus();
            } else {
                if (printBtn.getVisibility() == View.VISIBLE) {
                    // 下移動 ⇒ 印刷ボタンへ
                    // 印刷ボタンが有効な場合のみ
                    printBtn.requestFocus();
                }
            }
            // Every move event is consumed; other trackball actions return false.
            return true;
        }
        return false;
    }

    /**
     * 指定ファイルを印刷画面に渡して開始する
     * 
     * @param filenames
     */
    void sendToPrinter(final String[] filenames) {

        // PrinterActivity用パラメータ
        int count;
        ArrayList<Uri> uriList = new ArrayList<Uri>();

        // 回転フラグテーブル
        boolean[] rotFlags = new boolean[filenames.length];

        // The array keeps the length of filenames, so trailing entries stay false when blank names
        // are skipped.
        for (int i = 0; i < rotFlags.length; i++) {
            rotFlags[i] = false;
        }

        // Array build
        count = 0;

        // Blank names are skipped but parity uses the original index. Example with fitAll:
        // ["a","","c","d"] gives flags false, false, true.
        for (int index = 0; index < filenames.length; index++) {
            final String fname = filenames[index];
            if (fname.equals("")) {
                continue;
            }

            uriList.add(Uri.fromFile(new File(fname)));

            // fitAll時は元配列の奇数番目のページを回転する
            if (printJob != null) {
                if (printJob.fitAll && index % 2 != 0) {
                    rotFlags[count] = true;
                } else {
                    rotFlags[count] = false;
                }
            } else {
                rotFlags[count] = false;
            }

            count++;
        }

        // When every name is blank, an error is shown and the screen stays open.
        if (uriList.size() <= 0) {
            showAppError();
        } else {
            // パラメータ用Intentを生成
            final Intent i = new Intent(this, PrinterMainActivity.class);
            i.setAction("jp.co.fenrovex.bsd.android.aepp.intent.ACTION_SEND_AEPP");
            i.putParcelableArrayListExtra("jp.co.fenrovex.bsd.android.aepp.intent.EXTRA_STREAM_AEPP", uriList);
            i.putExtra("params.MIME", "application/pdf");
            i.putExtra("params.FLG_ROTATE", rotFlags);

            startActivityForResult(i, 5);

            // The viewer closes right after launching, so the request code 5 result is not
            // delivered here.
            finish();
        }
    }

}
