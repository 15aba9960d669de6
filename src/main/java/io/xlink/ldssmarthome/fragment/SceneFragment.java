/*
 * Shows the selected home's scenes in a pull-to-refresh grid whose extra last cell adds a new
 * scene, and lets the user run, edit, enable or disable, and reorder scenes. The list always comes
 * from the SceneManage singleton: in findView, on resume, on a scene-update broadcast and after
 * each refresh response. A tap runs a scene through CmdManage, while a long press by a gateway
 * admin opens a menu dialog whose buttons are handled by this fragment's own onClick. Editing
 * first fetches scene details with GetSlaveSceneTask unless they were loaded before. findView must
 * have run before onResume, since onResume uses the adapter it creates.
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
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddSceneActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.SceneTipsActivity;
import io.xlink.ldssmarthome.activity.SortActivity;
import io.xlink.ldssmarthome.adapter.SceneGridViewAdapter;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.NestManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.task.GetSlaveSceneTask;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.util.ArrayList;

public class SceneFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshGridView scene_gridview;
    private SceneGridViewAdapter adapter;
    /**
     * Same list the adapter shows; a grid position equal to its size is the trailing add cell, not
     * a scene.
     */
    private ArrayList<MasterScene> scenes;
    private Dialog getSceneInfoDialog;
    private Dialog menu_dialog;
    private CustomDialog dialog;
    /**
     * Scene picked by the last long press; every menu action and getSlaveScenelistener act on this
     * field.
     */
    private MasterScene clickScene;
    /**
     * Kept as a field so showMenuDialog can relabel it for each scene after the dialog is built
     * once.
     */
    TextView menu_stop;
    Dialog editScenedialog;
    /**
     * Reloads the grid when a scene-update broadcast arrives; registered in findView and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.BROADCAST_SCENE_UPDATA)) {
                scenes = SceneManage.getInstance().getScenes();
                adapter.setScenes(scenes);

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

       // Picks up any change made to the SceneManage list while the fragment was not in front.
       scenes = SceneManage.getInstance().getScenes();
        adapter.setScenes(scenes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in findView; Android throws
        // IllegalArgumentException if the receiver was never registered.
        getActivity().unregisterReceiver(receiver);
    }

    private MainActivity getAct() {
        return (MainActivity) getActivity();
    }

    @Override
    protected void findView(View view) {
        View menu = view.findViewById(R.id.title_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAct().toggleMenu();
            }
        });
        scene_gridview = (PullToRefreshGridView) view.findViewById(R.id.scene_gridview);
        scene_gridview.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                return new PullToRefreshHeader(context);
            }
        });
        scenes = SceneManage.getInstance().getScenes();
        adapter = new SceneGridViewAdapter(getActivity(), scenes);
        adapter.setClickListener(new ClickListener() {
            @Override
            public boolean onLongClicked(View v, int position) {

                // Stays false when no home or gateway is selected, so such users can never open
                // the scene menu or reach the add screen by long press.
                boolean isAdmin = false;
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
                    isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
                }

                // A null list or a position equal to the size means the add cell was pressed; for
                // example with 3 scenes, position 3 is the add cell.
                if(scenes==null || scenes.size() == position){

                    if(!isAdmin){
                        XlinkUtils.shortTips(getString(R.string.add_no_administrator));
                        // True only when a gateway is selected and its user is not admin; with no
                        // home or gateway selected, only the short tip shows and control falls
                        // through to the final return.
                        if(HomeManage.getInstance().getSelectHome()!=null && HomeManage.getInstance().getSelectHome().getSelectGw()!=null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
                            dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice),
                                    getString(R.string.add_no_administrator), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                            return true;
                        }
                    }else{
                        // With no scenes yet, the tips screen opens instead of the scene editor.
                        if(SceneManage.getInstance().getScenes().size()==0){
                            startActivity(new Intent(getActivity(), SceneTipsActivity.class));
                            return true;
                        }

                        Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                        startActivity(intent);
                    }
                }else{
                    // Opens the menu only for admins, and not while a detail fetch started from
                    // the edit button is still pending.
                    if(!isGetSlave&&isAdmin){
                        MasterScene masterScene = scenes.get(position);
                        clickScene = masterScene;
                        showMenuDialog();
                    }


                }
                return true;
            }

            @Override
            public void onClicked(View v, int position) {
                // Unlike the long press, a tap on the add cell with no home or gateway selected
                // skips the notice and opens the tips or add screen.
                if(scenes==null || scenes.size() == position){
                    if(HomeManage.getInstance().getSelectHome()!=null && HomeManage.getInstance().getSelectHome().getSelectGw()!=null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
                        dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice),
                                getString(R.string.add_no_administrator), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return ;
                    }else{
                        if(SceneManage.getInstance().getScenes().size()==0){
                            startActivity(new Intent(getActivity(), SceneTipsActivity.class));
                            return ;
                        }


                        Intent intent = new Intent(getActivity(),AddSceneActivity .class);

                        startActivity(intent);
                    }
                }else{
                    MasterScene masterScene = scenes.get(position);
                    // Disabled scenes are not run; the user only gets a notice.
                    if(!masterScene.isOpen()){
                        ToastHelper.makeText(getActivity(),getString(R.string.scene_no_enable));
                        return;
                    }


                    SlaveScene slaveScene = masterScene.getCommonScene();


                    // A scene with no common slave scene has no action to run; otherwise its slave
                    // id is sent, and the reply goes to ctrlSceneListener, which ignores it.
                    if(masterScene.getCommonScene()!=null){
                        CmdManage.getInstance().ctrlScene(masterScene,slaveScene.getSlaveId(),ctrlSceneListener);
                    }else{
                        ToastHelper.makeText(getActivity(),getString(R.string.scene_no_execute_action));
                    }
                    return ;

                }
            }
        });
        scene_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        scene_gridview.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView, boolean headerOrFooter) {

                // Without a selected gateway the refresh is ended at once, so the pull header does
                // not keep spinning.
                if (MyApp.getApp().getSelectGw() == null) {
                    scene_gridview.onRefreshComplete();
                    XlinkUtils.shortTips(getString(R.string.none_gw_device));
                } else {
                    // isRefreshing blocks a second first-page request until getMasterSceneListener
                    // clears it; offset 0 asks for the list from its start.
                    if (!isRefreshing) {
                        isRefreshing = true;
                        CmdManage.getInstance().getMasterScene(getMasterSceneListener, 0);

                    }
                }

            }
        });
        adapter.setName(getString(R.string.add_scene_mode));
        scene_gridview.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_SCENE_UPDATA);
        getActivity().registerReceiver(receiver, intentFilter);
        View notify = view.findViewById(R.id.notify_image);
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).notifyBtn();

            }
        });

    }

    /**
     * Builds the menu dialog lazily on first use and reuses it, wiring its buttons to this
     * fragment's onClick.
     */
    private void showMenuDialog() {
        if (menu_dialog == null) {
            menu_dialog = CustomDialog.createMenuDialog(getActivity(), R.layout.dialog_scene_menu_layout	);
            menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(this);
            TextView menu_edit = (TextView) menu_dialog.findViewById(R.id.menu_edit);
            menu_dialog.findViewById(R.id.menu_sort).setOnClickListener(this);

            menu_stop = (TextView) menu_dialog.findViewById(R.id.menu_stop);
            menu_stop.setOnClickListener(this);
            menu_edit.setOnClickListener(this);
        }
        // For example, an enabled scene shows the disable label, so the button always offers the
        // opposite state.
        if(clickScene.isOpen()){
            menu_stop.setText(R.string.scene_disable);
        }else{
            menu_stop.setText(R.string.scene_enable);
        }
        menu_dialog.show();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_edit:
                menu_dialog.dismiss();


                // isInitDate is set by getSlaveScenelistener after a successful fetch, so a scene
                // already loaded opens the editor directly with its id.
                if(clickScene.isInitDate()){
                    NestManage.getInstance().addNestSceneDevice(clickScene);
                    Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                    intent.putExtra("SCENE",clickScene.getSceneId());
                    startActivity(intent);
                    return;
                }



                // Set before the task starts so long presses open no menu until
                // getSlaveScenelistener clears it.
                isGetSlave = true;
                getSceneInfoDialog = CustomDialog.createProgressDialog(getAct(), null, getString(R.string.getting_scene_detail));
                GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(clickScene, getSlaveScenelistener);
                // The result arrives at getSlaveScenelistener, which dismisses the progress dialog
                // and opens the editor on success.
                getSlaveSceneTask.run();



                break;
            case R.id.menu_stop:
                menu_dialog.dismiss();

                editScenedialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.scene_disable_ing));
                // Resends the scene's current name, image and notice type with the open flag
                // negated, so an enabled scene is sent with false; the reply's text is shown
                // whatever its code.
                CmdManage.getInstance().updateMasterScene(clickScene, clickScene.getName() , clickScene.getImage(), clickScene.getNoticeType(), !clickScene.isOpen(), new LeedarsonPacketListener() {
                    @Override
                    public void onReceive(ReceiveInfo receiveInfo) {
                        editScenedialog.dismiss();
                        ToastHelper.makeText(receiveInfo.codeStr);

                    }
                });
                break;
            case R.id.menu_sort:
                menu_dialog.dismiss();
                Intent intent = new Intent(getActivity(), SortActivity.class);
                intent.putExtra(Constant.INTENT_TYPE,3);
                getActivity().startActivity(intent);
                break;
            case R.id.menu_cancel:
                menu_dialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Replies to scene execution are received but not acted on.
     */
    private LeedarsonPacketListener ctrlSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {

        }
    };
    /**
     * Set when a pull refresh starts its first request and cleared on any response, success or
     * failure.
     */
    boolean isRefreshing =false;
    private LeedarsonPacketListener getMasterSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            isRefreshing = false;
            // A zero code means success; for example, if a response leaves 10 of 25 scenes loaded,
            // the next request starts at offset 10, and paging stops once the loaded count reaches
            // the total.
            if (receiveInfo.code == 0) {

                XlinkUtils.shortTips(getString(R.string.refresh_scene_succ));
                // keep requesting pages until all scenes have been loaded
                int offset =SceneManage.getInstance().getScenes().size();
                if(SceneManage.getInstance().getTotalCount()>offset){
                    CmdManage.getInstance().getMasterScene(getMasterSceneListener,offset);
                }


            }

            // Ends the pull state and redraws from SceneManage after every response, failed or
            // not; the null check covers a response arriving before findView set the grid.
            if(scene_gridview!=null){
                scene_gridview.onRefreshComplete();
                adapter.setScenes(SceneManage.getInstance().getScenes());
            }
        }
    };
    boolean isGetSlave =false;
    private LeedarsonPacketListener getSlaveScenelistener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            // Cleared before the code check so a failed fetch lets the menu open again.
            isGetSlave =false;
            getSceneInfoDialog.dismiss();
            if (receiveInfo.code != 0) {
                XlinkUtils.shortTips(receiveInfo.codeStr);
                return;
            }

            // Marks the scene as loaded so the next edit skips the fetch. clickScene is then
            // replaced by the instance that addNestSceneDevice returns.
            clickScene.setInitDate(true);
            clickScene = NestManage.getInstance().addNestSceneDevice(clickScene);
            // The fragment may be detached by the time the reply arrives, and starting the editor
            // then would fail without an activity.
            if (getActivity() == null) {
                return;
            }
            Intent intent  = new Intent(getActivity(),AddSceneActivity.class);
            intent.putExtra("SCENE",clickScene.getSceneId());
            startActivity(intent);


        }
    };
}
