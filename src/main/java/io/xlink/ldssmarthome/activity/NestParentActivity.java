/*
 * Hosts the Nest screens in one container, chosen by the int extra NEST. A value of 0, also used
 * when the extra is missing, starts a GetNestListTask and opens the list fragment. A value of 1
 * opens the home/away fragment for the Device passed as NESTINFO. When the task finishes it
 * refreshes whichever of those two fragments currentViewFr holds. Activity results and the back
 * action are passed on to the shown fragment.
 */
package io.xlink.ldssmarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.NestInfo;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.nest.NestHomeAwayFragment;
import io.xlink.ldssmarthome.fragment.nest.NestListFragment;
import io.xlink.ldssmarthome.fragment.nest.NestTempFragment;
import io.xlink.ldssmarthome.task.GetNestListTask;

public class NestParentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private NestListFragment mNestListFg;
	private NestTempFragment nestTempFg;
	private NestHomeAwayFragment nestHomeAndAwayFg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nest_home);
		int type = getIntent().getIntExtra("NEST", 0);
		switch (type) {
		case 0:
			getNestData();
			openNestListFg();
			break;
		case 1:
			// Expects a Device in the NESTINFO extra. Its NestInfo may be null, and
			// openNestDetailFg accepts that.
			openNestDetailFg(((Device) getIntent().getSerializableExtra("NESTINFO"))
					.getNestInfo());
			break;
		default:
			break;
		}
	}

	private void getNestData() {
		GetNestListTask task = new GetNestListTask();
		task.loadData(new GetNestListTask.LoadDataListener() {

			@Override
			public void onFinished() {
				// currentViewFr is checked when the task finishes, not when it starts, so the
				// fragment showing at that moment is the one updated.
				if (currentViewFr instanceof NestListFragment) {
					mNestListFg.deviceUpdateView();
				} else if (currentViewFr instanceof NestHomeAwayFragment) {
					// 更新数据
					nestHomeAndAwayFg.deviceUpdateView();
				}
			}
		});

	}

	public void openNestListFg() {
		isAnim = false;
		// A new fragment is created on each call and kept in mNestListFg so that the task callback
		// can update it.
		mNestListFg = new NestListFragment();
		replaceViewFragment(mNestListFg, "mNestListFg");
	}

	public void openNestDetailFg(NestInfo info) {
		isAnim = false;
		nestHomeAndAwayFg = new NestHomeAwayFragment();
		// With null info the fragment gets no arguments bundle.
		if (info != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("NESTINFO", info);
			nestHomeAndAwayFg.setArguments(bundle);
		}
		replaceViewFragment(nestHomeAndAwayFg, "nestHomeAndAwayFg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on so that the fragment that started an activity receives the reply.
		if (currentViewFr != null) {
			currentViewFr.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void back() {
		// The home/away fragment handles its own back; other fragments use the base behaviour.
		if (currentViewFr instanceof NestHomeAwayFragment) {
			nestHomeAndAwayFg.back();
		} else {
			super.back();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
