/*
 * Settings page for the app language. findView sets the title, hides the right button and hooks
 * the three rows. initData and every click end in showSelected, which reads Constant.APP_LANGUAGE
 * back and moves the check mark to the stored choice.
 */
package io.xlink.ldssmarthome.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.Locale;

/**
 * CommonActivity 102: the app's language, kept in Constant.APP_LANGUAGE for MyApp's start. The
 * default stores nothing, so the next start follows the system.
 */
public class LanguageFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Check marks of the three rows. Exactly one is visible when the stored value is empty,
	 * Locale.US ("en_US") or Locale.CHINA ("zh_CN"); any other stored value shows none.
	 */
	private View language_default_selected, language_en_selected, language_zh_selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.language_fragment, container, false);
	}

	@Override
	protected void findView(View view) {
		((CommonActivity) getActivity()).setTitle(R.string.language_setting);
		((CommonActivity) getActivity()).getRightBtnView().setVisibility(View.GONE);
		view.findViewById(R.id.language_default).setOnClickListener(this);
		view.findViewById(R.id.language_en).setOnClickListener(this);
		view.findViewById(R.id.language_zh).setOnClickListener(this);
		language_default_selected = view.findViewById(R.id.language_default_selected);
		language_en_selected = view.findViewById(R.id.language_en_selected);
		language_zh_selected = view.findViewById(R.id.language_zh_selected);
	}

	@Override
	protected void initData() {
		showSelected();
	}

	private void showSelected() {
		// TextUtils.isEmpty treats both a missing (null) and an empty value as the default choice.
		String language = SharedPreferencesUtil.queryValue(Constant.APP_LANGUAGE);
		language_default_selected.setVisibility(TextUtils.isEmpty(language) ? View.VISIBLE : View.INVISIBLE);
		language_en_selected.setVisibility(TextUtils.equals(language, Locale.US.toString()) ? View.VISIBLE : View.INVISIBLE);
		language_zh_selected.setVisibility(TextUtils.equals(language, Locale.CHINA.toString()) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.language_default:
			// Only the stored choice is cleared here; the language already in use is not changed
			// by this branch.
			SharedPreferencesUtil.keepShared(Constant.APP_LANGUAGE, "");
			break;
		case R.id.language_en:
			// showSelected below rereads Constant.APP_LANGUAGE, so the mark follows whatever
			// changeAppLanguage leaves stored there.
			XlinkUtils.changeAppLanguage(MyApp.getApp(), Locale.US, true);
			break;
		case R.id.language_zh:
			XlinkUtils.changeAppLanguage(MyApp.getApp(), Locale.CHINA, true);
			break;
		}
		// Runs after every click, including clicks on views this switch does not handle, so the
		// marks always match the stored value.
		showSelected();
	}
}
