/*
 * Shows the selected home's rooms in a pull-to-refresh grid, and swaps to a separate
 * pull-to-refresh linear layout when the room list is empty. findView wires the views, the
 * adapter's click handlers and a broadcast receiver. Both refresh widgets feed into getRoomList,
 * which runs a GetRoomListTask whose listener reloads rooms from RoomManage. A 15-second runnable
 * on MyApp.mainHandler ends the refresh if no reply comes, and the isRefreshing flag stops the two
 * pulls from starting overlapping requests. Adding, editing and sorting rooms is limited to admins
 * of the selected home's gateway.
 */
package io.xlink.ldssmarthome.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.AddRoomActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.RoomDetailsActivity;
import io.xlink.ldssmarthome.activity.SortActivity;
import io.xlink.ldssmarthome.adapter.RoomGridViewAdapter;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.listener.GetRoomListener;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.task.GetRoomListTask;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;
import io.xlink.widget.pulltorefresh.PullToRefreshLinearLayout;

import java.util.ArrayList;

public class RoomFragment extends BaseFragment implements View.OnClickListener {

	private RoomGridViewAdapter adapter;
	private Dialog menu_dialog;
	/**
	 * Set by a long press on a room cell and read when the menu's edit button is tapped.
	 */
	private Room selectRoom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_room, container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads rooms on every resume; this relies on findView having already created adapter
		// and the refresh views.
		rooms = RoomManage.getInstance().getRooms();
		toggleView();
		adapter.setRooms(rooms);
		// If GetRoomListTask still reports a request in flight, the grid shows its spinner again;
		// roomListener or runnable later ends it.
		if (GetRoomListTask.isRun()) {
			room_gridview.setRefreshing();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	ArrayList<Room> rooms;

	private void getRoomList() {
		// With no selected gateway, both animations stop at once; isRefreshing stays set here, so
		// only the posted runnable clears it.
		if (MyApp.getApp().getSelectGw() == null) {
			mRefreshableView.finishRefresh();
			room_gridview.onRefreshComplete();
			XlinkUtils.shortTips(getString(R.string.none_gw_device));
		} else {
			// The 15000 ms timeout matches the delay of the runnable posted in the refresh
			// listeners.
			GetRoomListTask roomListTask = new GetRoomListTask(15000, roomListener);
			roomListTask.run();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Follows the same reload sequence as onResume whenever another component broadcasts a
			// room update.
			if (intent.getAction().equals(Constant.BROADCAST_ROOM_UPDATA)) {
				rooms = RoomManage.getInstance().getRooms();
				toggleView();
				adapter.setRooms(rooms);
			}
		}
	};

	private Dialog dialog;

	private void showMenuDialog() {
		// The menu dialog is built once and reused; its three buttons are routed to this
		// fragment's onClick.
		if (menu_dialog == null) {
			menu_dialog = CustomDialog.createMenuDialog(getActivity(), R.layout.room_menu_layout);
			menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(this);
			menu_dialog.findViewById(R.id.menu_sort).setOnClickListener(this);
			menu_dialog.findViewById(R.id.menu_edit).setOnClickListener(this);
		}
		menu_dialog.show();
	}

	private PullToRefreshHeader gridViewheader;

	/**
	 * An empty list shows mRefreshableView so the user can still pull to refresh; otherwise the
	 * grid is shown. rooms must not be null here.
	 */
	public void toggleView() {
		if (room_gridview != null) {
			if (rooms.size() == 0) {
				mRefreshableView.setVisibility(View.VISIBLE);
				room_gridview.setVisibility(View.GONE);
			} else {
				mRefreshableView.setVisibility(View.GONE);
				room_gridview.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in findView.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_cancel:
			menu_dialog.dismiss();
			break;
		case R.id.notify_image:
			getAct().notifyBtn();
			break;
		case R.id.menu_sort:
			menu_dialog.dismiss();
			Intent intent1 = new Intent(getActivity(), SortActivity.class);
			intent1.putExtra(Constant.INTENT_TYPE, 2);
			getActivity().startActivity(intent1);
			break;
		case R.id.menu_edit:
			menu_dialog.dismiss();
			Intent intent = new Intent(getActivity(), AddRoomActivity.class);
			// Edits whichever room was long-pressed last, passed under the "ROOM" extra.
			intent.putExtra("ROOM", selectRoom);
			startActivity(intent);
			break;
		case R.id.title_menu:
			getAct().toggleMenu();
			break;
		case R.id.add_room_btn:
			if (MyApp.getApp().getSelectGw() == null) {
				XlinkUtils.shortTips(getString(R.string.add_gw_device));
				startActivity(new Intent(getActivity(), AddDeviceActivity.class));
			} else {
				// isAdmin starts false, so a missing home or gateway is treated as non-admin and
				// gets the error dialog.
				boolean isAdmin = false;
				if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
					isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
				}
				if (!isAdmin) {
					dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator), new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else
					startActivity(new Intent(getActivity(), AddRoomActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		rooms = RoomManage.getInstance().getRooms();
		mRefreshableView = (PullToRefreshLinearLayout) view.findViewById(R.id.refresh_root);
		room_gridview = (PullToRefreshGridView) view.findViewById(R.id.room_gridview);
		adapter = new RoomGridViewAdapter(getActivity(), rooms, true);
		adapter.setName("");
		adapter.setClickListener(new ClickListener() {

			@Override
			public void onClicked(View v, int position) {
				if (MyApp.getApp().getSelectGw() == null) {
					startActivity(new Intent(getActivity(), AddDeviceActivity.class));
					XlinkUtils.shortTips(getString(R.string.add_gw_device));
				} else {
					// A position equal to rooms.size() is treated as the add-room cell after the
					// last room; any smaller position opens that room's details.
					if (position == rooms.size()) {
						// Unlike the add button in onClick, this blocks only a known non-admin
						// gateway; if the home or gateway is null it goes straight to
						// AddRoomActivity.
						if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null
								&& !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
							dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator),
									new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							dialog.show();
						} else
							startActivity(new Intent(getActivity(), AddRoomActivity.class));
					} else {
						Intent intent = new Intent(getActivity(), RoomDetailsActivity.class);
						intent.putExtra("ROOM", rooms.get(position));
						startActivity(intent);
					}
				}
			}

			@Override
			public boolean onLongClicked(View v, int position) {
				boolean isAdmin = false;
				if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
					isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
				}
				// On a long press, positions at or past the end mean add-room. On a real room,
				// only admins get the menu and non-admins get nothing; the press is always
				// consumed by returning true.
				if (position >= rooms.size()) {
					if (!isAdmin) {
						XlinkUtils.shortTips(getString(R.string.add_no_administrator));
						dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.show();
					} else {
						startActivity(new Intent(getActivity(), AddRoomActivity.class));
					}
				} else {
					if (isAdmin) {
						showMenuDialog();
						// Assigned right after the dialog opens and before any of its buttons can
						// be tapped, so the edit action sees this room.
						selectRoom = rooms.get(position);
					}
				}

				return true;
			}
		});
		view.findViewById(R.id.add_room_btn).setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_ROOM_UPDATA);
		getActivity().registerReceiver(receiver, intentFilter);
		toggleView();
		mRefreshableView.setRefreshListener(new PullToRefreshLinearLayout.RefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLinearLayout view) {
				// Both refresh widgets share this guard, so a second pull during a request neither
				// posts another timeout nor starts another task.
				if (!RoomFragment.this.isRefreshing) {
					MyApp.mainHandler.postDelayed(runnable, 15000);
					RoomFragment.this.isRefreshing = true;
					getRoomList();
				}
			}
		});

		room_gridview.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				// Keeps the header so roomListener can set its last-refresh hint; gridViewheader
				// stays null until the grid asks for a loading layout.
				gridViewheader = new PullToRefreshHeader(context);
				return gridViewheader;
			}
		});
		room_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		room_gridview.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView, boolean headerOrFooter) {
				if (!RoomFragment.this.isRefreshing) {
					MyApp.mainHandler.postDelayed(runnable, 15000);
					RoomFragment.this.isRefreshing = true;
					getRoomList();
				}
			}

		});
		room_gridview.setAdapter(adapter);

		view.findViewById(R.id.notify_image).setOnClickListener(this);
	}

	boolean isRefreshing;
	private PullToRefreshGridView room_gridview;
	private PullToRefreshLinearLayout mRefreshableView;
	GetRoomListener roomListener = new GetRoomListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			// Clears the flag and cancels the pending timeout before anything else, so a late
			// runnable cannot end a later refresh.
			RoomFragment.this.isRefreshing = false;
			MyApp.mainHandler.removeCallbacks(runnable);
			mRefreshableView.finishRefresh();
			room_gridview.onRefreshComplete();
			// code 0 counts as success and any other value as failure; rooms are reloaded either
			// way.
			if (parse.code != 0) {
				XlinkUtils.shortTips(MyApp.getApp().getString(R.string.room_refresh_fail));
				gridViewheader.setLastRefreshHint(MyApp.getApp().getString(R.string.room_refresh_fail));
			} else {
				XlinkUtils.shortTips(MyApp.getApp().getString(R.string.room_refresh_succ));
				gridViewheader.setLastRefreshHint(MyApp.getApp().getString(R.string.room_refresh_succ));
			}
			rooms = RoomManage.getInstance().getRooms();
			toggleView();
			adapter.setRooms(rooms);
		}

	};

	// 防止刷新单位时间到了一直感觉
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Also resets GetRoomListTask's running state, so onResume will not show the spinner
			// again for a request that timed out.
			isRefreshing = false;
			GetRoomListTask.setRun(false);
			// The null check skips view updates when findView has not yet assigned the refresh
			// views.
			if (mRefreshableView != null) {
				mRefreshableView.finishRefresh();
				room_gridview.onRefreshComplete();
				toggleView();
			}
		}
	};

	/**
	 * Casts the host to MainActivity; the notify and menu buttons depend on that.
	 */
	private MainActivity getAct() {
		return (MainActivity) getActivity();
	}
}
