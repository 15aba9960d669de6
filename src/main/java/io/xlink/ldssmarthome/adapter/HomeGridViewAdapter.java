/*
 * Backs a grid whose cells are the items of an untyped list followed by one extra add cell.
 * getView picks each cell's icon and label from the item's runtime class: a Device shows its on or
 * off home icon, a Room its own icon, and a MasterScene the scene icon. A bare Shortcut shows a
 * placeholder chosen by its type. Anything else, including the extra cell, shows the add icon with
 * the current name text. Every tap and long press goes to the ClickListener with the cell's
 * position.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.bean.Shortcut;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The home page's shortcuts: each item is the Device, Room or MasterScene it points to, or the
 * Shortcut itself while that is not known. The add cell follows them, labelled with setName. Taps
 * and long presses go to the ClickListener with the cell's position. The room and scene grids draw
 * their cells with it.
 */
public class HomeGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList shortcuts;
	private ClickListener clickListener;
	/**
	 * Label of the add cell; it starts as the add_shortcut string and can be changed with setName.
	 */
	private String name;

	public HomeGridViewAdapter(Context context, ArrayList shortcuts) {
		this.context = context;
		this.shortcuts = shortcuts;
		name = context.getString(R.string.add_shortcut);
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setShortcuts(ArrayList shortcuts) {
		this.shortcuts = shortcuts;
		notifyDataSetChanged();
	}

	public void setName(String name) {
		this.name = name;
		notifyDataSetChanged();
	}

	private int getShortcutCount() {
		return shortcuts == null ? 0 : shortcuts.size();
	}

	@Override
	public int getCount() {
		// One more than the number of items, for the add cell, so an empty or null list still
		// gives 1.
		return getShortcutCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the items return null, which getView draws as the add cell.
		return position < getShortcutCount() ? shortcuts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent,
					false);
		}
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.home_shortcut_image);
		TextView text = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.home_shortcut_name);
		Object o = getItem(position);
		if (o instanceof Device) {
			Device device = (Device) o;
			Icon icon = device.getIconHome();
			// Chooses between the icon's on and off images from the device's isOpen state.
			image.setImageResource(device.isOpen() ? icon.getImageId() : icon.getImageId_off());
			text.setText(device.getName());
		} else if (o instanceof Room) {
			image.setImageResource(((Room) o).getIcon().getImageId());
			text.setText(((Room) o).getName());
		} else if (o instanceof MasterScene) {
			image.setImageResource(R.drawable.scene_icon);
			text.setText(((MasterScene) o).getName());
		} else if (o instanceof Shortcut) {
			byte type = ((Shortcut) o).getType();
			// Type 1 gives the device placeholder, 2 the room placeholder, and any other value the
			// scene placeholder.
			image.setImageResource(type == 1 ? R.drawable.device_no_shortcut
					: type == 2 ? R.drawable.room_no_shortcut : R.drawable.scene_no_shortcut);
			text.setText("");
		} else {
			image.setImageResource(R.drawable.item_add);
			text.setText(name);
		}
		// The listeners are set again on every draw, so a recycled view reports the position it
		// now shows. clickListener is called without a null check, so setClickListener must run
		// before any cell is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClicked(v, position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener's return value tells the view whether the long press was consumed.
				return clickListener.onLongClicked(v, position);
			}
		});
		return convertView;
	}
}
