// Stand-in for the XLink Wi-Fi SDK's internal d.a: base of the listeners that get a c.e answer.
package io.xlink.wifi.sdk.d;

import io.xlink.wifi.sdk.c.e;

public abstract class a {

	public abstract void onResponse(e response);
}
