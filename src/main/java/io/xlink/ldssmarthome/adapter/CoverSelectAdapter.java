/*
 * Grid adapter for cover images with at most one marked cell. setSelectedIndex stores the chosen
 * position and redraws the grid, and getView shows the mark only on the cell whose position equals
 * that index.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The covers to choose from, the one at the selected position marked.
 */
public class CoverSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Icon> covers;
	/**
	 * -1 matches no position, so nothing is marked until a cover is chosen.
	 */
	private int selectedIndex = -1;

	public CoverSelectAdapter(Context context, ArrayList<Icon> covers) {
		this.context = context;
		this.covers = covers;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return covers == null ? 0 : covers.size();
	}

	@Override
	public Object getItem(int position) {
		return covers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cover_select, parent,
					false);
		}
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.item_cover_image);
		View selected = XlinkUtils.getAdapterView(convertView, R.id.item_cover_selected);
		image.setImageResource(covers.get(position).getImageId());
		// INVISIBLE keeps the mark's space, so cells stay the same size; every other cell hides
		// the mark explicitly because cells are reused.
		selected.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
