package io.xlink.ldssmarthome.manage;

import android.content.res.Resources;
import android.text.TextUtils;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.bean.Room;

import java.util.ArrayList;

/**
 * Images by the icon name that the gateway keeps for a device or room. A device icon NAME has
 * the drawables NAME_list (on), NAME_close (off), NAME_shortcut (home page) and NAME_power
 * (control page); a room icon NAME has NAME (list) and NAME_home (home page). An empty or
 * unknown name gives the default image of the device's general type.
 */
public class IconManage {
	private static final String[] DEVICE_ICONS = { "light", "blub", "blub2", "blub3", "lamp", "lamp2", "lamp3",
			"lamp4", "spotlight", "socket", "tv", "tv2", "music", "movie", "piano", "book", "reading", "coffe",
			"cook", "eat", "baby", "bag", "car", "camera", "camera2", "garden", "goout", "guest", "home",
			"livingroom", "moon", "sun", "sleep", "sport", "swim", "pub", "c1", "c2", "c3", "c4" };
	private static IconManage instance;
	/** every device icon, to choose from */
	public static final ArrayList<Icon> All_ICON = new ArrayList<Icon>();
	private ArrayList<Icon> covers = new ArrayList<Icon>();

	static {
		for (String name : DEVICE_ICONS) {
			Icon icon = new Icon(name, getDrawable(name + "_list"));
			icon.setImageId_off(getDrawable(name + "_close"));
			All_ICON.add(icon);
		}
	}

	public static IconManage getInstance() {
		if (instance == null) {
			instance = new IconManage();
		}
		return instance;
	}

	private IconManage() {
		covers.add(new Icon("home_title_background", R.drawable.home_title_background));
		covers.add(new Icon("menu_home_bg", R.drawable.menu_home_bg));
		covers.add(new Icon("room_bg", R.drawable.room_bg));
		covers.add(new Icon("guide_bg", R.drawable.guide_bg));
		covers.add(new Icon("login_bg", R.drawable.login_bg));
	}

	private static int getDrawable(String name) {
		Resources res = MyApp.getApp().getResources();
		return res.getIdentifier(name, "drawable", MyApp.getApp().getPackageName());
	}

	private Icon getIcon(String name, String on, String off, int defOn, int defOff) {
		int onId = TextUtils.isEmpty(name) ? 0 : getDrawable(name + on);
		int offId = TextUtils.isEmpty(name) ? 0 : getDrawable(name + off);
		Icon icon = new Icon(name, onId != 0 ? onId : defOn);
		icon.setImageId_off(offId != 0 ? offId : defOff);
		return icon;
	}

	/**
	 * The device's list image, on and off.
	 */
	public Icon getIconByName(String name, Device device) {
		int on;
		int off;
		switch (device.getpType()) {
		case -1:
			on = R.drawable.room_all_open;
			off = R.drawable.room_all_close;
			break;
		case 1:
			on = R.drawable.icon_light_on;
			off = R.drawable.icon_light_off;
			break;
		case 2:
			on = R.drawable.icon_socket_on;
			off = R.drawable.icon_socket_off;
			break;
		case 4:
			on = R.drawable.icon_wall_on;
			off = R.drawable.icon_wall_off;
			break;
		case 5:
			on = R.drawable.nest_icon;
			off = R.drawable.nest_icon;
			break;
		case 6:
			on = R.drawable.curmain_on;
			off = R.drawable.curmain_off;
			break;
		default:
			on = R.drawable.device_image_none;
			off = R.drawable.device_image_none;
			break;
		}
		return getIcon(name, "_list", "_close", on, off);
	}

	/**
	 * The device's home page (shortcut) image.
	 */
	public Icon getIconHomeByName(String name, Device device) {
		int on = R.drawable.device_no_shortcut;
		int off = R.drawable.device_no_shortcut;
		if (device.getpType() == 1) {
			on = R.drawable.icon_light_on_home;
			off = R.drawable.icon_light_off_home;
		} else if (device.getpType() == 2) {
			on = R.drawable.icon_socket_on_home;
			off = R.drawable.home_socket_off;
		}
		return getIcon(name, "_shortcut", "_close", on, off);
	}

	/**
	 * The large image of a light's control page.
	 */
	public Icon getPowerImageByName(String name) {
		return getIcon(name, "_power", "_close", R.drawable.light_on, R.drawable.light_off);
	}

	public Icon getIconByName(String name, Room room) {
		return getIcon(name, "", "_home", R.drawable.r1, R.drawable.r1_home);
	}

	/**
	 * The covers of the home page, the menu and the room page, chosen by position.
	 */
	public ArrayList<Icon> getCommonCovers() {
		return covers;
	}

	public int getHomeCover(String index) {
		int i = Integer.parseInt(index);
		return covers.get(i >= 0 && i < covers.size() ? i : 0).getImageId();
	}
}
