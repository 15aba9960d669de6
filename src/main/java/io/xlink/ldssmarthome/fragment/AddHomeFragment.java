/*
 * Reads a home name from the field and, after checks, hands it to GuideActivity.addHome. The back
 * button calls the guide's openDeviceActiviy instead.
 */
package io.xlink.ldssmarthome.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.GuideActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.utils.XlinkUtils;

/**
 * First page of GuideActivity: the new home's name, at most 14 characters.
 */
public class AddHomeFragment extends BaseFragment implements View.OnClickListener {
	private EditText add_home_name_edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_home, container, false);
	}

	@Override
	protected void findView(View view) {
		add_home_name_edit = (EditText) view.findViewById(R.id.add_home_name_edit);
		view.findViewById(R.id.add_home_btn).setOnClickListener(this);
		view.findViewById(R.id.add_home_back).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_home_btn:
			// Trimmed first, so a name of only spaces counts as empty and spaces at the ends do
			// not count toward the limit.
			String name = add_home_name_edit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				XlinkUtils.shortTips(getString(R.string.enter_home_name));
			} else if (name.length() > 14) {
				XlinkUtils.shortTips(getString(R.string.home_name_too_long));
			} else {
				((GuideActivity) getActivity()).addHome(name);
			}
			break;
		case R.id.add_home_back:
			((GuideActivity) getActivity()).openDeviceActiviy();
			break;
		}
	}
}
