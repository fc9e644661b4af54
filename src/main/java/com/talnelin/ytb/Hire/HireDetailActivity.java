/*
 * Shows one hiring post, loaded by the "id" intent extra, and runs the follow-up actions on it:
 * collect, apply, add friend, chat, recommend, report and call. onCreate binds the views, then
 * posts Hiring/getInfo. The success handler fills the fields, stores uid, mid, nick and phoneNum,
 * builds strContent, and calls refreshBotton to load collect, apply and add state. onClick does
 * nothing but warn until mid has been set by that response. A friend request goes through
 * AddFriend_dialog and comes back to onActivityResult under request code 101, where the contact
 * request runs on a worker thread.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.activity.AddFriend_dialog;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.chat.activity.ContactlistActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HireDetailActivity extends Activity implements View.OnClickListener {
    /**
     * The text views are bound in initView and filled by the getData response, except tv_collect,
     * tv_apply and tv_add, which the refresh methods set.
     */
    private TextView deviceName, operateType, nature, pay, city, address, state,
            baochi, baozhu, linkman, phone, request, botton_phone,
            tv_collect, tv_apply, tv_add;
    private LinearLayout apply, chat, add, recommend, collect, report,
            ll_operateType, ll_phone, ll_address;
    /**
     * Poster's nickname from the getInfo response, passed to ChatActivity; it stays null until
     * that response arrives.
     */
    private String nick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hire_detail);
        initView();
        getData();
    }

    /**
     * Runs only from getData's success handler, after mid and uid are set, because both server
     * checks send mid and refreshAdd looks up uid.
     */
    private void refreshBotton() {
        refreshCollect();
        refreshApply();
        refreshAdd();
    }

    private void refreshCollect() {
        ApiBase apiBase = new ApiBase(this, new OnApiListener() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // info is the string "false" when this post is not collected; otherwise it is
                    // an object whose id is kept in collectID so that Collect/delete can name the
                    // record.
                    if(result.getString("info").equals("false")){
                        tv_collect.setText("收藏");
                        tv_collect.setTextColor(getResources().getColor(R.color.font_black));
                        iv_collect.setImageResource(R.drawable.shoucang_001_02);
                        isCollect = false;
                    }else {
                        collectID = result.getJSONObject("info").getString("id");
                        tv_collect.setText("已收藏");
                        tv_collect.setTextColor(getResources().getColor(R.color.yt_yellow));
                        iv_collect.setImageResource(R.drawable.shoucang_002);
                        isCollect = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("mid", mid);
        // Collect/add in onClick sends the same type value, so this status check looks at the kind
        // of record that button creates.
        params.addBodyParameter("type", "1");
        apiBase.post("Collect/isCollect", params);
    }

    private void refreshApply() {
        ApiBase apiBase = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // This only switches the button to its applied look and never switches it
                    // back, so a shown applied state lasts as long as this activity.
                    if (!result.getString("info").equals("false")) {
                        iv_apply.setImageResource(R.drawable.shenqing_001);
                        tv_apply.setText("已申请");
                        tv_apply.setTextColor(getResources().getColor(R.color.yt_yellow));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("mid", mid);
        apiBase.post("Apply/isApply", params);
    }

    private void refreshAdd() {
        // When no user is logged in, the add button keeps whatever text it already had.
        if (Common.isLogin(this)) {
            // uid is the key into the app's cached contact map. The text set here also serves as
            // state: onClick only opens the add dialog while tv_add reads "添加".
            if (AppContext.getInstance().getContactList().containsKey(uid)) {
                tv_add.setText("已添加");
                tv_add.setTextColor(getResources().getColor(R.color.yt_yellow));
                iv_add.setImageResource(R.drawable.jiahaoyou);
            } else {
                tv_add.setText("添加");
                tv_add.setTextColor(getResources().getColor(R.color.font_black));
                iv_add.setImageResource(R.drawable.jiahaoyou_02);
            }
        }
    }

    /**
     * Must run before getData, because the response callbacks write into the views bound here.
     */
    private void initView() {
        deviceName = (TextView) findViewById(R.id.deviceName);
        operateType = (TextView) findViewById(R.id.operateType);
        nature = (TextView) findViewById(R.id.nature);
        pay = (TextView) findViewById(R.id.pay);
        city = (TextView) findViewById(R.id.city);
        address = (TextView) findViewById(R.id.address);
        state = (TextView) findViewById(R.id.state);
        baochi = (TextView) findViewById(R.id.baochi);
        baozhu = (TextView) findViewById(R.id.baozhu);
        linkman = (TextView) findViewById(R.id.linkman);
        phone = (TextView) findViewById(R.id.phone);
        botton_phone = (TextView) findViewById(R.id.bottom_phone);

        request = (TextView) findViewById(R.id.request);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_add = (TextView) findViewById(R.id.tv_add);


        add = (LinearLayout) findViewById(R.id.add);

        ll_operateType = (LinearLayout) findViewById(R.id.ll_operateType);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);


        apply = (LinearLayout) findViewById(R.id.apply);
        chat = (LinearLayout) findViewById(R.id.chat);
        recommend = (LinearLayout) findViewById(R.id.recommend);
        collect = (LinearLayout) findViewById(R.id.collect);
        report = (LinearLayout) findViewById(R.id.report);

        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_apply = (ImageView) findViewById(R.id.iv_apply);
        iv_add = (ImageView) findViewById(R.id.iv_add);

        apply.setOnClickListener(this);
        chat.setOnClickListener(this);
        add.setOnClickListener(this);
        recommend.setOnClickListener(this);
        collect.setOnClickListener(this);
        report.setOnClickListener(this);
        ll_phone.setOnClickListener(this);

        // Which actions are shown depends on the logged-in user's type
        if (Common.getUserInfo(this).getString("type", "").equals("2")
                || Common.getUserInfo(this).getString("type", "").equals("3")) {
            // Types "2" and "3" hide the call, collect and apply actions but keep the bottom tab
            // with its other buttons.
            ll_phone.setVisibility(View.GONE);
            collect.setVisibility(View.GONE);
            apply.setVisibility(View.GONE);
        } else if (!Common.getUserInfo(this).getString("type", "").equals("1")) {
            ll_phone.setVisibility(View.GONE);
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
        }
    }

    /**
     * isCollect and collectID are written only by refreshCollect, and the collect click reads them
     * to choose between adding and deleting.
     */
    private boolean isCollect=false;
    /**
     * Post id taken from the getInfo response. While it is null, onClick treats the details as not
     * loaded and blocks every action.
     */
    private String mid;
    private String collectID;
    private ImageView iv_collect, iv_apply, iv_add;
    /**
     * Poster's user id. It is used for the contact lookup, the self-check on add and chat, and as
     * the chat and contact target.
     */
    private String uid;


    /**
     * Sends the "id" intent extra to Hiring/getInfo and fills the screen from the "info" object
     * that comes back.
     */
    private void getData() {
        ApiBase apiBase = new ApiBase(this, new OnApiListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject object = result.getJSONObject("info");
                    request.setText(object.getString("content"));
                    linkman.setText(object.getString("linkman"));
                    // strContent builds the text that recommend sends: content, a space, dname,
                    // then one label for each tag that applies. Example: content "招工", dname "X",
                    // job_nature "1", is_baochi "1", is_baozhu "0" gives "招工 X,全职,包吃".
                    strContent += object.getString("content") + " ";
                    uid = object.getString("uid");
                    mid = object.getString("id");
                    // Called before the remaining fields are parsed, so if a later field is
                    // missing, mid and uid are already set and the actions still work.
                    refreshBotton();

                    strContent += (object.getString("dname"));
                    deviceName.setText(object.getString("dname"));

                    // Any operation_type other than "1" or "2" hides the whole row.
                    if (object.getString("operation_type").equals("1")) {
                        operateType.setText("左右手");
                    } else if (object.getString("operation_type").equals("2")) {
                        operateType.setText("上下手");
                    } else {
                        ll_operateType.setVisibility(View.GONE);
                    }
                    // A job_nature other than "1" or "2" leaves the nature text unchanged and adds
                    // nothing to strContent.
                    if (object.getString("job_nature").equals("1")) {
                        nature.setText("全职");
                        strContent += (",全职");
                    } else if (object.getString("job_nature").equals("2")) {
                        nature.setText("代班");
                        strContent += (",代班");
                    }

                    // The sign of salary picks the table. A positive value indexes
                    // Common.salaryRanges at salary-1, a negative one indexes
                    // Common.dailyWageRanges at -salary-1, and 0 leaves pay untouched. Example: 3
                    // shows salaryRanges[2]; -2 shows dailyWageRanges[1].
                    int salary = Integer.parseInt(object.getString("salary"));

                    if (salary > 0)
                        pay.setText(Common.salaryRanges[salary - 1]);
                    else if (salary < 0) {
                        salary = -salary;
                        pay.setText(Common.dailyWageRanges[salary - 1]);
                    }

                    city.setText(object.getString("region"));
                    // An empty address hides the address row instead of showing a blank line.
                    if (object.getString("address").equals("")) {
                        ll_address.setVisibility(View.GONE);
                    } else {
                        address.setText(object.getString("address"));
                    }

                    // "0" hides the tag; any other value keeps it shown and appends its label to
                    // strContent. is_baozhu below follows the same rule.
                    if (object.getString("is_baochi").equals("0")) {
                        baochi.setVisibility(View.GONE);
                    } else {
                        strContent += (",包吃");
                    }
                    if (object.getString("is_baozhu").equals("0")) {
                        baozhu.setVisibility(View.GONE);
                    } else {
                        strContent += (",包住");
                    }

                    // A positive conditions value indexes Common.states at conditions-1; zero or a
                    // negative value leaves the state text as it was.
                    int conditions = Integer.parseInt(object.getString("conditions"));
                    if (conditions > 0)
                        state.setText(Common.states[conditions - 1]);

                    // The full number is kept in phoneNum only for dialing; both phone views show
                    // the masked form that Common.MosaicPhone returns.
                    phoneNum = object.getString("phone");
                    String mosaicPhone = Common.MosaicPhone(phoneNum);
                    phone.setText(mosaicPhone);
                    botton_phone.setText(mosaicPhone);

                    nick = object.getString("nickname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams p = new RequestParams();
        // The same intent id is sent again by the call action and passed on by recommend.
        p.addBodyParameter("id", getIntent().getStringExtra("id"));
        apiBase.post("Hiring/getInfo", p);
    }

    private String strContent = "";

    public void back(View view) {
        finish();
    }

    private String phoneNum;
    @Override
    public void onClick(View v) {
        // Every click is refused until getData has stored mid, which covers clicks before the
        // response and loads that failed.
        if (mid == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent ;
            switch (v.getId()) {
                case R.id.add:
                    // Acts only while refreshAdd has set the text to "添加"; with any other text the
                    // click does nothing. Request code 101 is matched in onActivityResult.
                    if (tv_add.getText().toString().equals("添加")) {
                        if (uid.equals(AppContext.getInstance().getUserName())) {
                            Toast.makeText(this, "不能添加自己", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent = new Intent(this, AddFriend_dialog.class);
                        intent.putExtra("uid", uid);
                        startActivityForResult(intent, 101);
                    }
                    break;
                case R.id.collect:
                    // Both outcomes toast the server's info text, then reload the state with
                    // refreshCollect instead of flipping isCollect locally.
                    ApiBase apiBase1 = new ApiBase(this, new OnApiListener() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                Toast.makeText(HireDetailActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            refreshCollect();
                        }
                    });
                    RequestParams params1 = new RequestParams();
                    // isCollect picks the call: delete by the stored collectID, or add by mid with
                    // type "1".
                    if(isCollect){
                        params1.addBodyParameter("id",collectID);
                        apiBase1.post("Collect/delete", params1);
                    }else {
                        params1.addBodyParameter("mid",mid);
                        params1.addBodyParameter("type","1");
                        apiBase1.post("Collect/add", params1);
                    }
                    break;
                case R.id.recommend:
                    // Hands the assembled strContent, a hire flag and the post id to the contact
                    // list so the post can be sent to a contact.
                    intent = new Intent(this, ContactlistActivity.class);
                    intent.putExtra("content", strContent);
                    intent.putExtra("hire", true);
                    intent.putExtra("id", getIntent().getStringExtra("id"));
                    startActivity(intent);
                    break;
                case R.id.chat:
                    // Same self-check as the add action: the poster's uid is compared with the
                    // logged-in user name.
                    if (uid.equals(AppContext.getInstance().getUserName())) {
                        Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("userId", uid);
                    intent.putExtra("nick", nick);
                    startActivity(intent);
                    break;
                case R.id.apply:
                    // On success it confirms and calls refreshApply to switch the button; on
                    // failure it shows the server's message.
                    ApiBase apiBase = new ApiBase(this, new OnApiListener() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Toast.makeText(HireDetailActivity.this, "申请成功！", Toast.LENGTH_SHORT).show();
                            refreshApply();
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                            Toast.makeText(HireDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    RequestParams p = new RequestParams();
                    p.addBodyParameter("mid", mid);
                    apiBase.post("Apply/apply", p);
                    break;
                case R.id.report:
                    intent = new Intent(this, ReportAcitvity.class);
                    intent.putExtra("mid", mid);
                    startActivity(intent);
                    break;
                case R.id.ll_phone:
                    // The call starts only after Apply/telphone succeeds for this post id with
                    // type "2". ACTION_CALL dials the full phoneNum directly, and a failure is
                    // only printed.
                    ApiBase apiBase2 = new ApiBase(this, new OnApiListener() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            System.out.println(result.toString());
                            Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                            startActivity(phone);
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                            System.out.println(msg);
                        }
                    });
                    RequestParams p2 = new RequestParams();
                    p2.addBodyParameter("id", getIntent().getStringExtra("id"));
                    p2.addBodyParameter("type", "2");
                    apiBase2.post("Apply/telphone", p2);
                    break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 101:
                    final ProgressDialog progressDialog = new ProgressDialog(HireDetailActivity.this);
                    progressDialog.setMessage("正在发送请求...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // Sends the contact request off the main thread with the message from the
                    // dialog's "message" extra. Both outcomes dismiss the progress dialog and show
                    // their toast through runOnUiThread.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMContactManager.getInstance().addContact(uid, data.getStringExtra("message"));
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            }
                        });
                    }
                }
            }).start();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Reports page resume and pause to Baidu statistics, paired with onPause below.
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
