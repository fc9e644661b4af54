/*
 * Tests the place screens. These cover the city picker (ChangeAreaActivity) and the area picker
 * (ChangeCityActivity) reached from the résumé form and the subscription screen, the location
 * upload done by YtbService on time ticks, and the navigation map's PickPointView. The located
 * position comes from the stub.location system property, which two tests change. start runs the
 * splash until provinces and cities are loaded. result hands a finished picker's result back to
 * the screen that asked for it, because Robolectric does not deliver results. The map tests drive
 * BNMapController observers with tap and read points through point.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a_2;
import com.baidu.navisdk.ui.routeguide.a.b;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.PickPointView;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.map.ChangeAreaActivity;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.model.SortModel;
import com.talnelin.ytb.popupWindows.FindJLActivity;
import com.talnelin.ytb.popupWindows.MySubscriptionActivity;
import com.talnelin.ytb.user.MyJLActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.YtbService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Places: pick a city, pick an area, the location, its upload in the background, the navigation map's point picker (issue 17). */
public class PlaceTest extends AppTest {

	/**
	 * After a multi-pick in the résumé form: subscription -> area picker in the located city (北京), no chips ->
	 * switch city by search (pinyin) -> 成都, still there after the next second -> 武侯区.
	 */
	@Test
	public void pickAreaOfAnotherCity() throws Exception {
		// The account is made with a null nickname.
		account("1", null);
		MainActivity main = start();
		main.findViewById(R.id.iv_wode).performClick();
		main.findViewById(R.id.myResume).performClick();
		final JLdetailActivity detail = next(main, JLdetailActivity.class);
		// JLdetailActivity starts the form by itself. peek leaves that intent in place for next()
		// to take.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		MyJLActivity form = next(detail, MyJLActivity.class);
		form.findViewById(R.id.hope).performClick();
		ChangeCityActivity multi = next(form, ChangeCityActivity.class);
		// The first area pick happens in the résumé form's multi-pick screen, before the
		// subscription's own picker opens.
		waitArea((ListView) multi.findViewById(R.id.area_list), "东城区");
		shadowOf((ListView) multi.findViewById(R.id.area_list)).performItemClick(0);
		main.findViewById(R.id.iv_more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.subscription).performClick();
		MySubscriptionActivity sub = next(main, MySubscriptionActivity.class);
		settle();
		sub.findViewById(R.id.address).performClick();
		// The for-result request is kept so that result() can later reply to this exact request.
		Intent request = shadowOf(sub).peekNextStartedActivityForResult().intent;
		ChangeCityActivity pick = next(sub, ChangeCityActivity.class);
		final ListView areas = (ListView) pick.findViewById(R.id.area_list);
		waitArea(areas, "东城区");
		// Opened from the subscription, the picker starts in the located city (北京) and hides
		// moreCity and ok.
		assertEquals("北京", text(pick, R.id.localCity));
		assertEquals(View.GONE, pick.findViewById(R.id.moreCity).getVisibility());
		assertEquals(View.GONE, pick.findViewById(R.id.ok).getVisibility());

		pick.findViewById(R.id.tv_qiehuan).performClick();
		Intent change = shadowOf(pick).peekNextStartedActivityForResult().intent;
		ChangeAreaActivity city = next(pick, ChangeAreaActivity.class);
		settle();
		ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
		EditText search = (EditText) city.findViewById(R.id.filter_edit);
		// Searching 京 matches 北京 and 南京 and hides the hot-city header. Clearing the search brings
		// the header back, and the pinyin "cheng" matches only 成都.
		search.setText("京");
		assertEquals("北京 南京", rows(list));
		assertEquals(0, list.getHeaderViewsCount());
		search.setText("");
		assertEquals(1, list.getHeaderViewsCount());
		search.setText("cheng");
		assertEquals("成都", rows(list));
		shadowOf(list).performItemClick(0);
		// The chosen city goes back to the area picker, which then shows 成都, hides the location
		// hint, and reloads areas starting with 锦江区.
		assertEquals("成都", result(pick, change, city).getStringExtra("city"));
		assertEquals("成都", text(pick, R.id.localCity));
		assertEquals(View.INVISIBLE, pick.findViewById(R.id.tv_local_hint).getVisibility());
		waitArea(areas, "锦江区");
		// 1.5 seconds later the picker must still show 成都, not the located city.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("成都", text(pick, R.id.localCity));
		// provinces not loaded yet: the tap is dropped and they are fetched; the next tap goes through
		final AppContext app = (AppContext) pick.getApplication();
		// With the provinces cleared, tapping an area shows the network toast, keeps the picker
		// open and reloads the provinces. The same tap then succeeds.
		app.setProvinces(null);
		shadowOf(areas).performItemClick(3);
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getProvinces() != null;
			}
		});
		shadowOf(areas).performItemClick(3);
		Intent data = result(sub, request, pick);
		// The result carries the area, city and province names, each with its code. The area code
		// extra is named aresCode.
		assertEquals("武侯区 510107 成都 510100 四川省 510000", data.getStringExtra("area") + " "
				+ data.getStringExtra("aresCode") + " " + data.getStringExtra("city") + " " + data.getStringExtra("cityCode")
				+ " " + data.getStringExtra("province") + " " + data.getStringExtra("provinceCode"));
		// The subscription shows the address in province, city, area order.
		assertEquals("四川省 成都市 武侯区", text(sub, R.id.tv_address));
	}

	/**
	 * The city list: the located city's button, a list row returns that row's city (the hot-city header counted),
	 * the side bar jumps to a letter, and without a fix the located button asks for a city by hand.
	 */
	@Test
	public void cityList() throws Exception {
		account("1", null);
		start();
		ChangeAreaActivity city = Robolectric.buildActivity(ChangeAreaActivity.class).setup().get();
		settle();
		// The located-city button returns 北京 as the result's city.
		city.findViewById(R.id.localCity).performClick();
		assertEquals("北京", shadowOf(city).getResultIntent().getStringExtra("city"));

		// Clearing stub.location leaves the screen with no located city, and finally restores it
		// for the tests that follow.
		String fix = System.getProperty("stub.location");
		System.clearProperty("stub.location");
		try {
			city = Robolectric.buildActivity(ChangeAreaActivity.class).setup().get();
			settle();
			city.findViewById(R.id.localCity).performClick();
			assertEquals("定位失败，请手动选择城市", ShadowToast.getTextOfLatestToast());
			assertFalse(city.isFinishing());
		} finally {
			System.setProperty("stub.location", fix);
		}
		ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
		View sb = city.findViewById(R.id.sb);
		// Touching the side bar at 18.5/27 of its height gives the letter S, which is shown in the
		// hint view.
		float s = sb.getHeight() * 18.5f / 27;
		sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s, 0));
		assertEquals("S", text(city, R.id.hint));
		sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, s, 0));
		// After the touch ends and the looper idles, the list has jumped so that 上海 is the first
		// visible row and 苏州 is the third.
		ShadowLooper.idleMainLooper();
		assertEquals("上海", ((TextView) list.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		View row = list.getChildAt(2);
		assertEquals("苏州", ((TextView) row.findViewById(R.id.tv)).getText().toString());
		// The position passed is the adapter position, so the first visible position is added to
		// the child index 2.
		list.performItemClick(row, list.getFirstVisiblePosition() + 2, 0);
		assertEquals("苏州", shadowOf(city).getResultIntent().getStringExtra("city"));
	}

	/** Without the city list, and then with a located city that the list lacks (杭州), the area screens stay empty. */
	@Test
	public void locatedCityNotListed() throws Exception {
		ChangeCityActivity pick = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		settle();
		// Before start, no city list is loaded, so the area picker shows only the network toast.
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		// The location is moved to 杭州, a city the list lacks. This property is not restored
		// afterwards.
		System.setProperty("stub.location", "30.274,120.155,浙江省,杭州市,西湖区,南山路");
		account("1", null);
		start();
		pick = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		FindJLActivity resumes = Robolectric.buildActivity(FindJLActivity.class).setup().get();
		settle();
		assertEquals("杭州", text(pick, R.id.localCity));
		// The picker names 杭州 but has no area adapter, and the résumé search's address popup shows
		// 杭州 as well.
		assertNull(((ListView) pick.findViewById(R.id.area_list)).getAdapter());
		resumes.findViewById(R.id.address).performClick();
		assertEquals("杭州", ((TextView) HiringTest.popupView(R.id.localCity)).getText().toString());
	}

	/** After boot the service uploads the location on every 60th minute tick; the server keeps it. */
	@Test
	public void backgroundLocation() throws Exception {
		JSONObject me = account("1", null);
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		// The boot broadcast must start YtbService. Robolectric only records that start, so the
		// service is created and started by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(YtbService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(YtbService.class, service).create().startCommand(0, 1);
		// Fifty-nine ticks upload nothing. The sixtieth tick triggers the upload.
		for (int i = 0; i < 59; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		}
		settle();
		final String uid = me.getString("uid");
		assertNull(location(uid));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return location(uid) != null;
			}
		});
		// The stored point is the location taken from stub.location.
		assertEquals("39.915,116.404", location(uid).get("lat") + "," + location(uid).get("lng"));
	}

	/** The navigation map's point picker: show, tap the map, confirm as via point and as end point, back, style, release. */
	@Test
	public void pickPointOnNavigationMap() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		// A local subclass that calls the inherited constructor with this container, and turns
		// show(true) and show(false) into calls to d() and e().
		class Picker extends PickPointView {
			Picker() {
				super(activity, container, null);
			}

			void show(boolean on) {
				if (on)
					d();
				else
					e();
			}
		}
		Picker picker = new Picker();
		// Construction adds two children to the container: the picker's root view at index 0 and
		// the popup TextView at index 1.
		View root = container.getChildAt(0);
		TextView popup = (TextView) container.getChildAt(1);
		picker.show(true);
		assertEquals(View.VISIBLE, root.getVisibility());
		// a_2.b().state reads 4 after show(true) and 3 after show(false).
		assertEquals(4, a_2.b().state);
		b route = b.a();
		// Confirming before any map tap leaves the via-point count unchanged.
		int vias = route.viaPoints.size();
		container.findViewById(com.baidu.navisdk.R.id.btn_confirm_pickpoint).performClick();
		assertEquals(vias, route.viaPoints.size());

		// sPickPointType picks the popup label: 1 gives 设为途经点, 2 gives 设为终点, and 0 gives 选择此点.
		RGCacheStatus.sPickPointType = 1;
		tap(120, 80);
		assertEquals("设为途经点", popup.getText().toString());
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(4, ((RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel")).getPointSelectNode().getFrom());
		container.findViewById(com.baidu.navisdk.R.id.btn_confirm_pickpoint).performClick();
		assertEquals(View.GONE, popup.getVisibility());
		// The confirmed via point is appended at index vias, at the tapped coordinates 120,80.
		assertEquals("120,80", point(route.viaPoints.get(vias)));

		RGCacheStatus.sPickPointType = 2;
		tap(200, 300);
		assertEquals("设为终点", popup.getText().toString());
		// For an end point, the observer call (1, 263) is what stores the tapped 200,300 as
		// route.endPoint.
		BNMapController.getInstance().notifyObservers(1, 263, null);
		assertEquals("200,300", point(route.endPoint));

		RGCacheStatus.sPickPointType = 0;
		tap(10, 10);
		assertEquals("选择此点", popup.getText().toString());
		// The back button sends the 返回 event to RouteGuideFSM and hides the popup.
		container.findViewById(com.baidu.navisdk.R.id.btn_pickpoint_back).performClick();
		assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().lastEvent);
		assertEquals(View.GONE, popup.getVisibility());

		TextView title = (TextView) container.findViewById(com.baidu.navisdk.R.id.pickpoint_title_tv);
		// applyDayNightStyle(false) sets the title to #B2BDC1, and true sets it to #333333.
		picker.applyDayNightStyle(false);
		assertEquals(Color.parseColor("#B2BDC1"), title.getCurrentTextColor());
		picker.applyDayNightStyle(true);
		assertEquals(Color.parseColor("#333333"), title.getCurrentTextColor());
		picker.show(false);
		assertEquals(View.INVISIBLE, root.getVisibility());
		assertEquals(3, a_2.b().state);
		// Once hidden, and again after release, a tap leaves the popup hidden. release removes the
		// root view from the container.
		tap(50, 50);
		assertEquals(View.GONE, popup.getVisibility());
		picker.release();
		assertEquals(-1, container.indexOfChild(root));
		tap(50, 50);
		assertEquals(View.GONE, popup.getVisibility());
	}

	/** The app's start: the splash loads cities and regions, then the main screen. */
	private static MainActivity start() throws Exception {
		final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// is_first set to "false" sends the splash to MainActivity instead of GuideActivity.
		Common.setUserSetting(app, "is_first", "false");
		LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getProvinces() != null && app.getCitys(app) != null;
			}
		});
		// The splash starts MainActivity only after a delay, so the looper is run 2.5 seconds
		// ahead.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		return next(loding, MainActivity.class);
	}

	/**
	 * Waits until the area list has rows and its first CityModel has the given area name, which
	 * shows which city's areas are loaded.
	 */
	private static void waitArea(final ListView areas, final String first) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return areas.getAdapter() != null && areas.getAdapter().getCount() > 0
						&& ((CityModel) areas.getAdapter().getItem(0)).getAreaname().equals(first);
			}
		});
	}

	/** Hands the finished picker's result to the screen that asked for it, and returns it. */
	private static Intent result(Activity caller, Intent request, Activity picker) throws Exception {
		// The picker must already be finishing. Its result code and intent are passed to the
		// caller as a reply to request, then settle lets the caller process them.
		assertTrue(picker.isFinishing());
		Intent data = shadowOf(picker).getResultIntent();
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), data);
		settle();
		return data;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The city names in the list's rows (header not counted). */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Null items are skipped, so only SortModel rows are joined, separated by spaces.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) {
				sb.append(sb.length() > 0 ? " " : "").append(((SortModel) item).getName());
			}
		}
		return sb.toString();
	}

	private static void tap(int x, int y) {
		// Sends an ACTION_UP MotionEvent at x,y to the map controller's observers, with the values
		// 2 and 514 passed as they are.
		BNMapController.getInstance().notifyObservers(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String point(GeoPoint p) {
		// Longitude first, then latitude, both in E6 units, so a tap at (120, 80) is read back as
		// "120,80".
		return p.getLongitudeE6() + "," + p.getLatitudeE6();
	}

	private static Map<String, String> location(String uid) {
		// Returns the last row in the locations table that belongs to uid, or null if there is
		// none.
		Map<String, String> found = null;
		for (Map<String, String> l : server.table("locations")) {
			if (l.get("uid").equals(uid)) {
				found = l;
			}
		}
		return found;
	}
}
