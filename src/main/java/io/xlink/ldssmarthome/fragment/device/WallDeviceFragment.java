/*
 * Page of the wall switch. deviceUpdateView rebuilds the row texts from the WallDevice's slave
 * scenes and shows the unconfigured layout when there are none. onItemClick uses the same keys
 * list, so row positions and keys line up.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.WallAddSceneActivity;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.bean.WallSlaveScene;

import java.util.ArrayList;

/**
 * The keys of a wall switch (type 67), read from the gateway before the screen opened. A tap on a
 * key opens WallAddSceneActivity with the switch's ip and the key's slave id.
 */
public class WallDeviceFragment extends BaseDeviceFg implements
		AdapterView.OnItemClickListener {

	private ListView wall_listview;
	private View unconfig_layout;
	private ArrayAdapter<String> adapter;
	/**
	 * Starts empty so the list is never null before the first redraw; each redraw replaces it with
	 * the device's list.
	 */
	private ArrayList<WallSlaveScene> keys = new ArrayList<WallSlaveScene>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_wall_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		wall_listview = (ListView) view.findViewById(R.id.wall_listview);
		unconfig_layout = view.findViewById(R.id.unconfig_layout);
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1);
		wall_listview.setAdapter(adapter);
		wall_listview.setOnItemClickListener(this);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() == null) {
			return;
		}
		// The host's device must be a WallDevice here; any other type makes this cast throw
		// ClassCastException.
		keys = ((WallDevice) getAct().getDevice()).getSlaveScenes();
		// Cleared first so repeated redraws do not add duplicate rows.
		adapter.clear();
		for (WallSlaveScene key : keys) {
			// a key with no name shows its position
			adapter.add(TextUtils.isEmpty(key.getName()) ? getString(R.string.key, key.getIndex()) : key.getName());
		}
		unconfig_layout.setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), WallAddSceneActivity.class);
		// The switch's ip and the key's slave id are all the next screen receives.
		intent.putExtra(Constant.DEVICE_IP, getAct().getDevice().getIp());
		intent.putExtra(Constant.SLAVEID, keys.get(position).getSlaveId());
		startActivity(intent);
	}
}
