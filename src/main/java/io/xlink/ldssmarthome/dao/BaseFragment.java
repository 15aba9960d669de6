/*
 * Runs a fixed setup order for fragments and gives hosts hooks for device updates, back and the
 * title's done button. The hooks do nothing unless a subclass overrides them.
 */
package io.xlink.ldssmarthome.dao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

/**
 * Base of the screens' fragments: once the view exists, findView looks up its views and then
 * initData fills them.
 */
public abstract class BaseFragment extends Fragment {
	private boolean isInit;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findView(view);
		initData();
		// Set only after both setup steps. isInit is true once the views are found and filled, and
		// false again from onDestroyView.
		isInit = true;
	}

	@Override
	public void onDestroyView() {
		isInit = false;
		super.onDestroyView();
	}

	protected abstract void findView(View view);

	protected abstract void initData();

	/**
	 * Called by the host when a device reports a change.
	 */
	public void deviceUpdateView() {
	}

	/**
	 * Returns true when the fragment handled back itself.
	 */
	public boolean back() {
		return false;
	}

	/**
	 * The host's title "done" button.
	 */
	public void doneClick(View v) {
	}

	public View findViewById(int id) {
		// Needs the view to exist: getView() is null before onCreateView returns and after the
		// view is destroyed, and this would then throw.
		return getView().findViewById(id);
	}

	public boolean isInit() {
		return isInit;
	}

	public void Log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
