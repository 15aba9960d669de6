package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The scenes, a disabled one faded, and after them the add cell labelled with setName. Taps and
 * long presses go to the ClickListener with the cell's position.
 */
public class SceneGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MasterScene> scenes;
	private ClickListener clickListener;
	private String name;

	public SceneGridViewAdapter(Context context, ArrayList<MasterScene> scenes) {
		this.context = context;
		this.scenes = scenes;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setScenes(ArrayList<MasterScene> scenes) {
		this.scenes = scenes;
		notifyDataSetChanged();
	}

	public void setName(String name) {
		this.name = name;
		notifyDataSetChanged();
	}

	private int getSceneCount() {
		return scenes == null ? 0 : scenes.size();
	}

	@Override
	public int getCount() {
		return getSceneCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < getSceneCount() ? scenes.get(position) : null;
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
		if (position < getSceneCount()) {
			MasterScene scene = scenes.get(position);
			image.setImageResource(R.drawable.scene_icon);
			text.setText(scene.getName());
			convertView.setAlpha(scene.isOpen() ? 1f : 0.5f);
		} else {
			image.setImageResource(R.drawable.item_add);
			text.setText(name);
			convertView.setAlpha(1f);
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
