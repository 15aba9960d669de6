/*
 * Lets the user pick one cover image from the shared list of common covers. It stores the chosen
 * list position in preferences under a key chosen by the launch type read from
 * Constant.EXTRA_DATA. The currently stored index is highlighted on open. Each tap saves
 * immediately and moves the highlight, so there is no separate confirm step and leaving via the
 * title back button keeps whatever was last tapped.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.CoverSelectAdapter;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

public class SelectCoverActivity extends BaseActivity {

    private ListView mCoverListView;
    private CoverSelectAdapter coverSelectAdapter;
    private int coverType=0;    //0--表示什么都没传过来，1--表示是首页封面，2--表示是菜单封面,3--表示是添加房间的封面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cover);
        // A missing extra yields 0, which ends the activity. Any other value outside 1 to 3 leaves
        // the list shown with no preselection, and taps then move the highlight but are saved
        // nowhere.
        coverType = getIntent().getIntExtra(Constant.EXTRA_DATA,0);
        if(coverType==0){
            finish();
        }
        initWidget();
    }


    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initWidget() {
        findViewById(R.id.title_back).setOnClickListener(this);
        mCoverListView = (ListView) findViewById(R.id.cover_listView);
        coverSelectAdapter = new CoverSelectAdapter(this, IconManage.getInstance().getCommonCovers());
        switch (coverType){
            case 1:
                // The stored value is used directly as a position in the common-covers list, the
                // same index SettingHomeActivity reads back for MENU_COVER.
                coverSelectAdapter.setSelectedIndex(SharedPreferencesUtil.queryIntValue(Constant.HOME_COVER));
                break;
            case 2:
                coverSelectAdapter.setSelectedIndex(SharedPreferencesUtil.queryIntValue(Constant.MENU_COVER));
                break;
            case 3:
                coverSelectAdapter.setSelectedIndex(SharedPreferencesUtil.queryIntValue(Constant.ROOM_COVER));
                break;
        }
        mCoverListView.setAdapter(coverSelectAdapter);
        mCoverListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCoverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (coverType){
                    case 1:
                        SharedPreferencesUtil.keepShared(Constant.HOME_COVER, position);
                        break;
                    case 2:
                        SharedPreferencesUtil.keepShared(Constant.MENU_COVER, position);
                        break;
                    case 3:
                        SharedPreferencesUtil.keepShared(Constant.ROOM_COVER, position);
                        break;
                }
                // The highlight moves after the value is stored, so the list reflects what is
                // saved.
                coverSelectAdapter.setSelectedIndex(position);
            }
        });
    }
}
