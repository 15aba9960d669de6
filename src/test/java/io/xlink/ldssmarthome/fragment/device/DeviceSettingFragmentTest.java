// Device settings.
package io.xlink.ldssmarthome.fragment.device;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.manage.DeviceManage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingFragmentTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void renamesThenDeletesTheDevice() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(10);
		// The control screen is given its device through the device-ip extra, a ByteArray of the
		// IP.
		Intent intent = new Intent().putExtra("device-ip", new ByteArray(ip(1)));
		ControlDeviceActivity control = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
		control.findViewById(R.id.control_device_setting).performClick();
		// Lets the settings fragment transaction finish so its views can be found.
		ShadowLooper.idleMainLooper();
		((EditText) control.findViewById(R.id.device_setting_name_edittext)).setText("Lamp");
		control.findViewById(R.id.conntrol_setting_done).performClick();
		byte[] sent = payload(AppTestHelper.lastSent(0x02));
		// Only the first 47 bytes are checked: the 16-byte IP, the byte 10 the device was loaded
		// with, and the 30-byte name.
		assertArrayEquals(cat(ip(1), new byte[] { 10 }, text("Lamp", 30)), Arrays.copyOf(sent, 47));
		// The reply is the whole sent payload behind a leading 0 byte. After it, both the stored
		// device and the title show the new name.
		AppTestHelper.reply(0x02, cat(new byte[] { 0 }, sent));
		assertEquals("Lamp", DeviceManage.getInstance().getDevice(new ByteArray(ip(1))).getName());
		assertEquals("Lamp", ((TextView) control.findViewById(R.id.title_text)).getText().toString());

		control.findViewById(R.id.control_device_setting).performClick();
		ShadowLooper.idleMainLooper();
		control.findViewById(R.id.delete_device_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the posted work that sends 0x04.
		ShadowLooper.idleMainLooper();
		// The 0x04 payload carries only the IP.
		assertArrayEquals(ip(1), payload(AppTestHelper.lastSent(0x04)));
		AppTestHelper.reply(0x04, cat(new byte[] { 0 }, ip(1)));
		assertNull(DeviceManage.getInstance().getDevice(new ByteArray(ip(1))));
		// After the delete reply, the device is gone and the control screen finishes.
		assertTrue(control.isFinishing());
	}

	@Test
	public void deleteReplyAfterLeavingStillDeletes() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(10);
		Intent intent = new Intent().putExtra("device-ip", new ByteArray(ip(1)));
		ActivityController<ControlDeviceActivity> controller = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup();
		controller.get().findViewById(R.id.control_device_setting).performClick();
		ShadowLooper.idleMainLooper();
		controller.get().findViewById(R.id.delete_device_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The activity is destroyed between sending 0x04 and receiving its reply.
		controller.pause().stop().destroy();
		AppTestHelper.reply(0x04, cat(new byte[] { 0 }, ip(1)));
		// The reply still removes the device, so the delete does not depend on the screen being
		// alive.
		assertNull(DeviceManage.getInstance().getDevice(new ByteArray(ip(1))));
	}
}
