/*
 * Shows a door sensor's state as LOCK or UNLOCK from the D20 value of the activity's current
 * device. findView binds the status text, and deviceUpdateView reads the value and writes the
 * label. onResume calls the refresh so the label is current each time the fragment returns to the
 * foreground.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;

public class DoorSensorFragment extends BaseFragment {

    /**
     * Holds the last D20 value read; only deviceUpdateView writes it.
     */
    private int status;

    private TextView mStatusTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_sensor_door, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceUpdateView();
    }

    @Override
    protected void findView(View view) {
        mStatusTv= (TextView) view.findViewById(R.id.sensor_status);
    }

    @Override
    protected void initData() {

    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }


    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Skips the refresh while detached or before the activity has a device; the text-view
        // check covers calls made before findView.
        if (getAct() != null && getAct().getDevice() != null) {
            status=getAct().getDevice().getD20();
            // As on the home page: only the value 2 shows UNLOCK.
            if (mStatusTv != null) {
                mStatusTv.setText(status == 2 ? "UNLOCK" : "LOCK");
            }
        }
    }

}
