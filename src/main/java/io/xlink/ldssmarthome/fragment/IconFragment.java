/*
 * Shows the given icons in a grid. A tap writes the chosen icon into the host's public icon field
 * and calls the host to show its earlier page. Only ControlDeviceActivity and AddRoomActivity are
 * handled, so in any other host a tap does nothing.
 */
package io.xlink.ldssmarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddRoomActivity;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.adapter.CoverSelectAdapter;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.dao.BaseFragment;

import java.util.ArrayList;

/**
 * A grid of icons to pick from. The pick becomes the device's new icon in ControlDeviceActivity,
 * saved with its settings, or the room's icon in AddRoomActivity, and the host's previous page
 * comes back.
 */
public class IconFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ArrayList<Icon> icons;

	/**
	 * The list is kept as given, and both the grid and onItemClick index into it, so it must not
	 * change while the grid is shown.
	 */
	public IconFragment(ArrayList<Icon> icons) {
		this.icons = icons;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_icon_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		GridView icon_gridview = (GridView) view.findViewById(R.id.icon_gridview);
		icon_gridview.setAdapter(new CoverSelectAdapter(getActivity(), icons));
		icon_gridview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The icon is set before openDeviceSetting, so the settings page sees the new choice.
		if (getActivity() instanceof ControlDeviceActivity) {
			ControlDeviceActivity act = (ControlDeviceActivity) getActivity();
			act.icon = icons.get(position);
			act.openDeviceSetting();
		} else if (getActivity() instanceof AddRoomActivity) {
			AddRoomActivity act = (AddRoomActivity) getActivity();
			// A room follows the same order: the icon is set first, then the add-room page is
			// shown.
			act.icon = icons.get(position);
			act.showAddRoomFg();
		}
	}
}
