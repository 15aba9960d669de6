/*
 * Shows a control screen for the device held by the hosting ControlDeviceActivity. It has a state
 * image that sends a control call through DeviceManage, a study button, and a seek bar bound to
 * the device's D19 value. findView wires these widgets to the layout inflated in onCreateView, and
 * deviceUpdateView later refreshes the seek bar and image from the activity's current device.
 * Every device access goes through getAct(), so the fragment must be attached to a
 * ControlDeviceActivity.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.parse.ByteConstant;

public class CurmainFragment extends BaseFragment {

    private SeekBar seekBar;
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_curmain_fragment, container,
                false);
    }

    @Override
    protected void findView(View view) {

        findViewById(R.id.btn_study).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAct().ctrlDevice(ByteConstant.STUDY_CURMAIN, 0);
            }
        });

        // The image starts from the device's show image; a tap passes the device to
        // DeviceManage.deviceCtrl with a null second argument.
        imageView = (ImageView) findViewById(R.id.curmain_curmain_state);
        imageView.setImageResource(getAct().getDevice().getShowImage());
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceManage.getInstance().deviceCtrl(getAct().getDevice(),
                        null);
            }
        });
        // Both buttons stay visible when no gateway is selected; they are hidden only when a
        // gateway exists and its isAdmin() is false.
        if (HomeManage.getInstance().getSelectHome().getSelectGw() != null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
            findViewById(R.id.btn_study).setVisibility(View.GONE);
            findViewById(R.id.delect_scene_btn).setVisibility(View.GONE);
        }


        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The bar shows D19 unchanged on a 0 to 0xfd (253) scale, but the value sent on release
        // adds 1. A release at 0 sends 1, and a release at the far end sends 254.
        seekBar.setMax(0xfd);
        seekBar.setProgress(getAct().getDevice().getD19());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent, when the touch ends, so dragging does not send
                // a command for each step.
                getAct().ctrlDevice(2, seekBar.getProgress() + 1);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * The cast fails if the host is another activity type. The call returns null while the
     * fragment is detached.
     */
    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }


    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // getView() is null before the view is created or after it is destroyed, and this check
        // keeps the refresh away from the widgets then.
        if (getView() != null) {
            seekBar.setProgress(getAct().getDevice().getD19());
            imageView.setImageResource(getAct().getDevice().getShowImage());
        }
    }

}
