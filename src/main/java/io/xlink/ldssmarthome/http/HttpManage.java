/*
 * Each public call builds a path and, where needed, a small JSON body, then goes through the
 * private send, which wraps the ResultCallback in a TextHttpResponseHandler. The package-private
 * send makes the actual request with the access token header, and HttpAgent2 also uses it with its
 * own handler. A 2xx answer is parsed and passed to onSuccess. A parse error or a failure status
 * becomes an Error for onError.
 */
package io.xlink.ldssmarthome.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Requests to the cloud's REST interface. Every answer is parsed into the type that the callback's
 * type argument names (String keeps the body as it is) and comes back on the thread that made the
 * request. The cloud's address is the system property {@link #CLOUD_URL_SETTING}.
 */
public class HttpManage {
	private static final String TAG = "HttpManage";
	/**
	 * This property is read on every request, so setting it changes the address of the next call.
	 */
	public static final String CLOUD_URL_SETTING = "xlink.cloud.url";
	private static final String DEFAULT_CLOUD_URL = "https://api2.xlink.cn";
	private static HttpManage instance;
	/**
	 * One client serves every request.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Each request ends in one of these two calls: onSuccess with the parsed body, or onError.
	 */
	public interface ResultCallback<T> {
		void onError(Header[] headers, Error error);

		void onSuccess(int code, T response);
	}

	/**
	 * The cloud's error: its own code where the body has one, else the HTTP status
	 * ({@link Constant#HTTP_NETWORK_ERR} when no answer came).
	 */
	public static class Error {
		private final int code;
		private final String msg;

		public Error(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}
	}

	public static HttpManage getInstance() {
		if (instance == null) {
			instance = new HttpManage();
		}
		return instance;
	}

	/**
	 * Package-private so HttpAgent2 can build its table addresses on the same base.
	 */
	static String getCloudUrl() {
		return System.getProperty(CLOUD_URL_SETTING, DEFAULT_CLOUD_URL);
	}

	/**
	 * The map holds "user_id", "authorize", "access_token" and "nickname".
	 */
	public void login(String account, String password, ResultCallback<Map<String, String>> callback) {
		send("POST", "/user/login", body("account", account, "password", password), callback);
	}

	public void forgetPasswd(String email, ResultCallback<String> callback) {
		send("POST", "/user/password/forgot", body("email", email), callback);
	}

	public void changeNickName(String nickName, ResultCallback<String> callback) {
		send("PUT", "/user/nickname", body("nickname", nickName), callback);
	}

	public void changePassword(String oldPwd, String newPwd, ResultCallback<String> callback) {
		send("PUT", "/user/password", body("old_password", oldPwd, "new_password", newPwd), callback);
	}

	/**
	 * The answer holds "invite_code".
	 */
	public void shareDevice(String mode, String account, int deviceId, ResultCallback<String> callback) {
		JSONObject body = body("mode", mode, "account", account);
		try {
			// device_id goes in as a number, which body() cannot do since it takes only strings.
			body.put("device_id", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send("POST", "/share/device", body, callback);
	}

	public void acceptShare(String inviteCode, ResultCallback<String> callback) {
		send("POST", "/share/accept", body("invite_code", inviteCode), callback);
	}

	public void denyShare(String inviteCode, ResultCallback<String> callback) {
		send("POST", "/share/deny", body("invite_code", inviteCode), callback);
	}

	public void deleteShare(String inviteCode, ResultCallback<String> callback) {
		send("DELETE", "/share/" + inviteCode, null, callback);
	}

	public <T> void getShareList(ResultCallback<T> callback) {
		send("GET", "/share/list", null, callback);
	}

	public <T> void getSubscribeList(int appid, int version, ResultCallback<T> callback) {
		// The version goes in the query string, since a GET here carries no body.
		send("GET", "/user/" + appid + "/subscribe/devices?version=" + version, null, callback);
	}

	/**
	 * The map holds "current", "newest" and "description".
	 */
	public void checkUpdate(String deviceId, ResultCallback<Map<String, String>> callback) {
		send("GET", "/device/" + deviceId + "/firmware", null, callback);
	}

	public void upgrade(String deviceId, ResultCallback<Map<String, String>> callback) {
		// An empty object, so the POST carries "{}" rather than no body.
		send("POST", "/device/" + deviceId + "/firmware/upgrade", new JSONObject(), callback);
	}

	/**
	 * Takes keys and values in turns: body("a", "1", "b", "2") gives {"a":"1","b":"2"}. An odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private JSONObject body(String... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private <T> void send(String method, String path, JSONObject body, final ResultCallback<T> callback) {
		send(method, getCloudUrl() + path, body, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				T response;
				try {
					// Gson's syntax errors are JsonParseExceptions. A body that does not fit the
					// callback's type therefore goes to onError with the 2xx status and Gson's
					// message.
					response = parse(responseString, callback);
				} catch (JsonParseException e) {
					callback.onError(headers, new Error(statusCode, e.getMessage()));
					return;
				}
				callback.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Covers non-2xx statuses and requests that got no answer; toError tells the two
				// apart.
				callback.onError(headers, toError(statusCode, responseString, throwable));
			}
		});
	}

	/**
	 * Sends with the stored access token; a body goes as JSON.
	 */
	void send(String method, String url, JSONObject body, TextHttpResponseHandler handler) {
		Log.e(TAG, method + " " + url);
		// The token is read on each request, so a new sign-in takes effect from the next call.
		Header[] headers = {new BasicHeader("Access-Token", "" + MyApp.getApp().getAccessToken())};
		StringEntity entity = null;
		if (body != null) {
			entity = new StringEntity(body.toString(), "UTF-8");
		}
		// DELETE sends no body and GET no parameters. Any method other than GET, DELETE or PUT
		// goes as POST.
		if ("GET".equals(method)) {
			client.get(MyApp.getApp(), url, headers, null, handler);
		} else if ("DELETE".equals(method)) {
			client.delete(MyApp.getApp(), url, headers, handler);
		} else if ("PUT".equals(method)) {
			client.put(MyApp.getApp(), url, headers, entity, "application/json", handler);
		} else {
			client.post(MyApp.getApp(), url, headers, entity, "application/json", handler);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T parse(String body, ResultCallback<T> callback) {
		// Looks only at the interfaces that the callback's own class declares. For new
		// ResultCallback<Map<String, String>>() { ... } the type is Map<String, String>, and Gson
		// builds a map. A callback whose class does not name ResultCallback with a type argument
		// there keeps String.
		Type type = String.class;
		for (Type t : callback.getClass().getGenericInterfaces()) {
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResultCallback.class) {
				type = ((ParameterizedType) t).getActualTypeArguments()[0];
			}
		}
		if (type == String.class) {
			return (T) body;
		}
		return new Gson().fromJson(body, type);
	}

	private Error toError(int statusCode, String body, Throwable throwable) {
		// Status 0 means no HTTP answer came, so the throwable's message is all there is.
		if (statusCode == 0) {
			return new Error(Constant.HTTP_NETWORK_ERR, throwable == null ? "" : throwable.getMessage());
		}
		try {
			// For {"error":{"msg":"x"}} with status 400, the result is code 400 and msg x, since
			// optInt falls back to the status. A body that is not JSON, has no error object, or is
			// null gives the status with the raw body.
			JSONObject error = new JSONObject(body).getJSONObject("error");
			return new Error(error.optInt("code", statusCode), error.optString("msg"));
		} catch (JSONException | NullPointerException e) {
			return new Error(statusCode, body);
		}
	}
}
