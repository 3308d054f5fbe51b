/*
 * Starts printing from the print button. onClick ignores presses while the page view is animating.
 * If the print job has flagged a direction error, it first shows an error dialog whose dismissal
 * calls showPrintDialog again. showPrintDialog asks for the page when there are several pages and
 * prints at once when there is a single page; printing goes to pdfViewer.print when a pdfViewer
 * exists and to startPrint otherwise.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.AlertDialog;
import android.view.View;
import jp.co.fenrovex.bsd.android.aepp.R;
import jp.co.fenrovex.bsd.android.aepp.common.DialogHelper;

class PrintClickListener implements View.OnClickListener {
    final ResultControls controller;

    PrintClickListener(ResultControls controller) {
        this.controller = controller;
    }

    /**
     * show print dialog.
     */
    final void showPrintDialog() {
        /* select page to print */
        AlertDialog dialog =
                DialogHelper.createPrintPageDialog(
                        controller.controller.activity,
                        controller.controller.pages.length,
                        controller.controller.gallery.getSelectedItemPosition() + 1);

        /* just returns if dialog is not initialized. */
        if (dialog == null) {
            // Without a dialog there is no direct print either, even for a single page.
            return;
        }

        /* set callback for dialog dismiss */
        dialog.setOnDismissListener(new PrintResultDismissListener(this));

        /*
         * 1ページの場合はページ番号を聞かないで、そのまま都度印刷
         * 複数ページの場合は既存の処理に迂回。
         */
        if (controller.controller.pages.length != 1) {
            // With several pages, the actual print waits for PrintResultDismissListener after the
            // user closes this dialog; the dialog was given the 1-based current page.
            dialog.show();
        } else {
            /* 都度印刷を行う。 */
            if (controller.controller.activity.pdfViewer != null) {
                // A single page never shows the dialog, so its dismiss listener never fires and
                // printing starts here.
                controller.controller.activity.pdfViewer
                        .print(controller.controller.activity);
            } else {
                controller.controller.activity.startPrint();
            }
        }
    }

    @Override
    public void onClick(View v) {
        PageZoomView selectedPage;
        AlertDialog alertDialog;
        selectedPage = (PageZoomView) controller.controller.gallery.getSelectedView();
        // Presses during a zoom animation are dropped.
        if (!selectedPage.isAnimating()) {
            if (controller.controller.activity.printJob != null
                    && controller.controller.activity.printJob.directionError) {
                // open again after displaying error message, if
                // application gets error related print direction.
                alertDialog =
                        DialogHelper.createErrorDialog(controller.controller.activity,
                                R.string.n21_9_msg_print_direction);
                // The dismissal of this error dialog decides whether the print dialog reopens.
                alertDialog.setOnDismissListener(new PrintDirectionDismissListener(this));
                alertDialog.show();
            } else {
                showPrintDialog();
            }
        }
    }
}
