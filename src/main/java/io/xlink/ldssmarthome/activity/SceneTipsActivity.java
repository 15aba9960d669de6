/*
 * A placeholder screen whose button starts AddSceneActivity with the NAME extra it was started
 * with, then finishes so Back skips it; the back arrow just closes it.
 */
package io.xlink.ldssmarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;

/**
 * Shown while there is no scene yet. Its button opens AddSceneActivity, with the "NAME" extra
 * handed on.
 */
public class SceneTipsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_tips);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.scene_tips_btn).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.scene_tips_btn:
			Intent intent = new Intent(this, AddSceneActivity.class);
			// The extra is copied as is; if it was absent, null is passed on.
			intent.putExtra("NAME", getIntent().getStringExtra("NAME"));
			startActivity(intent);
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}
}
