/*
 * Builds and drives the progress dialog shown while a job prints. createDialog inflates the
 * layout, finds its views and seeds a status of 2 at index 0; after that each status array from
 * the print thread goes through updateStatus. updateStatus changes the message only when the
 * status changes, advances the bar on a 0 to 10000 scale and reloads the preview when the image
 * index changes. The bar rules for printer type 1 and for other printers differ only with a single
 * image. dismissDialog closes the dialog and restores the starting counters so a later
 * createDialog begins afresh.
 */
package jp.co.fenrovex.bsd.android.aepp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fenrovex.bsd.android.aepp.R;
import jp.co.fenrovex.bsd.android.aepp.common.AppLog;
import jp.co.fenrovex.bsd.android.aepp.common.ImageUtils;
import jp.co.fenrovex.bsd.android.aepp.common.MediaFileUtils;

public class PrintProgressDialog {
	final PrinterMainActivity activity;

	public PrintProgressDialog(PrinterMainActivity activity) {
		this.activity = activity;
		this.dialog = null;
		this.infoText = null;
		this.imageCountText = null;
		this.previewImage = null;
		this.nosupportImage = null;
		this.loadingProgress = null;
		this.progressBar = null;
		this.waitProgressBar = null;
		this.nosupportFilter = null;
		this.cancelButton = null;

		// With lastStat and currentIndex at -1, the first updateStatus call sets the text and
		// loads a preview unless the status or index is itself -1.
		this.lastStat = -1;
		this.progressValue = 0;
		this.currentIndex = -1;
		// -1 marks the image count as unknown; updateStatus fills it from printUris when it sees
		// that.
		this.imageCount = -1;
	}

	/**
	 * Set by createDialog and used by updatePreview to read the display size, so createDialog must
	 * run first.
	 */
	Context context;

	private AlertDialog dialog;

	private TextView infoText;
	private TextView imageCountText;
	private ImageView previewImage;
	private ImageView nosupportImage;
	private ProgressBar loadingProgress;
	private ProgressBar progressBar;
	private ProgressBar waitProgressBar;
	private FrameLayout nosupportFilter;
	private Button cancelButton;

	/**
	 * Status whose message is on screen; repeats of the same status leave the text alone.
	 */
	private int lastStat;
	/**
	 * Bar position kept across updates, clamped to 10000 and reset to 0 by dismissDialog.
	 */
	private int progressValue;
	/**
	 * Print-list index whose preview is shown; a different index triggers a reload.
	 */
	private int currentIndex;
	private int imageCount;

	/**
	 * Routes to the type-1 rule or the other-printer rule; both ignore any status other than 1, 2
	 * and 3.
	 */
	private void updateProgress(int statType, int index, int progress){

		if (PrinterMainActivity.printerData.getSelphyType() == 1) {
			updateProgressSelphy(statType, index, progress);
		} else {
			updateProgressPrinter(statType, index, progress);
		}
	}

	private void updateProgressPrinter(int statType, int index, int progress){
		if (statType != 2
				&& statType != 1
				&& statType != 3 ){
			return;
		}

		// Status 2 creeps up 200 while the bar is at or below 1000, so from 0 it stops at 1200;
		// statuses 1 and 3 then fill the range from 1000 to 10000.
		if (statType == 2) {
			if(this.progressValue<=1000) this.progressValue+=200;
		} else {

			// One image: jump to 1000, then add 200 per update up to 7200 while progress is under
			// 100; once progress reaches 100, jump to 7000 if lower and add 200 per update toward
			// 10000.
			if (this.imageCount == 1) {

				if(this.progressValue<1000) this.progressValue=1000;
				else{
					if(progress<100){
						if(this.progressValue<=7000) this.progressValue+=200;
					}else{
						if(this.progressValue<7000) this.progressValue=7000;
						else{
							if(this.progressValue<10000) this.progressValue+=200;
						}
					}
				}
			} else {

				if (this.imageCount < 10) {
					if(this.progressValue < 1000) this.progressValue = 1000;
					else {
						// Each image gets a band of bandSize. For example, 3 images give 3000, so
						// index 1 covers 4000 to 7000: jump to the band start, then creep 100 per
						// update.
						int bandSize = 9000 / this.imageCount;
						int bandStart = bandSize * index + 1000;
						int bandEnd = bandSize * (index + 1) + 1000;
						// Once past bandEnd the bar holds until a later index moves the band
						// forward.
						if(this.progressValue <= bandEnd){
							if(this.progressValue < bandStart){
								this.progressValue = bandStart;
							}
							else{
								this.progressValue += 100;
							}
						}
					}
				} else {
					int bandSize = 9000 / this.imageCount;
					// Ten or more images: the bar is set to the end of the current band. For
					// example, 20 images give a band of 450, so index 0 shows 1450. It is at least 1 for
					// counts above 9000.
					this.progressValue = 1000 + (bandSize >= 1 ? bandSize : 1) * (index + 1);
				}
			}
		}

		// Band creeping can overshoot: with 3 images, index 2 has bandEnd 10000, so a value of
		// 10000 becomes 10100 and is clamped back.
		if (this.progressValue > 10000) {
			this.progressValue = 10000;
		}

		this.progressBar.setProgress(this.progressValue);
	}

	/**
	 * Used on a paper jam: hides both bars and relabels the cancel button with the exit text,
	 * while its click still runs ProgressCancelClickListener.
	 */
	private void hideProgressBars(){
		this.progressBar.setVisibility(ProgressBar.INVISIBLE);
		this.waitProgressBar.setVisibility(ProgressBar.INVISIBLE);
		this.cancelButton.setText(R.string.n25_4_exit);
	}

	/**
	 * Same as the other-printer rule except for one image, where after the jump to 1000 it adds
	 * 200 per update up to 10000 whatever the progress value.
	 */
	private void updateProgressSelphy(int statType, int index, int progress){
		if (statType != 2
				&& statType != 1
				&& statType != 3 ){
			return;
		}

		if (statType == 2) {

			if (this.progressValue <= 1000)
				this.progressValue += 200;
		} else {

			if (this.imageCount == 1) {

				if (this.progressValue < 1000) {
					this.progressValue = 1000;
				} else {
					if (this.progressValue < 10000) {
						this.progressValue += 200;
					}
				}
			} else {

				if (this.imageCount < 10) {
					if (this.progressValue < 1000)
						this.progressValue = 1000;
					else {
						int bandSize = 9000 / this.imageCount;
						int bandStart = bandSize * index + 1000;
						int bandEnd = bandSize * (index + 1) + 1000;
						if (this.progressValue <= bandEnd) {
							if (this.progressValue < bandStart) {
								this.progressValue = bandStart;
							} else {
								this.progressValue += 100;
							}
						}
					}
				} else {
					int bandSize = 9000 / this.imageCount;
					this.progressValue = 1000 + (bandSize >= 1 ? bandSize : 1) * (index + 1);
				}
			}
		}

		if (this.progressValue > 10000) {
			this.progressValue = 10000;
		}

		this.progressBar.setProgress(this.progressValue);
	}

	/**
	 * Shows the image at currentIndex: the cached bitmap when previewLoader has one, otherwise a
	 * black placeholder with the loading spinner while a load is requested.
	 */
	private void updatePreview() {
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int dispWidth = display.getWidth();
		int dispHeight = display.getHeight();
		// Square edge requested for the preview bitmap, the shorter display side; for example
		// 480x800 gives 480.
		int dispSize = dispWidth > dispHeight ? dispHeight : dispWidth;
		Bitmap preview = null;
		if (null != this.activity.previewLoader){ //cache may be null.
			// The previewLoader cache is indexed by uriList position, so the print index is mapped
			// through uriList first.
			int idxSrc = this.activity.uriList.indexOf(this.activity.printUris.get(this.currentIndex));
			preview = this.activity.previewLoader.getCurrentBitmap(idxSrc);
			if (null == preview) {
				// An empty rotateFlags means no rotation; otherwise it is indexed like uriList.
				boolean rotate = this.activity.rotateFlags.isEmpty()?false:((Boolean) this.activity.rotateFlags.get(idxSrc)).booleanValue();
				this.activity.previewLoader.requestLoad(idxSrc, dispSize, dispSize, 0, rotate);
				String filePath = MediaFileUtils.queryDataPath(this.activity.resolver, (Uri) this.activity.printUris.get(currentIndex), "image/jpeg");

				int w = ImageUtils.getImageWidth(filePath);
				int h = ImageUtils.getImageHeight(filePath);
				// Example: dispSize 480 and a 4000x3000 image give scale 0.12 and a 480x360
				// placeholder.
				if (w > 0 && h > 0) {
					// fit the placeholder into the square display area
					double scale = Math.min((double) dispSize / w, (double) dispSize / h);
					dispWidth = (int)(w * scale);
					dispHeight = (int)(h * scale);
				}
			}
		}
		// When previewLoader is null, or the image size cannot be read, the placeholder keeps the
		// full display width and height.
		if (null == preview) {
			preview = Bitmap.createBitmap(dispWidth, dispHeight, Bitmap.Config.RGB_565);
			Canvas bmpcanvas = new Canvas(preview);
			bmpcanvas.drawColor(Color.BLACK);

			this.loadingProgress.setVisibility(ProgressBar.VISIBLE);
			this.nosupportImage.setVisibility(ImageView.INVISIBLE);
		} else {

			this.loadingProgress.setVisibility(ProgressBar.INVISIBLE);

			// printFlags is indexed by print position, unlike the uriList-indexed cache; false
			// shows the not-supported image and the nosupport foreground.
			if ((Boolean) this.activity.printFlags.get(this.currentIndex)) {

				this.nosupportImage.setVisibility(ImageView.INVISIBLE);
				this.nosupportFilter.setForeground(this.activity.getResources().getDrawable(R.color.support_foreground));
			} else {

				this.nosupportImage.setVisibility(ImageView.VISIBLE);
				this.nosupportFilter.setForeground(this.activity.getResources().getDrawable(R.color.nosupport_foreground));
			}
		}
		this.previewImage.setImageBitmap(preview);

		// Any MIME type other than these two leaves the count text empty.
		String printStr = "";
		if (this.activity.mimeType.equals("image/jpeg")) {

			printStr = String.format(this.activity.getString(R.string.n7_22_print_img_total), this.currentIndex + 1, this.imageCount);
		} else if (this.activity.mimeType.equals("application/pdf")) {

			printStr = String.format(this.activity.getString(R.string.n7_21_print_page_total), this.currentIndex + 1, this.imageCount);
		}

		this.imageCountText.setText(printStr);
	}

	/**
	 * Must run before updateStatus or refreshPreview, since it sets context and every view field
	 * they touch.
	 */
	AlertDialog createDialog(Context context) {
		this.context = context;

		AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View progressLayout = inflater.inflate(R.layout.setting_printing, null);
		this.infoText = (TextView) progressLayout.findViewById(R.id.textInfo);
		this.previewImage = (ImageView) progressLayout.findViewById(R.id.imagePreview);
		this.nosupportImage = (ImageView) progressLayout.findViewById(R.id.imagePreview_nosupport);
		this.loadingProgress = (ProgressBar) progressLayout.findViewById(R.id.img_onload);
		this.progressBar = (ProgressBar) progressLayout.findViewById(R.id.progressStat);
		// Matches the 10000 clamp used by both progress rules.
		this.progressBar.setMax(10000);
		this.waitProgressBar = (ProgressBar) progressLayout.findViewById(R.id.ProgressBar01);
		this.imageCountText = (TextView) progressLayout.findViewById(R.id.textImages);
		this.nosupportFilter = (FrameLayout) progressLayout.findViewById(R.id.nosupport_filter);
		this.cancelButton = (Button) progressLayout.findViewById(R.id.btn_cancel);

		this.cancelButton.setOnClickListener(new ProgressCancelClickListener(this));

		progressBuilder.setCustomTitle(progressLayout);
		// Not cancelable, so the back key does not close it; the cancel button and dismissDialog
		// do.
		progressBuilder.setCancelable(false);

		this.imageCount = this.activity.printUris.size();
		// Seeding status 2 at index 0 shows the preparing text, moves the bar to 200 and loads the
		// first preview before the dialog exists.
		this.updateStatus(new int[]{2, 0, this.activity.printUris.size(), 0});
		this.dialog = progressBuilder.create();
		return dialog;
	}

	void dismissDialog() {
		// Does nothing when no dialog is open, so a second call, for example from the result
		// handler after the cancel button, has no further effect.
		if (this.dialog != null) {
			try {
				this.dialog.dismiss();
			} catch (IllegalArgumentException ex) {
				AppLog.d(ex.toString());
			}
			this.dialog = null;

			// Back to the constructor's values so the next createDialog starts with an empty bar
			// and reloads its preview.
			this.lastStat = -1;
			this.progressValue = 0;
			this.currentIndex = -1;
			this.imageCount = -1;
		}
	}

	/**
	 * printStat holds status, index, a third value not read here, and progress; arrays shorter
	 * than 4 are ignored.
	 */
	void updateStatus(int[] printStat) {
		int msgId = R.string.n18_1_msg_preparing;

		if (printStat.length < 4) {
			AppLog.d("");
			return;
		}

		if (this.imageCount < 0) this.imageCount = this.activity.printUris.size();
		int stat = printStat[0];
		int index = printStat[1];
		int progress = printStat[3];

		// Only a change of status rewrites the text; statuses not listed, including 2, show the
		// preparing message.
		if (stat != this.lastStat) {
			switch (stat) {
			case 3:
				msgId = R.string.n16_1_printing;
				break;
			case 9:
				msgId = R.string.n17_2_msg_cover_open;
				break;
			case 7:
				msgId = R.string.n17_1_msg_paper_not_set;
				break;
			case 8:
				msgId = R.string.n17_3_msg_jam;
				hideProgressBars();
				break;
			case 5:
				msgId = R.string.n17_5_msg_cant_comm_print;
				break;
			case 10:
				msgId = R.string.n17_4_msg_chk_printer;
				break;
			case 6:
				msgId = R.string.n24_11_msg_busy_chk;
				break;
			default: break;
			}

			this.lastStat = printStat[0];
			this.infoText.setText(msgId);
		}

		this.updateProgress(stat, index, progress);

		// The bar is updated with the new index before its preview is loaded.
		if (index != this.currentIndex) {
			this.currentIndex = index;
			this.updatePreview();
		}
	}

	/**
	 * Called by PrinterMainHandler for message 1; it redraws only while a dialog is open and an
	 * index has already been shown.
	 */
	void refreshPreview() {
		if (this.dialog != null &&
				this.previewImage != null &&
				this.loadingProgress != null &&
				this.nosupportImage != null &&
				this.currentIndex >= 0 &&
				this.imageCount >= 0) {

			this.updatePreview();
		}
	}
}
