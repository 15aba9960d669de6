/*
 * The pages move the flow on by calling addHome, openAddDeviceTipsFg and openDeviceActiviy, and
 * the search page reads the new home through getHome. Back from any page skips the earlier pages
 * and goes straight to MainActivity.
 */
package io.xlink.ldssmarthome.activity;

import android.content.Intent;
import android.os.Bundle;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.AddDeviceTipsFragment;
import io.xlink.ldssmarthome.fragment.AddHomeFragment;
import io.xlink.ldssmarthome.fragment.SearchGatewayFragment;
import io.xlink.ldssmarthome.manage.HomeManage;

/**
 * Adds a home and its first gateway: the home name page, the gateway search, then the add-device
 * tips. Every way out ends in MainActivity, which finished itself before this screen started.
 */
public class GuideActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nest_home);
		replaceViewFragment(new AddHomeFragment(), AddHomeFragment.class.getName());
	}

	/**
	 * The new home becomes the selected one, and the gateway search opens for it.
	 */
	public void addHome(String name) {
		HomeManage.getInstance().addHome(name);
		HomeManage.getInstance().pushHome(null);
		// Each page is a new fragment, so nothing from an earlier visit is kept.
		replaceViewFragment(new SearchGatewayFragment(), SearchGatewayFragment.class.getName());
	}

	public Home getHome() {
		return HomeManage.getInstance().getSelectHome();
	}

	public void openAddDeviceTipsFg() {
		replaceViewFragment(new AddDeviceTipsFragment(), AddDeviceTipsFragment.class.getName());
	}

	public void openDeviceActiviy() {
		// A new MainActivity is started and this screen is closed, so back from it does not return
		// here.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void back() {
		openDeviceActiviy();
	}
}
