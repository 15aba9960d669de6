/*
 * Shows an invite QR code for the active gateway's device. initWidget builds the views and slide
 * animations, then calls share with type "qrcode" and the device id. The HTTP callback either
 * shows the server error as a short tip on the UI thread, or turns the returned invite code,
 * behind a fixed prefix, into a QR bitmap. showTopTips and tipsRun together drive a sliding tip
 * banner that hides itself 1200 ms after the last message.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToActivity extends BaseActivity {

    final String TAG = this.getClass().getSimpleName();

    private TextView tv_title;
    private View toast_layout;
    private TextView toast_text;

    ImageView imageView1;
    ImageView qrcodeImageView;

    EditText edit_email;
    TextView text_email;
    TextView forget_auth_tips;
    View forget_btn;

    TranslateAnimation mShowAction;
    TranslateAnimation mHiddenAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_retrieve_auth_layout);
        edit_email = (EditText) findViewById(R.id.edit_email);
        toast_layout = findViewById(R.id.toast_layout);
        toast_text = (TextView) findViewById(R.id.login_tips);
        tv_title = (TextView) findViewById(R.id.tv_title);
        toast_layout.setVisibility(View.GONE);
        // The tip slides up by its own height to hide (500 ms) and down to show (100 ms).
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(100);
        tv_title.setText(getString(R.string.account_invite_menber));
        qrcodeImageView = (ImageView) findViewById(R.id.qrcode_image);
        findViewById(R.id.forget_close).setOnClickListener(this);
        // Needs a selected gateway with a device, since the id is read straight from it.
        share("qrcode",MyApp.getApp().getSelectGw().getXDevice().getDeviceId());
    }

    private String getShareCode(){
        return "";
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.forget_close:
                finish();
                break;
        }
    }

    public void share(String shareType ,int deviceid) {

        // The second argument is passed as an empty string. The callback is the only path by which
        // the QR image is filled in.
        HttpManage.getInstance().shareDevice(shareType, "", deviceid, new HttpManage.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, final HttpManage.Error error) {
                ShareToActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XlinkUtils.shortTips(error.getMsg());
                    }
                });
            }

            @Override
            public void onSuccess(int code, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // isNull is true both for a missing key and for JSON null, so either case
                    // leaves the QR image empty.
                    if (!jsonObject.isNull("invite_code")) {
                        String shareId = jsonObject.optString("invite_code");
                        // The QR side is 70% of the screen width, truncated: a 1080-pixel-wide
                        // display gives 756 pixels.
                        qrcodeImageView.setImageBitmap(XlinkUtils.createQRCode("leedarson-" + shareId, (int) (XlinkUtils.getDisplayMetrics(ShareToActivity.this).widthPixels * 0.7)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showTopTips(String tips) {
        Log.e(TAG, tips);
        // A tip already on screen keeps its place. Only its text changes, and the pending hide is
        // cancelled and rescheduled, so each new message gets a full 1200 ms.
        if (toast_layout.getVisibility() == View.VISIBLE) {
            toast_text.setText(tips);
            handler.removeCallbacks(tipsRun);
            handler.postDelayed(tipsRun, 1200);
        } else {
            toast_text.setText(tips);
            // Visibility is set before the show animation starts so the slide-in is drawn.
            toast_layout.setVisibility(View.VISIBLE);
            toast_layout.startAnimation(mShowAction);
            handler.postDelayed(tipsRun, 1200);
        }
    }

    private final Handler handler = new Handler();
    /**
     * Shared by both branches of showTopTips. It starts the slide-up and marks the banner GONE in
     * the same step, which is the state the visibility check in showTopTips reads next time.
     */
    private Runnable tipsRun = new Runnable() {
        @Override
        public void run() {
            toast_layout.startAnimation(mHiddenAction);
            toast_layout.setVisibility(View.GONE);
        }
    };
}
