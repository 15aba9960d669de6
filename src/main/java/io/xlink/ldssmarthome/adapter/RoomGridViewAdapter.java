package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The rooms, and with isAdd an add cell after them labelled with setName. Taps and long presses
 * go to the ClickListener with the cell's position.
 */
public class RoomGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Room> rooms;
	private boolean isAdd;
	private ClickListener clickListener;
	private String name;

	public RoomGridViewAdapter(Context context, ArrayList<Room> rooms, boolean isAdd) {
		this.context = context;
		this.rooms = rooms;
		this.isAdd = isAdd;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setRooms(ArrayList<Room> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}

	public void setName(String name) {
		this.name = name;
		notifyDataSetChanged();
	}

	private int getRoomCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public int getCount() {
		return isAdd ? getRoomCount() + 1 : getRoomCount();
	}

	@Override
	public Object getItem(int position) {
		return position < getRoomCount() ? rooms.get(position) : null;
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
		if (position < getRoomCount()) {
			Room room = rooms.get(position);
			image.setImageResource(room.getIcon().getImageId());
			text.setText(room.getName());
		} else {
			image.setImageResource(R.drawable.item_add);
			text.setText(name);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClicked(v, position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return clickListener.onLongClicked(v, position);
			}
		});
		return convertView;
	}
}
