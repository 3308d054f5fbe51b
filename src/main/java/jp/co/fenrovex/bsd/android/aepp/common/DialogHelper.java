/*
 * Builds the app's alert and progress dialogs and keeps their results in package-wide static
 * fields, which listener classes and callers share. The print-page dialog is the most involved:
 * its radio buttons and the two page-number fields get listeners that each hold both fields and
 * pageTotal. It stores itself in currentDialog so those listeners can later reach its OK button.
 * createMessageDialog and createErrorDialog reset their confirmed flag to false when built, so a
 * true left by an earlier dialog does not carry over. rangeStart and rangeEnd are never assigned
 * in this class.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.fenrovex.bsd.android.aepp.activity.R;

public class DialogHelper {
	/**
	 * Overwritten each time createPrintPageDialog succeeds, so only the most recent print-page
	 * dialog is reachable here.
	 */
	static AlertDialog currentDialog;
	/**
	 * getRangeStartIndex returns this minus one, for example 3 gives 2.
	 */
	static int rangeStart;
	static boolean messageConfirmed;
	static boolean errorConfirmed = false;
	static int rangeEnd;

	public static int getRangeStartIndex() {
		// A rangeStart of 0 gives -1.
		return rangeStart - 1;
	}

	public static AlertDialog createClearDialog(Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.n3_5_msg_select_clear));
		builder.setPositiveButton(R.string.n7_18_ok, new FinishActivityClickListener(context));
		builder.setNegativeButton(R.string.n6_3_cancel, new CancelDialogClickListener());

		return builder.create();
	}

	/**
	 * The reset comes first so isMessageConfirmed reflects only this dialog.
	 */
	public static AlertDialog createMessageDialog(Activity context, int messageResource) {
		messageConfirmed = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(messageResource));
		builder.setPositiveButton(R.string.n7_18_ok, new ConfirmMessageClickListener());
		builder.setNegativeButton(R.string.n6_3_cancel, new DeclineMessageClickListener());

		return builder.create();
	}

	public static AlertDialog createPrintPageDialog(Activity context, int pageTotal,
			int currentPage) {
		// Returns null for an empty document or a current page outside 1..pageTotal, so callers
		// must check the result. For example, pageTotal 5 with currentPage 6 gives null.
		if (pageTotal <= 0 || currentPage <= 0 || pageTotal < currentPage) {
			return null;
		}

		if (context == null) {
			return null;
		}

		AlertDialog.Builder printPageBuilder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View printPageDialog = inflater.inflate(R.layout.printpage_dialog, null);
		
		final ScrollView radioSVScroll = (ScrollView) printPageDialog.findViewById(R.id.radio_scroll);

		final EditText firstEditText = (EditText) printPageDialog.findViewById(R.id.area_first);
		// Both fields start with the full range 1..pageTotal and can be neither edited nor focused
		// until one of the listeners below changes that.
		firstEditText.setText("1");
		firstEditText.setEnabled(false);
		firstEditText.setFocusable(false);
		firstEditText.setFocusableInTouchMode(false);

		final EditText endEditText = (EditText) printPageDialog.findViewById(R.id.area_end);
		endEditText.setText(Integer.toString(pageTotal));
		endEditText.setEnabled(false);
		endEditText.setFocusable(false);
		endEditText.setFocusableInTouchMode(false);

		// Each radio option gets its own check listener over the same two fields. For example,
		// AllPagesCheckListener refills them with 1 and pageTotal and enables OK.
		final RadioButton radioAll = (RadioButton) printPageDialog.findViewById(R.id.radio_all);
		radioAll.setOnCheckedChangeListener(
				new AllPagesCheckListener(firstEditText, endEditText, pageTotal));

		final RadioButton radioCount = (RadioButton) printPageDialog.findViewById(R.id.radio_current);
		radioCount.setOnCheckedChangeListener(
				new FillRangeCheckListener(firstEditText, currentPage, endEditText));

		final RadioButton radioArea = (RadioButton) printPageDialog.findViewById(R.id.radio_area);
		radioArea.setOnCheckedChangeListener(
				new ToggleEditFieldsCheckListener(firstEditText, endEditText, 
						pageTotal, radioSVScroll));

		// The start and end fields watch each other: each text watcher and key listener receives
		// both fields and pageTotal.
		firstEditText.setOnClickListener(new SelectAllOnClickListener(firstEditText));
		firstEditText.addTextChangedListener(
				new RangeStartTextWatcher(pageTotal, firstEditText, endEditText));
		firstEditText.setOnKeyListener(
				new CounterKeyListener(firstEditText, endEditText, pageTotal));

		endEditText.addTextChangedListener(
				new RangeEndTextWatcher(pageTotal, endEditText, firstEditText));
		endEditText.setOnKeyListener(
				new DecrementKeyListener(firstEditText, endEditText, pageTotal));
		endEditText.setOnClickListener(new SelectAllOnClickListener(endEditText));
		
		TextView total = (TextView) printPageDialog.findViewById(R.id.total);
		total.setText(String.format(context.getString(R.string.n42_5_print_page_total), Integer.valueOf(pageTotal)));
		
		printPageBuilder.setPositiveButton(R.string.n7_18_ok,
				new NumberRangeConfirmListener(pageTotal, firstEditText, endEditText));
		printPageBuilder.setNegativeButton(R.string.n6_3_cancel, new ResetRangeClickListener());

		printPageBuilder.setTitle(context.getString(R.string.n42_1_print_page));
		printPageBuilder.setView(printPageDialog);
		printPageBuilder.setCancelable(true);

		// This is stored before returning because the listeners built above read currentDialog
		// only when they fire. Because the dialog is cancelable, cancelling it runs
		// ResetRangeCancelListener instead of the Cancel button's listener.
		currentDialog = printPageBuilder.create();
		currentDialog.setOnCancelListener(new ResetRangeCancelListener());

		return currentDialog;
	}

	public static AlertDialog createNumberLimitDialog(Activity context, String mime) {
		return createNumberLimitDialogWithFlag(context, false, mime);
	}

	public static AlertDialog createPageLimitDialog(Activity context, boolean finish) {
		// The limit shown is the constant 39, the same figure the image branch of
		// createNumberLimitDialogWithFlag uses.
		final String msg = String.format(context.getString(R.string.n43_2_msg_limit_page_other),
				Integer.valueOf(39));
		return new AlertDialog.Builder(context).
				setTitle(R.string.n43_1_limit_page_other).
				setMessage(msg).
				setPositiveButton(R.string.n7_18_ok,
						new ConditionalFinishClickListener(finish, context)).
				create();
	}
	
	public static AlertDialog createNumberLimitDialogWithFlag(
			Activity context, boolean finish, String mime) {
		String message = "";
		// The pattern matches "image/" followed by at least one character. Image types show 39,
		// "application/pdf" shows 100, and any other type leaves the message empty. A null mime
		// throws here.
		if (mime.matches("image/..*")) {
			message = String.format(context.getString(
					R.string.n5_2_msg_number_limit), Integer.valueOf(39));
		} else if (mime.equals("application/pdf")) {
			message = String.format(context.getString(
					R.string.n5_2_msg_number_limit), Integer.valueOf(100));
		}

		return new AlertDialog.Builder(context)
				.setTitle(R.string.n5_1_number_limit)
				.setMessage(message)
				.setPositiveButton(R.string.n7_18_ok,
						new ConditionalFinishClickListener(finish, context))
				.create();
	}

	public static AlertDialog createSimpleDialog(Context context, String message) {
		return createTitledDialog(context, null, message);
	}

	public static AlertDialog createTitledDialog(Context context, String header, String message) {
		// A null header selects the builder chain without setTitle.
		if (header == null) {
			return new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(R.string.n7_18_ok, new CancelDialogClickListener())
					.create();
		} else {
			return new AlertDialog.Builder(context)
					.setTitle(header)
					.setMessage(message)
					.setPositiveButton(R.string.n7_18_ok, new CancelDialogClickListener())
					.create();
		}
	}

	public static ProgressDialog createProgressDialog(Context context,
			String message, boolean isCancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);

		progressDialog.setMessage(message);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.incrementProgressBy(30);
		// Back key and outside taps never close this dialog. When isCancelable is true, the added
		// Cancel button is the only way out, and its listener receives the dialog.
		progressDialog.setCancelable(false);

		if (isCancelable) {
			progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					context.getString(R.string.n6_3_cancel),
					new CancelProgressClickListener(progressDialog));
		}

		return progressDialog;
	}

	/**
	 * Dismisses only a non-null dialog that is showing. An IllegalArgumentException from dismiss
	 * is logged and not rethrown.
	 */
	public static void dismissDialog(AlertDialog alertDialog) {
		try {
			if ((alertDialog != null) && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			AppLog.log(e.toString());
		}
	}

	public static int getRangeEndIndex() {
		// Same rule as getRangeStartIndex: a limit of 0 gives -1.
		return rangeEnd - 1;
	}

	/**
	 * Works like createMessageDialog but resets errorConfirmed and passes the resource id straight
	 * to the builder.
	 */
	public static AlertDialog createErrorDialog(Activity activity, int errorMessageResid) {
		errorConfirmed = false;

		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(activity);
		errorBuilder.setMessage(errorMessageResid);
		errorBuilder.setPositiveButton(R.string.n7_18_ok, new ConfirmErrorClickListener());
		errorBuilder.setNegativeButton(R.string.n6_3_cancel, new DeclineErrorClickListener());

		return errorBuilder.create();
	}

	public static AlertDialog createFormatErrorDialog(Activity context, int first, int end) {
		String message;
		// The format string receives first and end as its two arguments.
		message = String.format(context.getString(R.string.n43_6_msg_format_err),
				Integer.valueOf(first), Integer.valueOf(end));
		return new AlertDialog.Builder(context)
				.setTitle(R.string.n43_5_format_err)
				.setMessage(message)
				.setPositiveButton(R.string.n7_18_ok, new NoOpClickListener())
				.create();
	}

	/**
	 * Accepts only integers with 1 <= first <= end <= totalPages. With totalPages 5, "2" and "5"
	 * give true, while "0","3" or "4","2" give false. Empty, null or non-numeric text gives false.
	 */
	static boolean isValidRange(String first, String end, int totalPages) {
		if (first == null || end == null || first.equals("") || end.equals("")) {
			return false;
		}

		try {
			// Integer.valueOf throws NumberFormatException for non-numeric or out-of-range text;
			// the catch below logs it.
			int firstPage = Integer.valueOf(first);
			int endPage = Integer.valueOf(end);

			if (firstPage > 0 && endPage <= totalPages && firstPage <= endPage) {
				return true;
			}
		} catch (Exception e) {
			AppLog.log(e.toString());
		}

		return false;
	}

	public static boolean isMessageConfirmed() {
		return messageConfirmed;
	}

	public static boolean isErrorConfirmed() {
		return errorConfirmed;
	}
}
