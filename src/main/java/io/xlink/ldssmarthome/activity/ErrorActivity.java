/*
 * A screen with two actions: the back arrow closes it, and the reconnect button asks MyApp to
 * connect again. Clicks come through the base class's onClickListener.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;

/**
 * Tells that the selected gateway is offline and reconnects it on request.
 */
public class ErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_layout);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.reconnect_btn).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.reconnect_btn:
			// The screen stays open, and nothing here waits for the outcome.
			MyApp.getApp().connectDevice();
			break;
		}
	}
}
