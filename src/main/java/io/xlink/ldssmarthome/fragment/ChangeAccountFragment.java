/*
 * Edits one account value, the nickname or the password, with the same three fields. Nickname mode
 * hides the old and confirm fields and reuses the first field as plain text filled from the stored
 * nickname. doneClick checks the input, opens a progress dialog and sends the change. The shared
 * Callback closes the dialog and, on success, writes the new value to preferences under the key it
 * was built with.
 */
package io.xlink.ldssmarthome.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import org.apache.http.Header;

/**
 * CommonActivity 100: argument Constant.EXTRA_DATA true changes the password (the old one is
 * checked against the stored one), false the nickname. The title's right button saves through
 * the cloud, and the stored value follows on success.
 */
public class ChangeAccountFragment extends BaseFragment {
	private EditText change_password_old, change_password_new1, change_password_new2;
	private boolean isPassword;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_password_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		change_password_old = (EditText) view.findViewById(R.id.change_password_old);
		change_password_new1 = (EditText) view.findViewById(R.id.change_password_new1);
		change_password_new2 = (EditText) view.findViewById(R.id.change_password_new2);
	}

	@Override
	protected void initData() {
		// Defaults to false, so a missing flag opens the nickname editor.
		isPassword = getArguments().getBoolean(Constant.EXTRA_DATA, false);
		if (isPassword) {
			getActivity().setTitle(R.string.change_pw_title);
		} else {
			getActivity().setTitle(R.string.change_nickname);
			change_password_old.setVisibility(View.GONE);
			change_password_new2.setVisibility(View.GONE);
			// Plain text input, so the nickname shows as typed.
			change_password_new1.setInputType(InputType.TYPE_CLASS_TEXT);
			change_password_new1.setHint(R.string.change_nickname);
			change_password_new1.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
		}
	}

	@Override
	public void doneClick(View v) {
		// Read and trimmed in both modes: it holds the new nickname or the new password.
		final String newValue = change_password_new1.getText().toString().trim();
		if (!isPassword) {
			if (TextUtils.isEmpty(newValue)) {
				XlinkUtils.shortTips(getString(R.string.nickname_isnull));
				return;
			}
			dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.change_nm_loading));
			HttpManage.getInstance().changeNickName(newValue, new Callback(Constant.LOGIN_USER_NICK_NAME, newValue, R.string.change_nm_succ));
			return;
		}
		// The old password is not trimmed, so it must match the stored one exactly, spaces
		// included. The new password and its confirmation are both trimmed before they are
		// compared.
		String oldValue = change_password_old.getText().toString();
		if (TextUtils.isEmpty(oldValue) || TextUtils.isEmpty(newValue)) {
			XlinkUtils.shortTips(getString(R.string.pw_isnull));
		} else if (!oldValue.equals(SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD))) {
			XlinkUtils.shortTips(getString(R.string.old_pw_err));
		} else if (!newValue.equals(change_password_new2.getText().toString().trim())) {
			XlinkUtils.shortTips(getString(R.string.comform_pw));
		} else {
			dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.change_pw_loading));
			// The callback stores newValue under LOGIN_PASSWORD, so the stored copy follows the
			// change only after the cloud accepts it.
			HttpManage.getInstance().changePassword(oldValue, newValue, new Callback(Constant.LOGIN_PASSWORD, newValue, R.string.change_pw_succ));
		}
	}

	/**
	 * Stores value under key and closes the page once the cloud has taken it.
	 */
	private class Callback implements HttpManage.ResultCallback<String> {
		private final String key, value;
		private final int succTips;

		Callback(String key, String value, int succTips) {
			this.key = key;
			this.value = value;
			this.succTips = succTips;
		}

		@Override
		public void onError(Header[] headers, HttpManage.Error error) {
			// The dialog was created in doneClick just before the request, so it is set by the
			// time either callback runs.
			dialog.dismiss();
			// A null error is shown as a network failure; otherwise the cloud's own message is
			// shown.
			XlinkUtils.shortTips(error == null ? MyApp.getApp().getString(R.string.internet_error) : error.getMsg());
		}

		@Override
		public void onSuccess(int code, String response) {
			dialog.dismiss();
			// Saved only here, after success; an error leaves the stored value unchanged.
			SharedPreferencesUtil.keepShared(key, value);
			// Strings come from the application because this fragment may already be detached,
			// when its own getString would throw.
			XlinkUtils.shortTips(MyApp.getApp().getString(succTips));
			// The answer can come after the page was left.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
