/*
 * Offers every room from RoomManage as kind 2, naming each by its room name.
 */
package io.xlink.ldssmarthome.fragment.shortcut;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.manage.RoomManage;

import java.util.ArrayList;

/**
 * Room shortcuts.
 */
public class RoomShortcutFragment extends BaseShortcutFragment {

	@Override
	protected byte getType() {
		return 2;
	}

	@Override
	protected int getTitle() {
		return R.string.shortcut_room;
	}

	@Override
	protected ArrayList<?> getItems() {
		return RoomManage.getInstance().getRooms();
	}

	@Override
	protected String getName(Object item) {
		return ((Room) item).getName();
	}

	@Override
	protected ByteArray getIp(Object item) {
		// The field is the room id in the first two bytes, so id 3 gives 3 followed by fourteen
		// zero bytes.
		return idToIp(((Room) item).getRoomId());
	}
}
