/*
 * Shows details of the selected gateway and lets the user change its clock or restart it. On open
 * it sends a date query and a version query through CmdManage; their listeners fill the time and
 * version fields and set the flags that enable the set-time and version entries. Setting the time
 * chains a date picker and a time picker into one setGwDate command. Restart runs a five-second
 * cancellable countdown on MyApp.mainHandler, then sends restartGw and, on success, reconnects
 * after thirty seconds. restartDialog holds whichever dialog that flow is showing.
 */
package io.xlink.ldssmarthome.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.PacketParse;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GatewayDetailsActivity extends BaseActivity {


    private TextView gateway_time;
    private TextView gateway_status;
    /**
     * Set once any version reply arrives, whether it succeeded or failed; checkUpdate does nothing
     * until then.
     */
    private boolean isGetVersion;
    TextView gateway_version;

    private View version_info_view;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gateway_layout);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen. A restart already sent still reconnects after its
        // wait; only this screen's dialog is closed.
        MyApp.mainHandler.removeCallbacks(restartRunnable);
        if (restartDialog != null) {
            restartDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void initWidget() {

        title = (TextView) findViewById(R.id.title_text);

        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.gw_time_refresh).setOnClickListener(this);
        findViewById(R.id.gw_set_timer_layout).setOnClickListener(this);
        gateway_version = (TextView) findViewById(R.id.gateway_version);
        gateway_status = (TextView) findViewById(R.id.gateway_status);
        gateway_time = (TextView) findViewById(R.id.gateway_time);

        version_info_view = findViewById(R.id.version_info_view);
        version_info_view.setOnClickListener(this);

        gateway_time.setText("");

        // Without a selected gateway no query is sent, so the time and version flags stay false
        // and the set-time and version entries do nothing.
        if (MyApp.getApp().getSelectGw() == null) {
            gateway_status.setText(R.string.none_found_gw_device);
        } else {
            gateway_version.setText(R.string.getting);

            title.setText(MyApp.getApp().getSelectGw().getMacAddress());
            gateway_status.setText(R.string.getting_time);
            CmdManage.getInstance().queryGwDate(listener);
            CmdManage.getInstance().getVersion(getVersionListener);
        }
    }

    /**
     * Becomes true only after a successful time read, and gates the set-time entry.
     */
    boolean isHaveTimer = false;
    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo info) {

            // The reply body is read in order as a short year, then month, day, hour, minute and
            // second bytes. Fields are zero-padded to two digits, so hour 9 and minute 5 appear as
            // 09:05.
            if (info.code == 0) {
                PacketParse packetParse = info.parse;
                gateway_status.setText(getString(R.string.time_txt));
                int year = packetParse.readBuffer.readShort();
                int month = packetParse.readBuffer.readByte();
                int day = packetParse.readBuffer.readByte();
                int hour = packetParse.readBuffer.readByte();
                int minute = packetParse.readBuffer.readByte();

                // seconds are read but not shown
                packetParse.readBuffer.readByte();

                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(year).append(".").append(String.format("%02d", month)).append(".").append(String.format("%02d", day)).append(" ").append(String.format("%02d", hour)).append(":").append(String.format("%02d", minute));

                gateway_time.setText(stringBuffer.toString());

                isHaveTimer = true;

            } else {

                XlinkUtils.shortTips(getString(R.string.get_time_fail));
                gateway_status.setText(R.string.get_time_fail);
            }

        }
    };


    private LeedarsonPacketListener getVersionListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo info) {

            if (info.code == 0) {
                // The version text joins the reply's gw_version and roomId fields with a dot.
                gateway_version.setText(info.gw_version + "." + info.roomId);
            } else {
                gateway_version.setText(R.string.get_version_fail);
            }
            isGetVersion = true;

        }
    };

    private void showSelectDate() {

        // 获取Calendar对象，用于获取当前时期
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects for its initial
        // month.
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dlg = new DatePickerDialog(this, setListener, year,
                monthOfYear, dayOfMonth);
        dlg.show();

    }


    int year;
    int monthOfYear;
    int dayOfMonth;
    int hourOfDay;
    int minute;
    private DatePickerDialog.OnDateSetListener setListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
            GatewayDetailsActivity.this.year = year;
            // The picker's month is zero-based; adding one stores 1 to 12, which is what setGwDate
            // receives and the display prints.
            GatewayDetailsActivity.this.monthOfYear = monthOfYear + 1;
            GatewayDetailsActivity.this.dayOfMonth = dayOfMonth;

            showSelectTimer();
        }
    };


    private void showSelectTimer() {

        // 获取Calendar对象，用于获取当前时期
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        // The true argument selects a 24-hour picker, so hourOfDay arrives as 0 to 23.
        TimePickerDialog dlg = new TimePickerDialog(GatewayDetailsActivity.this, timerListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        dlg.show();

    }

    TimePickerDialog.OnTimeSetListener timerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

            GatewayDetailsActivity.this.hourOfDay = hourOfDay;
            GatewayDetailsActivity.this.minute = minute;


            // setListener stored the date fields just before this picker opened, so the command
            // carries the full chosen date and time.
            CmdManage.getInstance().setGwDate(leedarsonPacketListener, year, monthOfYear, dayOfMonth, hourOfDay, minute);
        }
    };


    private LeedarsonPacketListener leedarsonPacketListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo info) {
            // The toast reports the result code text whether or not the set succeeded; the shown
            // time changes only on success and only while the screen is not finishing.
            ToastHelper.makeText(getString(R.string.set_gw_time, info.codeStr), 2000);
            if (!isFinishing()) {
                if (info.code == 0) {
                    //设置成功
                    StringBuffer stringBuffer = new StringBuffer();


                    stringBuffer.append(year).append(".").append(String.format("%02d", monthOfYear)).append(".").append(String.format("%02d", dayOfMonth)).append(" ").append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute));

                    gateway_time.setText(stringBuffer.toString());

                }
            }
        }
    };


    private void showRestartDialog() {
        restartDialog = CustomDialog.createRestartTipsDialog(this, this);

        restartDialog.show();
        // Resetting here makes each new countdown start from five, even after an earlier one was
        // cancelled.
        remainSeconds = 5;
        textView = (TextView) restartDialog.findViewById(R.id.dialog_text);

        restartDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);

        MyApp.mainHandler.postDelayed(restartRunnable, 1000);
    }

    Dialog restartDialog;
    TextView textView;
    int remainSeconds = 5;
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count before checking it. Starting from 5, the dialog shows 4,
            // 3, 2, 1 at one-second steps, and the restart is sent on the fifth tick, about five
            // seconds after opening.
            remainSeconds--;
            if (remainSeconds <= 0) {
                restartDialog.dismiss();
                // The countdown dialog is replaced by a progress dialog kept in the same field, so
                // later dismiss calls close the progress dialog.
                restartDialog = CustomDialog.createProgressDialog(GatewayDetailsActivity.this, null, getString(R.string.resetting_gw));
                CmdManage.getInstance().restartGw(new LeedarsonPacketListener() {
                    @Override
                    public void onReceive(ReceiveInfo info) {
                        if (info.code == 0) {
                            //连接服务器，给重连时间
                            MyApp.mainHandler.postDelayed(connectDeviceRunnable, 1000 * 30);
                        } else {
                            // On failure the progress dialog closes at once and the error text is
                            // shown; no reconnect is scheduled.
                            restartDialog.dismiss();
                            ToastHelper.makeText("" + info.codeStr);
                        }
                    }
                });
            } else {
                textView.setText(getString(R.string.reset_gw_remain_time, remainSeconds));
                MyApp.mainHandler.postDelayed(restartRunnable, 1000);
            }
        }
    };


    private Runnable connectDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs thirty seconds after a successful restart reply, closing the progress dialog
            // before asking MyApp to connect again.
            restartDialog.dismiss();
            MyApp.getApp().connectDevice();
        }
    };


    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.version_info_view:
                checkUpdate();
                break;

            case R.id.gw_set_timer_layout:
                if (isHaveTimer) {
                    showSelectDate();
                }
                break;

            case R.id.gw_time_refresh:
                // The gw_time_refresh entry opens the restart countdown dialog.
                showRestartDialog();
                break;


            case R.id.btn_cancel:
                // Cancel dismisses the countdown dialog and removes the pending tick, so no
                // restart is sent.
                restartDialog.dismiss();
                MyApp.mainHandler.removeCallbacks(restartRunnable);
                break;
        }
    }

    void checkUpdate() {

        // Opens CommonActivity with 104 only once a version reply has arrived.
        if (isGetVersion) {
            startActivity(CommonActivity.initIntent(this, 104));
        }
    }
}
