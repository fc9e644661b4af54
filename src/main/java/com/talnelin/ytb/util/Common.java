/*
 * Gathers static helpers shared across the app: server URL and option-label constants, login and
 * settings storage in the private "userInfo" and "userSetting" preference files, date and
 * timestamp formatting, score-to-level lookups, view sizing, popup and keyboard helpers, and text
 * utilities. Every method is static, and apart from one static flag kept by the keyboard listener
 * between layout passes, state lives in SharedPreferences. setUserInfo writes the values that
 * isLogin, getUserInfo and clearCache later read, and logout empties them. The level helpers share
 * one set of score bands, and lvName is indexed by level minus one.
 */
package com.talnelin.ytb.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.model.CityModel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	public static final String site_url = "http://app.example/";
	public static final String bbs_url = "http://forum.example/";
	public static final String res_url = "http://app.example/";
	/**
	 * Every API endpoint path is appended to this base, so requests resolve under site_url's
	 * index.php entry.
	 */
	public static final String api_url = site_url + "index.php?s=/Api/";
	/**
	 * Evaluated once at class load from the external storage root, so it does not follow later
	 * storage changes.
	 */
	public static final String filePath = Environment.getExternalStorageDirectory()
			+ "/ytb/";
	public static final String IMAGE_TYPE_ZHAOPIN = "3";
	public static final String IMAGE_TYPE_MYDEVICE = "5";
	public static String[] salaryRanges = { "3000以下", "3000-4000", "4000-5000",
			"5000-6000", "6000以上", "面议" };
	public static String[] dailyWageRanges = { "300以下", "300-500", "500-600",
			"600以上", "面议" };
	public static String[] states = { "挖土", "挖山", "刷坡", "旋挖转", "大破碎", "拆房",
			"其他" };
	public static final String[] workYear = { "1年以内", "1-3年", "3-5年", "5年以上" };
	/**
	 * getLVNamebyScore reads entry lv-1, so the 13 names must stay aligned with the 13 levels that
	 * getLVbyScore returns, first name for level 1 and last for level 13.
	 */
	public static final String[] lvName = { "土渣", "小泥巴", "泥沙", "黏土", "昆山石",
			"黑铁", "青铜", "白银", "黄金", "铂金", "宝石", "钻石", "至尊" };
	public static final String[] fast_time = { "立即到岗", "三天内", "一周内", "一个月后" };
	public static final String[] reportTypes = { "散播虚假消息", "恶意人生攻击谩骂", "传销",
			"拖欠或不给工资", "其他" };
	
	public static final String WX_app_id = "YOUR_WX_APP_ID";
	public static final String tencent_app_id = "YOUR_TENCENT_APP_ID";
	
	/**
	 * Returns true only when no equals one of the four listed codes; the int is widened to long
	 * for each comparison.
	 */
	public static boolean isMunicipality(int no) {
		boolean isMusicipality = false;
		long[] array = { 110000, 120000, 310000, 500000 };
		for (int i = 0; i < array.length; i++) {
			if (no == array[i]) {
				isMusicipality = true;
				break;
			}
		}
		return isMusicipality;
	}

	/**
	 * Copies every top-level key into userInfo as a string, with numbers converted by getString; a
	 * key whose value cannot be read is logged and skipped while the rest are still written.
	 * apply() updates the in-memory values at once and writes to disk in the background.
	 */
	public static void setUserInfo(Context context, JSONObject userInfo) {
		SharedPreferences preferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Iterator<?> iterator = userInfo.keys();
		while (iterator.hasNext()) {
			try {
				String key = iterator.next().toString();
				editor.putString(key, userInfo.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.apply();
	}

	/**
	 * A setting that was never stored reads as the string "true" until setUserSetting writes
	 * another value.
	 */
	public static String getUserSetting(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences(
				"userSetting", Context.MODE_PRIVATE);
		return preferences.getString(name, "true");
	}

	public static void setUserSetting(Context context, String name,
			String value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"userSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.apply();
	}

	public static SharedPreferences getUserInfo(Context context) {
		return context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
	}

	/**
	 * Counts as logged in only when both uid and token are stored; if either is missing the result
	 * is false.
	 */
	public static boolean isLogin(Context context) {
		SharedPreferences userinfo = getUserInfo(context);
		if (userinfo.getString("uid", null) != null
				&& userinfo.getString("token", null) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clears every key in userInfo, so isLogin returns false afterwards.
	 */
	public static void logout(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Falls back to "1.0" if the package lookup throws.
	 */
	public static String getVersion(Context context) {
		String versionName = "1.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(),
					0);
			versionName = packinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * sTime is in seconds and is multiplied by 1000 for Time; zero or a negative value returns "".
	 * A null type acts as "normal", and any unmatched type uses the final else branch.
	 */
	public static String friendlyDate(long sTime, String type) {
		String date = "";
		if (type == null) {
			type = "normal";
		}
		if (sTime > 0) {
			sTime *= 1000;

			Time st = new Time();
			st.set(sTime);
			Time now = new Time();
			now.setToNow();

			long cTime = now.toMillis(false);
			// dTime is elapsed seconds, while dDay and dYear subtract calendar fields, so dDay is
			// a day-of-year difference rather than a count of 24-hour spans.
			long dTime = (cTime - sTime) / 1000;
			long dDay = now.yearDay - st.yearDay;
			long dYear = now.year - st.year;

			if (type.equals("normal")) {
				if (dTime < 60) {
					// 一分钟
					if (dTime < 10) {
						date = "刚刚";
					} else {
						// dTime/10 is already integer division, so this rounds down to tens: 37
						// seconds gives 30 and "30秒前".
						date = (int) (Math.floor(dTime / 10) * 10) + "秒前";
					}

				} else if (dTime < 3600) {
					// 一小时
					date = dTime / 60 + "分钟前";

				} else {
					// 如果一天
					if (dYear == 0 && dDay == 0) {
						// Hour and minute are not zero-padded, so 9:05 prints as 9:5.
						date = "今天" + st.hour + ":" + st.minute;

					} else if (dYear == 0) {
						// 不足一年
						date = (st.month + 1) + "月" + st.monthDay + "日 "
								+ st.hour + ":" + st.minute;

					} else {
						date = st.year + "-" + (st.month + 1) + "-"
								+ st.monthDay + " " + st.hour + ":" + st.minute;
					}
				}
			} else if (type.equals("xiang")) {
				date = st.year + "-" + (st.month + 1) + "-" + st.monthDay;

			} else if (type.equals("huo")) {
				date = st.year + "/" + (st.month + 1) + "/" + st.monthDay;

			} else if (type.equals("mohu")) {
				if (dTime < 60) {
					date = dTime + "秒前";
				} else if (dTime < 3600) {
					date = (int) Math.floor(dTime / 60) + "分钟前";
				} else if (dTime >= 3600 && dDay == 0) {
					// Only reached when the time is at least an hour ago and still on the same day
					// of year: 7300 seconds gives 7300/3600 = 2 and "2小时前".
					date = (int) Math.floor(dTime / 3600) + "小时前";
				} else if (dDay > 0 && dDay <= 7) {
					date = (int) Math.floor(dDay) + "天前";
				} else if (dDay > 7 && dDay <= 30) {
					// 20 days gives 20/7 = 2 and "2周前"; 45 days falls to the next branch and gives
					// 45/30 = 1 and "1个月前".
					date = (int) Math.floor(dDay / 7) + "周前";
				} else if (dDay > 30) {
					date = (int) Math.floor(dDay / 30) + "个月前";
				}
			} else if (type.equals("full")) {
				date = st.year + "-" + (st.month + 1) + "-" + st.monthDay + " "
						+ st.hour + ":" + st.minute + ":" + st.second;

			} else if (type.equals("ymd")) {
				date = st.year + "-" + (st.month + 1) + "-" + st.monthDay;

			} else {
				// Fallback shows a relative time for under a day and the full date and time
				// otherwise.
				if (dTime < 60) {
					date = dTime + "秒前";
				} else if (dTime < 3600) {
					date = (int) Math.floor(dTime / 60) + "分钟前";
				} else if (dTime >= 3600 && dDay == 0) {
					date = (int) Math.floor(dTime / 3600) + "小时前";
				} else if (dYear == 0) {
					date = st.year + "-" + (st.month + 1) + "-" + st.monthDay
							+ " " + st.hour + ":" + st.minute + ":" + st.second;
				} else {
					date = st.year + "-" + (st.month + 1) + "-" + st.monthDay
							+ " " + st.hour + ":" + st.minute + ":" + st.second;
				}
			}
		}
		return date;
	}

	/**
	 * Returns a new array with every element except the one at index, leaving the input unchanged;
	 * an index outside 0..length-1 yields a full copy.
	 */
	public static JSONArray removeAtIndex(JSONArray array, int index) {
		JSONArray data = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				try {
					data.put(array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return data;
	}

	/**
	 * Bands are tested in order, so a boundary score falls to the lower level: 200 gives 1, 500
	 * gives 2, 1000 gives 3, 1500 gives 4. Any score at or below 200, negatives included, gives 1,
	 * and anything above 500000 gives 13.
	 */
	public static int getLVbyScore(int score) {
		int lv = -1;
		if (score <= 200) {
			lv = 1;
		} else if (score >= 200 && score <= 500) {
			lv = 2;
		} else if (score >= 500 && score <= 1000) {
			lv = 3;
		} else if (score > 1000 && score <= 2000) {
			lv = 4;
		} else if (score > 2000 && score <= 3000) {
			lv = 5;
		} else if (score > 3000 && score <= 5000) {
			lv = 6;
		} else if (score > 5000 && score <= 10000) {
			lv = 7;
		} else if (score > 10000 && score <= 20000) {
			lv = 8;
		} else if (score > 20000 && score <= 50000) {
			lv = 9;
		} else if (score > 50000 && score <= 100000) {
			lv = 10;
		} else if (score > 100000 && score <= 200000) {
			lv = 11;
		} else if (score > 200000 && score <= 500000) {
			lv = 12;
		} else if (score > 500000) {
			lv = 13;
		}

		return lv;
	}

	/**
	 * Returns the fixed value listed for levels 1 to 12; level 13 and any other input give 0.
	 */
	public static int getNextLVScore(int lv) {
		int score = 0;

		switch (lv) {
		case 1:
			score = 200;
			break;
		case 2:
			score = 300;
			break;
		case 3:
			score = 500;
			break;
		case 4:
			score = 1000;
			break;
		case 5:
			score = 1000;
			break;
		case 6:
			score = 2000;
			break;
		case 7:
			score = 5000;
			break;
		case 8:
			score = 10000;
			break;
		case 9:
			score = 30000;
			break;
		case 10:
			score = 50000;
			break;
		case 11:
			score = 100000;
			break;
		case 12:
			score = 300000;
			break;
		case 13:
			score = 0;
			break;

		}

		return score;
	}

	/**
	 * Distance from score to the top of its band, with bands tested in the same order as
	 * getLVbyScore: 750 lies in 500..1000 and gives 250. A score exactly on a band's top gives 0,
	 * and so does any score above 500000.
	 */
	public static int getNextLVNeedScore(int score) {
		int needscore = 0;

		if (score <= 200) {
			needscore = 200 - score;
		} else if (score >= 200 && score <= 500) {
			needscore = 500 - score;
		} else if (score >= 500 && score <= 1000) {
			needscore = 1000 - score;
		} else if (score > 1000 && score <= 2000) {
			needscore = 2000 - score;
		} else if (score > 2000 && score <= 3000) {
			needscore = 3000 - score;
		} else if (score > 3000 && score <= 5000) {
			needscore = 5000 - score;
		} else if (score > 5000 && score <= 10000) {
			needscore = 10000 - score;
		} else if (score > 10000 && score <= 20000) {
			needscore = 20000 - score;
		} else if (score > 20000 && score <= 50000) {
			needscore = 50000 - score;
		} else if (score > 50000 && score <= 100000) {
			needscore = 100000 - score;
		} else if (score > 100000 && score <= 200000) {
			needscore = 200000 - score;
		} else if (score > 200000 && score <= 500000) {
			needscore = 500000 - score;
		}

		return needscore;
	}

	/**
	 * Looks up lvName[lv-1]; for example a score of 1500 is level 4 and gives the fourth name.
	 */
	public static String getLVNamebyScore(int score) {
		String lvName = "";
		int lv = getLVbyScore(score);
		if (lv > 0) {
			lvName = Common.lvName[lv - 1];
		}

		return lvName;
	}

	/**
	 * Sizes a ListView to show all rows at once. Each adapter view is measured unconstrained
	 * (measure(0, 0) is UNSPECIFIED), and one divider is added between each pair: three 100 px
	 * rows with a 2 px divider give 304. The list must already have layout params; a null list or
	 * adapter returns without change.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int height = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Removes the cached bitmap stored under res_url plus the saved photo path; with no photo
	 * stored, the key is res_url alone.
	 */
	public static void clearCache(Context context) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.clearCache(res_url
				+ getUserInfo(context).getString("photo", ""));
	}

	public interface  OnSoftKeyBoardVisibleListener{
		public void onSoftKeyBoardVisible(boolean isVisible);
	}
	
	/**
	 * Shared by every listener registered through the method below, so when more than one window
	 * is registered, each compares against whichever listener ran last.
	 */
	static boolean sLastVisiable = false;

	public static void addOnSoftKeyBoardVisibleListener(Activity activity,
			final OnSoftKeyBoardVisibleListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				boolean isVisible = false;
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// Visible frame height over decor height: 1000 out of 1920 is about 0.52, below
				// 0.8, so the keyboard counts as shown.
				int displayHight = rect.bottom - rect.top;
				int hight = decorView.getHeight();
				
				//大小超过百分之20，则键盘弹出
				if ((double) displayHight / hight < 0.8) {
					isVisible = true;
				}
				
				// The callback fires only when the state changes, not on every layout pass.
				if (isVisible != sLastVisiable) {
					listener.onSoftKeyBoardVisible(isVisible);
				}
				
				sLastVisiable = isVisible;
			}
		});
	}

	/**
	 * Stores info in a preference file named after key, under that same key, which is where
	 * getDataFromMemory reads it back.
	 */
	public static void setDataToMemory(String info, Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, info);
		editor.apply();
	}

	public static List<CityModel> getDataFromMemory(Context context, String key) {
		
		List<CityModel> list = null;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			try {
				// With nothing stored, the default "" is not a JSON array, so parsing throws and
				// null is returned; a null context also returns null.
				JSONArray res = new JSONArray(preferences.getString(key, ""));
				list = Parse.ParseCity(res);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return list;

	}
	/**
	 * 按指定格式获取系统时间
	 * 
	 * @param format
	 * @return
	 */
	public static String getTime(String format) {
		// Uses the default locale and time zone; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	/**
	 * 验证手机号码
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: 13 followed by any digit, 15 followed by any digit but 4, or
		// 18 followed by 0 or 5 to 9, then eight more digits.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	
	/**
	 * 弹出popupwindow
	 * @param child  偏置的view
	 * @param activity
	 * @return PopupWindow
	 */
	public static PopupWindow creatPopupWindow(View child,Activity activity)  
	{  
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Width spans the full display width in pixels, and height wraps the content view.
		PopupWindow popWindow = new PopupWindow(child, dm.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);  
		popWindow.setFocusable(true);  
		// 设置PopupWindow可触摸  
		popWindow.setOutsideTouchable(true);  
		// 设置非PopupWindow区域可触摸  
		popWindow.setBackgroundDrawable(new BitmapDrawable());  
		popWindow.setTouchInterceptor(new View.OnTouchListener()  
		{  
			@Override  
			public boolean onTouch(View v, MotionEvent event)  
			{  

				return false;  
			// 这里如果返回true的话，touch事件将被拦截  
			// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
			}  
		});
		return popWindow;  
	}
	
	/**
	 * 手机号马赛克化
	 * @param phone
	 * @return String
	 */
	public static String MosaicPhone(String phone){
		// Needs at least 7 characters, and shorter input throws StringIndexOutOfBoundsException;
		// "13812345678" becomes "138****5678".
		String phoneHead = phone.substring(0, 3);
		String phoneFoot = phone.substring(7);
		return phoneHead + "****" + phoneFoot;
		
	}
	/**
	 * 时间戳转时间字符串
	 * @param stamp
	 * @param format
	 * @return String
	 */
	public static String getTimeforStamp(String stamp,String  format){
		
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat(format);
		// stamp is Unix seconds as a decimal string and is scaled to milliseconds; a non-numeric
		// value throws NumberFormatException.
		return simpleDateFormat.format(Long.parseLong(stamp)*1000);
		
	}
	
	/**
	 * 保存文件到SD卡
	 * @param content 内容
	 */
	public static  void saveFile(String content) {
		// Uses the download cache directory when external storage is not mounted.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		String filePath = null;
		if (hasSDCard) { // SD卡根目录
			filePath = Environment.getExternalStorageDirectory().toString() + File.separator
					+ "hello.txt";
		} else { // 系统下载缓存根目录
			filePath = Environment.getDownloadCacheDirectory().toString() + File.separator + "hello.txt";
		}
		System.out.println(filePath);
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			// Overwrites any existing content using the platform default charset; failures are
			// printed and not rethrown.
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(content.getBytes());
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//定义script的正则表达式 
	 private static final String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; 
	    //定义style的正则表达式
	    private static final String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; 
	    //定义HTML标签的正则表达式
	    private static final String regEx_html = "<[^>]+>"; 
	    //定义空格回车换行符 
	    private static final String regEx_space = "\\s*|\t|\r|\n";
/**
 * Script and style blocks are removed first so their contents go with them, then the remaining
 * tags, then all whitespace, including spaces between words: "<p>a b</p>" becomes "ab".
 */
public static String delHTMLTag(String htmlStr){ 
        Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE);
        Matcher m_script=p_script.matcher(htmlStr);
        htmlStr=m_script.replaceAll(""); //过滤script标签
         
        Pattern p_style=Pattern.compile(regEx_style,Pattern.CASE_INSENSITIVE); 
        Matcher m_style=p_style.matcher(htmlStr); 
        htmlStr=m_style.replaceAll(""); //过滤style标签
         
        Pattern p_html=Pattern.compile(regEx_html,Pattern.CASE_INSENSITIVE);
        Matcher m_html=p_html.matcher(htmlStr);
        htmlStr=m_html.replaceAll(""); //过滤html标签
        Pattern p_space=Pattern.compile(regEx_space,Pattern.CASE_INSENSITIVE); 
        Matcher m_space=p_space.matcher(htmlStr); 
        htmlStr=m_space.replaceAll(""); //过滤空格回车标签 
        return htmlStr.trim(); //返回文本字符串 
    } 
}
