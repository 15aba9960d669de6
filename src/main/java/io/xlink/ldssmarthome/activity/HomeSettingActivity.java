/*
 * Shows every sensor as a checkable row, checked when its ip is in the stored "SCENE_SF" string.
 * Each tap rewrites that string from all checked rows and sets "DATA_CHANGE_SF". The cover image
 * is reloaded in onResume, so a cover picked in SelectCoverActivity shows on return.
 */
package io.xlink.ldssmarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home page settings: the checked sensors get a page on the home pager, in list order, through the
 * "SCENE_SF" preference that HomeFragment reads; the cover opens SelectCoverActivity for the home.
 */
public class HomeSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView home_setting_drag;
	/**
	 * Kept in the same order as the list rows, so row i is sensors.get(i).
	 */
	private ArrayList<Device> sensors;
	private ImageView image_cover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_setting);
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored cover number is turned into the string key that IconManage expects.
		image_cover.setImageResource(IconManage.getInstance().getHomeCover(SharedPreferencesUtil.queryIntValue(Constant.HOME_COVER) + ""));
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		image_cover = (ImageView) findViewById(R.id.image_cover);
		image_cover.setOnClickListener(this);
		home_setting_drag = (ListView) findViewById(R.id.home_setting_drag);
		sensors = DeviceManage.getInstance().getSensorDevice(null);
		ArrayList<String> names = new ArrayList<String>();
		for (Device device : sensors) {
			names.add(device.getName());
		}
		home_setting_drag.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		home_setting_drag.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// The preference holds ips joined by '-', for example "12-34-". split drops the trailing
		// empty item, and a sensor is checked when its ip is among the parts.
		List<String> shown = Arrays.asList(SharedPreferencesUtil.queryValue("SCENE_SF").split("-"));
		for (int i = 0; i < sensors.size(); i++) {
			home_setting_drag.setItemChecked(i, shown.contains(sensors.get(i).getIp() + ""));
		}
		home_setting_drag.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The whole string is rebuilt from the check states, not only the tapped row, so it always
		// matches the list. For example, rows 0 and 2 checked with ips 12 and 56 give "12-56-";
		// with nothing checked it becomes empty.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sensors.size(); i++) {
			if (home_setting_drag.isItemChecked(i)) {
				sb.append(sensors.get(i).getIp()).append("-");
			}
		}
		SharedPreferencesUtil.keepShared("SCENE_SF", sb.toString());
		// Tells readers of the preferences that the set of shown sensors has changed.
		SharedPreferencesUtil.keepShared("DATA_CHANGE_SF", true);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.image_cover:
			startActivity(new Intent(this, SelectCoverActivity.class).putExtra(Constant.EXTRA_DATA, 1));
			break;
		}
	}
}
