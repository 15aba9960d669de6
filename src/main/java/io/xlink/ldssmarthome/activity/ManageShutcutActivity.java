/*
 * Shows one shortcut-management fragment chosen by the byte extra Constant.INTENT_TYPE: 1 is
 * device, 2 is room and 3 is scene. Any other value, including 0 when the extra is missing, adds
 * no fragment. Each opener creates a fresh fragment, clears the inherited isAnim flag and calls
 * replaceViewFragment with a fixed tag.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.shortcut.DeviceShortcutFragment;
import io.xlink.ldssmarthome.fragment.shortcut.RoomShortcutFragment;
import io.xlink.ldssmarthome.fragment.shortcut.SceneShortFragment;

public class ManageShutcutActivity extends BaseFragmentActivity {

	private byte shortType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nest_home);
		// The default of (byte) 0 matches no case, so a launch without the extra leaves the
		// nest_home container empty.
		shortType = getIntent().getByteExtra(Constant.INTENT_TYPE, (byte)0);
		switch (shortType) {
		case 1:
			openDeviceShortcut();
			break;
		case 2:
			openRoomShortcut();
			break;
		case 3:
			openSceneShortcut();
			break;
		default:
			break;
		}
	}
	
	private void openRoomShortcut(){
		isAnim = false;
		RoomShortcutFragment roomShortcutFragment = new RoomShortcutFragment();
		replaceViewFragment(roomShortcutFragment, "roomShortcutFragment");
	}
	
	private void openSceneShortcut(){
		isAnim = false;
		SceneShortFragment sceneShortFragment = new SceneShortFragment();
		replaceViewFragment(sceneShortFragment, "sceneShortFragment");
	}
	
	private void openDeviceShortcut(){
		isAnim = false;
		DeviceShortcutFragment deviceShortcutFragment = new DeviceShortcutFragment();
		replaceViewFragment(deviceShortcutFragment, "deviceShortcutFragment");
	}

}
