/*
 * Builds each dialog from a layout through create() and fills it with setText and setButton, which
 * look views up by id. Each layout must contain the ids used, or the cast or call on the result
 * fails. setText hides a view when its text is empty; setButton keeps the layout's text when given
 * null, and a null listener falls back to closing the dialog. The variants differ only in layout,
 * which views are hidden, and whether show() is called here.
 */
package io.xlink.ldssmarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

/**
 * The app's dialogs. The progress and reset tips dialogs are shown at once; the others are shown
 * by their callers. A button given no listener only closes its dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.Theme_dialog);
	}

	private static CustomDialog create(Context context, int layoutRes) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setContentView(layoutRes);
		return dialog;
	}

	private static void setButton(final Dialog dialog, int id, String text,
			View.OnClickListener l) {
		TextView button = (TextView) dialog.findViewById(id);
		// Null keeps the text from the layout, but an empty string replaces it.
		if (text != null) {
			button.setText(text);
		}
		if (l == null) {
			l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
		button.setOnClickListener(l);
	}

	private static void setText(Dialog dialog, int id, String text) {
		TextView textView = (TextView) dialog.findViewById(id);
		// Null and "" both hide the view; for example, a null title removes the title row.
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}

	public static Dialog createProgressDialog(Context context, String msg) {
		// Passing no title hides the title view, leaving only the message.
		return createProgressDialog(context, null, msg);
	}

	public static Dialog createProgressDialog(Context context, String title, String msg) {
		CustomDialog dialog = create(context, R.layout.dialog_progress);
		setText(dialog, R.id.dialog_tips_info, title);
		setText(dialog, R.id.dialog_text, msg);
		dialog.show();
		return dialog;
	}

	public static CustomDialog createCustomDialog(Context context, String title, String msg,
			String leftText, View.OnClickListener left, String rightText,
			View.OnClickListener right) {
		CustomDialog dialog = create(context, R.layout.dialog_stand_layout);
		setText(dialog, R.id.dialog_title, title);
		setText(dialog, R.id.dialog_msg, msg);
		setButton(dialog, R.id.dialog_cancel_btn, leftText, left);
		setButton(dialog, R.id.dialog_sure_btn, rightText, right);
		return dialog;
	}

	public static CustomDialog createErrorDialog(Context context, String title, String msg,
			View.OnClickListener l) {
		// The left button gets null text and a null listener, and is then hidden; the right button
		// runs l, or only closes the dialog when l is null.
		CustomDialog dialog = createCustomDialog(context, title, msg, null, null, null, l);
		dialog.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
		return dialog;
	}

	public static Dialog createLogoutDialog(Context context, String title, String msg,
			View.OnClickListener l) {
		// Built exactly like the error dialog, with a single button.
		return createErrorDialog(context, title, msg, l);
	}

	public static CustomDialog createMenuDialog(Context context, int layoutRes) {
		return create(context, layoutRes);
	}

	public static Dialog createStandardDialog2(Context context, int layoutRes) {
		return create(context, layoutRes);
	}

	/**
	 * The confirm button only calls l, which closes the dialog when it is done with the entered
	 * password. A null tips shows the reset warning.
	 */
	public static Dialog createResetTipsDialog(Context context, String tips,
			View.OnClickListener l) {
		CustomDialog dialog = create(context, R.layout.dialog_reset_layout);
		// A null tips keeps the layout's own text.
		if (tips != null) {
			((TextView) dialog.findViewById(R.id.dialog_text)).setText(tips);
		}
		// No listener is given, so cancel only closes the dialog.
		setButton(dialog, R.id.btn_cancel, null, null);
		setButton(dialog, R.id.btn_confirm, null, l);
		dialog.show();
		return dialog;
	}

	public static CustomDialog createResetTipsDialog(Context context, String tips,
			String leftText, View.OnClickListener left, String rightText,
			View.OnClickListener right) {
		// tips is set without a null check, so null shows empty text, and the password field is
		// hidden in this variant.
		CustomDialog dialog = create(context, R.layout.dialog_reset_layout);
		((TextView) dialog.findViewById(R.id.dialog_text)).setText(tips);
		dialog.findViewById(R.id.reset_password).setVisibility(View.GONE);
		setButton(dialog, R.id.btn_cancel, leftText, left);
		setButton(dialog, R.id.btn_confirm, rightText, right);
		dialog.show();
		return dialog;
	}

	public static Dialog createWallTipsDialog(Context context, View.OnClickListener l) {
		CustomDialog dialog = create(context, R.layout.dialog_wall_tips);
		// Not shown here; the caller must call show().
		setButton(dialog, R.id.dialog_btn, null, l);
		return dialog;
	}

	/**
	 * The caller counts down in dialog_text; btn_cancel stops the restart.
	 */
	public static Dialog createRestartTipsDialog(Context context, View.OnClickListener l) {
		// The text starts at 5 through the format argument of reset_gw_remain_time. l replaces the
		// default close on btn_cancel, so l must close the dialog itself if it should go away.
		CustomDialog dialog = create(context, R.layout.dialog_restart_layout);
		((TextView) dialog.findViewById(R.id.dialog_text)).setText(context.getString(
				R.string.reset_gw_remain_time, 5));
		setButton(dialog, R.id.btn_cancel, null, l);
		return dialog;
	}
}
