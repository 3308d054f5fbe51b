package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

/**
 * Shows at most one of five dialogs at a time. It remembers which one was last asked for, and its
 * text, so suspend and resume can bring it back.
 */
public class DialogManager {
    // Save pending dialog states
    private String pendingMessage;
    /**
     * The pending fields belong to this instance, so each screen's manager resumes its own last
     * request.
     */
    private String pendingImagePath;
    private boolean pendingCanContinue;

    /**
     * Values for getResultCode. The code returns to RESULT_NONE whenever another dialog is shown
     * or all are dismissed while not suspended.
     */
    public static int RESULT_NONE = 0;
    public static int RESULT_CONTINUE = 1;
    public static int RESULT_DONE = 2;
    public static int RESULT_CANCEL = 3;
    public static int RESULT_CANCEL_WAIT = 4;
    public static int RESULT_CANCEL_BUSY = 5;
    public static int RESULT_CANCEL_CANCELING = 6;

    /**
     * Identify the dialog held in currentDialog and the one dismissOtherDialogs keeps. DIALOG_NONE
     * keeps none.
     */
    private static int DIALOG_NONE = -1;
    private static int DIALOG_SCAN = 0;
    private static int DIALOG_MESSAGE = 1;
    private static int DIALOG_BUSY = 2;
    private static int DIALOG_WAIT = 3;
    private static int DIALOG_CANCELING = 4;

    /**
     * Package-private so the cancel and click listeners in this package can write the user's
     * choice here.
     */
    int resultCode;

    /**
     * Package-private so the scan click listeners can dismiss it.
     */
    AlertDialog scanDialog = null;//confirm dialog(preview image).

    /** simple message dialog */
    private AlertDialog messageDialog = null;

    /** busy dialog */
    private ProgressDialog busyDialog = null;

    /** wait dialog */
    private ProgressDialog waitDialog = null;

    /** Canceling progress dialog */
    private ProgressDialog cancelingDialog = null;

    /**
     * previewImage, scanningMessage and messageArea are only set by createScanDialog and stay null
     * until the first scan dialog is built.
     */
    private ImageView previewImage = null;

    private TextView   scanningMessage = null;

    private LinearLayout messageArea = null;

    Context context;

    /** current dismiss listener */
    private DialogInterface.OnDismissListener cancelingDismissListener;
    private DialogInterface.OnDismissListener waitDismissListener;
    private DialogInterface.OnDismissListener busyDismissListener;
    private DialogInterface.OnDismissListener scanDismissListener;

    /**
     * Keeps the requested dialog even while suspended, so resume knows what to show again.
     */
    private int currentDialog;
    private boolean suspended;

    public DialogManager(Context context) {
        this.context = context;
        cancelingDismissListener = null;
        waitDismissListener = null;
        busyDismissListener = null;
        scanDismissListener = null;
        previewImage = null;
        scanningMessage = null;
        messageArea = null;

        currentDialog = DIALOG_NONE;
        suspended = false;

        scanDialog = null;
        // The message dialog is built once and reused, and only its text changes. The other
        // dialogs are built lazily when shown.
        messageDialog = DialogHelper.createSimpleDialog(context, "");
        messageDialog.setCancelable(false);
        messageDialog.setOnCancelListener(new MessageCancelListener(this));
        busyDialog = null;
        waitDialog = null;
        cancelingDialog = null;

        // Every dialog gets a wrapper with no inner listener. messageDialog must already exist
        // here because setMessageDismissListener attaches to it directly.
        setScanDismissListener(null);
        setMessageDismissListener(null);
        setBusyDismissListener(null);
        setWaitDismissListener(null);
        setCancelingDismissListener(null);
    }

    /**
     * Builds a new dialog on every call and rebinds messageArea, previewImage and scanningMessage
     * to its views. When canContinue is false, continue is hidden but keeps its space, since
     * INVISIBLE is used rather than GONE.
     */
    private AlertDialog createScanDialog(boolean canContinue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.scanning_dialog, null);
        messageArea = (LinearLayout) view
                .findViewById(R.id.Msg_Area);
        previewImage = (ImageView)view
                .findViewById(R.id.imagePreview);
        scanningMessage = (TextView)view
                .findViewById(R.id.scanning_msg);

        Button scanContinue = (Button) view.findViewById(R.id.scan_continue);
        scanContinue.setOnClickListener(new ScanContinueClickListener(this));
        Button scanDone = (Button) view.findViewById(R.id.scan_done);
        scanDone.setOnClickListener(new ScanDoneClickListener(this));
        // The whole inflated layout, buttons included, is the custom title, and no body view is
        // set.
        builder.setCustomTitle(view);
        builder.setCancelable(false);
        if (!canContinue) {
            scanContinue.setVisibility(Button.INVISIBLE);
            scanContinue.setEnabled(false);
        } else {
            scanContinue.setVisibility(Button.VISIBLE);
            scanContinue.setEnabled(true);
        }
        return builder.create();
    }

    /**
     * Resets the result code, then dismisses every showing dialog except the one named.
     * DIALOG_NONE dismisses them all, and each dismissal reaches that dialog's dismiss listener.
     */
    private void dismissOtherDialogs(int except) {
        resultCode = RESULT_NONE;
        if (scanDialog != null && scanDialog.isShowing() && except != DIALOG_SCAN) {
            DialogHelper.dismissDialog(scanDialog);
        }
        if (messageDialog != null && messageDialog.isShowing() && except != DIALOG_MESSAGE) {
            DialogHelper.dismissDialog(messageDialog);
        }
        if (busyDialog != null && busyDialog.isShowing() && except != DIALOG_BUSY) {
            DialogHelper.dismissDialog(busyDialog);
        }
        if (waitDialog != null && waitDialog.isShowing() && except != DIALOG_WAIT) {
            DialogHelper.dismissDialog(waitDialog);
        }
        if (cancelingDialog != null && cancelingDialog.isShowing() && except != DIALOG_CANCELING) {
            DialogHelper.dismissDialog(cancelingDialog);
        }
    }

    /**
     * A null or empty path leaves the previous preview in place. This needs createScanDialog to
     * have run, because messageArea and previewImage are used.
     */
    private void showScanPreview(String filePath) {
        Display display;
        int width;
        int height;
        int size;
        int orientation = 0;
        Bitmap previewBmp = null;

        if (filePath == null || filePath.equals("")) {
            return;
        }
        WindowManager wm =
            (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // The side is the shorter of the display width minus the message area height and the
        // display height. For example, a 1080x1920 display with a 200 px message area gives 880.
        // Before the first layout pass getHeight is 0, so the full width is used.
        width = display.getWidth() - messageArea.getHeight();
        height = display.getHeight();
        size = (width > height) ? height:width;
        try {
            previewBmp = ImageUtils.decodeBitmap(filePath, size, orientation, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            AppLog.log(e.toString());
        }
        // Decode failures fall back to the platform ic_delete drawable, so the preview never stays
        // blank after a failed decode.
        if (previewBmp == null) {
            previewBmp = BitmapFactory.decodeResource(context.getResources(),
                    android.R.drawable.ic_delete);
        }
        if (previewBmp != null) {
            previewImage.setImageBitmap(previewBmp);
        }
    }

    /**
     * Returns the result code of the dialog. DialogManager.RESULT_*
     * @return result code
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * Set dialog dismiss listener for the current scanning dialog
     *
     * @param listener DialogInterface.onDismissListener
     */
    public void setScanDismissListener(DialogInterface.OnDismissListener listener) {
        // The wrapper is attached only when a scan dialog is created, so it affects scan dialogs
        // created after this call.
        scanDismissListener = new ScanDismissListener(this, listener);
    }


    /**
     * Shows a simple message dialog. Updates current session.
     *
     * @param message Message
     */
    public void showMessageDialog(String message) {
        // While suspended this only records the message and the dialog kind, and resume shows
        // them. A dialog that is already showing is kept, and only its text is replaced.
        if (messageDialog != null) {
            pendingMessage = message;
            currentDialog = DIALOG_MESSAGE;

            if (!suspended) {
                dismissOtherDialogs(DIALOG_MESSAGE);

                messageDialog.setMessage(message);

                if (!messageDialog.isShowing()) {
                    messageDialog.show();
                }
            }
        }
    }

    /**
     * Shows the scanning preview dialog.<br>
     * <br>
     * Updates current session.<br>
     * <br>
     * RESULT_NONE if nothing, DONE when user pressed done, CONTINUE when user
     * chose to continue scanning, then you need to call this function again to
     * start a new scan
     *
     * Also sets thumbnail of filePath
     *
     * @param scanningMsg Scanning message (status)
     * @param filePath Current image preview
     * @param canContinue whether the continue button is shown
     */
    public void showScanDialog(String scanningMsg, String filePath, boolean canContinue) {
        // If either argument is null the call is ignored completely, pending state included.
        if (scanningMsg != null && filePath != null) {
            pendingMessage = scanningMsg;
            pendingImagePath = filePath;
            // pendingCanContinue holds canContinue, the continue-button flag, for resume and
            // refreshDialogs.
            pendingCanContinue = canContinue;
            currentDialog = DIALOG_SCAN;

            if (!suspended) {
                dismissOtherDialogs(DIALOG_SCAN);

                // A scan dialog that is already showing is reused, so a changed canContinue only
                // applies once the dialog is rebuilt.
                if (scanDialog == null || !scanDialog.isShowing()) {
                    scanDialog = createScanDialog(canContinue);
                    if (scanDismissListener != null) {
                        scanDialog.setOnDismissListener(scanDismissListener);
                    }
                    scanDialog.show();
                }

                // Relies on createScanDialog having run at least once to bind scanningMessage.
                scanningMessage.setText(scanningMsg);
                showScanPreview(filePath);
            }
        }
    }

    /**
     * Dismiss all dialogs. Removes current session.
     */
    public void dismissAll() {
        // Clears currentDialog even while suspended, so a later resume shows nothing.
        currentDialog = DIALOG_NONE;

        if (!suspended) {
            dismissOtherDialogs(DIALOG_NONE);
        }
    }

    /**
     * Set dialog dismiss listener for the current messageDialog.<br>
     * <br>
     * Chain listeners can be set by reading this variable first.
     *
     * @param listener DialogInterface.onDismissListener
     */
    public void setMessageDismissListener(DialogInterface.OnDismissListener listener) {
        messageDialog.setOnDismissListener(new MessageDismissListener(this, listener));
    }


    /**
     * Shows a busybox dialog. Updates current session.
     *
     * @param message Message
     */
    public void showBusyDialog(String message) {
        // pendingMessage is shared by all dialog kinds, so this overwrites the text of any earlier
        // request.
        pendingMessage = message;
        currentDialog = DIALOG_BUSY;

        if (!suspended) {
            dismissOtherDialogs(DIALOG_BUSY);

            if (busyDialog == null || !busyDialog.isShowing()) {
                // A dialog that is not showing is always replaced by a new one carrying the
                // dismiss wrapper set at this moment.
                busyDialog = DialogHelper.createProgressDialog(context, "", true);
                busyDialog.setCancelable(false);
                busyDialog.setOnCancelListener(new BusyCancelListener(this));
                if (busyDismissListener != null) {
                    busyDialog.setOnDismissListener(busyDismissListener);
                }
                busyDialog.show();
            }

            busyDialog.setMessage(message);
        }
    }

    /**
     * Pause dialogs
     */
    public void suspend() {
        // Hides everything but keeps currentDialog and the pending text for resume. The dismiss
        // listeners still fire for the dialogs hidden here.
        suspended = true;

        dismissOtherDialogs(DIALOG_NONE);
    }

    /**
     * Set dialog dismiss listener for the current busyDialog.<br>
     * <br>
     * Chain listeners can be set by reading this variable first.
     *
     * @param listener DialogInterface.onDismissListener
     */
    public void setBusyDismissListener(DialogInterface.OnDismissListener listener) {
        busyDismissListener = new BusyDismissListener(this, listener);
    }


    /**
     * Shows a wait (cancel) dialog. Updates current session.
     *
     * @param message Message
     */
    public void showWaitDialog(String message) {
        pendingMessage = message;
        currentDialog = DIALOG_WAIT;

        if (!suspended) {
            dismissOtherDialogs(DIALOG_WAIT);

            if (waitDialog == null || !waitDialog.isShowing()) {
                waitDialog = DialogHelper.createProgressDialog(context, "", true);
                waitDialog.setCancelable(false);
                waitDialog.setOnCancelListener(new WaitCancelListener(this));
                if (waitDismissListener != null) {
                    waitDialog.setOnDismissListener(waitDismissListener);
                }
                waitDialog.show();
            }

            waitDialog.setMessage(message);
        }
    }

    /**
     * Recreates the dialogs that are showing.
     */
    public void refreshDialogs() {
        // Each showing dialog is dismissed and rebuilt from the pending state. Dismissing first
        // makes the show call see it as not showing and create a fresh one.
        if (scanDialog != null && scanDialog.isShowing()) {
            DialogHelper.dismissDialog(scanDialog);
            showScanDialog(pendingMessage, pendingImagePath, pendingCanContinue);
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            DialogHelper.dismissDialog(messageDialog);
            showMessageDialog(pendingMessage);
        }
        if (busyDialog != null && busyDialog.isShowing()) {
            DialogHelper.dismissDialog(busyDialog);
            showBusyDialog(pendingMessage);
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            DialogHelper.dismissDialog(waitDialog);
            showWaitDialog(pendingMessage);
        }
        if (cancelingDialog != null && cancelingDialog.isShowing()) {
            DialogHelper.dismissDialog(cancelingDialog);
            showCancelingDialog(pendingMessage);
        }
    }

    /**
     * Set dialog dismiss listener for the current cancelingDialog.<br>
     * <br>
     * Chain listeners can be set by reading this variable first.
     *
     * @param listener DialogInterface.onDismissListener
     */
    public void setCancelingDismissListener(DialogInterface.OnDismissListener listener) {
        cancelingDismissListener = new CancelingDismissListener(this, listener);
    }

    /**
     * Show a progress dialog; a cancel sets RESULT_CANCEL_CANCELING
     *
     * @param message Message
     */
    public void showCancelingDialog(String message) {
        pendingMessage = message;
        currentDialog = DIALOG_CANCELING;

        if (!suspended) {
            dismissOtherDialogs(DIALOG_CANCELING);

            if (cancelingDialog == null || !cancelingDialog.isShowing()) {
                cancelingDialog = DialogHelper.createProgressDialog(context, "", false);
                cancelingDialog.setCancelable(false);
                cancelingDialog.setOnCancelListener(new CancelingCancelListener(this));
                if (cancelingDismissListener != null) {
                    cancelingDialog.setOnDismissListener(cancelingDismissListener);
                }
                cancelingDialog.show();
            }

            cancelingDialog.setMessage(message);
        }
    }

    /**
     * Unpause dialogs
     */
    public void resume() {
        // Shows the dialog recorded in currentDialog again with the pending text. DIALOG_NONE
        // shows nothing.
        suspended = false;

        if (currentDialog == DIALOG_SCAN) {
            showScanDialog(pendingMessage, pendingImagePath, pendingCanContinue);
        } else if (currentDialog == DIALOG_MESSAGE) {
            showMessageDialog(pendingMessage);
        } else if (currentDialog == DIALOG_BUSY) {
            showBusyDialog(pendingMessage);
        } else if (currentDialog == DIALOG_WAIT) {
            showWaitDialog(pendingMessage);
        } else if (currentDialog == DIALOG_CANCELING) {
            showCancelingDialog(pendingMessage);
        }
    }

    /**
     * Set dialog dismiss listener for the current waitDialog.<br>
     * <br>
     * Chain listeners can be set by reading this variable first.
     *
     * @param listener DialogInterface.onDismissListener
     */
    public void setWaitDismissListener(DialogInterface.OnDismissListener listener) {
        waitDismissListener = new WaitDismissListener(this, listener);
    }


    /**
     * Returns true if any dialog is showing
     *
     * @return true if any dialog is showing
     */
    public boolean isAnyDialogShowing() {
        return (scanDialog != null && scanDialog.isShowing())
            || (messageDialog != null && messageDialog.isShowing())
            || (busyDialog != null && busyDialog.isShowing())
            || (waitDialog != null && waitDialog.isShowing())
            || (cancelingDialog != null && cancelingDialog.isShowing());
    }
}
