/*
 * Home/away page of one Nest thermostat. onCreate takes the thermostat from the arguments, and
 * deviceUpdateView swaps in NestManage's latest copy of it by device id before drawing. A click
 * asks GetThermostatTask to set the opposite state and redraws when its listener reports finished.
 * back chooses between the list page and closing, based on the activity's "NEST" extra.
 */
package io.xlink.ldssmarthome.fragment.nest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.NestParentActivity;
import io.xlink.ldssmarthome.bean.NestInfo;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.NestManage;
import io.xlink.ldssmarthome.task.GetNestListTask;
import io.xlink.ldssmarthome.task.GetThermostatTask;

/**
 * One thermostat, from the "NESTINFO" argument: name, ambient temperature, mode, and a button
 * that shows home or away and sets the other state through the Nest service. Back returns to the
 * list, or closes the screen when it was opened for this thermostat alone.
 */
public class NestHomeAwayFragment extends BaseFragment implements View.OnClickListener {

	private NestInfo info;
	private TextView nest_home_away_name;
	private TextView nest_home_away_temp_heat;
	private TextView nest_home_away_heat_cool_text;
	private Button nest_home_away_home;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments info stays null; the page then draws nothing and the button does
			// nothing.
			info = (NestInfo) getArguments().getSerializable("NESTINFO");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nest_home_away, container, false);
	}

	@Override
	protected void findView(View view) {
		nest_home_away_name = (TextView) view.findViewById(R.id.nest_home_away_name);
		nest_home_away_temp_heat = (TextView) view.findViewById(R.id.nest_home_away_temp_heat);
		nest_home_away_heat_cool_text = (TextView) view.findViewById(R.id.nest_home_away_heat_cool_text);
		nest_home_away_home = (Button) view.findViewById(R.id.nest_home_away_home);
		nest_home_away_home.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		deviceUpdateView();
	}

	/**
	 * Redraws from NestManage's copy of the thermostat, which a reload of the list replaces.
	 */
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (info == null || getView() == null) {
			return;
		}
		// Matching is by device id. If no entry matches, the older copy is kept and drawn.
		for (NestInfo nest : NestManage.getInstance().getNestList()) {
			if (TextUtils.equals(nest.getDevice_id(), info.getDevice_id())) {
				info = nest;
			}
		}
		nest_home_away_name.setText(info.getName());
		// The cast drops the fraction, so 21.7 shows as 21℃.
		nest_home_away_temp_heat.setText((int) info.getAmbient_temperature_c() + "℃");
		nest_home_away_heat_cool_text.setText(info.getHvac_mode());
		// Only the exact string "away" counts as away; anything else shows home.
		nest_home_away_home.setText("away".equals(info.getAway()) ? R.string.scene_away : R.string.scene_home);
	}

	@Override
	public void onClick(View v) {
		if (info != null) {
			// Requests the opposite of the current state. The page is redrawn only when the task's
			// listener reports finished, not straight away.
			new GetThermostatTask().setAway(info, "away".equals(info.getAway()) ? "home" : "away",
					new GetNestListTask.LoadDataListener() {

						@Override
						public void onFinished() {
							deviceUpdateView();
						}
					});
		}
	}

	@Override
	public boolean back() {
		// A missing or 0 "NEST" extra means the page was reached from the list, so back returns to
		// it.
		if (getActivity().getIntent().getIntExtra("NEST", 0) == 0) {
			((NestParentActivity) getActivity()).openNestListFg();
		} else {
			getActivity().finish();
		}
		return true;
	}
}
