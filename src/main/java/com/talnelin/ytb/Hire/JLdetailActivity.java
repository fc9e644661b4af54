/*
 * Shows a single resume in one of two modes chosen by the "isMyJL" intent extra: the signed-in
 * user's own resume, with a menu to switch, refresh, close or reopen it, or another person's
 * resume, identified by the intent's "id" extra, with actions to collect, recommend, add as
 * friend, chat and phone. Every server call goes through ApiBase with an OnApiListener callback,
 * and the views are filled from those callbacks. Fields such as uid, phoneNum, nick, hasCalled,
 * isCollect and collectID carry state between the async replies and the click handlers. Handlers
 * that need uid or phoneNum depend on an earlier reply having filled them.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.activity.AddFriend_dialog;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.chat.activity.ContactlistActivity;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.user.LoginActivity;
import com.talnelin.ytb.user.MyJLActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every action row, so onClick dispatches on the view id.
 */
public class JLdetailActivity extends Activity implements OnClickListener {
	private CircleImageView iv;
	private TextView name, lv_name, lv_icon, experience, type, pattern, nature,
			pay, city, state, time, history, content, update, tv_close,
			bottom_phone, tv_collect, address;
	private LinearLayout collect, recommend, add, chat, operate, change,
			refresh, close, ll_phone, operateMenu, bottom_tab;
	/**
	 * Owner's user id from the resume reply; stays null until getData or RefreshData succeeds,
	 * which onClick checks before chat or friend requests.
	 */
	private String uid;
	private ImageView iv_collect, renzheng_icon;
	private LinearLayout ll_pattern;
	BitmapUtils bUtils;
	/**
	 * isCollect mirrors the server's collected state, operateMenuIsShow tracks the own-resume menu
	 * toggle, and hasCalled records whether the server reports a prior call, which decides between
	 * the masked and the full number.
	 */
	private boolean isCollect = false, isMyJL = false, operateMenuIsShow = false,
			hasCalled = false;
	Dialog dialog, callDialog;
	/**
	 * strContent starts empty and is built by getData into the summary text passed on when
	 * recommending; collectID is the collection record id needed to remove a collection.
	 */
	private String nick, phoneNum, strContent="", collectID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jl_detail);
		// Defaults to false, so a caller that passes only "id" gets the view of someone else's
		// resume.
		isMyJL = getIntent().getBooleanExtra("isMyJL", false);
		// Images fall back to the same placeholder while loading and on failure; RGB_565 uses 2
		// bytes per pixel instead of 4.
		bUtils = new BitmapUtils(this);
		bUtils.configDefaultLoadingImage(R.drawable.moren);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// Must run before either branch, because the branches and the async callbacks they start
		// write to the views found here.
		initView();
		if (isMyJL) {
			bottom_tab.setVisibility(View.GONE);
			operate.setVisibility(View.VISIBLE);
			RefreshData();
			// 认证标示
			if (Common.getUserInfo(this).getString("attes", "")
					.equals("1")) {
				renzheng_icon.setVisibility(View.VISIBLE);
			}
		} else {
			// These three requests run in parallel and may return in any order; the phone number
			// shown depends on both the isCached reply and the resume reply, so each callback
			// checks the other's result.
			RefreshBottonPhone();
			getData(getIntent().getStringExtra("id"));
			refreshCollect();
		}
	}

	/**
	 * Asks the server whether the resume from the intent's "id" extra is collected and redraws the
	 * collect icon and label to match; it is also called after each add or delete so the state
	 * comes from the server.
	 */
	private void refreshCollect() {
		// 判断该简历是否收藏
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// A reply of "false" means this resume is not in the user's collection. Any
					// other value is read as an object whose id is kept in collectID, the key that
					// Collect/delete needs later.
					if (result.getString("info").equals("false")) {
						isCollect = false;
					} else {
						isCollect = true;
						collectID = result.getJSONObject("info").getString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even if parsing failed, in which case isCollect keeps its previous value
				// and the icon reflects that.
				if (isCollect) {
					iv_collect.setImageResource(R.drawable.shoucang_002);
					tv_collect.setText("取消收藏");
				} else {
					iv_collect.setImageResource(R.drawable.shoucang_001);
					tv_collect.setText("收藏简历");
				}
			}
		});

		// Type "2" is the same value that Collect/add sends, so the lookup and the add use the
		// same collection kind.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mid", getIntent().getStringExtra("id"));
		params.addBodyParameter("type", "2");
		apiBase.post("Collect/isCollect", params);
	}

	/**
	 * Binds views, hides actions based on the stored user type, and builds the two reusable
	 * dialogs once so later clicks only show them.
	 */
	private void initView() {
		iv = (CircleImageView) findViewById(R.id.photo);
		lv_name = (TextView) findViewById(R.id.lv_name);
		lv_icon = (TextView) findViewById(R.id.lv_icon);
		name = (TextView) findViewById(R.id.name);
		experience = (TextView) findViewById(R.id.experience);
		type = (TextView) findViewById(R.id.type);
		pattern = (TextView) findViewById(R.id.pattern);
		nature = (TextView) findViewById(R.id.nature);
		pay = (TextView) findViewById(R.id.pay);
		city = (TextView) findViewById(R.id.city);
		state = (TextView) findViewById(R.id.state);
		time = (TextView) findViewById(R.id.time);
		address = (TextView) findViewById(R.id.address);
		history = (TextView) findViewById(R.id.history);
		content = (TextView) findViewById(R.id.content);
		update = (TextView) findViewById(R.id.update);
		tv_close = (TextView) findViewById(R.id.tv_close);
		bottom_phone = (TextView) findViewById(R.id.bottom_phone);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		renzheng_icon = (ImageView) findViewById(R.id.renzheng_icon);
		ll_pattern = (LinearLayout) findViewById(R.id.operatePattern);

		collect = (LinearLayout) findViewById(R.id.collect);
		recommend = (LinearLayout) findViewById(R.id.recommend);
		add = (LinearLayout) findViewById(R.id.add);
		chat = (LinearLayout) findViewById(R.id.chat);
		bottom_tab = (LinearLayout) findViewById(R.id.bottom_tab);
		operate = (LinearLayout) findViewById(R.id.operate);
		operateMenu = (LinearLayout) findViewById(R.id.operateMenu);
		change = (LinearLayout) findViewById(R.id.change);
		refresh = (LinearLayout) findViewById(R.id.refresh);
		close = (LinearLayout) findViewById(R.id.close);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		collect.setOnClickListener(this);
		recommend.setOnClickListener(this);
		add.setOnClickListener(this);
		chat.setOnClickListener(this);
		operate.setOnClickListener(this);
		change.setOnClickListener(this);
		refresh.setOnClickListener(this);
		close.setOnClickListener(this);
		ll_phone.setOnClickListener(this);

		SharedPreferences sp = Common.getUserInfo(this);

		// A stored type of "1" loses the collect and phone rows, and "-1" loses the whole bottom
		// tab and the phone row; any other value keeps everything.
		if (sp.getString("type", "").equals("1")) {
			collect.setVisibility(View.GONE);
			findViewById(R.id.line_1).setVisibility(View.GONE);
			ll_phone.setVisibility(View.GONE);
		} else if (sp.getString("type", "").equals("-1")) {
			bottom_tab.setVisibility(View.GONE);
			ll_phone.setVisibility(View.GONE);
		}
		// 关闭简历原因对话框
		dialog = new Dialog(this, R.style.AppDialog);
		dialog.setContentView(R.layout.close_reason_dialog);
		final RadioButton findJob = (RadioButton) dialog
				.findViewById(R.id.findJob);
		// Pre-checking the first option means a reason is selected even if the user taps OK
		// straight away.
		findJob.setChecked(true);
		final RadioButton noFind = (RadioButton) dialog
				.findViewById(R.id.noFind);
		final RadioButton other = (RadioButton) dialog.findViewById(R.id.other);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the request, so a failed close leaves the label
				// unchanged with no dialog to retry from.
				dialog.dismiss();
				// Each close sends only the reason chosen this time.
				RequestParams params = new RequestParams();
				if (findJob.isChecked()) {
					params.addBodyParameter("status_reason", "1");
				} else if (noFind.isChecked()) {
					params.addBodyParameter("status_reason", "2");
				} else if (other.isChecked()) {
					params.addBodyParameter("status_reason", "3");
				}
				ApiBase a = new ApiBase(JLdetailActivity.this,
						new OnApiListener() {

							@Override
							public void onSuccess(JSONObject result) {
								Toast.makeText(JLdetailActivity.this,
										"关闭成功！", Toast.LENGTH_SHORT).show();
								// The label text doubles as the open/closed state that the close
								// handler in onClick reads.
								tv_close.setText("开启");
							}
						});
				a.post("MyResume/close", params);

			}
		});
		// 打电话对话框
		callDialog = new Dialog(this, R.style.AppDialog);
		callDialog.setContentView(R.layout.call_dialog);
		Button queding = (Button) callDialog.findViewById(R.id.queding);
		Button cancel = (Button) callDialog.findViewById(R.id.cancel);
		// One listener serves both buttons; only the confirm button sends a request, and both
		// dismiss the dialog.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirming first records the call on the server with Apply/telphone and dials
				// only if that succeeds; on failure the server message is shown instead.
				if (v.getId() == R.id.queding) {
					ApiBase apiBase = new ApiBase(JLdetailActivity.this,
							new OnApiListener() {

								@Override
								public void onSuccess(JSONObject result) {
									// 直接打电话
									Intent phone = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phoneNum));

									startActivity(phone);
									// Re-queries isCached so hasCalled turns true and later taps
									// dial directly and show the full number.
									RefreshBottonPhone();
								}

								@Override
								public void onFailure(String msg) {
									super.onFailure(msg);
									Toast.makeText(JLdetailActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", getIntent()
							.getStringExtra("id"));
					params.addBodyParameter("type", "1");
					apiBase.post("Apply/telphone", params);
				}
				// Dismisses at once for both buttons, without waiting for the request.
				callDialog.dismiss();
			}
		};

		queding.setOnClickListener(listener);

		cancel.setOnClickListener(listener);
	}

	/**
	 * Loads another user's resume by id and fills every field, also setting uid, phoneNum, nick
	 * and strContent for the click handlers; parse errors stop filling at the failing field.
	 */
	public void getData(String id) {
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject object = result.getJSONObject("info");
					// 是否通过认证
					if (object.getString("attes").equals("1")) {
						renzheng_icon.setVisibility(View.VISIBLE);
					}

					// If the isCached reply already arrived with true, the full number is shown;
					// otherwise it is masked through Common.MosaicPhone until a call is recorded.
					phoneNum = object.getString("phone");
					if (hasCalled) {
						bottom_phone.setText(phoneNum);
					} else {
						bottom_phone.setText(Common.MosaicPhone(phoneNum));
					}
					uid = object.getString("uid");
					// Builds "nickname(sex，age岁）". With a birth year part of 0 the text ends in
					// ASCII ")", so "Li(女，)" becomes "Li(女)" and "Li()" with no known sex becomes
					// "Li"; the age branch ends with a full-width bracket, which neither cleanup
					// matches.
					String Sname = object.getString("nickname") + "(";
					if (object.getString("sex").equals("1")) {
						Sname += "男，";
					} else if (object.getString("sex").equals("2")) {
						Sname += "女，";
					}
					// Only the year before the first "-" is used, so the age is current year minus
					// birth year and ignores month and day.
					int birYear = Integer.parseInt(object.getString("birthday")
							.split("-")[0]);
					if (birYear != 0) {
						int nowYear = Integer.parseInt(Common.getTime("yyyy"));
						Sname += (nowYear - birYear) + "岁）";
					} else {
						Sname += ")";
					}
					if (Sname.contains("()")) {
						Sname = Sname.replace("()", "");
					}
					if (Sname.contains("，)")) {
						Sname = Sname.replace("，)", ")");
					}
					name.setText(Sname);
					// The summary keeps the formatted name and then gains pattern and job nature
					// texts, each followed by a comma.
					strContent = Sname;
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd  HH:mm");
					// update_time is in seconds, so it is multiplied by 1000 to get the
					// milliseconds SimpleDateFormat expects.
					update.setText(format.format(Long.parseLong(object
							.getString("update_time")) * 1000));
					experience.setText(object.getString("operation_time") + "年");
					AppContext appContext = (AppContext) getApplication();
					List<CategoryModel> models = appContext
							.getCategoryModels(JLdetailActivity.this);
					// Every category is checked, so with duplicate ids the last match wins; with
					// no match the type text stays as laid out.
					for (int i = 0; i < models.size(); i++) {
						if (object.getString("cate_id").equals(
								models.get(i).getId())) {
							type.setText(models.get(i).getName());
						}
					}

					// 左右手还是上下手
					if (object.getString("operation_type").equals("1")) {
						pattern.setText("左右手");
						strContent += "左右手,";
					} else if (object.getString("operation_type").equals("2")) {
						pattern.setText("上下手");
						strContent += "上下手,";
					} else {
						// Any operation_type other than "1" or "2" hides the whole pattern row.
						ll_pattern.setVisibility(View.GONE);
					}

					if (object.getString("job_nature").equals("1")) {
						nature.setText("全职");
						strContent += "全职,";
						// Full-time salary codes start at 1, so code 1 maps to index 0 of
						// salaryRanges.
						pay.setText(Common.salaryRanges[Integer
								.parseInt(object.getString("salary")) - 1]);
					} else if (object.getString("job_nature").equals("2")) {
						nature.setText("代班");
						strContent += "代班,";
						// Daily-wage codes are negative and are negated first: salary "-1" maps to
						// index 0 and "-3" to index 2.
						pay.setText(Common.dailyWageRanges[-(Integer
								.parseInt(object.getString("salary"))) - 1]);
					}

					JSONArray array = object.getJSONArray("hope_region");
					String hope_region = "";
					for (int i = 0; i < array.length(); i++) {
						// 地区只保留后两段
						String region = array.getJSONObject(i).getString(
								"region");
						// A region like "A B C" becomes "B C"; one with two parts or fewer is kept
						// whole. Results are joined with commas, e.g. "A B C" and "D E F" give "B
						// C,E F".
						String[] parts = region.split(" ");
						if (parts.length > 2) {
							region = parts[1] + " " + parts[2];
						}
						if (i == 0) {
							hope_region = region;
						} else
							hope_region += "," + region;

					}
					city.setText(hope_region);
					if (object.getString("user_status").equals("1")) {
						state.setText("在职");
					} else if (object.getString("user_status").equals("2")) {
						state.setText("待业");
					}

					// "0" leaves the availability text unchanged; other codes n map to
					// Common.fast_time[n - 1].
					if (!object.getString("fast_time").equals("0")) {
						time.setText(Common.fast_time[Integer.parseInt(object
								.getString("fast_time")) - 1]);
					}

					address.setText(object.getString("mregion"));

					String strHistory = "";
					// Inner try so a missing or malformed myDevice array leaves history unchanged
					// and the remaining fields are still filled.
					try {
						JSONArray ja = object.getJSONArray("myDevice");
						for (int i = 0; i < ja.length(); i++) {
							if (i == 0) {
								strHistory += ja.getJSONObject(i).getString(
										"name");
							} else {
								strHistory += ",  "
										+ ja.getJSONObject(i).getString("name");
							}
						}
						// 删除换行符
						strHistory = strHistory.replaceAll("\r|\n", "");
						history.setText(strHistory);
					} catch (JSONException e) {
					}

					content.setText(object.getString("info"));

					// An empty photo path skips loading, so the view keeps the placeholder
					// configured on bUtils.
					if (!object.getString("photo").equals("")) {
						bUtils.display(iv,
								"http://app.example/"
										+ object.getString("photo"));
					}

					// The level from Common.getLVbyScore is shown as "V" plus the number, and its
					// name comes from lvName[level - 1], so levels count from 1.
					lv_icon.setText("V"
							+ Common.getLVbyScore(Integer.parseInt(object
									.getString("score"))));
					lv_name.setText(Common.lvName[Common.getLVbyScore(Integer
							.parseInt(object.getString("score"))) - 1]);

					// Only "-1" changes the label here; other statuses keep the label from the
					// layout.
					if (object.getString("status").equals("-1")) {
						tv_close.setText("开启");
					}

					// Stored last, so it stays null if any earlier field failed to parse; it is
					// passed as the chat partner's nickname.
					nick = object.getString("nickname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		// The id travels in the URL path of a GET request.
		apiBase.get("Resume/getInfo/id/" + id);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Collect, recommend, add, chat and phone first require login and open LoginActivity
		// otherwise; the remaining cases drive the own-resume menu.
		switch (v.getId()) {
		// 收藏
		case R.id.collect:
			if (!Common.isLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				Toast.makeText(this, "还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				ApiBase apiBase = new ApiBase(this, new OnApiListener() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							// The local flip is immediately superseded by refreshCollect, which
							// reads the real state and the new collectID from the server.
							isCollect = !isCollect;
							refreshCollect();
							Toast.makeText(JLdetailActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				RequestParams params = new RequestParams();
				// The request depends on the current state. Removing needs the collection record
				// id (collectID), while adding sends the resume id from the intent with type "2".
				if (isCollect) {
					params.addBodyParameter("id", collectID);
					apiBase.post("Collect/delete", params);
				} else {
					params.addBodyParameter("mid", getIntent()
							.getStringExtra("id"));
					params.addBodyParameter("type", "2");
					apiBase.post("Collect/add", params);
				}
			}
			break;
		// 推荐
		case R.id.recommend:
			if (!Common.isLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				Toast.makeText(this, "还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				// Hands the summary text and resume id to the contact list so the resume can be
				// sent to a contact.
				Intent i = new Intent(this, ContactlistActivity.class);
				i.putExtra("content", strContent);
				i.putExtra("resume", true);
				i.putExtra("id", getIntent().getStringExtra("id"));
				startActivity(i);
			}
			break;
		// 添加为好友
		case R.id.add:
			if (!Common.isLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				Toast.makeText(this, "还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				// A null uid means the resume reply has not arrived or failed, so there is no one
				// to add yet.
				if (uid == null) {
					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
				} else if (uid.equals(AppContext.getInstance().getUserName())) {
					Toast.makeText(this, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, AddFriend_dialog.class);
					intent.putExtra("uid", uid);
					startActivityForResult(intent, 101);
				}

			}
			break;
		// 私信
		case R.id.chat:
			if (!Common.isLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				Toast.makeText(this, "还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				if (uid == null) {
					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
				} else if (uid.equals(AppContext.getInstance().getUserName())) {
					Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("userId", uid);
					intent.putExtra("nick", nick);
					startActivity(intent);
				}

			}
			break;
		case R.id.ll_phone:
			if (!Common.isLogin(this)) {
				startActivity(new Intent(this, LoginActivity.class));
				Toast.makeText(this, "还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				// After a call is recorded, dialing goes straight through; otherwise the confirm
				// dialog first records the call on the server.
				if (hasCalled) {
					// 直接打电话
					Intent phone = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phoneNum));

					startActivity(phone);
				} else {
					// Showing a dialog on a finishing activity would fail because its window is
					// going away.
					if (!isFinishing()) {
						callDialog.show();
					}
				}
			}
			break;

		// 我的简历，操作菜单
		case R.id.operate:

			// Toggles the menu and keeps operateMenuIsShow in step with its visibility.
			if (operateMenuIsShow) {
				operateMenu.setVisibility(View.GONE);
			} else {
				operateMenu.setVisibility(View.VISIBLE);
			}
			operateMenuIsShow = !operateMenuIsShow;
			break;
		// 换一份
		case R.id.change:
			operateMenu.setVisibility(View.GONE);
			operateMenuIsShow = false;
			// Request code 115 makes onActivityResult reload the resume, or close this screen if
			// nothing was picked.
			startActivityForResult(new Intent(this, MyJLActivity.class), 115);
			break;
		// 更新
		case R.id.refresh:
			operateMenu.setVisibility(View.GONE);
			operateMenuIsShow = false;
			ApiBase a = new ApiBase(this, new OnApiListener() {

				@Override
				public void onSuccess(JSONObject result) {
					Toast.makeText(JLdetailActivity.this, "恭喜你，更新简历成功！", Toast.LENGTH_SHORT)
							.show();
				}
			});
			a.post("MyResume/refresh", new RequestParams());
			break;
		case R.id.close:
			operateMenu.setVisibility(View.GONE);
			operateMenuIsShow = false;
			// Decides by the current label text: the close label opens the reason dialog, any
			// other label sends MyResume/open.
			if (tv_close.getText().toString().equals("关闭")) {
				if (!isFinishing()) {
					dialog.show();
				}
			} else {
				ApiBase api = new ApiBase(this, new OnApiListener() {

					@Override
					public void onSuccess(JSONObject result) {
						Toast.makeText(JLdetailActivity.this, "恭喜你，简历开启成功！", Toast.LENGTH_SHORT)
								.show();
						tv_close.setText("关闭");
					}
				});
				api.post("MyResume/open", new RequestParams());
			}
			break;
		default:
			break;
		}
	}

	// 101: 添加好友后发送请求
	// 115: 选择简历后重新获取简历信息，未选择则关闭页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A null data intent means the child returned no result; only request 115 reacts to that,
		// by finishing.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 101:
				// 添加好友
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在发送请求...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// The friend request is sent off the main thread, and the dialog and toasts are
				// updated through runOnUiThread because views may only be touched on the UI
				// thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							// 发送请求
							EMContactManager.getInstance().addContact(uid, data.getStringExtra("message"));
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证",
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											"请求添加好友失败:" + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
				break;
			case 115:
				RefreshData();
				break;
			default:
				break;
			}

		} else {
			// Leaving the resume picker without a choice closes this screen, since the own-resume
			// mode has nothing to show.
			if (requestCode == 115) {
				finish();
			}
		}

	}

	/**
	 * Loads the signed-in user's current resume and fills the same fields as getData, but also
	 * resets pattern visibility and both label states, because it runs again after a different
	 * resume is picked.
	 */
	private void RefreshData() {
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// 没有简历的情况
					if (result.getString("info").equals("null")) {
						// The reply's info is the string "null" when the user has no resume, so
						// the picker opens; its result flows back through request code 115.
						startActivityForResult(new Intent(
								JLdetailActivity.this, MyJLActivity.class), 115);
					} else {
						JSONObject object = result.getJSONObject("info");
						uid = object.getString("uid");
						String Sname = object.getString("nickname") + "(";
						if (object.getString("sex").equals("1")) {
							Sname += "男，";
						} else if (object.getString("sex").equals("2")) {
							Sname += "女，";
						}
						int birYear = Integer.parseInt(object
								.getString("birthday").split("-")[0]);
						if (birYear != 0) {
							int nowYear = Integer.parseInt(Common
									.getTime("yyyy"));
							Sname += (nowYear - birYear) + "岁）";
						} else {
							Sname += ")";
						}
						if (Sname.contains("()")) {
							Sname = Sname.replace("()", "");
						}
						if (Sname.contains("，)")) {
							Sname = Sname.replace("，)", ")");
						}
						name.setText(Sname);
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd  HH:mm");
						update.setText(format.format(Long.parseLong(object
								.getString("update_time")) * 1000));
						experience.setText(object.getString("operation_time")
								+ "年");
						AppContext appContext = (AppContext) getApplication();
						List<CategoryModel> models = appContext
								.getCategoryModels(JLdetailActivity.this);
						for (int i = 0; i < models.size(); i++) {
							if (object.getString("cate_id").equals(
									models.get(i).getId())) {
								type.setText(models.get(i).getName());
							}
						}

						// 左右手还是上下手
						if (object.getString("operation_type").equals("1")) {
							pattern.setText("左右手");
							// Visibility is set on both branches because a previous resume may
							// have hidden the row.
							ll_pattern.setVisibility(View.VISIBLE);
						} else if (object.getString("operation_type")
								.equals("2")) {
							pattern.setText("上下手");
							ll_pattern.setVisibility(View.VISIBLE);
						} else {
							ll_pattern.setVisibility(View.GONE);
						}

						if (object.getString("job_nature").equals("1")) {
							nature.setText("全职");
							pay.setText(Common.salaryRanges[Integer
									.parseInt(object.getString("salary")) - 1]);
						} else if (object.getString("job_nature").equals("2")) {
							nature.setText("代班");
							pay.setText(Common
									.dailyWageRanges[-(Integer.parseInt(object
											.getString("salary"))) - 1]);
						}

						JSONArray array = object.getJSONArray("hope_region");
						String hope_region = "";
						for (int i = 0; i < array.length(); i++) {
							// 地区只保留后两段
							String region = array.getJSONObject(i).getString(
									"region");
							String[] parts = region.split(" ");
							if (parts.length > 2) {
								region = parts[1] + " " + parts[2];
							}
							if (i == 0) {
								hope_region = region;
							} else
								hope_region += "," + region;
						}
						city.setText(hope_region);
						if (object.getString("user_status").equals("1")) {
							state.setText("在职");
						} else if (object.getString("user_status").equals("2")) {
							state.setText("待业");
						}

						if (!object.getString("fast_time").equals("0")) {
							time.setText(Common.fast_time[Integer
									.parseInt(object.getString("fast_time")) - 1]);
						}

						address.setText(object.getString("mregion"));

						String strHistory = "";
						// No inner try here, so a missing myDevice array jumps to the outer catch
						// and leaves content, photo, level and status unfilled.
						JSONArray ja = object.getJSONArray("myDevice");

						for (int i = 0; i < ja.length(); i++) {
							if (i == 0) {
								strHistory += ja.getJSONObject(i).getString(
										"name");
							} else {
								strHistory += ",  "
										+ ja.getJSONObject(i).getString("name");
							}
						}

						// 删除换行符
						strHistory = strHistory.replaceAll("\r|\n", "");
						history.setText(strHistory);
						content.setText(object.getString("info"));

						if (!object.getString("photo").equals("")) {
							bUtils.display(iv,
									"http://app.example/"
											+ object.getString("photo"));
						}
						lv_icon.setText("V"
								+ Common.getLVbyScore(Integer.parseInt(object
										.getString("score"))));
						lv_name.setText(Common.lvName[Common
								.getLVbyScore(Integer.parseInt(object
										.getString("score"))) - 1]);

						// Sets both states, since reloading after a switch must overwrite the
						// previous resume's label.
						if (object.getString("status").equals("-1")) {
							tv_close.setText("开启");
						} else if (object.getString("status").equals("1")) {
							tv_close.setText("关闭");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiBase.post("MyResume/getResume", new RequestParams());
	}

	/**
	 * Asks whether the current user already called about this resume and stores the answer in
	 * hasCalled for the phone row.
	 */
	private void RefreshBottonPhone() {
		// 该简历是否打过电话
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					// If the resume reply has not arrived yet, phoneNum is still null here;
					// getData then sees hasCalled true and shows the full number when it arrives.
					hasCalled = result.getBoolean("info");
					if (hasCalled) {
						bottom_phone.setText(phoneNum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		params.addBodyParameter("type", "1");
		apiBase.post("Apply/isCached", params);
	}

	/**
	 * The statistics calls come in onResume/onPause pairs so each visit to this screen is counted
	 * once.
	 */
	@Override
	protected void onResume() {
        // 百度统计
        StatService.onResume(this);
        super.onResume();
    }
	@Override
    protected void onPause() {
        // 百度统计
        StatService.onPause(this);
        super.onPause();
    }
}
