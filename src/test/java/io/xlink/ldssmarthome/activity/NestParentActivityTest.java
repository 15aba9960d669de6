// Nest thermostats.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.manage.NestManage;
import io.xlink.ldssmarthome.task.GetNestListTask;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NestParentActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void listsTheThermostatsAndSetsAway() throws Exception {
		AppTestHelper.signIn("nest@test.io");
		// The Nest list task reads its token from this preference key. The fake cloud registers
		// one thermostat under the same token.
		SharedPreferencesUtil.keepShared(GetNestListTask.NEST_TOKEN, "nest-token");
		CloudServer.addNestThermostat("nest-token",
				"{\"device_id\":\"t1\",\"structure_id\":\"s1\",\"name\":\"Hall\",\"ambient_temperature_c\":21.5,\"hvac_mode\":\"heat\"}");
		NestParentActivity nest = Robolectric.buildActivity(NestParentActivity.class).setup().get();
		GridView list = (GridView) nest.findViewById(R.id.nest_list_gridview);
		// The grid fills from an asynchronous cloud fetch, so the test waits until it holds one
		// entry.
		AppTestHelper.waitFor(() -> list.getAdapter().getCount() == 1);
		// The entry joins the name, the temperature and the home label. An ambient 21.5 is shown
		// as "21℃".
		assertEquals("Hall  21℃  " + nest.getString(R.string.scene_home), list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		// Tapping the thermostat opens its home/away panel, and idling lets it fill in the name
		// and the current label.
		ShadowLooper.idleMainLooper();
		assertEquals("Hall", ((TextView) nest.findViewById(R.id.nest_home_away_name)).getText().toString());
		Button away = (Button) nest.findViewById(R.id.nest_home_away_home);
		assertEquals(nest.getString(R.string.scene_home), away.getText().toString());
		away.performClick();
		// The label flips to scene_away only after the away request completes, so the test polls
		// for it before reading NestManage.
		AppTestHelper.waitFor(() -> away.getText().toString().equals(nest.getString(R.string.scene_away)));
		assertEquals("away", NestManage.getInstance().getNestList().get(0).getAway());
	}
}
