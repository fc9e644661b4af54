/*
 * Main screen holding four tab fragments in a MyViewPager, switched by bottom icons through
 * select, which also records currentTabIndex. Tabs 1 to 3 need a login; otherwise LoginActivity
 * opens with a toast. A popup menu is built lazily on resume, shown above iv_more, and its
 * entries, like iv_more itself, are handled by onClick. While registered for chat events, new
 * messages raise a notification and, on the UI thread, refresh the unread badge and, when the
 * message tab is current, the message fragment. Returning from MoreActivity after a logout
 * switches back to tab 0.
 */
package com.talnelin.ytb;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.chat.util.DemoHXSDKHelper;
import com.talnelin.ytb.chat.util.HXSDKHelper;
import com.talnelin.ytb.popupWindows.FindActivity;
import com.talnelin.ytb.popupWindows.FindJLActivity;
import com.talnelin.ytb.popupWindows.MoreActivity;
import com.talnelin.ytb.popupWindows.MySubscriptionActivity;
import com.talnelin.ytb.popupWindows.NewestActivity;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.UpdateAppManager;
import com.talnelin.ytb.util.ViewUtil;
import com.talnelin.ytb.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @说明：主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, EMEventListener {

	/**
	 * Created in a field initializer, before onCreate; regToWx registers the app id with this
	 * instance during onCreate.
	 */
	IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

	/**
	 * Request code for MoreActivity; onActivityResult uses it to spot a logout.
	 */
	public static final int REQUSET_LOGOUT = 201;// 注销请求码

	private MyViewPager vp;
	private ImageView iv_jobwanted, iv_jyq, iv_message, iv_wode;
	private ImageView iv_more;
	private PopupWindow popWindow;
	private DisplayMetrics dm;

	public boolean isConflict = false;

	private boolean isCurrentAccountRemoved = false;
	private TextView unreadLabel;
	private MessageFragment messageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_main);

		regToWx();
		// Binds the @OnClick tab handlers, so it must run before the user can tap the bottom
		// icons.
		ViewUtils.inject(this);

		UpdateAppManager updateAppManager = new UpdateAppManager(this);
		updateAppManager.checkUpdateInfo(false);

		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		vp = (MyViewPager) findViewById(R.id.vp);
		// The order here fixes the page indices used by select and refreshUI: 0 hire, 1 JYQ, 2
		// messages, 3 me; messageFragment is kept so refreshUI can call it.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new HireFragment());
		fragments.add(new JYQFragment());
		messageFragment = new MessageFragment();
		fragments.add(messageFragment);
		fragments.add(new MeFragment());

		vp.setOnPageChangeListener(new GuidePageChangeListener());
		GuidePageAdapter adapter = new GuidePageAdapter(getSupportFragmentManager(), fragments);
		vp.setAdapter(adapter);

		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);

		iv_jobwanted = (ImageView) findViewById(R.id.iv_jobwanted);
		iv_jyq = (ImageView) findViewById(R.id.iv_jyq);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_wode = (ImageView) findViewById(R.id.iv_wode);

		// 聊天
		EMChat.getInstance().setAppInited();
	}

	@OnClick(R.id.iv_jobwanted)
	public void jobwantedClick(View view) {
		select(0);
	}

	@OnClick(R.id.iv_jyq)
	public void JYQClick(View view) {
		// Guard shared by tabs 1 to 3: without a login the tab does not change and the login
		// screen opens.
		if (Common.isLogin(MainActivity.this)) {
			select(1);
		} else {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.iv_message)
	public void messageClick(View view) {
		if (Common.isLogin(MainActivity.this)) {
			select(2);
		} else {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
		}

	}

	@OnClick(R.id.iv_wode)
	public void meClick(View v) {
		if (Common.isLogin(MainActivity.this)) {
			select(3);
		} else {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If either flag is true, the badge refresh and activityResumed are skipped for this
		// resume.
		if (!isConflict && !isCurrentAccountRemoved) {
			// 刷新bottom bar消息未读数
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		// Subscribes this activity to new-message events only; onEvent receives them.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		// Called on each resume: the popup is built once, but the publish-hire entry is
		// re-evaluated every time, so a change of account type after login shows on return.
		initPopupWindow();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener stays while the screen is stopped, so new messages still notify.
		EMChatManager.getInstance().unregisterEventListener(this);
		((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(this);
		super.onDestroy();
	}

	private void regToWx() {
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more: {

			int[] location = new int[2];
			// location[1] is the top edge of iv_more on screen; subtracting the popup's measured
			// height puts the popup's bottom at that edge, e.g. top 1700 and height 400 give y =
			// 1300.
			iv_more.getLocationOnScreen(location);
			popWindow.showAtLocation(iv_more, Gravity.TOP, 0,
					location[1] - ViewUtil.getViewHeight(popWindow.getContentView()));
			break;
		}
		case R.id.lookjl: {// 浏览简历
			startActivity(new Intent(this, FindJLActivity.class));
			popWindow.dismiss();
			break;
		}
		case R.id.publiczp: {// 发布招聘
			startActivity(new Intent(this, PublishHireActivity.class));
			popWindow.dismiss();
			break;
		}
		case R.id.more: {// 更多
			// Started for a result so onActivityResult can check whether the user logged out
			// there.
			startActivityForResult(new Intent(this, MoreActivity.class), REQUSET_LOGOUT);
			popWindow.dismiss();
			break;
		}
		case R.id.find: {
			startActivity(new Intent(this, FindActivity.class));
			popWindow.dismiss();
			break;
		}
		case R.id.newestacitviy: {
			startActivity(new Intent(this, NewestActivity.class));
			popWindow.dismiss();
			break;
		}
		case R.id.subscription: {
			startActivity(new Intent(this, MySubscriptionActivity.class));
			popWindow.dismiss();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 创建PopupWindow
	 */
	private void initPopupWindow() {
		// Built lazily on the first resume and reused afterwards.
		if (popWindow == null) {
			// 获取布局文件popwindow_layout.xml的视图
			View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popwindow_layout, null);
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Spans the full screen width and wraps its content height.
			popWindow = new PopupWindow(contentView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout lookjl = (LinearLayout) contentView.findViewById(R.id.lookjl);
			LinearLayout newestacitviy = (LinearLayout) contentView.findViewById(R.id.newestacitviy);
			LinearLayout subscription = (LinearLayout) contentView.findViewById(R.id.subscription);
			LinearLayout find = (LinearLayout) contentView.findViewById(R.id.find);
			LinearLayout more = (LinearLayout) contentView.findViewById(R.id.more);
			lookjl.setOnClickListener(MainActivity.this);

			newestacitviy.setOnClickListener(MainActivity.this);
			subscription.setOnClickListener(MainActivity.this);
			find.setOnClickListener(MainActivity.this);
			more.setOnClickListener(MainActivity.this);

		}
		// 发布招聘仅对type为2或3的账户显示
		View publiczp = popWindow.getContentView().findViewById(R.id.publiczp);
		// A missing type reads as an empty string, so accounts without one get the entry hidden;
		// its click listener is only attached when it is visible.
		if (Common.getUserInfo(this).getString("type", "").equals("2")
				|| Common.getUserInfo(this).getString("type", "").equals("3")) {
			publiczp.setVisibility(View.VISIBLE);
			publiczp.setOnClickListener(MainActivity.this);
		} else {
			publiczp.setVisibility(View.GONE);
		}
		// Focusable, outside-touchable and a non-null background together let a tap outside the
		// popup or Back dismiss it.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		// 此处代码用于处理popWindow显示区域之外的触摸
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves every touch to the popup's default handling.
				return false;
			}
		});
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		// Only a positive count shows the badge; zero hides it with INVISIBLE, which keeps its
		// layout space.
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	private void refreshUI() {
		// runOnUiThread runs the block at once on the UI thread or posts it there from any other
		// thread, so view updates from chat callbacks happen on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				// Index 2 is the message tab, so the conversation list only refreshes when it is
				// the page on screen.
				if (currentTabIndex == 2) {
					// 当前页面如果为聊天历史页面，刷新此页面
					if (messageFragment != null) {
						messageFragment.refresh();
					}
				}
			}
		});
	}

	/**
	 * Starts at 0 to match the pager's first page and is changed only by select.
	 */
	private int currentTabIndex = 0;

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: { // 普通消息
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

			refreshUI();
			break;
		}
		case EventOfflineMessage: {
			refreshUI();
			break;
		}
		}

	}

	/**
	 * 设置tab的选中状态图标
	 *
	 * @param page
	 *            页码
	 */
	private void select(int page) {
		// All four icons are reset to their unselected images first, so only the chosen tab stays
		// highlighted.
		iv_jobwanted.setImageResource(R.drawable.zhaogongzuo_002);
		iv_jyq.setImageResource(R.drawable.jiyouquan_002);
		iv_message.setImageResource(R.drawable.xiaoxi_002);
		iv_wode.setImageResource(R.drawable.wode_002);

		// true makes the pager scroll smoothly to the page.
		vp.setCurrentItem(page, true);
		currentTabIndex = page;
		switch (page) {
		case 0:
			iv_jobwanted.setImageResource(R.drawable.zhaogongzuo_001);
			break;
		case 1:
			iv_jyq.setImageResource(R.drawable.jiyouquan_001);
			break;
		case 2:
			iv_message.setImageResource(R.drawable.xiaoxi_001);
			break;
		case 3:
			iv_wode.setImageResource(R.drawable.wode_001);
			break;
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	/**
	 * Hands the pager the same fragment instances from the list built in onCreate; the count is
	 * that list's size, four here.
	 */
	class GuidePageAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		public GuidePageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回主界面
		if (data != null) {
			if (requestCode == REQUSET_LOGOUT) {// 注销请求码
				// After MoreActivity, tab 0 is selected only if the user is no longer logged in,
				// since tabs 1 to 3 need a login.
				if (!Common.isLogin(this)) {// 注销，跳回第0页
					select(0);
				}
			} else if (requestCode == 110) {
				// Request code 110 always returns to the first tab.
				select(0);
			}
		}
	}
}
