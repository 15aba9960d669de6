// Control a device.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlDeviceActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void lightSwitchesOnAndRedrawsOnPushes() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		// The device-ip extra selects the device by ByteArray(ip(1)). The screen titles it "Device
		// 1" and starts the brightness label at 0 percent.
		Intent intent = new Intent().putExtra("device-ip", new ByteArray(ip(1)));
		ControlDeviceActivity control = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
		TextView bright = (TextView) control.findViewById(R.id.bright_text);
		assertEquals("Device 1", ((TextView) control.findViewById(R.id.title_text)).getText().toString());
		assertEquals(control.getString(R.string.brightness_percent, 0), bright.getText().toString());

		// Tapping the lamp sends 0x0F with ip(1) followed by 1, 1 and four zero bytes. The label
		// reads 1 percent once the reply with a zero status byte is delivered.
		control.findViewById(R.id.light_img).performClick();
		assertArrayEquals(cat(ip(1), new byte[] { 1, 1 }, new byte[4]), payload(AppTestHelper.lastSent(0x0F)));
		AppTestHelper.reply(0x0F, cat(new byte[] { 0 }, ip(1), new byte[] { 1, 1 }, new byte[4]));
		assertEquals(control.getString(R.string.brightness_percent, 1), bright.getText().toString());

		// A pushed 0x08 frame updates the screen without any request. The byte 127 in the second
		// position of the state block is shown as 50 percent.
		byte[] half = new byte[16];
		half[0] = 1;
		half[1] = 127;
		AppTestHelper.deliver(AppTestHelper.frame(0x08, 0, cat(ip(1), new byte[] { 1, 1 }, half)));
		assertEquals(control.getString(R.string.brightness_percent, 50), bright.getText().toString());
	}

	@Test
	public void colourReleasedRightAfterAMoveIsSent() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(4);
		ControlDeviceActivity control = Robolectric.buildActivity(ControlDeviceActivity.class, new Intent().putExtra("device-ip", new ByteArray(ip(1)))).setup().get();
		// A pushed 0x08 state for ip(1) that begins 4, 1, 1 arrives before the colour wheel is
		// touched.
		AppTestHelper.deliver(AppTestHelper.frame(0x08, 0, cat(ip(1), new byte[] { 4, 1, 1 }, new byte[15])));
		View wheel = control.findViewById(R.id.rgb_view);
		// The move lands at x 0 and the release at the full width, both at the wheel's vertical
		// middle.
		float middle = wheel.getWidth() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, middle, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth(), middle, 0));
		// The colour at the release point is sent even though no move reported it first. The last
		// four payload bytes are 0, 0, 0, 0xFF.
		byte[] sent = payload(AppTestHelper.lastSent(0x0F));
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 0xFF }, Arrays.copyOfRange(sent, sent.length - 4, sent.length));
	}
}
