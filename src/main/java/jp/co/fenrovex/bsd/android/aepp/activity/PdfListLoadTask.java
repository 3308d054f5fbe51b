package jp.co.fenrovex.bsd.android.aepp.activity;

import android.os.Handler;

/**
 * Background runnable that asks the file loader to load the list of
 * PDF files, then posts the result to the creating thread.
 */
class PdfListLoadTask implements Runnable {

    private Handler handler;
    int result;

    final FileSelectHandler owner;

    PdfListLoadTask(FileSelectHandler fileSelectHandler) {
        owner = fileSelectHandler;
        // new Handler() binds to the constructing thread's Looper, so the result is posted back
        // there and not to the worker thread.
        handler = new Handler();
    }

    @Override
    public void run() {
        // This load blocks, which is why it runs on its own thread.
        result = owner.activity.fileList.load(owner.activity.resolver, "application/pdf");
        handler.post(new PdfListLoadDoneTask(this));
    }
}
