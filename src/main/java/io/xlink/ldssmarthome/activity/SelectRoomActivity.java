/*
 * Shows the known rooms, marks the one whose id arrived in the "roomid" extra, and lets taps
 * change that mark. The complete button returns result code 1 with the chosen id and its name,
 * while back returns RESULT_CANCELED. The roomId field is the state shared between the tap handler
 * and the complete button.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.SelectRoomAdapter;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.utils.MyTitleBar;

import java.util.ArrayList;

public class SelectRoomActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView select_room_list;
	
	private ArrayList<Room> rooms;
	/**
	 * -1 means no room is chosen; it is also the default when the extra is absent.
	 */
	private int roomId = -1;
	private SelectRoomAdapter adapter;
	private MyTitleBar mTitleBar;
	
	public void setSelectRoom(int roomId){
		this.roomId = roomId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_select_room);
		roomId = getIntent().getIntExtra("roomid", -1);
		initWidget();
	}

	@Override
	public void initWidget() {
		MyTitleBar mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setTitle(getString(R.string.camera_select_room_title));
		mTitleBar.addBackButton(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, null);
				SelectRoomActivity.this.finish();
			}
		});
		mTitleBar.addRightTextButton(getResources().getString(R.string.complete_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("roomid", roomId);
                // A room id that RoomManage does not find, such as the default -1, still returns
                // code 1 but with an empty name.
                if(RoomManage.getInstance().getRoom(roomId)!=null) {
                    data.putExtra("roomname", RoomManage.getInstance().getRoom(roomId).getName());
                    setResult(1, data);
                }else{
                    data.putExtra("roomname","");
                    setResult(1, data);
                }
                finish();
            }
        });
		select_room_list = (ListView) findViewById(R.id.select_room_list);
		rooms = RoomManage.getInstance().getRooms();
		adapter = new SelectRoomAdapter(rooms, this);
		select_room_list.setAdapter(adapter);
		select_room_list.setOnItemClickListener(this);

		adapter.setSelectRoomid(roomId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list handed to the adapter, so the stored id and the
		// highlight stay in step.
		this.roomId = rooms.get(position).getRoomId();
		adapter.setSelectRoomid(rooms.get(position).getRoomId());
	}
	/**
	 * Empty because every click here is wired through anonymous listeners on the title bar.
	 */
	@Override
	public void onClickListener(View v) {
		
	}
}
