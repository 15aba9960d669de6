/*
 * Lists homes for a side menu, each with the same home image, its name, and a marker shown when
 * the home reports isSelect. One extra row follows them, with the add image and "+" text. The
 * selection is stored in the Home objects themselves, not in the adapter. Changing it therefore
 * means updating those objects and then calling setHome or notifyDataSetChanged.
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
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The side menu's homes, the selected one marked, and after them the row that adds a home.
 */
public class MenuListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Home> homes;

	public MenuListAdapter(Context context, ArrayList<Home> homes) {
		this.context = context;
		this.homes = homes;
	}

	public void setHome(ArrayList<Home> homes) {
		this.homes = homes;
		notifyDataSetChanged();
	}

	private int getHomeCount() {
		return homes == null ? 0 : homes.size();
	}

	@Override
	public int getCount() {
		// The add row always follows the homes, so a null or empty list still gives one row.
		return getHomeCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add row has no item behind it and returns null.
		return position < getHomeCount() ? homes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_list_view,
					parent, false);
		}
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.menu_home_image);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.menu_home_name);
		View selected = XlinkUtils.getAdapterView(convertView, R.id.menu_home_selected);
		if (position < getHomeCount()) {
			Home home = homes.get(position);
			image.setImageResource(R.drawable.menu_home_image_2);
			name.setText(home.getName());
			// INVISIBLE rather than GONE keeps the marker's space in the layout. The visibility is
			// set on every draw, so recycled rows never keep a stale marker.
			selected.setVisibility(home.isSelect() ? View.VISIBLE : View.INVISIBLE);
		} else {
			image.setImageResource(R.drawable.menu_add);
			name.setText("+");
			// The add row never shows the marker, even if its recycled view had the marker
			// visible.
			selected.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
