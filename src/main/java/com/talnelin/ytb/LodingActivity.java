/*
 * Splash screen that fades the start view in and uses that animation's end to decide where the app
 * goes next. While the two-second fade runs, it sets up the statistics service and fires quiet
 * requests: a login check that loads the profile and connects chat when a user id comes back, plus
 * city, region and category lists. Those lists are stored on the application-wide AppContext, so
 * replies that arrive after this screen finishes are still kept. It also clears the bitmap cache
 * and starts YtbService.
 */
package com.talnelin.ytb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talnelin.ytb.chat.ChatUtil;
import com.talnelin.ytb.guide.GuideActivity;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.util.YtbService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @说明：应用启动界面
 */
public class LodingActivity extends BaseActivity implements Animation.AnimationListener {

	/** 进入应用按钮 */
	@ViewInject(R.id.start)
	public View start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_loading);
		// 百度统计
		startBdService();
		// Must run before the animation setup below, because start is only filled in by this
		// injection.
		ViewUtils.inject(this); // 注入view和事件

		final AppContext appContext = (AppContext) getApplicationContext();
		// Fades from 40% to full opacity over 2000 ms; onAnimationEnd, not any network reply,
		// decides when the screen leaves.
		AlphaAnimation aa = new AlphaAnimation(0.4f, 1.0f);
		aa.setAnimationListener(this);
		aa.setDuration(2000);
		start.setAnimation(aa);
		aa.start();

		// 检测是否登陆
		ApiBase api = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// info carries the user id: a positive id means the session is valid and the
					// profile is fetched; zero or a negative id clears local login state.
					int uid = result.getInt("info");
					if (uid > 0) {
						// Nested so user/getInfo is only sent after the check has confirmed a
						// logged-in user.
						ApiBase api = new ApiBase(LodingActivity.this, new OnApiListener() {
							@Override
							public void onSuccess(JSONObject result) {
								try {
									Common.setUserInfo(LodingActivity.this, result.getJSONObject("info"));
									ChatUtil util = new ChatUtil(LodingActivity.this);
									util.ConnectChatService();
									// 头像不为空时清除图片缓存
									if (!result.getJSONObject("info").getString("photo").equals("")) {
										Common.clearCache(LodingActivity.this);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						api.isQuiet = true;
						api.post("user/getInfo", null);
					} else {
						Common.logout(LodingActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		api.isQuiet = true;
		api.post("User/checkLogin", null);

		// 加载城市列表
		ApiBase api2 = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// The raw JSON array text is cached under the key city before it is parsed
					// into CityModel objects for AppContext.
					Common.setDataToMemory(result.getJSONArray("info").toString(), LodingActivity.this, "city");
					// 解析
					List<CityModel> cityModels = Parse.ParseCity(result.getJSONArray("info"));
					appContext.setCitys(cityModels);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api2.isQuiet = true;
		api2.get("Region/getCities");

		// 加载地区列表
		ApiBase apiRegion = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					appContext.setProvinces(Parse.ParseCity(result.getJSONArray("info")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiRegion.isQuiet = true;
		apiRegion.get("Region/index");

		// 加载分类列表
		ApiBase apiJC = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// 获取 并缓存
					Common.setDataToMemory(result.getJSONArray("info").toString(), LodingActivity.this, "Category");
					// The same array is read twice, once cached under Category as text and once
					// parsed into category models.
					appContext.setCategoryModels(Parse.parseCategory(result.getJSONArray("info")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiJC.isQuiet = true;
		apiJC.get("Category/index");
		// 清空图片缓存
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.clearCache();

		// 启动异步服务
		Intent service = new Intent(this, YtbService.class);
		startService(service);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the exact stored value true shows the guide; it is then set to false, so the guide
		// appears once and later launches go straight to MainActivity.
		if (Common.getUserSetting(LodingActivity.this, "is_first").equals("true")) {
			startActivity(new Intent(this, GuideActivity.class));
			Common.setUserSetting(LodingActivity.this, "is_first", "false");
		} else {
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity(mainIntent);
		}
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	protected void onResume() {
		// Paired with StatService.onPause so each visit to this screen is recorded as a page
		// session.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 百度统计
	 */
	private void startBdService() {
		// Runs from onCreate, before onResume reports the page, so the key, channel and send
		// strategy are set before any event is logged.
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		StatService.setAppChannel(this, "android", true);
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(0);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0);
		StatService.setDebugOn(true);
	}
}
