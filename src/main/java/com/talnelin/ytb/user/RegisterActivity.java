/*
 * Registration screen. It requests an SMS code for the mobile number typed into the username
 * field, and once the send succeeds it runs a 60-second countdown on the code button.
 * registerClick checks the agreement box and three required fields in order, showing the first
 * problem in the hint bar. On success it stores the user info, connects chat, and closes both this
 * screen and the login screen. TimeCount is an inner class that drives the getCode button and the
 * enclosing activity's resources. It is started only from the SMS success callback and is
 * cancelled in onDestroy.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.ChatUtil;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.getCodeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    @ViewInject(R.id.agree)
    public CheckBox agree;
    @ViewInject(R.id.username_edit)
    public EditText username_edit;
    @ViewInject(R.id.password_edit)
    public EditText password_edit;
    @ViewInject(R.id.verifyCode_edit)
    public EditText verifyCode_edit;
    @ViewInject(R.id.getCode)
    public Button getCode;
    /**
     * Created once in onCreate. Calling start again restarts the countdown from the full duration.
     */
    public TimeCount time;
    /**
     * The hint bar views are looked up by hand in onCreate rather than injected.
     */
    private TextView tv_hint;
    private LinearLayout ll_hint;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.user_activity_register);
        ViewUtils.inject(this);

        // Runs for 60000 ms with a tick every 1000 ms. onTick shows whole seconds by integer
        // division, so 59400 ms left displays as 59.
        time = new TimeCount(60000, 1000);

        // Explicit bounds are required because setCompoundDrawables draws nothing for a drawable
        // without bounds. Width and height both use drawWith, which gives a square icon.
        Drawable radioDraw = getResources().getDrawable(R.drawable.checkbox);
        radioDraw.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith), getResources().getDimensionPixelSize(R.dimen.drawWith));
        agree.setCompoundDrawables(radioDraw, null, null, null);

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);

        TextView agreement = (TextView) findViewById(R.id.agreement);
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }


    @OnClick(R.id.getCode)
    public void getCode(View view) {
        // The countdown and the button lock start only after the server confirms the send. A
        // failed request leaves the button clickable so the user can retry at once.
        ApiBase api = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject json) {
                time.start();
                getCodeDialog getcode = new getCodeDialog(RegisterActivity.this, R.style.AppDialog);
                getcode.setContext(getCodeDialog.GETCODE_SUCCESS);
                getcode.show();
            }

            @Override
            public void onFailure(String err) {
                super.onFailure(err);
                // A failure reports the error text in the hint bar and also shows the failure
                // dialog.
                showHint(err);
                getCodeDialog getcode = new getCodeDialog(RegisterActivity.this, R.style.AppDialog);
                getcode.setContext(getCodeDialog.GETCODE_FAIL);
                getcode.show();
            }
        });

        RequestParams params = new RequestParams();
        // The mobile number comes from the username field and is not checked for emptiness here.
        params.addBodyParameter("mobile", username_edit.getText().toString());

        api.post("user/sendsms", params);
    }


    /**
     * 注册
     *
     * @param view
     */
    @OnClick(R.id.register)
    public void registerClick(View view) {
        // Checks run in order: agreement, username, password, then code. The first one that fails
        // shows its message and returns with no request sent. For example, an unchecked box with
        // all fields empty shows only the agreement message.
        if (!agree.isChecked()) {
            showHint("请先同意易兔帮注册协议");
            return;
        }

        final String username = username_edit.getText().toString();
        String password = password_edit.getText().toString();
        String verifyCode = verifyCode_edit.getText().toString();

        // Only an exactly empty string is rejected, so whitespace-only input passes through to the
        // server.
        if (username.equals("")) {
            showHint("用户名不能为空");
            return;
        }

        if (password.equals("")) {
            showHint("密码不能为空");
            return;
        }

        if (verifyCode.equals("")) {
            showHint("验证码不能为空");
            return;
        }

        ApiBase api = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject json) {
                //注册成功
                try {
                    //注册成功,保存信息
                    Common.setUserInfo(RegisterActivity.this, json.getJSONObject("info"));
                    // Connects to chat right after the returned user info has been stored.
                    new ChatUtil(RegisterActivity.this).ConnectChatService();
                    RegisterActivity.this.finish();
                    // Closes the login screen through its static reference, so both screens leave
                    // the stack together with this one.
                    LoginActivity.loginActivity.finish();
                    Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                super.onFailure(err);
                showHint(err);
            }
        });

        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("verifyCode", verifyCode);
        // The form has a single password field, so the same value is also sent as the
        // confirmation.
        params.addBodyParameter("confirm_password", password);

        api.post("User/Register", params);
    }


    /**
     * 用户协议
     */
    @OnClick(R.id.agreement)
    public void agreementClick(View view){
        Intent intent=new Intent(this, AgreementActivity.class);
        startActivity(intent);
    }

    /**
     * 登录
     *
     * @param view
     */
    @OnClick(R.id.login)
    public void login(View view) {
        this.finish();
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        this.finish();
    }

    /**
     * Once shown, the hint bar stays visible. Later messages only replace its text, and nothing in
     * this class hides it again.
     */
    private void showHint(String str) {
        ll_hint.setVisibility(View.VISIBLE);
        tv_hint.setText(str);
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The countdown must not outlive the screen whose button it updates.
        time.cancel();
        super.onDestroy();
    }


    /**
     * 验证码倒计时
     *
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label, colour and clickability so that a new code can be requested.
            getCode.setText("获取验证码");
            getCode.setClickable(true); //设置获取验证码按钮可点击
            getCode.setTextColor(getResources().getColor(R.color.yt_yellow)); //设置按钮为黄色
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button stays unclickable for the whole countdown, so no second SMS request can
            // start until onFinish runs.
            getCode.setClickable(false);//设置获取验证码按钮不可点击
            getCode.setText(millisUntilFinished / 1000 + "秒");
            getCode.setTextColor(getResources().getColor(R.color.green));//设置按钮为绿色
        }
    }
}
