/*
 * Shows MyApp's versionName; the back arrow is the only view with a click handler.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;

/**
 * Shows the app's version name.
 */
public class VersionInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versioninfo);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.version_text)).setText(MyApp.getApp().versionName);
	}

	@Override
	public void onClickListener(View v) {
		// Any click closes the screen, since only title_back is wired here.
		finish();
	}
}
