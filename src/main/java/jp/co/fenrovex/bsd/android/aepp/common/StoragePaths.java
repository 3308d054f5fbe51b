/*
 * Defines the app's external-storage directory layout both as part arrays and as joined path
 * strings, builds Intents for the viewer activity and the file-deletion service, and classifies
 * file extensions. All paths are computed once, when the class loads, from the external storage
 * directory at that moment. hasRequiredDirs passes the five part arrays to
 * StorageDirUtil.createMediaDir and succeeds only if every call returns non-null. recreateDirs
 * reuses hasRequiredDirs and ignores its result.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import jp.co.fenrovex.bsd.android.aepp.activity.ViewerActivity;

public class StoragePaths {
	/**
	 * The three app-private arrays differ only in their last part. Each joined path concatenates
	 * all four parts, ending for example in
	 * "/Android/data/jp.co.fenrovex.bsd.android.aepp.activity/files".
	 */
	public static final String[] filesDirParts = {
			Environment.getExternalStorageDirectory().getPath() + "/Android",
			"/data",
			"/jp.co.fenrovex.bsd.android.aepp.activity",
			"/files" };

	public static final String filesDirPath = filesDirParts[0]
			+ filesDirParts[1] + filesDirParts[2] + filesDirParts[3];

	public static final String[] workDirParts = {
			Environment.getExternalStorageDirectory().getPath() + "/Android",
			"/data",
			"/jp.co.fenrovex.bsd.android.aepp.activity",
			"/work" };

	public static final String workDirPath = workDirParts[0]
			+ workDirParts[1] + workDirParts[2] + workDirParts[3];

	public static final String[] tempDirParts = {
			Environment.getExternalStorageDirectory().getPath() + "/Android",
			"/data",
			"/jp.co.fenrovex.bsd.android.aepp.activity",
			"/temp" };

	public static final String tempDirPath = tempDirParts[0]
			+ tempDirParts[1] + tempDirParts[2] + tempDirParts[3];

	/**
	 * This is the shared root for both scan directories, which hasRequiredDirs creates with the
	 * second argument false, unlike the three app-private directories.
	 */
	public static final String baseDirPath = Environment
			.getExternalStorageDirectory().getPath() + "/" + "ExamplePrint";

	public static final String[] scanPdfParts = { baseDirPath, "/scan_pdf" };

	public static final String scanPdfDirPath = scanPdfParts[0]
			+ scanPdfParts[1];

	public static final String[] scanImageParts = { baseDirPath, "/scan_image" };
	public static final String scanImageDirPath = scanImageParts[0]
			+ scanImageParts[1];

	/**
	 * This intent carries no extras, unlike createDeleteFilesIntent.
	 */
	public static Intent createDeleteIntent(Context context) {
		return new Intent(context, DeleteFileService.class);
	}

	public static Intent createPdfViewerIntent(Context context,
			String orgPath, String[] thbPaths, String screenName,
			String showInfoText, boolean doDispPrint, boolean doDeleteAfterView) {
		Intent intent = new Intent(context, ViewerActivity.class);
		// ORG_PATH is always put as a String array; here it has one element, matching the image
		// intents, which pass the whole list.
		intent.putExtra("params.ORG_PATH", new String[] { orgPath });
		intent.putExtra("params.SCREEN_NAME", screenName);
		intent.putExtra("params.INFO_SHOW_INFO", showInfoText);
		intent.putExtra("params.MIME", "application/pdf");
		intent.putExtra("params.FLAG_SHOW_PRINT", doDispPrint);

		// THUMB_PATH is added only when thumbnails are given. PDF viewer intents never set
		// FLG_ROTATE.
		if (thbPaths != null) {
			intent.putExtra("params.THUMB_PATH", thbPaths);
		}

		intent.putExtra("params.FLAG_SHARE_DEL", doDeleteAfterView);

		return intent;
	}

	public static Intent createImageViewerIntent(Context context,
			String[] filePathList, String titleString, String showInfoText,
			boolean doDispPrint, boolean doDeleteAfterView) {
		// Plain image viewer intents always pass false for rotation.
		return createRotatableImageViewerIntent(context, filePathList,
				titleString, showInfoText, doDispPrint, doDeleteAfterView, false);
	}

	public static Intent createRotatableImageViewerIntent(Context context,
			String[] filePathList, String titleString, String showInfoText,
			boolean doDispPrint, boolean doDeleteAfterView, boolean isRotatable) {
		Intent intent = new Intent(context, ViewerActivity.class);
		intent.putExtra("params.ORG_PATH", filePathList);
		intent.putExtra("params.SCREEN_NAME", titleString);
		intent.putExtra("params.INFO_SHOW_INFO", showInfoText);
		// MIME is always "image/jpeg", whatever type the listed files really are.
		intent.putExtra("params.MIME", "image/jpeg");
		intent.putExtra("params.FLAG_SHOW_PRINT", doDispPrint);
		intent.putExtra("params.FLAG_SHARE_DEL", doDeleteAfterView);
		intent.putExtra("params.FLG_ROTATE", isRotatable);

		return intent;
	}

	public static Intent createDeleteFilesIntent(Context context,
			String[] filePathList, boolean showInfo) {
		Intent intent = new Intent(context, DeleteFileService.class);
		intent.putExtra("params.ORG_PATH", filePathList);
		// Here INFO_SHOW_INFO holds a boolean, while the viewer intents put a String under the
		// same key.
		intent.putExtra("params.INFO_SHOW_INFO", showInfo);

		return intent;
	}

	public static boolean hasRequiredDirs() {
		// The && chain stops at the first call that returns null, so directories later in the list
		// are then not attempted.
		return StorageDirUtil.createMediaDir(filesDirParts, true) != null
				&& StorageDirUtil.createMediaDir(workDirParts, true) != null
				&& StorageDirUtil.createMediaDir(tempDirParts, true) != null
				&& StorageDirUtil.createMediaDir(scanImageParts, false) != null
				&& StorageDirUtil.createMediaDir(scanPdfParts, false) != null;
	}

	/**
	 * Run by the print screen on every resume, before its thumbnails load. The temp and work
	 * JPEGs may be the pages being printed, so nothing is deleted here; it only makes sure the
	 * app directories the thumbnail loaders write into exist again (for example after an unmount).
	 */
	public static void recreateDirs() {
		// The boolean result is dropped, so a directory that cannot be created goes unreported
		// here.
		hasRequiredDirs();
	}

	/**
	 * The argument must include the leading dot, and case is ignored, so ".JPG" matches but "jpg"
	 * does not. A null argument gives false.
	 */
	public static boolean isJpegExtension(String extension) {
		if (extension != null) {
			String lcExtension = extension.toLowerCase();
			return (lcExtension.equals(".jpg") ||
					lcExtension.equals(".jpeg") || lcExtension.equals(".jpe"));
		}
	
		return false;
	}
	
	public static boolean isImageFileName(String filename) {
		if (isJpegExtension(filename)) {
			return true;
		}
		
		// The whole argument is compared, as in isJpegExtension, so ".PNG" matches but "a.png"
		// does not.
		String lcExtension = filename.toLowerCase();
		return (lcExtension.equals(".gif") ||
				lcExtension.equals(".png") || lcExtension.equals(".bmp"));
	}
}
