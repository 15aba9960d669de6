/*
 * Resolves image resource ids from icon names by looking drawables up by name at run time.
 * getIdentifier returns 0 for a missing drawable, and getIcon then falls back to a default for the
 * on image and for the off image separately. The static lists and the covers call MyApp.getApp(),
 * so the class must not be touched before the application exists. Each Icon carries an on image id
 * and an off image id.
 */
package io.xlink.ldssmarthome.manage;

import android.content.res.Resources;
import android.text.TextUtils;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.util.ArrayList;

/**
 * Images by the icon name that the gateway keeps for a device or room. A device icon NAME has
 * the drawables NAME_list (on), NAME_close (off), NAME_shortcut (home page) and NAME_power
 * (control page); a room icon NAME has NAME (list) and NAME_home (home page). An empty or
 * unknown name gives the default image of the device's general type.
 */
public class IconManage {
	/**
	 * Each name must have NAME_list and NAME_close drawables. The static block below has no
	 * fallback, so a missing one is stored as id 0.
	 */
	private static final String[] DEVICE_ICONS = { "light", "blub", "blub2", "blub3", "lamp", "lamp2", "lamp3",
			"lamp4", "spotlight", "socket", "tv", "tv2", "music", "movie", "piano", "book", "reading", "coffe",
			"cook", "eat", "baby", "bag", "car", "camera", "camera2", "garden", "goout", "guest", "home",
			"livingroom", "moon", "sun", "sleep", "sport", "swim", "pub", "c1", "c2", "c3", "c4" };
	/** the default list images (on, off) of general types -1 to 6 */
	private static final int[][] TYPE_IMAGES = {
			{ R.drawable.room_all_open, R.drawable.room_all_close },
			{ R.drawable.device_image_none, R.drawable.device_image_none },
			{ R.drawable.icon_light_on, R.drawable.icon_light_off },
			{ R.drawable.icon_socket_on, R.drawable.icon_socket_off },
			{ R.drawable.device_image_none, R.drawable.device_image_none },
			{ R.drawable.icon_wall_on, R.drawable.icon_wall_off },
			{ R.drawable.nest_icon, R.drawable.nest_icon },
			{ R.drawable.curmain_on, R.drawable.curmain_off } };
	/**
	 * A cover's position in this array is the index that getHomeCover parses.
	 */
	private static final String[] COVERS = { "home_title_background", "menu_home_bg", "room_bg", "guide_bg",
			"login_bg" };
	private static IconManage instance;
	/** every device icon, to choose from */
	public static final ArrayList<Icon> All_ICON = new ArrayList<Icon>();
	/** every room icon, r1 to r6, to choose from */
	public static final ArrayList<Icon> ROOM_ICON = new ArrayList<Icon>();
	/**
	 * Filled once, in the private constructor.
	 */
	private ArrayList<Icon> covers = new ArrayList<Icon>();

	static {
		// Runs when the class is first used.
		for (String name : DEVICE_ICONS) {
			Icon icon = new Icon(name, getDrawable(name + "_list"));
			icon.setImageId_off(getDrawable(name + "_close"));
			All_ICON.add(icon);
		}
		// Room icons r1 to r6 use the bare name as their list image.
		for (int i = 1; i <= 6; i++) {
			ROOM_ICON.add(new Icon("r" + i, getDrawable("r" + i)));
		}
	}

	public static IconManage getInstance() {
		if (instance == null) {
			instance = new IconManage();
		}
		return instance;
	}

	private IconManage() {
		for (String name : COVERS) {
			covers.add(new Icon(name, getDrawable(name)));
		}
	}

	private static int getDrawable(String name) {
		Resources res = MyApp.getApp().getResources();
		// Looking a drawable up by name returns 0 when no drawable of that name exists in the app
		// package.
		return res.getIdentifier(name, "drawable", MyApp.getApp().getPackageName());
	}

	private Icon getIcon(String name, String on, String off, int defOn, int defOff) {
		// A null or empty name skips the lookup and goes straight to the defaults.
		int onId = TextUtils.isEmpty(name) ? 0 : getDrawable(name + on);
		int offId = TextUtils.isEmpty(name) ? 0 : getDrawable(name + off);
		// On and off fall back independently: a name that has NAME_list but no NAME_close keeps
		// its own on image and takes the default off image.
		Icon icon = new Icon(name, onId != 0 ? onId : defOn);
		icon.setImageId_off(offId != 0 ? offId : defOff);
		return icon;
	}

	/**
	 * The device's list image, on and off.
	 */
	public Icon getIconByName(String name, Device device) {
		int pType = device.getpType();
		// Row pType + 1: pType -1 uses row 0 and pType 3 uses row 4. Any pType outside -1 to 6
		// uses row 1, device_image_none.
		int[] images = TYPE_IMAGES[pType >= ByteConstant.DEVICE_PTYPE_ROOM_OPEN && pType <= ByteConstant.DEVICE_PTYPE_CURTAIN ? pType + 1 : 1];
		return getIcon(name, "_list", "_close", images[0], images[1]);
	}

	/**
	 * The device's home page (shortcut) image.
	 */
	public Icon getIconHomeByName(String name, Device device) {
		int on = R.drawable.device_no_shortcut;
		int off = R.drawable.device_no_shortcut;
		// Only lights and sockets have home page defaults; every other type gets
		// device_no_shortcut.
		if (device.getpType() == ByteConstant.DEVICE_PTYPE_LIGHT) {
			on = R.drawable.icon_light_on_home;
			off = R.drawable.icon_light_off_home;
		} else if (device.getpType() == ByteConstant.DEVICE_PTYPE_SOCKET) {
			on = R.drawable.icon_socket_on_home;
			off = R.drawable.home_socket_off;
		}
		// The off image still uses the _close suffix, the same one the list image uses.
		return getIcon(name, "_shortcut", "_close", on, off);
	}

	/**
	 * The large image of a light's control page.
	 */
	public Icon getPowerImageByName(String name) {
		return getIcon(name, "_power", "_close", R.drawable.light_on, R.drawable.light_off);
	}

	public Icon getIconByName(String name, Room room) {
		// For rooms the on image is the bare name and the off image is NAME_home, with r1 and
		// r1_home as the defaults.
		return getIcon(name, "", "_home", R.drawable.r1, R.drawable.r1_home);
	}

	/**
	 * The covers of the home page, the menu and the room page, chosen by position.
	 */
	public ArrayList<Icon> getCommonCovers() {
		return covers;
	}

	public int getHomeCover(String index) {
		// Integer.parseInt throws NumberFormatException on a non-numeric string. An index out of
		// range falls back to cover 0, so "7" gives the first cover.
		int i = Integer.parseInt(index);
		return covers.get(i >= 0 && i < covers.size() ? i : 0).getImageId();
	}
}
