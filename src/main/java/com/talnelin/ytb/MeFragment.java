/*
 * Builds the profile screen: it fills the name, coin, level, avatar and attes state from the
 * preferences returned by Common.getUserInfo, and shows extra rows according to the stored "type".
 * Every clickable row goes through onClick, which opens the matching activity. The basic-data and
 * renzheng screens are started for a result. When they return with an Intent, onActivityResult
 * reruns getDate, and for basic data also reInitView. initView must run before getDate, because
 * getDate writes into the views that initView looks up.
 */
package com.talnelin.ytb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.Hire.MyDeviceActivity;
import com.talnelin.ytb.Hire.MyHireActivity;
import com.talnelin.ytb.coin.CoinDetailActivity;
import com.talnelin.ytb.coin.MyScoreActivity;
import com.talnelin.ytb.user.BasicDataActivity;
import com.talnelin.ytb.user.DriverMyCollectActivity;
import com.talnelin.ytb.user.IdentityActivity;
import com.talnelin.ytb.user.InviteActivity;
import com.talnelin.ytb.user.MasterMyCollectActivity;
import com.talnelin.ytb.user.MyApplyActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.CircleImageView;

public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult: 501 for the basic-data screen and 502 for the
     * renzheng screen.
     */
    public static final int REQUSET_CODE_BASICDATA = 501;
    public static final int REQUEST_CODE_RENZHENG = 502;

    private LinearLayout ll_mydata;
    private TextView username;
    private TextView lv_icon;
    private TextView lv_name;
    private TextView tb;
    private CircleImageView iv_touxiang;
    private ImageView renzheng_icon;
    private ImageView renzheng;
    private ImageView tb_icon;
    private TextView renzhengIng;

    /**
     * Loads the avatar from a URL into iv_touxiang; it is configured once in onCreateView.
     */
    private BitmapUtils bUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.me_fragment, container, false);
        // The same drawable is used as the loading image and the failure image, so the avatar slot
        // shows it both while loading and after a failed load; RGB_565 stores two bytes per pixel
        // and has no alpha.
        bUtils = new BitmapUtils(getActivity());
        bUtils.configDefaultLoadingImage(R.drawable.moren);
        bUtils.configDefaultLoadFailedImage(R.drawable.moren);
        bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Views are bound and listeners attached before getDate fills them; otherwise getDate
        // would dereference null fields.
        initView(view);
        getDate();
        return view;
    }

    private void initView(View view) {
        ll_mydata = (LinearLayout) view.findViewById(R.id.mydata);
        username = (TextView) view.findViewById(R.id.username);
        lv_icon = (TextView) view.findViewById(R.id.lv_icon);
        lv_name = (TextView) view.findViewById(R.id.lv_name);
        tb = (TextView) view.findViewById(R.id.tb);
        renzhengIng = (TextView) view.findViewById(R.id.renzhengIng);
        iv_touxiang = (CircleImageView) view.findViewById(R.id.photo);
        renzheng = (ImageView) view.findViewById(R.id.renzheng);
        renzheng_icon = (ImageView) view.findViewById(R.id.renzheng_icon);

        view.findViewById(R.id.myCollect).setOnClickListener(this);

        tb_icon = (ImageView) view.findViewById(R.id.imageView2);

        // The role-specific rows are not kept in fields, so reInitView looks them up again on the
        // root view.
        reInitView(view);

        ll_mydata.setOnClickListener(this);
        renzheng.setOnClickListener(this);
        tb_icon.setOnClickListener(this);
        tb.setOnClickListener(this);
        lv_icon.setOnClickListener(this);
        lv_name.setOnClickListener(this);
        renzhengIng.setOnClickListener(this);
    }

    /**
     * Shows the rows that fit the stored "type". The value "1" reveals myApply and myResume, and
     * "2" or "3" reveals myHire and myDevice; both of these cases also show the two separator
     * lines. Any other value, including a missing key read as "", hides only the separators. Each
     * row gets its listener only in the branch that shows it.
     */
    private void reInitView(View view) {

        final SharedPreferences sp = Common.getUserInfo(getActivity());
        if (sp.getString("type", "").equals("1")) {
            view.findViewById(R.id.myApply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.myResume).setVisibility(View.VISIBLE);
            view.findViewById(R.id.myApply).setOnClickListener(this);
            view.findViewById(R.id.myResume).setOnClickListener(this);
            view.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
        } else if (sp.getString("type", "").equals("2")
                || sp.getString("type", "").equals("3")) {
            view.findViewById(R.id.myHire).setVisibility(View.VISIBLE);
            view.findViewById(R.id.myDevice).setVisibility(View.VISIBLE);
            view.findViewById(R.id.myHire).setOnClickListener(this);
            view.findViewById(R.id.myDevice).setOnClickListener(this);
            view.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.line_1).setVisibility(View.GONE);
            view.findViewById(R.id.line_2).setVisibility(View.GONE);
        }
        // The invite row is clickable whatever the type.
        view.findViewById(R.id.invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Several ids share a case so that an icon and its label open the same screen; for
        // example, lv_name and lv_icon both open MyScoreActivity.
        switch (v.getId()) {
            case R.id.renzheng:
            case R.id.renzhengIng:// 去认证
                // Started for a result so that coming back with data refreshes the attes display
                // through getDate.
                startActivityForResult(new Intent(getActivity(),
                        IdentityActivity.class), REQUEST_CODE_RENZHENG);
                break;
            case R.id.invite:// 邀请有奖
                startActivity(new Intent(getActivity(),
                        InviteActivity.class));
                break;
            case R.id.lv_name:
            case R.id.lv_icon:// V等级
                startActivity(new Intent(getActivity(), MyScoreActivity.class));
                break;
            case R.id.tb:
            case R.id.imageView2:
                startActivity(new Intent(getActivity(),
                        CoinDetailActivity.class));
                break;
            case R.id.mydata:
                startActivityForResult(new Intent(
                        getActivity(), BasicDataActivity.class),
                        REQUSET_CODE_BASICDATA);
                break;
            case R.id.myCollect:// 我的收藏
                // The collect screen depends on type: "2" or "3" opens the master list, "1" opens
                // the driver list, and any other type does nothing.
                final SharedPreferences sp = Common.getUserInfo(getActivity());
                if (sp.getString("type", "").equals("2")
                        || sp.getString("type", "").equals("3")) {
                    startActivity(new Intent(getActivity(),
                            MasterMyCollectActivity.class));
                } else if (sp.getString("type", "").equals("1")) {
                    startActivity(new Intent(getActivity(),
                            DriverMyCollectActivity.class));
                }
                break;
            case R.id.myApply:// 我的申请
                // This is started on the host activity rather than on the fragment, so the result
                // with code 110 goes to the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), MyApplyActivity.class), 110);
                break;
            case R.id.myDevice:// 设备
                startActivity(new Intent(getActivity(),
                        MyDeviceActivity.class));
                break;
            case R.id.myResume:
                Intent intent = new Intent(getActivity(),
                        JLdetailActivity.class);
                // The boolean extra "isMyJL" marks this launch; no other case here sets it.
                intent.putExtra("isMyJL", true);
                startActivity(intent);
                break;
            case R.id.myHire:// 我的招聘
                startActivity(new Intent(getActivity(),
                        MyHireActivity.class));
                break;
        }
    }

    /**
     * Copies the stored user fields into the views. The name and coin are always set, using ""
     * when a value is missing; the level, avatar and attes state change only when a score is
     * stored. The score is parsed as an int, so a non-numeric value throws NumberFormatException.
     * Common.getLVbyScore turns the score into a level, and lvName is read at lv - 1, so level 1
     * reads lvName[0] and shows "V1".
     */
    public void getDate() {
        SharedPreferences sp = Common.getUserInfo(getActivity());
        username.setText(sp.getString("nickname", ""));

        tb.setText(sp.getString("coin", ""));

        String Strscore = sp.getString("score", "");
        if (!Strscore.equals("")) {
            int score = Integer.parseInt(Strscore);
            int lv = Common.getLVbyScore(score);
            String lvName = Common.lvName[lv - 1];
            lv_icon.setText("V" + lv);
            lv_name.setText(lvName);

            // The avatar URL is a fixed prefix followed by the stored "photo" value; an empty
            // value leaves only the prefix.
            String photoURL = "http://img.example/"
                    + Common.getUserInfo(getActivity())
                    .getString("photo", "");
            bUtils.display(iv_touxiang, photoURL);

            // With attes "1", renzheng_icon is shown and the renzheng button is hidden. With "2"
            // or "-1", renzhengIng is shown with a status text and the button is hidden.
            // renzhengIng stays clickable only for "-1", so the user can open IdentityActivity
            // again. Any other value leaves these views unchanged.
            String attes = sp.getString("attes", "");

            if (attes.equals("1")) {
                renzheng_icon.setVisibility(View.VISIBLE);
                renzheng.setVisibility(View.GONE);
                renzhengIng.setClickable(false);
            } else if (attes.equals("2")) {
                renzhengIng.setVisibility(View.VISIBLE);
                renzhengIng.setText("认证中");
                renzheng.setVisibility(View.GONE);
                renzhengIng.setClickable(false);
            } else if (attes.equals("-1")) {
                renzhengIng.setVisibility(View.VISIBLE);
                renzhengIng.setText("认证失败");
                renzheng.setVisibility(View.GONE);
                renzhengIng.setClickable(true);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh needs a returned Intent. A screen that finishes without setting result data
        // gives a null Intent and skips it, and resultCode is never checked.
        if (data != null) {
            switch (requestCode) {
                case REQUSET_CODE_BASICDATA:
                    getDate();
                    // The rows are recomputed on the current root view so that they follow the
                    // type stored after the basic-data screen returns.
                    reInitView(getView());
                    break;
                case REQUEST_CODE_RENZHENG:
                    getDate();
                    break;
            }
        }
    }
}
