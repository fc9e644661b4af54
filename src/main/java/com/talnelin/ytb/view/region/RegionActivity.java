/*
 * Lets the user pick a province, city and area. onCreate puts a ProvinceFragment in the content
 * area with this activity as its listener, and the selection callbacks keep the chosen JSON
 * objects. Choosing a higher level clears the lower ones, so a city never outlives a changed
 * province. onReturn turns the current choice into a result intent. StatService is told of each
 * resume and pause.
 */
package com.talnelin.ytb.view.region;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talnelin.ytb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionActivity extends Activity implements
        ProvinceFragment.OnRegionSelectedListener {

    @ViewInject(R.id.title)
    public TextView title;
    /**
     * A null field means that level has not been chosen yet.
     */
    JSONObject province;
    JSONObject city;
    JSONObject area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_content);
        // Must run before title is used, because ViewUtils fills the annotated field.
        ViewUtils.inject(this);
        title.setText("选择地区");
        ImageView leftIcon = (ImageView) findViewById(R.id.leftIcon);
        leftIcon.setImageResource(R.drawable.arrow_left);
        TextView leftTitle = (TextView) findViewById(R.id.leftTitle);
        leftTitle.setText("返回");
        // 初始化fragment中显示的内容
        FragmentManager fm = getFragmentManager();// 获取fragment管理对象
        FragmentTransaction ft = fm.beginTransaction();// 获取fragment事务对象
        ProvinceFragment fragment = new ProvinceFragment();// 创建省份fragment
        fragment.setOnProvinceListener(this);
        ft.replace(R.id.content, fragment, "provice");// 将内容区域替换为fragment区域
        ft.commit();// 提交事务修改

    }

    /**
     * Only sets the result; it does not finish the activity. Example: province areaname "A" no
     * "11", city "B" no "1101", no area gives region "A B" and ids "11", "1101", "0".
     */
    public void onReturn() {
        String ret = "";
        String province_id = "0";
        String city_id = "0";
        String area_id = "0";
        try {
            if (province != null) {
                ret = province.getString("areaname");
                province_id = province.getString("no");
            }
            if (city != null) {
                ret = ret + " " + city.getString("areaname");
                city_id = city.getString("no");
            }
            if (area != null) {
                ret = ret + " " + area.getString("areaname");
                area_id = area.getString("no");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("region", ret);
        intent.putExtra("province_id", province_id);
        intent.putExtra("city_id", city_id);
        intent.putExtra("area_id", area_id);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onProvinceSelected(JSONObject area) {
        province = area;
        // A new province makes the earlier city and area invalid.
        city = null;
        this.area = null;
    }

    @Override
    public void onCitySelected(JSONObject area) {
        city = area;
        // A new city makes the earlier area invalid.
        this.area = null;
    }

    @Override
    public void onAreaSelected(JSONObject area) {
        this.area = area;

    }

    @OnClick(R.id.leftButton)
    public void leftButtonClick(View view) {
        // The header's left button acts like the system back key.
        onBackPressed();
    }

    @Override
    protected void onResume() {
        //移动统计
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //移动统计
        StatService.onPause(this);
        super.onPause();
    }
}
