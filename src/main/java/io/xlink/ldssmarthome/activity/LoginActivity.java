/*
 * Signs a user in and hands over to MainActivity. onCreate skips the form when MyApp already holds
 * a nonzero app id and a non-empty auth string. Otherwise the button checks the fields and calls
 * login. On success, login stores the returned session and the typed credentials, and loadHomes
 * fetches the user row and parses it into HomeManage. Both outcomes of loadHomes close the
 * progress dialog and call openMain, so every successful sign-in reaches MainActivity.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.http.HttpAgent2;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.util.Map;

import org.apache.http.Header;

/**
 * Sign-in screen. With a stored account it opens MainActivity at once; otherwise it signs in to
 * the cloud, stores the account that MyApp reads, loads the user's homes and opens MainActivity.
 */
public class LoginActivity extends BaseActivity {
	private EditText edit_user;
	private EditText edit_password;
	/**
	 * Progress dialog created in login and dismissed by whichever callback ends the sequence:
	 * onError, or either outcome of loadHomes.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values must be set to skip the form; the return keeps setContentView from running
		// after openMain has already finished this activity.
		if (MyApp.getApp().getAppid() != 0 && !TextUtils.isEmpty(MyApp.getApp().getAuth())) {
			openMain();
			return;
		}
		setContentView(R.layout.activity_login);
		initWidget();
	}

	@Override
	public void initWidget() {
		edit_user = (EditText) findViewById(R.id.edit_user);
		edit_password = (EditText) findViewById(R.id.edit_password);
		// Prefills the user name that the last successful login stored.
		edit_user.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// The user name is trimmed but the password is not, so spaces in a password are sent
			// as typed.
			String user = edit_user.getText().toString().trim();
			String pwd = edit_password.getText().toString();
			if (TextUtils.isEmpty(user)) {
				showTopTips(getString(R.string.enter_username_hint));
			} else if (TextUtils.isEmpty(pwd)) {
				showTopTips(getString(R.string.pw_isnull));
			} else {
				login(user, pwd);
			}
			break;
		case R.id.forget_password:
			openActivity(ForgetAuthActivity.class);
			break;
		}
	}

	private void login(final String user, final String pwd) {
		dialog = CustomDialog.createProgressDialog(this, getString(R.string.login), getString(R.string.logining));
		HttpManage.getInstance().login(user, pwd, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				dialog.dismiss();
				// A null error or the network error code shows the connection tip; any other error
				// is reported as a wrong user name or password.
				if (error == null || error.getCode() == Constant.HTTP_NETWORK_ERR) {
					showTopTips(getString(R.string.internet_error));
				} else {
					showTopTips(getString(R.string.user_pw_error));
				}
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				// Integer.parseInt throws NumberFormatException if user_id is missing or not a
				// number, so the response must carry a numeric user_id.
				int appid = Integer.parseInt(response.get("user_id"));
				SharedPreferencesUtil.keepShared(Constant.APP_ID, appid);
				SharedPreferencesUtil.keepShared(Constant.APP_KEY, response.get("authorize"));
				SharedPreferencesUtil.keepShared(Constant.ACCESS_TOKEN, response.get("access_token"));
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, response.get("nickname"));
				SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, pwd);
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, user);
				// MyApp gets the same id, authorize key and token that onCreate checks on the next
				// start.
				MyApp.getApp().setAppid(appid);
				MyApp.getApp().setAuth(response.get("authorize"));
				MyApp.getApp().setAccessToken(response.get("access_token"));
				loadHomes(appid);
			}
		});
	}

	/**
	 * A user who has never saved homes has no row yet, so a failure opens MainActivity as well.
	 */
	private void loadHomes(int appid) {
		// The user row is looked up by the app id written as a decimal string.
		HttpAgent2.getInstance().getData(Constant.TABLE_USER, appid + "", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The homes are parsed into HomeManage before MainActivity is started.
				HomeManage.getInstance().parseHome(responseString);
				dialog.dismiss();
				openMain();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				openMain();
			}
		});
	}

	private void openMain() {
		// finish removes the sign-in screen, so Back from MainActivity does not return to it.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
