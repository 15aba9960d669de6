/*
 * Sets no layout of its own: onCreate only runs the base setup and initWidget, and both initWidget
 * and onClickListener have empty bodies.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.dao.BaseActivity;

public class NewCameraListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void onClickListener(View v) {

	}

}
