/*
 * Checks the gateway in use by turning it into an index in the inherited gateway list.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;

import io.xlink.ldssmarthome.bean.Gateway;

import java.util.ArrayList;

/**
 * The home's gateways, the one in use checked.
 */
public class SelectGWAdapter extends GatewayListAdapter {

	public SelectGWAdapter(Context context, ArrayList<Gateway> gateways) {
		super(context, gateways);
	}

	public void setSelectGw(Gateway selectGw) {
		// indexOf compares with Gateway.equals, which matches by MAC address. A gateway not in the
		// list gives -1, which unchecks every row.
		setSelectPosition(devices.indexOf(selectGw));
	}
}
