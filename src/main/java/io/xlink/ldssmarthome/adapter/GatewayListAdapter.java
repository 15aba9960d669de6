/*
 * Shows gateways by MAC address, each with a checkbox, and at most one of them is checked. The
 * selection is held as a list index in selectPosition, not as a gateway. Replacing the list
 * through setDevices therefore keeps the same index checked, even if a different gateway now sits
 * there. Both setters call notifyDataSetChanged so the rows redraw.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Gateways found on the LAN, of which at most one is selected (-1 for none).
 */
public class GatewayListAdapter extends BaseAdapter {
	private Context context;
	protected ArrayList<Gateway> devices;
	/**
	 * -1 matches no row, so no checkbox is checked until a position is set.
	 */
	private int selectPosition = -1;

	public GatewayListAdapter(Context context, ArrayList<Gateway> devices) {
		this.context = context;
		this.devices = devices;
	}

	public void setDevices(ArrayList<Gateway> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this reads the list without a null check, so only positions below
		// getCount may be passed.
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gw_item, parent, false);
		}
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_gw_name);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView,
				R.id.select_gw_checkbox);
		name.setText(devices.get(position).getMacAddress());
		// The row index is compared with selectPosition: for example, selectPosition 2 checks only
		// the third row. Every other row, recycled or not, is unchecked.
		checkBox.setChecked(position == selectPosition);
		return convertView;
	}
}
