// Create or edit a scene.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.fragment.scene.NewSceneSmartLightFg;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.SceneManage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddSceneActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * pick opens the picker behind addId, selects the first row of light_list_view and confirms
	 * with done. It idles the looper after each step so that fragment changes are applied before
	 * the next view lookup.
	 */
	private static void pick(AddSceneActivity act, int addId) {
		act.findViewById(addId).performClick();
		ShadowLooper.idleMainLooper();
		((ListView) act.findViewById(R.id.light_list_view)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		act.findViewById(R.id.title_done).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void savesANewSceneWithAnActionAndASensorConditionThenDeletesIt() throws Exception {
		AppTestHelper.connected();
		// loadDevices gives ip(1) type 1 and ip(2) type 0x38. The action pick below chooses ip(1)
		// and the sensor pick chooses ip(2).
		AppTestHelper.loadDevices(1, 0x38);
		AppTestHelper.reply(0x59, shorts(0, 0, 0));
		// A NAME extra opens the activity for a new scene. A SCENE extra with an id opens an
		// existing one, as at the end of this test.
		Intent intent = new Intent().putExtra("NAME", "Evening");
		AddSceneActivity add = Robolectric.buildActivity(AddSceneActivity.class, intent).setup().get();
		pick(add, R.id.scene_action_add);
		// Choosing the light as an action sends a 0x0F frame whose payload byte 17 is 2.
		assertEquals(2, payload(AppTestHelper.lastSent(0x0F))[17]);
		LinearLayout actions = (LinearLayout) add.findViewById(R.id.scene_action_list);
		assertEquals("Device 1", ((TextView) actions.getChildAt(0)).getText().toString());
		pick(add, R.id.scene_sensor_add);
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.scene_sensor_list)).getChildCount());

		// Done starts the save with 0x10, carrying the name, 20 zero bytes and the bytes 1, 0.
		add.findViewById(R.id.title_done).performClick();
		assertArrayEquals(cat(text("Evening", 30), new byte[20], new byte[] { 1, 0 }), payload(AppTestHelper.lastSent(0x10)));
		// The save is a chain in which each request is sent only after the previous reply arrives:
		// 0x10, then 0x12, then 0x16 for the sensor, then 0x1C for the action. The scene id 4 from
		// the 0x10 reply is used in every later request.
		AppTestHelper.reply(0x10, cat(new byte[1], shorts(4), text("Evening", 30), new byte[20], new byte[] { 1, 0 }));
		assertArrayEquals(shorts(4), payload(AppTestHelper.lastSent(0x12)));
		AppTestHelper.reply(0x12, cat(new byte[1], shorts(4, 1)));
		byte[] sensor = payload(AppTestHelper.lastSent(0x16));
		// The first four bytes of the sensor payload are the scene id 4 and -2 & 0xFFFF, which is
		// 0xFFFE (65534) as an unsigned short.
		assertArrayEquals(shorts(4, -2 & 0xFFFF), Arrays.copyOf(sensor, 4));
		// Bytes 12 to 13 carry 1, the slave id from the 0x12 reply that later shows up as the
		// common scene's slave id. Bytes 14 to 29 carry ip(2), the sensor device.
		assertArrayEquals(shorts(1), Arrays.copyOfRange(sensor, 12, 14));
		assertArrayEquals(ip(2), Arrays.copyOfRange(sensor, 14, 30));
		AppTestHelper.reply(0x16, cat(new byte[1], shorts(4, 71), new byte[] { 0, 0, 0, 0, 23, 59, 0, 0 }, shorts(1), ip(2), new byte[] { 0x38, 1, 1 }, shorts(0, 0)));
		// The action payload begins with scene 4, slave 1, ip(1) and then 1. The reply echoes its
		// first 37 bytes after a zero status byte, and only then does the activity finish.
		byte[] action = payload(AppTestHelper.lastSent(0x1C));
		assertArrayEquals(cat(shorts(4, 1), ip(1), new byte[] { 1 }), Arrays.copyOf(action, 21));
		AppTestHelper.reply(0x1C, cat(new byte[1], Arrays.copyOf(action, 37)));
		assertTrue(add.isFinishing());
		// The finished save leaves scene 4 in SceneManage with its name, slave id 1, one action
		// device and one sensor device.
		MasterScene scene = SceneManage.getInstance().getScene(4);
		assertEquals("Evening", scene.getName());
		assertEquals(1, scene.getCommonScene().getSlaveId());
		assertEquals(1, scene.getSlaveDevices().size());
		assertEquals(1, scene.getSlaveSensorDevices().size());

		// Opening scene 4 by id and confirming delete with the negative button sends 0x1F with the
		// id and 0xFFFF. The reply removes the scene and the activity finishes.
		AddSceneActivity edit = Robolectric.buildActivity(AddSceneActivity.class, new Intent().putExtra("SCENE", 4)).setup().get();
		edit.findViewById(R.id.delete_master_scene_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(shorts(4, 0xFFFF), payload(AppTestHelper.lastSent(0x1F)));
		AppTestHelper.reply(0x1F, cat(new byte[1], shorts(4, 0xFFFF)));
		assertNull(SceneManage.getInstance().getScene(4));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void brightnessDragShowsItsValue() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		AddSceneActivity add = Robolectric.buildActivity(AddSceneActivity.class, new Intent().putExtra("NAME", "Dim")).setup().get();
		// openSceneDeviceFg is called directly to show the light fragment for ip(1) without going
		// through the picker.
		add.openSceneDeviceFg(add.getCommonScene(), null, DeviceManage.getInstance().getDevice(new ByteArray(ip(1))), true);
		ShadowLooper.idleMainLooper();
		NewSceneSmartLightFg light = (NewSceneSmartLightFg) add.getSupportFragmentManager().findFragmentByTag(NewSceneSmartLightFg.class.getName());
		// Starting to drag is enough to make the brightness value layout visible; no progress
		// change is needed.
		light.onStartTrackingTouch((SeekBar) add.findViewById(R.id.light_bright));
		assertEquals(View.VISIBLE, add.findViewById(R.id.light_brightness_layout).getVisibility());
	}

	@Test
	public void humitureConditionsKeepTheChosenThresholds() throws Exception {
		AppTestHelper.connected();
		// The device at ip(1) gets the humidity controls and the one at ip(2) the temperature
		// controls.
		AppTestHelper.loadDevices(0x37, 0x3B);
		AddSceneActivity add = Robolectric.buildActivity(AddSceneActivity.class, new Intent().putExtra("NAME", "Damp")).setup().get();
		add.openSceneDeviceSensorFg(add.getSensorScene(), null, DeviceManage.getInstance().getDevice(new ByteArray(ip(1))), true);
		ShadowLooper.idleMainLooper();
		((SeekBar) add.findViewById(R.id.humidity_seekbar)).setProgress(655);
		// Humidity progress 655 with the greater condition is stored as a minimum of 6550 and a
		// maximum of 10000.
		add.findViewById(R.id.humidity_condition_greater).performClick();
		add.findViewById(R.id.title_done).performClick();
		add.openSceneDeviceSensorFg(add.getSensorScene(), null, DeviceManage.getInstance().getDevice(new ByteArray(ip(2))), true);
		ShadowLooper.idleMainLooper();
		((SeekBar) add.findViewById(R.id.temp_seekbar)).setProgress(650);
		// Temperature progress 650 with the greater condition is stored as 4500 to 6000, not as
		// ten times the progress like humidity.
		add.findViewById(R.id.condition_greater).performClick();
		add.findViewById(R.id.title_done).performClick();

		// Sensor conditions are kept in the order they were confirmed: humidity at index 0 and
		// temperature at index 1.
		SlaveSensorDevice humidity = add.getSlaveSensorDevices().get(0);
		assertArrayEquals(new int[] { 6550, 10000 }, new int[] { humidity.getMinValue(), humidity.getMaxValue() });
		SlaveSensorDevice temperature = add.getSlaveSensorDevices().get(1);
		assertArrayEquals(new int[] { 4500, 6000 }, new int[] { temperature.getMinValue(), temperature.getMaxValue() });
	}
}
