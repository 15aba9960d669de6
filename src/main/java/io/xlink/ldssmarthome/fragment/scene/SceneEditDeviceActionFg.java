/*
 * Lists the devices that can still be added as actions to a scene and hands a tapped device to the
 * host activity to edit. A normal scene shows lights, sockets and curtains; a sensor scene shows
 * sensor devices and nest-type devices and hides the curtain list. Each setter stores the scene
 * and its existing devices, rebuilds the candidate lists from DeviceManage, and binds adapters
 * only once the list views exist. findView runs the matching setter again, so data given before
 * the view was built still reaches the screen. The host must be AddSceneActivity or
 * WallAddSceneActivity, since listViewClick casts to one of them.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddSceneActivity;
import io.xlink.ldssmarthome.activity.WallAddSceneActivity;
import io.xlink.ldssmarthome.adapter.ActionDeviceListAdapter;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.SensorScene;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

public class SceneEditDeviceActionFg extends BaseFragment {

	/**
	 * In sensor mode this list holds nest-type devices, not sockets.
	 */
	private ArrayList<Device> socket_devices;

	/**
	 * In sensor mode this list holds sensor devices, not lights.
	 */
	private ArrayList<Device> light_devices;
	private ActionDeviceListAdapter socket_list_adapter;
	private ActionDeviceListAdapter light_list_adapter;
	private ListView socket_list_view;
	private ListView light_list_view;

    private ArrayList<Device> curmain_devices;
    private ActionDeviceListAdapter curmain_list_adapter;
    private ListView curmain_list_view;

	/**
	 * Cast to SensorScene whenever isSensor is true.
	 */
	private SlaveScene slaveScene;
	private ArrayList<SlaveDevice> slaveDevices;
	ArrayList<SlaveSensorDevice> slaveSensorDevice;

	private boolean isSensor;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_scene_edit_device_action_layout,
				container, false);
	}

	/**
	 * Valid only while hosted by AddSceneActivity, and listViewClick checks that before calling
	 * it.
	 */
	private AddSceneActivity getAct() {
		return (AddSceneActivity) getActivity();
	}


	@Override
	protected void findView(View view) {
		light_list_view = (ListView) view.findViewById(R.id.light_list_view);
		socket_list_view = (ListView) view.findViewById(R.id.socket_list_view);
        curmain_list_view = (ListView) view.findViewById(R.id.curmain_list_view);
		// One of the setters must have run before the view is built, because the stored device
		// list is iterated again here.
		if (isSensor)
			setSlaveSensorDevices((SensorScene) slaveScene, slaveSensorDevice);
		else
			setSlaveDevices(slaveScene, isSensor, slaveDevices);

		socket_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row position indexes the same list the adapter was given.
				listViewClick(socket_devices.get(i));
			}
		});
		light_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				listViewClick(light_devices.get(i));
			}
		});
        curmain_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewClick(curmain_devices.get(position));
            }
        });

	}



	private void listViewClick(Device device) {
		// An AddSceneActivity host opens the sensor editor for sensor scenes and the device editor
		// otherwise; any other host is cast to WallAddSceneActivity and always gets the device
		// editor.
		if (getActivity() instanceof AddSceneActivity) {

			if(isSensor)
				getAct().openSceneDeviceSensorFg((SensorScene) slaveScene, null,device,true);
			else
				getAct().openSceneDeviceFg(slaveScene,null,device,true);
		}else {
			((WallAddSceneActivity)getActivity()).openSceneDeviceFg(slaveScene,null,device,true);
		}
	}

	@Override
	protected void initData() {
	}

	public void setSlaveDevices(SlaveScene slaveScene, boolean isSensor,
			ArrayList<SlaveDevice> slaveDevices) {
		this.isSensor = isSensor;
		this.slaveDevices = slaveDevices;
		this.slaveScene = slaveScene;
		// The previous list is passed in and the returned list replaces the field.
		light_devices = DeviceManage.getInstance().getLightDevice(
				light_devices);
		socket_devices = DeviceManage.getInstance().getPTypeDevice(
				ByteConstant.DEVICE_PTYPE_SOCKET, socket_devices);
        curmain_devices = DeviceManage.getInstance().getPTypeDevice(
                ByteConstant.DEVICE_PTYPE_CURTAIN, curmain_devices);

		// devices already in the scene are not offered again
		for (SlaveDevice slaveDevice : slaveDevices) {
			// contains and remove compare with equals, so a SlaveDevice is filtered out only if
			// equals matches it to a Device entry, and remove drops only the first match.
			if (light_devices.contains(slaveDevice)) {
				light_devices.remove(slaveDevice);
			}
			if (socket_devices.contains(slaveDevice)) {
				socket_devices.remove(slaveDevice);
			}
            if (curmain_devices.contains(slaveDevice)) {
                curmain_devices.remove(slaveDevice);
            }
		}

		// Adapters are created once and refreshed with setData on later calls; before findView the
		// lists are only kept in memory.
		if (light_list_view != null) {
			if (light_list_adapter == null) {
				light_list_adapter = new ActionDeviceListAdapter(getActivity(),
						light_devices);
				light_list_view.setAdapter(light_list_adapter);
			} else {
				light_list_adapter.setData(light_devices);
			}
			if (socket_list_adapter == null) {
				socket_list_adapter = new ActionDeviceListAdapter(
						getActivity(), socket_devices);
				socket_list_view.setAdapter(socket_list_adapter);
			} else {
				socket_list_adapter.setData(socket_devices);
			}
            if (curmain_list_adapter == null) {
                curmain_list_adapter = new ActionDeviceListAdapter(
                        getActivity(), curmain_devices);
                curmain_list_view.setAdapter(curmain_list_adapter);
            } else {
                curmain_list_adapter.setData(curmain_devices);
            }
			// Made visible again here because the sensor setter hides it.
			curmain_list_view.setVisibility(View.VISIBLE);
			XlinkUtils.setListViewHeightBasedOnChildren(light_list_view);
			XlinkUtils.setListViewHeightBasedOnChildren(socket_list_view);
            XlinkUtils.setListViewHeightBasedOnChildren(curmain_list_view);
		}

	}

	public void setSlaveSensorDevices(SensorScene slaveScene,
			ArrayList<SlaveSensorDevice> slaveDevices) {
		// Forcing isSensor to true makes findView pick this setter again.
		this.isSensor = true;
		slaveSensorDevice = slaveDevices;
		this.slaveScene = slaveScene;
		light_devices = DeviceManage.getInstance().getSensorDevice(
				light_devices);
		socket_devices = DeviceManage.getInstance().getPTypeDevice(
				ByteConstant.DEVICE_PTYPE_NEST, socket_devices);
		for (SlaveSensorDevice slaveDevice : slaveDevices) {
			if (light_devices.contains(slaveDevice)) {
				light_devices.remove(slaveDevice);
			}
			if (socket_devices.contains(slaveDevice)) {
				socket_devices.remove(slaveDevice);
			}
		}

		// Checking light_list_view alone is enough, because findView binds all three list views
		// together.
		if (light_list_view != null) {
			if (light_list_adapter == null) {
				light_list_adapter = new ActionDeviceListAdapter(getActivity(),
						light_devices);
				light_list_view.setAdapter(light_list_adapter);
			} else {
				light_list_adapter.setData(light_devices);
			}
			if (socket_list_adapter == null) {
				socket_list_adapter = new ActionDeviceListAdapter(
						getActivity(), socket_devices);
				socket_list_view.setAdapter(socket_list_adapter);
			} else {
				socket_list_adapter.setData(socket_devices);
			}
            // Sensor scenes offer no curtain actions, so this list is hidden.
            curmain_list_view.setVisibility(View.GONE);
			XlinkUtils.setListViewHeightBasedOnChildren(light_list_view);
			XlinkUtils.setListViewHeightBasedOnChildren(socket_list_view);
			light_list_adapter.setData(light_devices);
			socket_list_adapter.setData(socket_devices);
			XlinkUtils.setListViewHeightBasedOnChildren(light_list_view);
			XlinkUtils.setListViewHeightBasedOnChildren(socket_list_view);

		}
	}

}
