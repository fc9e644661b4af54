/*
 * Feedback form: the user enters contact details and feedback text. The text must be at least 15
 * characters before it is posted, together with the contact and a fixed source of "android". On
 * success the screen shows a toast and goes back. Resume and pause are also reported to Baidu
 * StatService.
 */
package com.talnelin.ytb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity {
    @ViewInject(R.id.contact_edit)
    public EditText contact_edit;
    @ViewInject(R.id.content_edit)
    public EditText content_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_feed_back);
        // Must follow setContentView: the injection fills the @ViewInject fields and binds the
        // @OnClick handler from the layout just set.
        ViewUtils.inject(this);
    }

    @OnClick(R.id.submitTv)
    public void submitClick(View view) {
        String contact = contact_edit.getText().toString();
        String content = content_edit.getText().toString();
        // length() counts chars, so 14 characters of text shows the toast and 15 goes on to
        // submit. The contact field is sent even when it is empty.
        if (content.length() < 15) {
            Toast.makeText(FeedBackActivity.this, "字数不能少于15个字", Toast.LENGTH_SHORT).show();
        } else {
            ApiBase api = new ApiBase(FeedBackActivity.this, new OnApiListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Runs only in the success callback, so the screen stays open with its text if
                    // no success arrives.
                    FeedBackActivity.this.onBackPressed();
                }
            });
            RequestParams params = new RequestParams();
            params.addBodyParameter("contact", contact);
            params.addBodyParameter("content", content);
            params.addBodyParameter("feedfrom", "android");
            api.post("Feedback/add", params);
        }
    }

    public void back(View view){
        finish();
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
