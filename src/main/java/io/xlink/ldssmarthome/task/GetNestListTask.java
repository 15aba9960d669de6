/*
 * Fetches the thermostats with the shared client, maps each value of the returned JSON object to a
 * NestInfo with Gson, stores the list in NestManage, and then chains to GetThermostatTask.loadData
 * to fill in the away states. The last step of the chain calls finish(), so the listener is called
 * once on the main thread whether the token is missing, a request fails or both succeed. client,
 * nestUrl and finish are package-visible so GetThermostatTask can reuse them.
 */
package io.xlink.ldssmarthome.task;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.NestInfo;
import io.xlink.ldssmarthome.manage.NestManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads the Nest thermostats of the stored Nest token, with the home/away state of their
 * structures, into NestManage. With no token stored it finishes with none. The Nest service's
 * address is the system property {@link #NEST_URL_SETTING}.
 */
public class GetNestListTask {
	private static final String TAG = "GetNestListTask";
	public static final String NEST_URL_SETTING = "nest.api.url";
	public static final String NEST_TOKEN = "nest_token";
	private static final String DEFAULT_NEST_URL = "https://developer-api.nest.com";
	/**
	 * One client is shared by this task and GetThermostatTask.
	 */
	static final AsyncHttpClient client = new AsyncHttpClient();

	public interface LoadDataListener {
		void onFinished();
	}

	/**
	 * The stored token is URI-encoded into the auth query parameter; the base address is the
	 * system property if set, otherwise the default.
	 */
	static String nestUrl(String path) {
		return System.getProperty(NEST_URL_SETTING, DEFAULT_NEST_URL) + path + "?auth="
				+ android.net.Uri.encode(SharedPreferencesUtil.queryValue(NEST_TOKEN));
	}

	/**
	 * Posting to the main thread lets the listener touch views whatever thread the HTTP callback
	 * ran on; a null listener is allowed, and then nothing is posted.
	 */
	static void finish(final LoadDataListener listener) {
		if (listener != null) {
			MyApp.postToMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onFinished();
				}
			});
		}
	}

	public void loadData(final LoadDataListener listener) {
		if (TextUtils.isEmpty(SharedPreferencesUtil.queryValue(NEST_TOKEN))) {
			// Setting an empty list means thermostats from an earlier token do not remain.
			NestManage.getInstance().setNestList(new ArrayList<NestInfo>());
			finish(listener);
			return;
		}
		client.get(nestUrl("/devices/thermostats"), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				ArrayList<NestInfo> list = new ArrayList<NestInfo>();
				try {
					JSONObject all = new JSONObject(responseString);
					// The response object is keyed by thermostat id, and each value is one
					// thermostat.
					Iterator<String> ids = all.keys();
					while (ids.hasNext()) {
						list.add(new Gson().fromJson(all.getJSONObject(ids.next()).toString(), NestInfo.class));
					}
				} catch (JSONException e) {
					// On malformed JSON the thermostats parsed before the error are kept, and the
					// chain still goes on to the structures request.
					Log.e(TAG, "thermostats: " + e.getMessage());
				}
				NestManage.getInstance().setNestList(list);
				new GetThermostatTask().loadData(listener);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure the list NestManage already holds is left as it was, and the
				// structures request is not made.
				Log.e(TAG, "thermostats failed: " + statusCode + " " + responseString);
				finish(listener);
			}
		});
	}
}
