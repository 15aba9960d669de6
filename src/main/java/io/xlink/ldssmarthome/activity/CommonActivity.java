/*
 * Callers build the intent with initIntent and add any extras the page needs. onCreate maps the
 * code to a new page, hands it the whole extras bundle and shows it. The title bar is shared:
 * pages set its text through setTitle and can reach the right button through getRightBtnView, and
 * its clicks and back go through this activity.
 */
package io.xlink.ldssmarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.ChangeAccountFragment;
import io.xlink.ldssmarthome.fragment.LanguageFragment;
import io.xlink.ldssmarthome.fragment.NoSensorFragment;
import io.xlink.ldssmarthome.fragment.UpdateFragment;
import io.xlink.ldssmarthome.fragment.room.RoomLightCtrlFragment;

/**
 * Hosts one page under a title bar, picked by the code that initIntent puts in the intent:
 * 100 account, 101 no sensor yet, 102 language, 103 a room's lights, 104 firmware upgrade. The
 * intent's extras become the page's arguments.
 */
public class CommonActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView title_text;
	private View title_done;

	/**
	 * Only the type code is set here; callers add the page's own extras to the returned intent
	 * before starting it.
	 */
	public static Intent initIntent(Context context, int type) {
		return new Intent(context, CommonActivity.class).putExtra(Constant.TYPE, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_done = findViewById(R.id.title_done);
		title_done.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		Fragment fragment;
		switch (getIntent().getIntExtra(Constant.TYPE, 0)) {
		case 100:
			fragment = new ChangeAccountFragment();
			break;
		case 101:
			fragment = new NoSensorFragment();
			break;
		case 102:
			fragment = new LanguageFragment();
			break;
		case 103:
			fragment = new RoomLightCtrlFragment();
			break;
		case 104:
			fragment = new UpdateFragment();
			break;
		// A missing or unknown code, read as 0 by default, closes the screen at once without
		// showing a page.
		default:
			finish();
			return;
		}
		// The extras bundle, including the type code itself, becomes the page's arguments.
		fragment.setArguments(getIntent().getExtras());
		replaceViewFragment(fragment, fragment.getClass().getName());
	}

	/**
	 * The title bar's right button; its click goes to the page's doneClick.
	 */
	public View getRightBtnView() {
		return title_done;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Also writes the custom title text; Activity.setTitle(int) ends in this method too.
		super.setTitle(title);
		title_text.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.title_done:
			((BaseFragment) currentViewFr).doneClick(v);
			break;
		}
	}
}
