/*
 * Shows the selected gateway's firmware version and lets the user check for and start an upgrade
 * through HttpManage. findView runs a quiet check on opening, with no progress dialog; the check
 * button repeats it with one. A check that finds a newer version stores it in newVersion and shows
 * its description; the upgrade button requests the upgrade and on success shows a dialog naming
 * that version, whose confirm button closes the activity. The dialog field is shared by the
 * progress dialogs and the result dialog, so each callback dismisses whichever one was assigned
 * last.
 */
package io.xlink.ldssmarthome.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.util.Map;

import org.apache.http.Header;

public class UpdateFragment extends BaseFragment implements View.OnClickListener {
    private View check_upgrade_btn;
    private TextView current_version_txt;
    private String currentVersion = "1.0";
    private View upgrade_tips_layout;
    private TextView upgrade_tips;
    private Dialog dialog;
    private TextView version_what;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade, null);
    }

    @Override
    protected void findView(View view) {
        check_upgrade_btn = view.findViewById(R.id.check_upgrade_btn);
        check_upgrade_btn.setOnClickListener(this);
        findViewById(R.id.upgrade_now).setOnClickListener(this);
        upgrade_tips = (TextView) view.findViewById(R.id.upgrade_tips);
        current_version_txt = (TextView) view.findViewById(R.id.current_version_txt);
        version_what = (TextView) view.findViewById(R.id.version_what);
        upgrade_tips_layout = view.findViewById(R.id.upgrade_tips_layout);
        // The cast in getAct means this fragment has to be hosted by a CommonActivity.
        getAct().getRightBtnView().setVisibility(View.GONE);
        getAct().setTitle(R.string.upgrade_device);
        // true marks the automatic check: no progress dialog, and the check button stays visible
        // when the version is already the latest.
        checkUpdate(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // confirm_btn lives in the result dialog, which registers this fragment as its click
            // listener, so this switch also handles it.
            case R.id.confirm_btn:
                if (dialog != null) {
                    dialog.dismiss();
                }
                version_what.setText(R.string.last_version_text);
                getAct().finish();
                break;
            case R.id.upgrade_now:
                upgrade();
                break;
            case R.id.check_upgrade_btn:
                checkUpdate(false);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean back() {
        // Finishes the hosting activity before the base class handles back.
        getActivity().finish();
        return super.back();
    }

    private CommonActivity getAct() {
        return ((CommonActivity) getActivity());
    }

    private void upgradeNow(String newVer) {
        dialog = CustomDialog.createStandardDialog2(getActivity(), R.layout.dialog_upgrade_succ);
        TextView textView = (TextView) dialog.findViewById(R.id.upgrade_complete_ver);
        textView.setText(getString(R.string.new_version_code, newVer));
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Shows the tips layout with an empty description and hides the check button.
     */
    private void checkUpgrade() {

        upgrade_tips_layout.setVisibility(View.VISIBLE);
        check_upgrade_btn.setVisibility(View.GONE);
        version_what.setText(R.string.last_version_text);
        upgrade_tips.setText("");
    }

    /**
     * Null until a check finds a newer version; the upgrade success dialog shows whatever it holds
     * at that time.
     */
    private String newVersion;

    @Override
    protected void initData() {

    }

    private void checkUpdate(boolean getVer) {
        if (MyApp.getApp().getSelectHome() == null || MyApp.getApp().getSelectHome().getSelectGw() == null || MyApp.getApp().getSelectHome().getSelectGw().getXDevice() == null) {
            // no gateway selected
            return;
        }
        // The progress dialog exists only for manual checks, which is why each dismiss below is
        // guarded by the same flag.
        if (!getVer) {
            dialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.get_version));
        }
        // The numeric device id is turned into a string by concatenating it with an empty string.
        HttpManage.getInstance().checkUpdate("" + MyApp.getApp().getSelectHome().getSelectGw().getXDevice().getDeviceId(), new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                current_version_txt.setText("--");
                if (!getVer) {
                    dialog.dismiss();
                }
                XlinkUtils.shortTips(error.getMsg());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                if (!getVer) {
                    dialog.dismiss();
                }
                String currentVer = response.get("current");
                String newVer = response.get("newest");
                // If either version is missing or empty, the current version shows as "--" and no
                // upgrade is offered.
                if (TextUtils.isEmpty(currentVer) || TextUtils.isEmpty(newVer)) {
                    current_version_txt.setText("--");

                } else {
                    // Versions are compared as integers: newest "12" and current "9" give 12 > 9
                    // and offer the upgrade, where a string comparison would put "9" after "12".
                    int lastVer = Integer.parseInt(newVer);
                    int oldVer = Integer.parseInt(currentVer);
                    if (lastVer > oldVer) {
                        String desc = response.get("description");
                        newVersion = newVer;
                        current_version_txt.setText(currentVer);
                        upgrade_tips_layout.setVisibility(View.VISIBLE);
                        check_upgrade_btn.setVisibility(View.GONE);
                        version_what.setText(R.string.last_version_text);
                        upgrade_tips.setText(desc);
                    } else {
                        XlinkUtils.shortTips(MyApp.getApp().getString(R.string.is_last_version_text));
                        // Only a manual check hides the button when the device is already on the
                        // latest version.
                        if (!getVer) {
                            check_upgrade_btn.setVisibility(View.GONE);
                        }
                        current_version_txt.setText(currentVer);
                    }
                }
            }
        });
    }

    private void upgrade() {
        if (MyApp.getApp().getSelectHome() == null || MyApp.getApp().getSelectHome().getSelectGw() == null || MyApp.getApp().getSelectHome().getSelectGw().getXDevice() == null) {
            // no gateway selected
            return;
        }
        dialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.upgrading));
        HttpManage.getInstance().upgrade("" + MyApp.getApp().getSelectHome().getSelectGw().getXDevice().getDeviceId(), new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                dialog.dismiss();
                // With a null error the progress dialog closes but no tip is shown.
                if (error != null) {
                    String msg = error.getMsg();
                    // 404 maps to device_not_exist and 401 to device_offline; any other code, 403
                    // included, keeps the server's message.
                    if (404 == error.getCode()) {
                        msg = MyApp.getApp().getString(R.string.device_not_exist);
                    } else if (403 != error.getCode() && 401 == error.getCode()) {
                        msg = MyApp.getApp().getString(R.string.device_offline);
                    }
                    XlinkUtils.shortTips(msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> response) {
                dialog.dismiss();
                // Shows the version recorded by the last check that found a newer one, while the
                // page is still open.
                if (getActivity() != null) {
                    upgradeNow(newVersion);
                }
            }
        });
    }
}
