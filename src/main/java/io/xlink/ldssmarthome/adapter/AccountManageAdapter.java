/*
 * Supplies the three fixed rows of the account screen. The titles come from TITLES, and the
 * right-hand text is read from SharedPreferencesUtil each time a row is drawn, so a changed
 * nickname appears on the next redraw without new data being passed in.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.List;

/**
 * The account rows: the signed-in account, the nickname and the password change. The values are
 * read from the stored login each time the list is drawn, so the rows take no data.
 */
public class AccountManageAdapter extends BaseAdapter {
	/**
	 * The row order fixes what each position means in getView: 0 is the account, 1 the nickname, 2
	 * the password change.
	 */
	private static final int[] TITLES = { R.string.account_account, R.string.account_name,
			R.string.account_change_password };
	private Context context;

	/**
	 * data is not kept; the row count never depends on it.
	 */
	public AccountManageAdapter(Context context, List<String> data) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id, not the text.
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account_manage,
					parent, false);
		}
		TextView left = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.manage_account_left_text);
		TextView right = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.manage_account_right_text);
		left.setText(TITLES[position]);
		if (position == 0) {
			right.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
		} else if (position == 1) {
			right.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
		} else {
			// The password row shows no value; the text is cleared because rows are reused.
			right.setText("");
		}
		return convertView;
	}
}
