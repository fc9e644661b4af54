/*
 * Daily sign-in screen. It loads the calendar, the coin balance, the next reward and today's
 * sign-in state, lets the user sign in, and links to the rank, coin detail, rule and task screens.
 * getData runs from onCreate and again after each successful sign-in, so the calendar and counts
 * always come from the server rather than being adjusted locally. The four link views share the
 * single onClick switch, while the sign-in button is bound through the xUtils OnClick annotation.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.R;
import com.talnelin.ytb.coin.CoinDetailActivity;
import com.talnelin.ytb.coin.CoinRuleActivity;
import com.talnelin.ytb.coin.CoinTaskActivity;
import com.talnelin.ytb.coin.SignRankActivtiy;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.CalendarView;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity implements View.OnClickListener {

    /**
     * This is the only injected view; the rest are looked up in initView.
     */
    @ViewInject(R.id.calendar)
    CalendarView calendar;
    private TextView tv_rank;
    private TextView coin;
    private TextView next;
    private TextView hint;
    private LinearLayout detail;
    private LinearLayout rule;
    private LinearLayout task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_signin);
        ViewUtils.inject(this);
        // Must run before getData, because the response handler writes to hint, coin and next,
        // which are assigned in initView.
        initView();
        getData();
    }

    private void initView(){
        coin= (TextView) findViewById(R.id.coin);
        hint= (TextView) findViewById(R.id.hint);
        next= (TextView) findViewById(R.id.next);
        tv_rank= (TextView) findViewById(R.id.tv_rank);
        tv_rank.setPaintFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        detail= (LinearLayout) findViewById(R.id.detail);
        rule= (LinearLayout) findViewById(R.id.rule);
        task= (LinearLayout) findViewById(R.id.task);
        tv_rank.setOnClickListener(this);
        detail.setOnClickListener(this);
        rule.setOnClickListener(this);
        task.setOnClickListener(this);
    }

    public void getData() {
        ApiBase api = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject info = json.getJSONObject("info");
                    // The "list" object is passed on unchanged, and interpreting it is left to
                    // CalendarView.setData.
                    calendar.setData(info.getJSONObject("list"));

                    // When this flag is true, the hint says the reward can next be claimed
                    // tomorrow; otherwise it says today.
                    boolean today = info.getBoolean("isSingnToday");
                    if (today){
                        hint.setText("明日可领取");
                    }else{
                        hint.setText("今日可领取");
                    }
                    // A missing key throws and stops here. For example, with no "coin" key, the
                    // next-reward label keeps its previous text.
                    coin.setText(info.getString("coin"));
                    // Appends the coin unit to the returned value, so "5" is shown as "5兔币".
                    next.setText(info.getString("nextCoin")+"兔币");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        api.post("Signin/getSignDatas", null);
    }


    @OnClick(R.id.signin)
    public void signClick(View v) {

        ApiBase apiBase = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A failure to store the info is only logged. The toast and the reload still
                    // run, because they come after the try block.
                    Common.setUserInfo(SignInActivity.this, json.getJSONObject("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(SignInActivity.this, "签到成功！", Toast.LENGTH_SHORT).show();
                // Reloads everything from the server so the calendar, hint and counts reflect the
                // new sign-in.
                getData();
            }

            @Override
            public void onFailure(String err) {
                super.onFailure(err);
                Toast.makeText(SignInActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
        // Sets the tip text that ApiBase uses for this request.
        apiBase.setTipMsg("签到中...");
        apiBase.post("Signin/signin", null);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        this.finish();
    }

    @Override
    public void onClick(View view) {
        // Only the four views registered in initView reach this method. Any other id falls through
        // the switch and does nothing.
        switch (view.getId()) {
            case R.id.tv_rank: {
                Intent rank = new Intent(this, SignRankActivtiy.class);
                startActivity(rank);
                break;
            }
            case R.id.detail: {
                Intent detail = new Intent(this, CoinDetailActivity.class);
                startActivity(detail);
                break;
            }
            case R.id.rule: {
                Intent rule = new Intent(this, CoinRuleActivity.class);
                startActivity(rule);
                break;
            }
            case R.id.task: {
                Intent task = new Intent(this, CoinTaskActivity.class);
                startActivity(task);
                break;
            }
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
