/*
 * Registers each screen in the app-wide activity list on create and removes it on destroy. It also
 * marks the screen as the app's current activity whenever it is created or resumed.
 */
package io.xlink.ldssmarthome.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.utils.XlinkUtils;

/**
 * Base of the plain screens. Subclasses call initWidget from onCreate themselves, because some
 * of them set the content view there. Views and dialogs take the activity as their click
 * listener, and every click goes to onClickListener.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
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
		// Set again on resume because another screen may have become current while this one was in
		// the background.
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Set before the rest of teardown, so code that still holds this activity can check
		// isDestroy and leave it alone.
		isDestroy = true;
		MyApp.getAllActivity().remove(this);
		super.onDestroy();
	}

	public abstract void initWidget();

	public abstract void onClickListener(View v);

	@Override
	public void onClick(View v) {
		onClickListener(v);
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showTopTips(String tips) {
		XlinkUtils.shortTips(tips);
	}
}
