/*
 * Works on the NestInfo objects that NestManage holds. loadData fetches the structures object and
 * copies each thermostat's structure "away" value into it. setAway sends a PUT with a new away
 * value for one structure and copies it into every thermostat of that structure. Both use
 * GetNestListTask's client, URL builder and finish(), so each ends with exactly one main-thread
 * call to the listener on success, failure or a parse error.
 */
package io.xlink.ldssmarthome.task;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.NestInfo;
import io.xlink.ldssmarthome.manage.NestManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and sets the home/away state of the structures that hold NestManage's thermostats.
 */
public class GetThermostatTask {
	private static final String TAG = "GetThermostatTask";

	public void loadData(final GetNestListTask.LoadDataListener listener) {
		// With no token nothing is requested and the away states are left as they are.
		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(GetNestListTask.NEST_TOKEN))) {
			GetNestListTask.finish(listener);
			return;
		}
		GetNestListTask.client.get(GetNestListTask.nestUrl("/structures"), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject all = new JSONObject(responseString);
					for (NestInfo info : NestManage.getInstance().getNestList()) {
						// optJSONObject gives null for an id not in the reply, so those
						// thermostats keep their old state. A structure without "away" makes
						// getString throw, which ends the loop, and later thermostats keep their
						// old state too.
						JSONObject structure = all.optJSONObject(info.getStructure_id());
						if (structure != null) {
							info.setAway(structure.getString("away"));
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "structures: " + e.getMessage());
				}
				GetNestListTask.finish(listener);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "structures failed: " + statusCode + " " + responseString);
				GetNestListTask.finish(listener);
			}
		});
	}

	/**
	 * Sets the thermostat's structure to "home" or "away"; on success every thermostat of that
	 * structure takes the new state.
	 */
	public void setAway(final NestInfo info, final String away, final GetNestListTask.LoadDataListener listener) {
		StringEntity entity;
		try {
			// The body is {"away": away}. The catch turns the checked JSONException from put into
			// an unchecked exception thrown to the caller, before any request is sent.
			entity = new StringEntity(new JSONObject().put("away", away).toString(), "UTF-8");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		GetNestListTask.client.put(MyApp.getApp(), GetNestListTask.nestUrl("/structures/" + info.getStructure_id()), entity,
				"application/json", new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Every thermostat with the same structure id is updated, so the list
						// stays consistent without another fetch.
						for (NestInfo nest : NestManage.getInstance().getNestList()) {
							if (TextUtils.equals(nest.getStructure_id(), info.getStructure_id())) {
								nest.setAway(away);
							}
						}
						// info is also set directly, because it may not be one of the objects in
						// NestManage's list.
						info.setAway(away);
						GetNestListTask.finish(listener);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// On failure the local away states are left unchanged.
						Log.e(TAG, "set away failed: " + statusCode + " " + responseString);
						GetNestListTask.finish(listener);
					}
				});
	}
}
