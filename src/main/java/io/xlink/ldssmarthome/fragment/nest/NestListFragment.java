/*
 * Grid of the Nest thermostats held by NestManage. deviceUpdateView rebuilds one text row per
 * thermostat. A tap hands the thermostat at that position to the host's openNestDetailFg.
 */
package io.xlink.ldssmarthome.fragment.nest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.NestParentActivity;
import io.xlink.ldssmarthome.bean.NestInfo;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.NestManage;

import java.util.ArrayList;

/**
 * The Nest thermostats that NestManage holds: name, ambient temperature and home or away. A tap
 * opens the thermostat's home/away page.
 */
public class NestListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ArrayAdapter<String> adapter;
	/**
	 * Replaced on each redraw with NestManage's list; onItemClick indexes it with the row
	 * position.
	 */
	private ArrayList<NestInfo> nests = new ArrayList<NestInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nest_list_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		GridView nest_list_gridview = (GridView) view.findViewById(R.id.nest_list_gridview);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		nest_list_gridview.setAdapter(adapter);
		nest_list_gridview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		deviceUpdateView();
	}

	/**
	 * Redraws from NestManage, after the list has been loaded.
	 */
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() == null) {
			return;
		}
		nests = NestManage.getInstance().getNestList();
		// Cleared first so repeated redraws do not duplicate rows.
		adapter.clear();
		for (NestInfo info : nests) {
			// Row text joins name, whole-degree temperature and state. For example, "Hall", 21.7
			// and "away" give "Hall  21℃  " followed by the away string.
			adapter.add(info.getName() + "  " + (int) info.getAmbient_temperature_c() + "℃  "
					+ getString("away".equals(info.getAway()) ? R.string.scene_away : R.string.scene_home));
		}
	}

	/**
	 * The position indexes nests, the same list the rows were last built from.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((NestParentActivity) getActivity()).openNestDetailFg(nests.get(position));
	}
}
