/*
 * Builds the options menu entries and the dialogs behind them: about, view mode, delete
 * confirmation and share. Menu item ids reuse the flag bits of addMenuItems, and createDialog
 * switches on them. Share state lives in static fields: buildShareDialog clears it, queries apps
 * for SEND, VIEW and EDIT on the MIME type, and fills parallel lists of apps and actions.
 * buildShareIntent later puts the file path into the shared intent. viewMode selects both the
 * viewer path and the file filter.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

public class MenuDialogs {

	static String versionText;
	static String targetPackage;
	private static String mimeType;
	static Intent shareIntent;
	static AlertDialog shareDialog;

	/**
	 * This is the index of the chosen view option: 0, 1 or 2. Other values act like 0.
	 */
	static int viewMode = 0;

	static boolean pending;

	private static AlertDialog buildVersionDialog(Activity activity) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(R.layout.version, null);

		TextView versionTextView = (TextView) dialogView
				.findViewById(R.id.txt_menu_version);
		// If the package lookup fails, the text keeps only the label, without a version.
		versionText = activity.getString(R.string.n19_2_version);
		PackageManager packageManager = activity.getPackageManager();
		String packagename = activity.getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packagename, PackageManager.GET_ACTIVITIES);
			versionText += " " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.log(e.toString());
		}
		versionTextView.setText(versionText);
		versionTextView.setOnClickListener(new VersionClickListener());

		TextView copyrightTextView = (TextView) dialogView
				.findViewById(R.id.txt_menu_copyright);
		copyrightTextView.setText(String.format(activity
				.getString(R.string.n19_6_copyright_2), "2010-2015"));

		dialog.setCustomTitle(dialogView);
		return dialog.create();
	}

	/**
	 * These are the apps found for sharing. resolverActions holds, at the same index, the action
	 * each app was found with.
	 */
	static List resolvers = null;

	static ArrayList resolverActions = new ArrayList();

	public static AlertDialog createDialog(Activity activity, MenuItem item) {
		// With no MIME type the share case returns null, since buildShareDialog needs a non-empty
		// one.
		return createDialog(activity, item, null);
	}

	public static AlertDialog createDialog(Activity activity, MenuItem item,
			String mime) {

		// Ids other than 1, 2, 4 and 8 return null.
		AlertDialog dialog = null;

		// Item ids match the ones added in addMenuItems
		switch (item.getItemId()) {
		case 1:
			dialog = buildVersionDialog(activity);
			break;
		case 2:
			dialog = buildViewSelectDialog(activity);
			break;

		case 4:
			dialog = buildDeleteDialog(activity, mime);
			break;
		case 8:
			dialog = buildShareDialog(activity, mime);
			break;
		default:
			break;
		}

		return dialog;
	}

	private static AlertDialog buildDeleteDialog(Activity activity, String mime) {
		// The MIME type must not be null: "image/" plus at least one character, "application/pdf",
		// or any other value.
		if (mime.matches("image/..*")) {
			// matches requires the whole string to fit, so "image/png" takes this branch but
			// "image/" alone falls through to the last message.
			return DialogHelper.createMessageDialog(activity,
					R.string.n21_6_msg_delete_img);
		} else {
			if (mime.equals("application/pdf")) {
				return DialogHelper.createMessageDialog(activity,
						R.string.n21_7_msg_delete_pdf);
			} else {
				return DialogHelper.createMessageDialog(activity,
						R.string.n26_3_delete_result);
			}
		}
	}

	public static Intent buildShareIntent(String path) {
		Intent ret = null;

		// This returns null until a share target is set up: the intent and the app list must
		// exist, and both the target package and the path must be non-empty.
		if (shareIntent != null && resolvers != null) {
			if (!targetPackage.equals("")) {
				if (path != null && !path.equals("")) {
					// A target package containing com.google.android.gm gets only the stream
					// extra. Other targets also get the file URI as data, with the MIME type saved
					// by buildShareDialog.
					if (targetPackage.contains("com.google.android.gm")) {
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
								.parse("file://" + path));
					} else {
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
								.parse("file://" + path));
						shareIntent.setDataAndType(Uri.parse("file://" + path),
								mimeType);
					}
					// The same static intent is changed and returned on every call.
					ret = shareIntent;
				}
			}
		}

		return ret;
	}

	public static Boolean addMenuItems(Activity activity, Menu menu, int flags) {

		// flags: 1 = about, 2 = view, 4 = delete, 8 = share; 0 adds all
		if (flags == 0 || (flags & 2) > 0) {
			menu.add(0, 2, 0,
					activity.getString(R.string.n3_6_view)).setIcon(
					R.drawable.icon_view);
		}

		if (flags == 0 || (flags & 4) > 0) {
			menu.add(0, 4, 0,
					activity.getString(R.string.n3_11_delete)).setIcon(
					android.R.drawable.ic_menu_delete);
		}

		if (flags == 0 || (flags & 8) > 0) {
			menu.add(0, 8, 0,
					activity.getString(R.string.n3_12_share)).setIcon(
					android.R.drawable.ic_menu_share);
		}

		if (flags == 0 || (flags & 1) > 0) {
			menu.add(0, 1, 0,
					activity.getString(R.string.n19_5_about)).setIcon(
					android.R.drawable.ic_menu_help);
		}

		return true;
	}

	public static void resetState() {
		viewMode = 0;
		pending = false;
	}

	private static void collectResolvers(PackageManager packageManager,
			String action, String type) {

		// The intent is typed but has no data, so apps are matched on action and MIME type.
		Intent intent = new Intent(action, null);
		intent.setType(type);
		List list = packageManager.queryIntentActivities(intent, 0);

		// The package manager gives an empty list, not null, when no app matches.
		if (list != null && !list.isEmpty()) {
			// The first non-empty result becomes the list itself, so later matches are appended to
			// the list the package manager returned.
			if (resolvers == null) {
				resolvers = list;
				resolverActions.clear();
				// Each adopted app gets this action, which keeps the two lists the same length.
				for (int i = 0; i < resolvers.size(); i++) {
					resolverActions.add(action);
				}
			} else {
				// Add only apps whose label is not listed yet
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					ResolveInfo info = (ResolveInfo) iter.next();

					int n;
					for (n = 0; n < resolvers.size(); n++) {
						// Apps are compared by their shown label, so a later app with the same
						// label as an earlier one is left out.
						if (info.loadLabel(packageManager).equals(
								((ResolveInfo) resolvers.get(n)).loadLabel(packageManager))) {
							break;
						}
					}
					if (n == resolvers.size()) {
						resolvers.add(info);
						resolverActions.add(action);
					}
				}
			}
		}
	}

	private static AlertDialog buildViewSelectDialog(Activity activity) {

		String items[] = activity.getResources().getStringArray(R.array.list_view);

		// The dialog cannot be cancelled and starts on the current viewMode; the choice is handled
		// by ChoiceClickListener.
		return new AlertDialog.Builder(activity).setTitle(
				activity.getString(R.string.n3_7_view_select)).setCancelable(false)
				.setSingleChoiceItems(items, viewMode,
						new ChoiceClickListener(items)).create();
	}

	private static AlertDialog buildShareDialog(Activity activity, String mime) {

		AlertDialog.Builder dialog;
		AlertDialog ret = null;

		PackageManager packageManager = activity.getPackageManager();

		// All share state is cleared first, so no earlier targets carry over.
		if (packageManager != null && mime != null && !mime.equals("")) {
			mimeType = mime;

			targetPackage = "";
			shareIntent = null;
			shareDialog = null;
			resolverActions.clear();
			if (resolvers != null) {
				resolvers.clear();
			}
			resolvers = null;

			// Order matters: an app found for SEND keeps that action even if VIEW or EDIT also
			// match it. For example, SEND finds A and B and VIEW finds B and C, giving A, B, C
			// with SEND, SEND, VIEW.
			collectResolvers(packageManager, Intent.ACTION_SEND, mime);
			collectResolvers(packageManager, Intent.ACTION_VIEW, mime);
			collectResolvers(packageManager, Intent.ACTION_EDIT, mime);

			// When no app matched any action, a message dialog is shown here and null is returned.
			if (resolvers == null) {
				Dialog mDialog = DialogHelper.createSimpleDialog(activity,
						activity.getString(R.string.n22_15_msg_no_share));
				mDialog.show();
			} else {
				ListView list = new ListView(activity);
				list.setOnItemClickListener(new ResolverItemClickListener());
				list.setScrollingCacheEnabled(false);
				list.setAdapter(new ShareAppAdapter(activity, resolvers));

				dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(activity.getString(R.string.n22_14_share));

				dialog.setView(list);
				dialog.setCancelable(true);
				ret = shareDialog = dialog.create();
			}
		}
		// This is null when the MIME type is null or empty, when there is no package manager, or
		// when no app matched. In the first two cases the old share state is kept.
		return ret;
	}

	public static String getViewerPath() {
		String ret;
		// Modes 1 and 2 both use scanImageDirPath; mode 0 and unknown modes give an empty path.
		switch (viewMode) {
		case 0:
			ret = "";
			break;
		case 1:
			ret = StoragePaths.scanImageDirPath;
			break;
		case 2:
			ret = StoragePaths.scanImageDirPath;
			break;
		default:
			ret = "";
			break;
		}
		return ret;
	}

	public static boolean isPending() {
		return pending;
	}

	public static int getViewerMode() {
		int ret;
		// Unknown modes fall back to FILTER_ALL, as mode 0 does.
		switch (viewMode) {
		case 0:
			ret = FileListLoader.FILTER_ALL;
			break;
		case 1:
			ret = FileListLoader.FILTER_CONTAINS;
			break;
		case 2:
			ret = FileListLoader.FILTER_EXCLUDES;
			break;
		default:
			ret = FileListLoader.FILTER_ALL;
			break;
		}
		return ret;
	}
}
