/*
 * Single-choice list of remote control codes for the host's light. initData fills five rows and
 * marks the device's current code. updateUi re-marks it when the host's device changes. doneClick
 * sends the marked row back as the code.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.utils.XlinkUtils;

/**
 * Picks the remote control code of the host's light: none (0) or remote 1 to 4. Done hands the
 * marked code to the host's updateRemoteCode.
 */
public class RemoteCtrlFragment extends BaseFragment {

	private static final int REMOTE_COUNT = 4;
	private ListView select_remote_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_remotectrl_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		select_remote_list = (ListView) view.findViewById(R.id.select_remote_list);
	}

	@Override
	protected void initData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice);
		// Rows are added for codes 0 to REMOTE_COUNT inclusive, in order, so each row's position
		// equals its code.
		for (int i = 0; i <= REMOTE_COUNT; i++) {
			adapter.add(XlinkUtils.remoteToString((byte) i));
		}
		select_remote_list.setAdapter(adapter);
		showCtrlCode();
	}

	/**
	 * Marks the device's current code; before the view exists initData does it.
	 */
	public void updateUi() {
		if (isInit()) {
			showCtrlCode();
		}
	}

	private void showCtrlCode() {
		// The & 0xff reads the byte code as 0..255, so it can be used directly as the row
		// position.
		select_remote_list.setItemChecked(getAct().getDevice().ctrlCode & 0xff, true);
	}

	@Override
	public void doneClick(View v) {
		// The row position is the code because rows were added in code order.
		getAct().updateRemoteCode((byte) select_remote_list.getCheckedItemPosition());
	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
