/*
 * Turns a subscribe response into a callback: the final onResponse passes the device to c.a().c
 * first, then schedules onSubscribeDevice through b.a.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.c.e;
import io.xlink.wifi.sdk.d.a;
import io.xlink.wifi.sdk.f.c;
import io.xlink.wifi.sdk.util.b;

public abstract class SubscribeDeviceListener extends a {

    /**
     * Subclasses implement this; device and status come from the response's a and b fields.
     */
    public abstract void onSubscribeDevice(XDevice device, int status);

    @Override
    public final void onResponse(final e response) {
        // 移除锁
        c.a().c(response.a);
        b.a(new Runnable() {
            @Override
            public void run() {
                onSubscribeDevice(response.a, response.b);
            }
        });
    }
}
