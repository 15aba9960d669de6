/*
 * Tracks screens in the app-wide list as BaseActivity does, and swaps fragments so that only one
 * is visible at a time. The current fragment is hidden and the new one is shown or added, which
 * keeps each fragment's view and state alive. Back is offered to the visible fragment first.
 */
package io.xlink.ldssmarthome.dao;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

/**
 * Base of the screens that swap fragments in one container, R.id.content_view_layout. Each
 * fragment is added once under its tag, then only hidden and shown again.
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected Fragment currentViewFr;
	/**
	 * The next replaceViewFragment fades; it is set again after each swap.
	 */
	protected boolean isAnim = true;
	public boolean isDestroy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getAllActivity().add(this);
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		MyApp.getAllActivity().remove(this);
		super.onDestroy();
	}

	public void replaceViewFragment(Fragment fr, String tag) {
		if (fr == currentViewFr) {
			// Choosing the fragment already shown does nothing, so no empty transaction or
			// animation runs.
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isAnim) {
			ft.setCustomAnimations(R.anim.fade_up, R.anim.fade_down);
		}
		if (currentViewFr != null) {
			ft.hide(currentViewFr);
		}
		// A fragment added earlier is only shown, not added again under its tag.
		if (fr.isAdded()) {
			ft.show(fr);
		} else {
			ft.add(R.id.content_view_layout, fr, tag);
		}
		// Commits even after state was saved, so a swap made in the background does not throw; the
		// change may be lost if the activity is restored.
		ft.commitAllowingStateLoss();
		currentViewFr = fr;
		// Reset so that a subclass which cleared isAnim for one swap gets the fade again on the
		// next one.
		isAnim = true;
	}

	/**
	 * The shown fragment may handle back itself; otherwise the screen closes.
	 */
	protected void back() {
		if (currentViewFr instanceof BaseFragment
				&& ((BaseFragment) currentViewFr).back()) {
			return;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	public void Log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}

	public void showTopTips(String tips) {
		XlinkUtils.shortTips(tips);
	}

	public Dialog createProgressDialog(String title, String msg) {
		return CustomDialog.createProgressDialog(this, title, msg);
	}
}
