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
 * The home's gateways, the one in use checked.
 */
public class SelectGWAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Gateway> gateways;
	private Gateway selectGw;

	public SelectGWAdapter(Context context, ArrayList<Gateway> gateways) {
		this.context = context;
		this.gateways = gateways;
	}

	public void setSelectGw(Gateway selectGw) {
		this.selectGw = selectGw;
	}

	@Override
	public int getCount() {
		return gateways == null ? 0 : gateways.size();
	}

	@Override
	public Object getItem(int position) {
		return gateways.get(position);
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
		Gateway gateway = gateways.get(position);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_gw_name);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView,
				R.id.select_gw_checkbox);
		name.setText(gateway.getMacAddress());
		checkBox.setChecked(gateway.equals(selectGw));
		return convertView;
	}
}
