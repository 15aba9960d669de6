/*
 * Shows the placeholder home tab with the selected home's name as its title, and passes menu and
 * notice taps to MainActivity. The add button picks the next screen by whether a home is selected.
 */
package io.xlink.ldssmarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.GuideActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * Home tab while no gateway is selected. Adding a gateway goes to AddDeviceActivity, or to
 * GuideActivity when there is no home yet to hold it.
 */
public class Home2Fragment extends BaseFragment implements View.OnClickListener {
	private TextView home2_title_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home2, container, false);
	}

	@Override
	protected void findView(View view) {
		home2_title_text = (TextView) view.findViewById(R.id.home2_title_text);
		view.findViewById(R.id.home2_menu).setOnClickListener(this);
		view.findViewById(R.id.home2_notice).setOnClickListener(this);
		view.findViewById(R.id.home2_add_gw).setOnClickListener(this);
		// Sets the title as soon as the view is found. setTitle is public and skips while the view
		// is null, so an earlier call from outside has no effect until this point.
		setTitle();
	}

	@Override
	protected void initData() {
	}

	/**
	 * home2_title_text is null until the view exists; findView sets the title then.
	 */
	public void setTitle() {
		if (home2_title_text != null) {
			// With no home selected, the app name serves as the title.
			if (MyApp.getApp().getSelectHome() == null) {
				home2_title_text.setText(R.string.app_name);
			} else {
				home2_title_text.setText(MyApp.getApp().getSelectHome().getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home2_menu:
			((MainActivity) getActivity()).toggleMenu();
			break;
		case R.id.home2_notice:
			((MainActivity) getActivity()).notifyBtn();
			break;
		case R.id.home2_add_gw:
			if (MyApp.getApp().getSelectHome() == null) {
				startActivity(new Intent(getActivity(), GuideActivity.class));
				// Finishes this screen so that the guide takes its place rather than sitting on
				// top of it.
				getActivity().finish();
			} else {
				// With a home selected, the add screen opens on top and this tab stays.
				startActivity(new Intent(getActivity(), AddDeviceActivity.class));
			}
			break;
		}
	}
}
