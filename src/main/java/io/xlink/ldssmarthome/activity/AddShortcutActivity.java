/*
 * Shows three choices and opens ManageShutcutActivity for the one tapped; the back arrow closes
 * the screen. Clicks arrive through the base class's onClickListener, after initWidget has set
 * this activity as each view's listener.
 */
package io.xlink.ldssmarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;

/**
 * Picks the kind of shortcut to manage: device, room or scene, handed to ManageShutcutActivity
 * as the byte INTENT_TYPE 1, 2 or 3.
 */
public class AddShortcutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shortcut_layout);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.add_shortcut_device).setOnClickListener(this);
		findViewById(R.id.add_shortcut_room).setOnClickListener(this);
		findViewById(R.id.add_shortcut_scene).setOnClickListener(this);
	}

	private void openManage(byte type) {
		// The type is stored as a byte, so it must be read back with getByteExtra; an int read of
		// the same key only gives its default.
		startActivity(new Intent(this, ManageShutcutActivity.class).putExtra(Constant.INTENT_TYPE, type));
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.add_shortcut_device:
			openManage((byte) 1);
			break;
		case R.id.add_shortcut_room:
			openManage((byte) 2);
			break;
		case R.id.add_shortcut_scene:
			openManage((byte) 3);
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}
}
