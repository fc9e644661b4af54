/*
 * Resets a forgotten password by phone number: the user requests an SMS code, then submits the
 * phone, the code and the new password twice. getCode posts the phone to user/sendsms and, on
 * success, starts a 60-second countdown that keeps the code button locked and shows the remaining
 * seconds. register validates the fields locally and posts them to User/forgetpwd; on success it
 * returns RESULT_OK with the phone number to the caller and closes. Errors from either request
 * appear in the inline hint row.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.getCodeDialog;

import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_hint;

    private TextView tv_hint;
    public Button getCode;
    public Button register;
    public EditText username_edit, verifyCode_edit, password_edit,
            password_edit2;
    public TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword);

        // Counts down 60 seconds in one-second ticks; only a successful SMS request starts it.
        time = new TimeCount(60000, 1000);

        tv_hint = (TextView) findViewById(R.id.tv_hint);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        getCode = (Button) findViewById(R.id.getCode);
        register = (Button) findViewById(R.id.register);
        getCode.setOnClickListener(this);
        register.setOnClickListener(this);

        username_edit = (EditText) findViewById(R.id.username_edit);
        verifyCode_edit = (EditText) findViewById(R.id.verifyCode_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        password_edit2 = (EditText) findViewById(R.id.password_edit2);
    }

    /**
     * Success starts the countdown and shows the success dialog. Failure shows the server message
     * and the failure dialog without starting the timer, so the button stays usable for a retry.
     * The phone field is sent as "mobile".
     */
    private void getCode() {
        ApiBase api = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject result) {
                time.start();
                getCodeDialog dialog = new getCodeDialog(ForgetPasswordActivity.this, R.style.AppDialog);
                dialog.setContext(getCodeDialog.GETCODE_SUCCESS);
                dialog.show();
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                ForgetPasswordActivity.this.showHint(msg);
                getCodeDialog dialog = new getCodeDialog(ForgetPasswordActivity.this, R.style.AppDialog);
                dialog.setContext(getCodeDialog.GETCODE_FAIL);
                dialog.show();
            }
        });

        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", username_edit.getText().toString());
        api.post("user/sendsms", params);
    }

    public void back(View view){
    	finish();
    }
    
    private void showHint(String hint) {
        ll_hint.setVisibility(View.VISIBLE);
        tv_hint.setText(hint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCode:
                getCode();
                break;

            case R.id.register:
                register();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty phone, empty code,
     * either password empty, then passwords that differ. Only when all four pass is the request
     * posted.
     */
    private void register() {
        if (username_edit.getText().toString().equals("")) {
            showHint("电话号码不能为空");
        } else if (verifyCode_edit.getText().toString().equals("")) {
            showHint("验证码不能为空");
        } else if (password_edit.getText().toString().equals("")
                || password_edit2.getText().toString().equals("")) {
            showHint("密码不能为空");

        } else if (!password_edit.getText().toString()
                .equals(password_edit2.getText().toString())) {
            showHint("两次输入的密码不一致");

        } else {

            ApiBase api = new ApiBase(this, new OnApiListener() {
                @Override
                public void onSuccess(JSONObject result) {

                    Toast.makeText(ForgetPasswordActivity.this,
                            "修改密码成功，请重新登录！", Toast.LENGTH_SHORT).show();

                    // The caller gets the phone number back in the "phone" extra, along with
                    // RESULT_OK.
                    setResult(
                            RESULT_OK,
                            new Intent().putExtra("phone", username_edit
                                    .getText().toString()));
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                    showHint(msg);
                }
            });

            RequestParams params = new RequestParams();
            // The phone field is sent as "username" here, though getCode sends the same field as
            // "mobile".
            params.addBodyParameter("username", username_edit.getText()
                    .toString());
            params.addBodyParameter("password", password_edit.getText()
                    .toString());
            params.addBodyParameter("re_password", password_edit2.getText()
                    .toString());
            params.addBodyParameter("verifyCode", verifyCode_edit.getText()
                    .toString());

            api.post("User/forgetpwd", params);
        }
    }

    /**
     * Drives the code button's locked state from the activity's countdown.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getCode.setText("获取验证码");
            getCode.setClickable(true);
            getCode.setTextColor(getResources().getColor(R.color.yt_yellow));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division turns milliseconds into whole seconds, so 45300 ms left shows as 45
            // seconds while the button stays unclickable.
            getCode.setClickable(false);
            getCode.setText(millisUntilFinished / 1000 + "秒");
            getCode.setTextColor(getResources().getColor(R.color.green));
        }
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
}
