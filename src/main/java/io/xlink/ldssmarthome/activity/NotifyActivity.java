/*
 * Lists the messages kept by NotifyManage, one text row each, and rebuilds the list whenever a
 * BROADCAST_NOTIFY_UPDATE broadcast arrives. The clear button only calls deleteAll on
 * NotifyManage; the click does not redraw the list itself, which is left to the receiver.
 */
package io.xlink.ldssmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.NotifyMsg;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.NotifyManage;

/**
 * The messages that NotifyManage holds, newest first, redrawn whenever they change.
 */
public class NotifyActivity extends BaseActivity {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_layout);
		initWidget();
		// Registered after initWidget so the adapter exists before any broadcast calls updateList;
		// it is unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(Constant.BROADCAST_NOTIFY_UPDATE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_clear).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.expandablelistview);
		listView.setEmptyView(findViewById(R.id.text_emptyView));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		updateList();
	}

	private void updateList() {
		// Clearing first means a rebuild never duplicates rows; rows follow the order that
		// getNotifyMsgs returns.
		adapter.clear();
		for (NotifyMsg msg : NotifyManage.getIns().getNotifyMsgs()) {
			// Each row is the time as yyyy-MM-dd HH:mm, two spaces and the name, then on a new
			// line the message with its handlers in parentheses.
			adapter.add(DateFormat.format("yyyy-MM-dd HH:mm", msg.getTime()) + "  " + msg.getName() + "\n" + msg.getMsg() + " (" + msg.getHandlers() + ")");
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateList();
		}
	};

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_clear:
			NotifyManage.getIns().deleteAll();
			break;
		}
	}
}
