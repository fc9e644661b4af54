/*
 * Shows and edits the user's profile, read from the stored user info through Common.getUserInfo,
 * and uploads a new avatar. onCreate finds the views and sets up BitmapUtils, then getData fills
 * the fields from storage and getHeader loads the avatar. The edit icon unlocks the fields through
 * enable(true), and save posts them to Member/changeProfile. On success the returned info is
 * stored, enable(false) locks the fields again and getData reloads them. Region codes come back
 * from ChangeCityActivity, and an album pick or a camera shot goes through upload to
 * Member/headUpload, whose success stores the info and reloads the avatar.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.PhotoUntil;
import com.talnelin.ytb.view.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本资料
 */
public class BasicDataActivity extends Activity implements View.OnClickListener {

    private EditText et_nickName;
    private EditText et_phone;
    private EditText et_job;
    private EditText et_detailAddress;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_city;
    private TextView tv_type;
    private ImageView iv_edit;
    private ImageView iv_save;
    private RadioGroup rg_sex;
    /**
     * Checked means sex "1" on save; getData checks it only when the stored sex is "1".
     */
    private RadioButton rb_man;
    /**
     * rb_master, rb_rider and rb_soy sit in rg_type, which is shown only while editing a profile
     * whose type label reads 游客.
     */
    private RadioButton rb_master;
    private RadioButton rb_rider;
    private RadioButton rb_soy;
    private RadioGroup rg_type;
    private CircleImageView iv_touxiang;
    private TextView tv_changetx;
    private BitmapUtils bUtils;

    /**
     * The three request codes differ so onActivityResult can tell the city picker, the album and
     * the camera apart.
     */
    public static final int CITY_REQUESTCODE = 201;
    /** 相册 */
    private static final int REQUSET_ALBUM = 202;
    /** 拍照 */
    private static final int REQUSET_CREAM = 203;

    /**
     * Codes set only by the city picker's result; save sends whatever they hold at that moment.
     */
    private String province, city, area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basicdata);

        tv_changetx = (TextView) findViewById(R.id.changetx);
        tv_changetx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

        // findViewById...............
        et_nickName = (EditText) findViewById(R.id.et_nickName);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_job = (EditText) findViewById(R.id.job);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_save = (ImageView) findViewById(R.id.save);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_man = (RadioButton) findViewById(R.id.man);
        rb_master = (RadioButton) findViewById(R.id.master);
        rb_soy = (RadioButton) findViewById(R.id.soy);
        // Checking soy shows the job row and its divider, and unchecking hides them, matching how
        // getData shows the row only for type "0".
        rb_soy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.l_job).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_job).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.l_job).setVisibility(View.GONE);
                    findViewById(R.id.v_job).setVisibility(View.GONE);
                }
            }
        });
        rb_rider = (RadioButton) findViewById(R.id.rider);
        et_detailAddress = (EditText) findViewById(R.id.et_detailAddress);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        iv_touxiang = (CircleImageView) findViewById(R.id.touxiang);
        tv_changetx = (TextView) findViewById(R.id.changetx);
        // setOnClickListener.........
        iv_edit.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        iv_touxiang.setOnClickListener(this);
        tv_changetx.setOnClickListener(this);

        // Shows the moren image while the avatar loads and if it fails; RGB_565 stores each pixel
        // in two bytes.
        bUtils = new BitmapUtils(this);
        bUtils.configDefaultLoadingImage(R.drawable.moren);
        bUtils.configDefaultLoadFailedImage(R.drawable.moren);
        bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        // getData fills the text fields from storage first, and getHeader then loads the avatar
        // from the stored photo path.
        getData();
        getHeader();

        et_detailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so the toast appears on edits made once it
                // already holds more than 27 characters; input itself is not blocked.
                if(s.toString().length()>27){
                    Toast.makeText(BasicDataActivity.this, "详细地址最多只能输入30个字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Returns RESULT_OK with an empty intent, whether or not anything was saved.
     */
    public void back(View v) {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * 获取用户资料
     */
    public void getData() {
        // Maps the stored sex to 保密, 男 or 女 and the stored type to 游客, 机手, 机主 or 运输商. Only type
        // "0" keeps the job row visible and fills it with the stored profession; the other types
        // hide it.
        SharedPreferences sp = Common.getUserInfo(this);
        et_nickName.setText(sp.getString("nickname", ""));
        if (sp.getString("sex", "").equals("0")) {
            tv_sex.setText("保密");
        } else if (sp.getString("sex", "").equals("1")) {
            tv_sex.setText("男");
            rb_man.setChecked(true);
        } else if (sp.getString("sex", "").equals("2")) {
            tv_sex.setText("女");
        }
        et_phone.setText(sp.getString("phone", ""));
        tv_birthday.setText(sp.getString("birthday", ""));
        tv_city.setText(sp.getString("region", ""));
        if (sp.getString("type", "").equals("0")) {
            tv_type.setText("游客");
            et_job.setText(sp.getString("profession", ""));
        } else if (sp.getString("type", "").equals("1")) {
            tv_type.setText("机手");
            findViewById(R.id.l_job).setVisibility(View.GONE);
            findViewById(R.id.v_job).setVisibility(View.GONE);
        } else if (sp.getString("type", "").equals("2")) {
            tv_type.setText("机主");
            findViewById(R.id.l_job).setVisibility(View.GONE);
            findViewById(R.id.v_job).setVisibility(View.GONE);
        } else if (sp.getString("type", "").equals("3")) {
            tv_type.setText("运输商");
            findViewById(R.id.l_job).setVisibility(View.GONE);
            findViewById(R.id.v_job).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.save:// 保存
            save();
            break;
        case R.id.iv_edit:// 编辑
            enable(true);
            break;
        case R.id.touxiang:
        case R.id.changetx:// 更换头像
            // Item 0 opens the album with REQUSET_ALBUM, and any other item opens the camera with
            // REQUSET_CREAM.
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setItems(new String[] { "从相册选择", "拍照" }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                PhotoUntil.getImageFromAlbum(BasicDataActivity.this, REQUSET_ALBUM);
                            } else {
                                PhotoUntil.getImageFromCamera(BasicDataActivity.this, REQUSET_CREAM);
                            }
                        }
                    }).create();
            alertDialog.show();
            break;
        case R.id.tv_birthday:// 点击出生日期出现日期选择dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear counts from zero, so picking March 5 of 1990 gives "1990-3-5",
                    // with no zero padding.
                    tv_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            }, 1990, 1, 1);
            datePickerDialog.setTitle("请选择日期");
            datePickerDialog.show();
            break;
        case R.id.tv_city:// 点击参与城市进入地图选择城市
            startActivityForResult(new Intent(this, ChangeCityActivity.class), CITY_REQUESTCODE);
            break;
        }
    }

    /**
     * 资料是否可填写
     */
    private void enable(boolean enabled) {
        et_phone.setEnabled(enabled);
        et_nickName.setEnabled(enabled);
        et_job.setEnabled(enabled);
        tv_birthday.setEnabled(enabled);
        et_detailAddress.setEnabled(enabled);
        tv_city.setEnabled(enabled);
        if (enabled) {
            iv_edit.setVisibility(View.GONE);
            iv_save.setVisibility(View.VISIBLE);
            rg_sex.setVisibility(View.VISIBLE);
            tv_sex.setVisibility(View.GONE);
            if (tv_type.getText().toString().equals("游客")) {
                tv_type.setVisibility(View.GONE);
                rg_type.setVisibility(View.VISIBLE);
                typeEnable = true;
            }
        } else {
            iv_edit.setVisibility(View.VISIBLE);
            iv_save.setVisibility(View.GONE);
            rg_sex.setVisibility(View.GONE);
            tv_sex.setVisibility(View.VISIBLE);
            if (typeEnable) {
                tv_type.setVisibility(View.VISIBLE);
                rg_type.setVisibility(View.GONE);
                typeEnable = false;
            }
        }
    }

    /**
     * Set only when enable(true) swapped in the type radios, and cleared once enable(false) swaps
     * them back.
     */
    private boolean typeEnable = false;

    /**
     * 资料保存
     */
    @SuppressWarnings("deprecation")
    private void save() {
        String nickName = et_nickName.getText().toString();
        String sex;
        // rb_man sends "1" and the other radio "2". With neither checked the stored sex is sent
        // again, so "0" (保密) stays.
        if (rb_man.isChecked()) {
            sex = "1";
        } else if (rg_sex.getCheckedRadioButtonId() == -1) {
            // Falls back to "2" when no sex is stored.
            sex = Common.getUserInfo(this).getString("sex", "2");
        } else {
            sex = "2";
        }
        String phone = et_phone.getText().toString();
        String birthday = tv_birthday.getText().toString();
        // Defaults to the stored type when no type radio is checked (the radios show only for
        // 游客). master sends "2", rider "1" and soy "0".
        String type = Common.getUserInfo(this).getString("type", "0");
        if (rb_master.isChecked()) {
            type = "2";
        } else if (rb_rider.isChecked()) {
            type = "1";
        } else if (rb_soy.isChecked()) {
            type = "0";
        }

        // On success the returned info replaces the stored profile, so getData after enable(false)
        // shows what the server saved.
        ApiBase api = new ApiBase(this, new OnApiListener() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Common.setUserInfo(BasicDataActivity.this, result.getJSONObject("info"));
                    enable(false);
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("nickname", nickName);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("birthday", birthday);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("area", area);
        params.addBodyParameter("type", type);
        // region is taken from the label text, which the city result sets as "province city市
        // area".
        params.addBodyParameter("region", tv_city.getText().toString());
        params.addBodyParameter("profession", et_job.getText().toString());
        api.post("Member/changeProfile", params);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUSET_CREAM && resultCode == RESULT_OK) {
            // Reads the shot from PhotoUntil's photo path, writes it back to a file through
            // saveBitmap and uploads that file.
            Bitmap bitmap = PhotoUntil.getBitmapFromUrl(PhotoUntil.getPhotopath());
            File file = PhotoUntil.saveBitmap(bitmap);
            upload(file);
        }
        if (data != null) {
            switch (requestCode) {
            case CITY_REQUESTCODE:// 返回
                province = data.getStringExtra("provinceCode");
                city = data.getStringExtra("cityCode");
                area = data.getStringExtra("aresCode");
                tv_city.setText(data.getStringExtra("province") + " " + data.getStringExtra("city") + "市 "
                        + data.getStringExtra("area"));
                break;
            case REQUSET_ALBUM:
                Uri originalUri = data.getData();
                // Turns the album's content Uri into a file path so the image can be sent as a
                // file.
                File file = new File(PhotoUntil.getPath(this, originalUri));
                upload(file);
                break;
            }
        }
    }

    /**
     * 上传图片
     */
    public void upload(File file) {
        // Posts the file as the "file" body parameter. The onFailure override only calls the
        // default handling.
        ApiBase apiBase = new ApiBase(this, new OnApiListener() {
            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Common.setUserInfo(BasicDataActivity.this, result.getJSONObject("info"));
                    // The new info holds the new photo path; the cache is cleared before getHeader
                    // reloads the avatar.
                    Common.clearCache(BasicDataActivity.this);
                    getHeader();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file);
        apiBase.post("Member/headUpload", params);
    }

    /**
     * 显示头像
     */
    public void getHeader() {
        String photoURL = "http://api.example/" + Common.getUserInfo(this).getString("photo", "");
        bUtils.clearCache(photoURL);
        bUtils.display(iv_touxiang, photoURL);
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
