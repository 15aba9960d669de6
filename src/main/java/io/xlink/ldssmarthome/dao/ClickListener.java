/*
 * Lets a grid adapter pass taps and long presses on its cells to a screen.
 */
package io.xlink.ldssmarthome.dao;

import android.view.View;

/**
 * Tap and long press on a grid cell, with the cell's position in the adapter's list.
 */
public interface ClickListener {

	void onClicked(View v, int position);

	boolean onLongClicked(View v, int position);
}
