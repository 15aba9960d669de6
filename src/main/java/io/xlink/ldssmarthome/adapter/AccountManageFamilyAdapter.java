/*
 * Lists the users a gateway is shared with, plus one trailing invite row. Every row inflates one
 * layout holding both a member part and an invite part and shows only one of them, so a recycled
 * row switches between the two by visibility.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Share;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.List;

/**
 * The members the gateway is shared with, then the row that invites another one.
 */
public class AccountManageFamilyAdapter extends BaseAdapter {
	private Context context;
	private List<Share> shares;

	public AccountManageFamilyAdapter(Context context, List<Share> shares) {
		this.context = context;
		this.shares = shares;
	}

	public void setShowData(List<Share> shares) {
		this.shares = shares;
		notifyDataSetChanged();
	}

	private int getShareCount() {
		// A null list counts as empty, which leaves only the invite row.
		return shares == null ? 0 : shares.size();
	}

	@Override
	public int getCount() {
		// One more than the number of members: with 2 shares, positions 0 and 1 are members and
		// position 2 is the invite row.
		return getShareCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The invite row has no item, so it returns null.
		return position < getShareCount() ? shares.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_account_manage_family, parent, false);
		}
		View member = XlinkUtils.getAdapterView(convertView, R.id.manage_accountf_menber_layout);
		View invite = XlinkUtils.getAdapterView(convertView, R.id.manage_accountf_invite_layout);
		if (position < getShareCount()) {
			member.setVisibility(View.VISIBLE);
			invite.setVisibility(View.GONE);
			TextView left = (TextView) XlinkUtils.getAdapterView(convertView,
					R.id.manage_accountf_left_text);
			// The member's user id is shown as a number, not as a name.
			left.setText(String.valueOf(shares.get(position).getUser_id()));
		} else {
			member.setVisibility(View.GONE);
			invite.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
