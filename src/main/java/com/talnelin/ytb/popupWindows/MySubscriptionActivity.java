/*
 * Lets the user edit a job subscription. It covers a region, a device category and the work nature
 * (quanzhi, daiban), plus an operation type (zuoyou or shangxia) for categories "1" and "2". On
 * create it builds the category dialog from AppContext's models, and getData posts Rss/myResume to
 * fill the views and the shared params from the stored subscription. Picking a category in the
 * dialog or a region in ChangeCityActivity adds to those same params. The save button checks the
 * form and posts everything to Rss/resume, and a success toast closes the activity.
 */
package com.talnelin.ytb.popupWindows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.PatternAdapter;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订阅
 */
public class MySubscriptionActivity extends Activity implements View.OnClickListener {

    /**
     * Row holding zuoyou and shangxia; it and the line_1 divider are shown only when the chosen
     * category id is "1" or "2".
     */
    private LinearLayout operate_type;
    private LinearLayout address;// 地区
    private LinearLayout type;// 设备类型
    private Button btn;// 保存按钮
    private TextView tv_address;// 地址text
    private TextView tv_type;
    private RadioButton zuoyou;// 左右装
    private RadioButton shangxia;// 上下装
    private CheckBox daiban;
    private CheckBox quanzhi;
    /**
     * Tracks whether operate_type is visible; set by the dialog pick and by getData's response,
     * and read on save to decide what operation_type carries.
     */
    private boolean operateIsShow = false;

    /**
     * Category picker built once in initView and shown each time the type row is tapped.
     */
    private Dialog dialog;
    private ApiBase apiBase;
    /**
     * One parameter set for the whole screen: getData's response, the category pick and the region
     * result each add to it, and save adds the form values and posts it through apiBase.
     */
    private RequestParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysubscription);
        // initView runs before getData because getData's response writes into the views found
        // there.
        initView();
        getData();
        // Used only by the save button; on success it shows a toast and closes the screen.
        apiBase = new ApiBase(this, new OnApiListener() {

            @Override
            public void onSuccess(JSONObject result) {
                Toast.makeText(MySubscriptionActivity.this, "订阅成功！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        params = new RequestParams();
    }

    /**
     * Finds the views, checks zuoyou by default, wires the click listeners and fills the category
     * dialog. When getCategoryModels returns null only a toast shows: the list gets no adapter and
     * the four buttons keep their own drawables.
     */
    private void initView() {

        quanzhi = (CheckBox) findViewById(R.id.quanzhi);
        daiban = (CheckBox) findViewById(R.id.daiban);
        zuoyou = (RadioButton) findViewById(R.id.zuoyou);
        shangxia = (RadioButton) findViewById(R.id.shangxia);
        zuoyou.setChecked(true);
        address = (LinearLayout) findViewById(R.id.address);
        type = (LinearLayout) findViewById(R.id.type);
        operate_type = (LinearLayout) findViewById(R.id.operateType);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_type = (TextView) findViewById(R.id.tv_type);
        btn = (Button) findViewById(R.id.btn);
        address.setOnClickListener(this);
        type.setOnClickListener(this);
        btn.setOnClickListener(this);

        dialog = new Dialog(this, R.style.AppDialog);
        dialog.setContentView(R.layout.selectpay_dialog);
        final ListView lv = (ListView) dialog.findViewById(R.id.lv);
        final AppContext appContext = (AppContext) getApplicationContext();
        List<CategoryModel> models = appContext.getCategoryModels(this);
        if (models == null) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            // Models whose pid is "0" are left out, so the dialog lists only categories with
            // another pid.
            List<CategoryModel> NoParentmodels = new ArrayList<CategoryModel>();
            for (int i = 0; i < models.size(); i++) {
                if (!models.get(i).getPid().equals("0")) {
                    NoParentmodels.add(models.get(i));
                }
            }
            final PatternAdapter patternAdapter = new PatternAdapter(this, NoParentmodels);
            lv.setAdapter(patternAdapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked model's id goes into cate_id and its name onto the type label,
                    // which save's check requires to be non-empty.
                    CategoryModel model = patternAdapter.getItem(position);
                    params.addBodyParameter("cate_id", model.getId());// 机型id
                    tv_type.setText(model.getName());
                    dialog.dismiss();
                    // Only category ids "1" and "2" open the operation row; any other pick hides
                    // it, so save sends an empty operation_type.
                    if (model.getId().equals("1") || model.getId().equals("2")) {
                        operate_type.setVisibility(View.VISIBLE);
                        findViewById(R.id.line_1).setVisibility(View.VISIBLE);
                        operateIsShow = true;
                    } else {
                        operate_type.setVisibility(View.GONE);
                        findViewById(R.id.line_1).setVisibility(View.GONE);
                        operateIsShow = false;
                    }
                }
            });

            // Each button gets its own drawable with bounds of drawWith by drawWith pixels, since
            // setCompoundDrawables draws a drawable at the bounds already set on it.
            Drawable radioDraw = this.getResources().getDrawable(R.drawable.checkbox);
            radioDraw.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
                    getResources().getDimensionPixelSize(R.dimen.drawWith));
            quanzhi.setCompoundDrawables(radioDraw, null, null, null);

            Drawable radioDraw1 = this.getResources().getDrawable(R.drawable.checkbox);
            radioDraw1.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
                    getResources().getDimensionPixelSize(R.dimen.drawWith));
            daiban.setCompoundDrawables(radioDraw1, null, null, null);

            Drawable radioDraw2 = this.getResources().getDrawable(R.drawable.radiobtn);
            radioDraw2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
                    getResources().getDimensionPixelSize(R.dimen.drawWith));
            zuoyou.setCompoundDrawables(radioDraw2, null, null, null);

            Drawable radioDraw3 = this.getResources().getDrawable(R.drawable.radiobtn);
            radioDraw3.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
                    getResources().getDimensionPixelSize(R.dimen.drawWith));
            shangxia.setCompoundDrawables(radioDraw3, null, null, null);
        }
    }
    
    /**
     * Closes the screen without posting anything.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.address:
            // Request code 0 is not checked on return; onActivityResult reads any result that
            // carries data.
            startActivityForResult(new Intent(MySubscriptionActivity.this, ChangeCityActivity.class), 0);
            break;
        case R.id.type:
            dialog.show();
            break;
        case R.id.btn:// 保存
            // Checks run in order (work nature, region label, type label); the first that fails
            // shows its toast and nothing is posted.
            if (!quanzhi.isChecked() && !daiban.isChecked()) {
                Toast.makeText(this, "请选择工作性质", Toast.LENGTH_SHORT).show();
            } else if (tv_address.getText().toString().equals("")) {
                Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
            } else if (tv_type.getText().toString().equals("")) {
                Toast.makeText(this, "请选择设备类型", Toast.LENGTH_SHORT).show();
            } else {
                // operation_type is sent only when the row is shown, else empty so that one from an
                // earlier save does not stay. zuoyou starts checked in initView, so "1" is the default.
                if (operateIsShow) {
                    if (zuoyou.isChecked()) {
                        params.addBodyParameter("operation_type", "1");// 左右装
                    } else if (shangxia.isChecked()) {
                        params.addBodyParameter("operation_type", "2");// 上下装
                    }
                } else {
                    params.addBodyParameter("operation_type", "");
                }
                // quanzhi and daiban are sent separately as "1" or "0", so both can be "1" at
                // once.
                if (quanzhi.isChecked()) {
                    params.addBodyParameter("quanzhi", "1");// 全职
                } else {
                    params.addBodyParameter("quanzhi", "0");
                }
                if (daiban.isChecked()) {
                    params.addBodyParameter("daiban", "1");// 代班
                } else {
                    params.addBodyParameter("daiban", "0");
                }
                // On success apiBase's listener shows the toast and finishes; on failure the
                // screen stays open.
                apiBase.post("Rss/resume", params);
            }
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String province = data.getStringExtra("provinceCode");
            String city = data.getStringExtra("cityCode");
            String area = data.getStringExtra("aresCode");
            tv_address.setText(data.getStringExtra("province") + " " + data.getStringExtra("city") + "市 "
                    + data.getStringExtra("area"));
            params.addBodyParameter("province", province);
            params.addBodyParameter("city", city);
            params.addBodyParameter("area", area);
            params.addBodyParameter("region", tv_address.getText().toString());
        }
    }

    /**
     * Posts Rss/myResume with empty params and loads its "info" object into the form, so an
     * existing subscription opens pre-filled.
     */
    public void getData() {
        ApiBase api = new ApiBase(this, new OnApiListener() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject object = result.getJSONObject("info");
                    tv_address.setText(object.getString("region"));
                    // When the server sends the string "null" the label stays empty, so save asks
                    // the user to pick a device type.
                    if (!object.getString("catename").equals("null")) {
                        tv_type.setText(object.getString("catename"));
                    }
                    String cateID = object.getString("cate_id");
                    if (cateID.equals("1") || cateID.equals("2")) {
                        operate_type.setVisibility(View.VISIBLE);
                        findViewById(R.id.line_1).setVisibility(View.VISIBLE);
                        operateIsShow = true;
                        // zuoyou stays checked from initView unless the stored operation_type is
                        // "2".
                        if (object.getString("operation_type").equals("2")) {
                            shangxia.setChecked(true);
                        }
                    } else {
                        operate_type.setVisibility(View.GONE);
                        findViewById(R.id.line_1).setVisibility(View.GONE);
                        operateIsShow = false;
                    }
                    // job_nature "1" checks quanzhi only, "2" checks daiban only, and any other
                    // value checks both.
                    if (object.getString("job_nature").equals("1")) {
                        quanzhi.setChecked(true);
                    } else if (object.getString("job_nature").equals("2")) {
                        daiban.setChecked(true);
                    } else {
                        quanzhi.setChecked(true);
                        daiban.setChecked(true);
                    }

                    // Seeding params here lets a save that leaves region and category unchanged
                    // still send them.
                    params.addBodyParameter("cate_id", cateID);// 设备类型
                    params.addBodyParameter("province", object.getString("province"));// 省
                    params.addBodyParameter("city", object.getString("city"));// 市
                    params.addBodyParameter("area", object.getString("area"));// 区域
                    params.addBodyParameter("region", object.getString("region"));// 地区

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        api.post("Rss/myResume", new RequestParams());
    }

    protected void onResume() {
        // StatService is told when the page starts and stops showing, in onResume and onPause.
        StatService.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
