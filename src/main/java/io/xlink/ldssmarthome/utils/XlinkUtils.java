/*
 * Static helpers that share no state: decoding gateway byte fields, formatting text, measuring and
 * caching views, making QR bitmaps, checking the network and email addresses, switching the locale
 * and clearing storage. Methods that need a context but take none use MyApp.getApp(), so the
 * application object must exist before they are called.
 */
package io.xlink.ldssmarthome.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.parse.ByteDecode;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class XlinkUtils {

	/**
	 * A fixed-width text field of the gateway: UTF-8, ending at the first zero byte.
	 */
	public static String byteToString(byte[] bs) {
		// Worked example: the bytes 'A', 'B', 0, 'C' give "AB". With no zero byte, the whole array
		// is decoded.
		int len = 0;
		while (len < bs.length && bs[len] != 0) {
			len++;
		}
		return new String(bs, 0, len, Charset.forName("UTF-8"));
	}

	/**
	 * "01 AB " : each byte as two hex digits and a space.
	 */
	public static String getHexBinString(byte[] bs) {
		return ByteDecode.getHexBinString(bs);
	}

	/**
	 * "01AB" : each byte as two hex digits.
	 */
	public static String getHexBinString2(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bs) {
			// %02X on a byte prints its unsigned value in two digits, so (byte) -1 gives "FF".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * Four bytes, big-endian.
	 */
	public static int bytesToInt(byte[] bs) {
		// Worked example: {0, 0, 1, 2} gives 258.
		return new ReadBuffer(bs, 0).readInt();
	}

	/**
	 * The remote control a device answers to: its code, or "Unassigned" for 0.
	 */
	public static String remoteToString(byte ctrlCode) {
		if (ctrlCode == 0) {
			return MyApp.getApp().getString(R.string.no_allot);
		}
		// Masking with 0xff prints codes above 127 as positive numbers, so (byte) -56 gives "200".
		return String.valueOf(ctrlCode & 0xff);
	}

	public static String getDecimalFormatString(String pattern, double value) {
		// A new DecimalFormat is made on each call, using the default locale's separators; for
		// example, "0.0" with 21.26 gives "21.3".
		return new DecimalFormat(pattern).format(value);
	}

	public static int applyDimension(int unit, int value) {
		// The cast truncates: 15 dp at density 1.5 is 22.5, which becomes 22.
		return (int) TypedValue.applyDimension(unit, value, getDisplayMetrics(MyApp.getApp()));
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The child view with that id, kept in the item view's tag so each is looked up once.
	 */
	@SuppressWarnings("unchecked")
	public static View getAdapterView(View convertView, int id) {
		// The item view's tag must hold only this cache, because any other object there makes this
		// cast throw ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}

	/**
	 * Sizes a list inside a scroll view to show all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position; measure(0,
			// 0) passes UNSPECIFIED for both sides, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Worked example: three rows of 40 with a divider of 2 give 120 + 2 × 2 = 124. An empty
		// adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static Bitmap createQRCode(String text, int size) {
		try {
			// The matrix is size by size, and pixels are stored row by row at y * size + x. On a
			// WriterException the trace is printed and null is returned.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void shortTips(String tips) {
		ToastHelper.makeText(tips);
	}

	public static void shortTips(int resId) {
		ToastHelper.makeText(MyApp.getApp().getString(resId));
	}

	public static void longTips(String tips) {
		ToastHelper.show(MyApp.getApp(), tips, Toast.LENGTH_LONG);
	}

	public static boolean isConnected() {
		NetworkInfo info = getNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so the null check comes
		// before isConnected.
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean checkEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * Switches the app's resources to the locale; with isSave the choice is kept for the next
	 * start.
	 */
	public static void changeAppLanguage(Context context, Locale locale, boolean isSave) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Only the configuration of this Resources object is changed. With isSave, the saved value
		// is locale.toString(), for example "zh_CN".
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		if (isSave) {
			SharedPreferencesUtil.keepShared(Constant.APP_LANGUAGE, locale.toString());
		}
	}

	/**
	 * Deletes every database of the app.
	 */
	public static void cleanDatabases(Context context) {
		// Every database name the context lists is deleted, whichever part of the app created it.
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}
}
