/*
 * Lets a user request a password reset by email. The send button checks the typed address locally,
 * then calls HttpManage.forgetPasswd. The callback either shows an error tip or switches the
 * layout to a confirmation that names the address. Errors appear in a top banner that slides in,
 * stays for 1.2 seconds after the latest message, then slides out; a new message while it is
 * showing only replaces the text and restarts that delay.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import org.apache.http.Header;

public class ForgetAuthActivity extends BaseActivity {
    /**
     * Created with the activity, so tipsRun is posted to and runs on the thread that built the
     * screen.
     */
    private final Handler handler = new Handler();
    final String TAG = this.getClass().getSimpleName();
    private View toast_layout;
    private TextView toast_text;
    TranslateAnimation mHiddenAction;
    TranslateAnimation mShowAction;

    private EditText edit_email;

    private View forget_auth_tips;
    private TextView text_email;
    private View forget_btn;
    private ImageView imageView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        // The layout is set here rather than in onCreate, so initWidget must run before any view
        // lookup.
        setContentView(R.layout.activity_retrive_anth_layout);
        edit_email = (EditText) findViewById(R.id.edit_email);
        toast_layout = this.findViewById(R.id.toast_layout);
        toast_text = (TextView) this.findViewById(R.id.login_tips);
        toast_layout.setVisibility(View.GONE);

        // Slides the banner up by its own height over 500 ms; mShowAction does the reverse, from
        // one height above into place, in 100 ms.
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

        findViewById(R.id.forget_auth_send).setOnClickListener(this);

        forget_auth_tips = findViewById(R.id.forget_auth_tips);

        findViewById(R.id.forget_close).setOnClickListener(this);
        text_email = (TextView) findViewById(R.id.text_email);
        forget_btn = findViewById(R.id.forget_btn);
        forget_btn.setOnClickListener(this);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            // Both the close icon and the confirmation button just finish the screen.
            case R.id.forget_close:
            case R.id.forget_btn:
                finish();
                break;
            case R.id.forget_auth_send:


                String email_input = edit_email.getText().toString();
                // Empty input and a malformed address are rejected with a tip before any request
                // is made.
                if (TextUtils.isEmpty(email_input)) {

                    showTopTips(ForgetAuthActivity.this.getString(R.string.enter_register_email));

                    return;

                }

                if (XlinkUtils.checkEmail(email_input)) {

                    forgetPasswd(email_input);

                } else {
                    showTopTips(ForgetAuthActivity.this.getString(R.string.error_email));

                    return;
                }
                break;
        }
    }

    private void forgetPasswd(final String user) {

        HttpManage.getInstance().forgetPasswd(user, new HttpManage.ResultCallback<String>() {
            @Override
            public void onError(Header[] headers, HttpManage.Error resultError) {
                // Only the four listed codes produce a tip; any other error code leaves the screen
                // unchanged.
                switch (resultError.getCode()) {
                    case 4001001:
                        showTopTips(getString(R.string.enter_valid_email));
                        break;
                    case 4001008:
                        showTopTips(getString(R.string.error_email));
                        break;

                    case 4041011:
                        showTopTips(getString(R.string.no_register));
                        break;
                    case 1001001:
                        showTopTips(getString(R.string.internet_error));
                        break;

                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {

                // Swaps the form for the confirmation: the input and close icon are hidden, the
                // tip and submitted address are shown, and forget_btn ends up visible as the way
                // to finish the screen.
                forget_auth_tips.setVisibility(View.VISIBLE);
                forget_btn.setVisibility(View.GONE);
                edit_email.setVisibility(View.GONE);
                findViewById(R.id.forget_close).setVisibility(View.GONE);
                text_email.setText(user);
                text_email.setVisibility(View.VISIBLE);
                forget_btn.setVisibility(View.VISIBLE);
                imageView1.setImageResource(R.drawable.email_blue);
            }
        });
    }

    /**
     * Starts the slide-out and marks the banner GONE; posted by showTopTips.
     */
    private Runnable tipsRun = new Runnable() {
        public void run() {
            toast_layout.startAnimation(mHiddenAction);
            toast_layout.setVisibility(View.GONE);
        }

    };

    @Override
    public void showTopTips(String tips) {

        Log.e(TAG, tips);
        // When the banner is already showing, removing the pending tipsRun before reposting keeps
        // a single hide scheduled, so the banner goes 1200 ms after the latest message.
        if (toast_layout.getVisibility() == View.VISIBLE) {

            toast_text.setText(tips);
            handler.removeCallbacks(tipsRun);
            handler.postDelayed(tipsRun, 1200);

        } else {

            toast_text.setText(tips);

            toast_layout.setVisibility(View.VISIBLE);
            toast_layout.startAnimation(mShowAction);
            handler.postDelayed(tipsRun, 1200);
        }
    }
}
