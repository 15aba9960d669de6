/*
 * Subclasses supply the kind, the title and the candidate items. This class builds both lists,
 * sends the add or delete command, and redraws when the gateway answers. shortcuts and items are
 * kept in the same order as the two adapters, so a tapped position indexes them directly. The
 * lists change only after an answer arrives, never on the tap itself.
 */
package io.xlink.ldssmarthome.fragment.shortcut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Shortcut;
import io.xlink.ldssmarthome.buffer.WriteBuffer;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.ShortcutManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The home page shortcuts of one kind: the first list holds those on the home page (a tap removes
 * one, 0x23), the second the devices, rooms or scenes that can still be added (a tap adds one,
 * 0x22). ShortcutManage follows the gateway's answers.
 */
public abstract class BaseShortcutFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView selectListView;
	private ListView unselectListView;
	private ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
	private ArrayList<Object> items = new ArrayList<Object>();

	/**
	 * 1 device, 2 room, 3 scene.
	 */
	protected abstract byte getType();

	protected abstract int getTitle();

	/**
	 * The devices, rooms or scenes that can be a shortcut of this kind.
	 */
	protected abstract ArrayList<?> getItems();

	protected abstract String getName(Object item);

	/**
	 * The 16-byte field of the item's shortcut.
	 */
	protected abstract ByteArray getIp(Object item);

	/**
	 * A room's or scene's field: the id in the first two bytes, the rest zero.
	 */
	protected ByteArray idToIp(int id) {
		// For id 5, the first two bytes carry 5 and the other fourteen stay zero.
		WriteBuffer buffer = new WriteBuffer(16);
		buffer.writeShort(id);
		return new ByteArray(buffer.array());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.manage_shortcut_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title_text)).setText(getTitle());
		selectListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
		unselectListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
		selectListView.setOnItemClickListener(this);
		unselectListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		updateView();
	}

	/**
	 * Each shortcut's label starts as its field's text. For every item that matches a shortcut,
	 * that label is replaced with the item's name, and items matching none go to the second list.
	 * When two shortcuts match one item, the later one takes the name. A shortcut whose item is
	 * gone keeps showing its field's text.
	 */
	private void updateView() {
		shortcuts.clear();
		items.clear();
		ArrayList<String> shortcutNames = new ArrayList<String>();
		ArrayList<String> itemNames = new ArrayList<String>();
		for (Shortcut shortcut : ShortcutManage.getInstance().getShortcuts()) {
			if (shortcut.getType() == getType()) {
				shortcuts.add(shortcut);
				shortcutNames.add(shortcut.getIp().toString());
			}
		}
		for (Object item : getItems()) {
			int index = -1;
			for (int i = 0; i < shortcuts.size(); i++) {
				if (shortcuts.get(i).equals(item)) {
					index = i;
				}
			}
			if (index < 0) {
				items.add(item);
				itemNames.add(getName(item));
			} else {
				shortcutNames.set(index, getName(item));
			}
		}
		selectListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, shortcutNames));
		unselectListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, itemNames));
		XlinkUtils.setListViewHeightBasedOnChildren(selectListView);
		XlinkUtils.setListViewHeightBasedOnChildren(unselectListView);
	}

	/**
	 * Every answer, success or not, shows its code text. The lists are rebuilt only while the view
	 * is still set up, since the answer can arrive after the page has gone.
	 */
	private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			XlinkUtils.shortTips(info.codeStr);
			if (isInit()) {
				updateView();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are valid because updateView filled shortcuts and items in the same order as
		// the adapters it set.
		if (parent == selectListView) {
			CmdManage.getInstance().deleteShortcut(shortcuts.get(position), listener);
		} else {
			CmdManage.getInstance().addShortcut(getType(), getIp(items.get(position)), listener);
		}
	}

	@Override
	public void onClick(View v) {
		getActivity().finish();
	}
}
