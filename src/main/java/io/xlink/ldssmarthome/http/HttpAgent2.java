/*
 * Both calls build the address from the cloud base, the table and the id. They pass the handler
 * straight to HttpManage, so the answer comes back raw rather than parsed.
 */
package io.xlink.ldssmarthome.http;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

/**
 * The cloud's data tables: one JSON row per table and id, written whole and read back whole.
 */
public class HttpAgent2 {
	private static HttpAgent2 instance;

	public static HttpAgent2 getInstance() {
		if (instance == null) {
			instance = new HttpAgent2();
		}
		return instance;
	}

	public void putData(String table, JSONObject data, TextHttpResponseHandler handler, String id) {
		// The whole object replaces the row at that id.
		HttpManage.getInstance().send("PUT", HttpManage.getCloudUrl() + "/data/" + table + "/" + id, data, handler);
	}

	/**
	 * Answers the row that putData stored, or 404 when there is none.
	 */
	public void getData(String table, String id, TextHttpResponseHandler handler) {
		HttpManage.getInstance().send("GET", HttpManage.getCloudUrl() + "/data/" + table + "/" + id, null, handler);
	}
}
