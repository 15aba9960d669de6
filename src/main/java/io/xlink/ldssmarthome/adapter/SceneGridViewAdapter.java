/*
 * Shows scenes in the home grid's cells and fades each scene that is not open to half opacity.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.ldssmarthome.bean.MasterScene;

import java.util.ArrayList;

/**
 * The scenes, drawn as the home page draws them, a disabled one faded, and the add cell after
 * them.
 */
public class SceneGridViewAdapter extends HomeGridViewAdapter {

	public SceneGridViewAdapter(Context context, ArrayList<MasterScene> scenes) {
		super(context, scenes);
	}

	public void setScenes(ArrayList<MasterScene> scenes) {
		setShortcuts(scenes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The add cell has no item, so scene is null there and the cell stays fully opaque.
		MasterScene scene = (MasterScene) getItem(position);
		// Alpha is set on every draw, so a faded view that is recycled for an open scene or the
		// add cell goes back to 1.
		view.setAlpha(scene == null || scene.isOpen() ? 1f : 0.5f);
		return view;
	}
}
