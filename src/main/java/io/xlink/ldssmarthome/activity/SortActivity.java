/*
 * Lets the user reorder rooms, scenes or a room's devices with up and down arrows. initWidget
 * picks the list from INTENT_TYPE and keeps it twice: once as the typed field that SortManage is
 * given, and once as list, the untyped alias used for drawing and swapping. Every arrow tap swaps
 * two neighbours, saves the whole typed list at once and redraws all rows, with each arrow tagged
 * with its row index.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.manage.SortManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders the rooms (INTENT_TYPE 2), the scenes (3) or the devices of the room in the "ROOM"
 * extra (4, the list in "devices"). Each move up or down is kept by SortManage at once.
 */
public class SortActivity extends BaseActivity {
	private int type;
	private Room room;
	private ArrayList<Room> rooms;
	private ArrayList<MasterScene> scenes;
	private ArrayList<Device> devices;
	/**
	 * The same object as rooms, scenes or devices, so a swap through it changes the list that is
	 * saved.
	 */
	private List<?> list;
	private LinearLayout sort_gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_layout);
		initWidget();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		sort_gridview = (LinearLayout) findViewById(R.id.sort_gridview);
		type = getIntent().getIntExtra(Constant.INTENT_TYPE, 0);
		switch (type) {
		case 2:
			title_text.setText(R.string.sort_room);
			// Rooms and scenes are copied from their managers, whereas the devices list is the
			// deserialized extra itself.
			list = rooms = new ArrayList<Room>(RoomManage.getInstance().getRooms());
			break;
		case 3:
			title_text.setText(R.string.sort_scene);
			list = scenes = new ArrayList<MasterScene>(SceneManage.getInstance().getScenes());
			break;
		case 4:
			title_text.setText(R.string.sort_device);
			room = (Room) getIntent().getSerializableExtra("ROOM");
			list = devices = (ArrayList<Device>) getIntent().getSerializableExtra("devices");
			break;
		}
		// Callers must pass 2, 3 or 4; list is set only in those cases.
		showList();
	}

	private void showList() {
		// All rows are rebuilt so that each arrow's tag matches its row's new position after a
		// swap.
		sort_gridview.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			View row = LayoutInflater.from(this).inflate(R.layout.list_item_bg_handle, sort_gridview, false);
			String name;
			if (item instanceof Room) {
				name = ((Room) item).getName();
			} else if (item instanceof MasterScene) {
				name = ((MasterScene) item).getName();
			} else {
				name = ((Device) item).getName();
			}
			((TextView) row.findViewById(R.id.text_view)).setText(name);
			row.findViewById(R.id.arrow1).setTag(i);
			row.findViewById(R.id.arrow1).setOnClickListener(this);
			row.findViewById(R.id.arrow2).setTag(i);
			row.findViewById(R.id.arrow2).setOnClickListener(this);
			sort_gridview.addView(row);
		}
	}

	private void move(int from, int to) {
		// The ends stay put: up on the first row gives -1 and down on the last gives size, and
		// both are ignored. Example: with 3 rooms, down on row 1 swaps rows 1 and 2, while down on
		// row 2 does nothing.
		if (to < 0 || to >= list.size()) {
			return;
		}
		Collections.swap(list, from, to);
		switch (type) {
		case 2:
			SortManage.getInstance().saveRoomListSort(rooms);
			break;
		case 3:
			SortManage.getInstance().saveSceneListSort(scenes);
			break;
		case 4:
			SortManage.getInstance().saveRoomDeviceSort(room, devices);
			break;
		}
		showList();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.arrow1:
			// arrow1 moves the row up (index minus one); arrow2 moves it down (index plus one).
			move((Integer) v.getTag(), (Integer) v.getTag() - 1);
			break;
		case R.id.arrow2:
			move((Integer) v.getTag(), (Integer) v.getTag() + 1);
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}
}
