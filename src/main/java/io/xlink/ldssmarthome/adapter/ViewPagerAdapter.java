/*
 * Feeds a ViewPager from a list of ready-made views. instantiateItem adds the view at a position
 * to the container and returns that same view as the page key, and destroyItem removes it again.
 * The context argument is not kept.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of views that the caller has already inflated. The caller's list is kept, so pages it
 * adds show after notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public ViewPagerAdapter(Context context, ArrayList<View> views) {
		this.views = views;
	}

	public void setData(ArrayList<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so the same view is added again only after destroyItem
		// has removed it.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The pages are rebuilt on each change, so every page is laid out again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
