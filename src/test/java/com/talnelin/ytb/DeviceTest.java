/*
 * Robolectric tests for the device-owner screens: the owner's device list, the device catalogue as
 * a picker, the device detail form, driver assignment, photo upload, and the brand and model
 * drop-downs. Tests seed server rows through api, adding devices and loading cities and categories
 * into AppContext, and then open screens from MainActivity. Results are passed between activities
 * by hand: peekNextStartedActivityForResult captures the request intent without consuming it, next
 * opens the target, and receiveResult hands the target's result intent back to the caller. Lists
 * are read through rows, which waits until the PullToRefreshListView holds n rows not counting
 * footers. Popups and dialogs are the latest ones Robolectric recorded.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnelin.ytb.Hire.AddDeviceDetailAvtivity;
import com.talnelin.ytb.Hire.DeviceIndexActivity;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.Hire.MyDeviceActivity;
import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.PullToRefresh.PullToRefreshListView;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.user.MyJLActivity;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.util.PhotoUntil;
import com.talnelin.ytb.view.ImageViewActivity;
import com.talnelin.ytb.view.PopBrands;
import com.talnelin.ytb.view.PopNumbers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Issue 14: my devices, the catalogue, device details, drivers, photos, and the brand/model drop-downs. */
public class DeviceTest extends AppTest {

	/** My devices from the me tab: two pages, the end of the list, deleting a row after confirming. */
	@Test
	public void myDevicesPageAndDelete() throws Exception {
		JSONObject u = account("2", "机主甲");
		// Eleven devices are one more than the ten the first page shows, so a second page is
		// needed.
		for (int i = 0; i < 11; i++) {
			addDevice(u, "1");
		}
		final MyDeviceActivity my = myDevices();
		final ListView lv = rows(my, 10);
		assertTrue(texts(lv.getChildAt(0)).contains("三一SY215C挖掘机 | 品牌:三一 | 型号:SY215C"));
		final PullToRefreshListView pLv = (PullToRefreshListView) my.findViewById(R.id.pLv);
		// The first scroll to the end loads page two with the eleventh row; the second finds
		// nothing more and shows the end-of-list toast.
		scrollToEnd(pLv, lv);
		rows(my, 11);
		scrollToEnd(pLv, lv);
		waitFor(toast("没有更多的数据了"));
		// The footer view is subtracted so that only device rows are counted.
		assertEquals(11, lv.getAdapter().getCount() - lv.getFooterViewsCount());

		// The list jumps back to the top and settles, so child 0 is the first row again.
		lv.setSelection(0);
		settle();
		// operate opens a popup menu whose delete item asks for confirmation in a dialog before
		// anything is removed.
		lv.getChildAt(0).findViewById(R.id.operate).performClick();
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除这条设备吗？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		waitFor(toast("删除成功"));
		// Deleting one of the eleven leaves ten at the server.
		assertEquals(10, mine(u).size());
		// The first row's joined texts begin with 1 and end with the 操作 label.
		assertEquals("1 | 三一SY215C挖掘机 | 品牌:三一 | 型号:SY215C | 操作", texts(rows(my, 10).getChildAt(0)));
	}

	/** Publish hiring's device row opens my devices as a picker; the tapped device comes back to the form. */
	@Test
	public void pickDeviceForHiring() throws Exception {
		JSONObject u = account("2", "机主乙");
		// Catalogue entry 7 is the device that later comes back to the hiring form by name.
		addDevice(u, "7");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_more).performClick();
		popup().getContentView().findViewById(R.id.publiczp).performClick();
		PublishHireActivity publish = next(main, PublishHireActivity.class);
		settle();
		publish.findViewById(R.id.device).performClick();
		// peek leaves the intent in the queue, so next can still open the picker; the intent is
		// kept to route the result back.
		Intent picker = shadowOf(publish).peekNextStartedActivityForResult().intent;
		MyDeviceActivity my = next(publish, MyDeviceActivity.class);
		rows(my, 1).performItemClick(rows(my, 1).getChildAt(0), 0, 0);
		// In picker mode, tapping a device finishes the device list instead of opening anything.
		assertTrue(my.isFinishing());
		// Robolectric does not deliver results between activities by itself, so the picker's
		// result intent is handed back here.
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, shadowOf(my).getResultIntent());
		assertEquals("柳工CLG856装载机", ((TextView) publish.findViewById(R.id.deviceName)).getText().toString());
	}

	/** The catalogue from my devices: type 挖掘机, brand 三一; then 装载机 without a brand, tap L956F; it is added and my list reloads. */
	@Test
	public void addFromCatalogue() throws Exception {
		JSONObject u = account("2", "机主丙");
		// Categories must be loaded first, or the catalogue's type popup has nothing to list.
		loaded();
		MyDeviceActivity my = myDevices();
		settle();
		my.findViewById(R.id.add).performClick();
		Intent intent = shadowOf(my).peekNextStartedActivityForResult().intent;
		DeviceIndexActivity index = next(my, DeviceIndexActivity.class);
		rows(index, 10);
		index.findViewById(R.id.brand).performClick();
		// The brand filter is refused with a toast until a type has been chosen.
		assertEquals("请先选择类型！", ShadowToast.getTextOfLatestToast());
		index.findViewById(R.id.type).performClick();
		ListView types = (ListView) popup().getContentView()
				.findViewById(R.id.patternList);
		assertEquals("挖掘机", ((CategoryModel) types.getAdapter().getItem(0)).getName());
		// Picking type 0 makes a brand grid popup appear; the brands condition waits for a showing
		// popup that contains gv.
		shadowOf(types).performItemClick(0);
		Callable<Boolean> brands = new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = popup();
				return p.isShowing() && p.getContentView().findViewById(R.id.gv) != null;
			}
		};
		waitFor(brands);
		GridView gv = (GridView) popup().getContentView()
				.findViewById(R.id.gv);
		// The first type has four brands.
		assertEquals(4, gv.getAdapter().getCount());
		shadowOf(gv).performItemClick(0);
		// Filtering by brand 0 leaves two models.
		final ListView lv = rows(index, 2);
		assertTrue(texts(lv).contains("SY75C"));
		// the next page keeps the filter, so there is none; the footer then stops loading
		scrollToEnd((PullToRefreshListView) index.findViewById(R.id.pLv), lv);
		waitFor(toast("没有更多数据了"));
		// Once nothing more is found, the footer's text goes back to the pull-up hint, which is
		// the end of the joined texts.
		assertTrue(texts(rows(index, 2)).endsWith("上拉加载更多"));
		// another type, its brands closed unpicked: a refresh shows that type's machines, 三一 dropped
		index.findViewById(R.id.type).performClick();
		// The same types ListView from the earlier popup is reused, and its third entry is picked.
		shadowOf(types).performItemClick(2);
		waitFor(brands);
		// The brand popup is closed without a pick.
		popup().dismiss();
		// HiringTest.pullDown performs the pull-to-refresh gesture on the list.
		HiringTest.pullDown(lv);
		waitFor(toast("刷新完成"));
		assertTrue(texts(rows(index, 2)).contains("临工L956F装载机"));
		// Tapping the row at position 1 adds that machine for the user and finishes the catalogue.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		waitFor(toast("添加成功"));
		assertTrue(index.isFinishing());
		// The user's new device row records catalogue id 8 for the tapped machine.
		assertEquals("8", mine(u).get(0).get("did"));
		// Delivering the catalogue's result makes my devices reload and show the added machine.
		shadowOf(my).receiveResult(intent, Activity.RESULT_OK, shadowOf(index).getResultIntent());
		assertTrue(texts(rows(my, 1)).contains("临工L956F装载机"));
	}

	/** The résumé's device history opens the catalogue in multi-select: chips, a repeat ignored, one removed, OK. */
	@Test
	public void pickSeveralForResume() throws Exception {
		account("1", "机手甲");
		loaded();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_wode).performClick();
		settle();
		main.findViewById(R.id.myResume).performClick();
		JLdetailActivity detail = next(main, JLdetailActivity.class);
		settle();
		// next is taken from the résumé detail screen, so it is that screen that opens
		// MyJLActivity after loading.
		MyJLActivity jl = next(detail, MyJLActivity.class);
		settle();
		jl.findViewById(R.id.history).performClick();
		Intent intent = shadowOf(jl).peekNextStartedActivityForResult().intent;
		DeviceIndexActivity index = next(jl, DeviceIndexActivity.class);
		ListView lv = rows(index, 10);
		LinearLayout chips = (LinearLayout) index.findViewById(R.id.moreDevice);
		// The OK button starts hidden.
		assertEquals(View.GONE, index.findViewById(R.id.ok).getVisibility());
		shadowOf(lv).performItemClick(0);
		// Tapping row 0 a second time adds no second chip, which the joined chip texts below
		// confirm.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(2);
		shadowOf(lv).performItemClick(4);
		// Each chip shows a name followed by its × mark; positions 0, 2 and 4 were picked.
		assertEquals("三一SY215C挖掘机 | × | 徐工XE215D挖掘机 | × | 卡特彼勒320D挖掘机 | ×", texts(chips));
		// Each chip is one child of the layout, so child 1 is the second chip; removing it leaves
		// the first and third.
		chips.getChildAt(1).performClick();
		index.findViewById(R.id.ok).performClick();
		assertTrue(index.isFinishing());
		shadowOf(jl).receiveResult(intent, Activity.RESULT_OK, shadowOf(index).getResultIntent());
		// The returned picks are joined with commas in tv_history.
		assertEquals("三一SY215C挖掘机,卡特彼勒320D挖掘机",
				((TextView) jl.findViewById(R.id.tv_history)).getText().toString());
		// a tick made before 返回 is not kept
		jl.findViewById(R.id.history).performClick();
		index = next(jl, DeviceIndexActivity.class);
		shadowOf(rows(index, 10)).performItemClick(1);
		// back(null) leaves without OK, so the extra tick is dropped.
		index.back(null);
		jl.findViewById(R.id.history).performClick();
		index = next(jl, DeviceIndexActivity.class);
		// Reopening rebuilds the chips from the saved selection only.
		assertEquals("三一SY215C挖掘机 | × | 卡特彼勒320D挖掘机 | ×", texts(index.findViewById(R.id.moreDevice)));
	}

	/** Device details from a device's menu: engine brand and searched model, date, city, hours, state; saved. */
	@Test
	public void editDetailsAndSave() throws Exception {
		JSONObject u = account("2", "机主丁");
		addDevice(u, "1");
		loaded();
		AddDeviceDetailAvtivity d = details(u);
		d.findViewById(R.id.type).performClick();
		// The model field refuses with a toast until an engine brand has been chosen.
		assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.brand).performClick();
		ListView brands = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// The brand dialog's first entry is checked by its text.
		assertEquals("康明斯", brands.getAdapter().getItem(0).toString());
		shadowOf(brands).performItemClick(0);
		// 发动机型号 before 康明斯's models have arrived does nothing
		d.findViewById(R.id.type).performClick();
		text(d, R.id.tv_brand, "康明斯");
		settle();
		d.findViewById(R.id.type).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		((EditText) types.findViewById(R.id.et)).setText("6bt");
		ListView lv = (ListView) types.findViewById(R.id.lv);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		text(d, R.id.tv_type, "6BTAA5.9");

		d.findViewById(R.id.date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 2 shows as 3 in tv_date, without zero
		// padding.
		date.updateDate(2015, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		text(d, R.id.tv_date, "2015-3-5");

		d.findViewById(R.id.address).performClick();
		// The request intent is captured before next opens the city screen, so the city result can
		// be routed back.
		Intent cityIntent = shadowOf(d).peekNextStartedActivityForResult().intent;
		final ChangeCityActivity city = next(d, ChangeCityActivity.class);
		final ListView areas = (ListView) city.findViewById(R.id.area_list);
		// The area list loads asynchronously; the test waits until it has entries before tapping
		// the first one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return areas.getAdapter() != null && areas.getAdapter().getCount() > 0;
			}
		});
		shadowOf(areas).performItemClick(0);
		shadowOf(d).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		// The address text begins with a space, exactly as the screen composes it.
		text(d, R.id.tv_address, " 北京 东城区");

		((EditText) d.findViewById(R.id.num)).setText("CH-001");
		((EditText) d.findViewById(R.id.motor_num)).setText("M-9");
		((EditText) d.findViewById(R.id.deviceLocal)).setText("工地仓库");
		((EditText) d.findViewById(R.id.describe)).setText("车况良好");
		// Tapping rest sets the state that is saved as status 2.
		d.findViewById(R.id.rest).performClick();
		d.findViewById(R.id.save).performClick();
		waitFor(toast("保存成功"));
		assertTrue(d.isFinishing());
		Map<String, String> row = mine(u).get(0);
		// The saved fields are joined with pipes into one string, so a mismatch shows them all at
		// once.
		assertEquals("CH-001|M-9|工地仓库|2015-3-5|车况良好|2|110101", row.get("chassis") + "|" + row.get("motor_identity")
				+ "|" + row.get("address") + "|" + row.get("fac_date") + "|" + row.get("info") + "|"
				+ row.get("status") + "|" + row.get("area"));
		// The saved engine brand and model ids are resolved through their own tables back to
		// names.
		assertEquals("康明斯/6BTAA5.9", row("motor_brands", row.get("motor_brand_id")).get("name") + "/"
				+ row("motor_numbers", row.get("motor_number_id")).get("name"));

		AddDeviceDetailAvtivity again = details(u);
		text(again, R.id.tv_brand, "康明斯");
		// the saved model stays once the brand's model list has loaded (its loading dialog closed)
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		text(again, R.id.tv_type, "6BTAA5.9");
		assertEquals("CH-001", ((EditText) again.findViewById(R.id.num)).getText().toString());
		// 发动机品牌 before the brand list has arrived does nothing
		Robolectric.buildActivity(AddDeviceDetailAvtivity.class, again.getIntent()).create().get()
				.findViewById(R.id.brand).performClick();
	}

	/** Drivers found by phone are ticked, added, shown "A,B" and saved with the device; an unknown phone hides add. */
	@Test
	public void assignDrivers() throws Exception {
		JSONObject a = account("1", "司机甲");
		JSONObject b = account("1", "司机乙");
		// The owner is created last, after the two driver accounts.
		JSONObject u = account("2", "机主戊");
		addDevice(u, "1");
		AddDeviceDetailAvtivity d = details(u);
		d.findViewById(R.id.driver).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et)).setText("00000000000");
		dialog.findViewById(R.id.btn).performClick();
		settle();
		assertEquals(View.GONE, dialog.findViewById(R.id.add).getVisibility());
		// The same dialog object is reused on every round; tapping driver shows it again.
		for (JSONObject driver : new JSONObject[] { a, b }) {
			final String phone = driver.getString("phone");
			d.findViewById(R.id.driver).performClick();
			((EditText) dialog.findViewById(R.id.et)).setText(phone);
			dialog.findViewById(R.id.btn).performClick();
			final ListView lv = (ListView) dialog.findViewById(R.id.lv);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The wait ends only when the search shows exactly one result containing this
					// driver's phone.
					return lv.getChildCount() == 1 && texts(lv).contains(phone);
				}
			});
			// item ticks the driver, and add then appends them to the device's drivers.
			lv.getChildAt(0).findViewById(R.id.item).performClick();
			dialog.findViewById(R.id.add).performClick();
		}
		text(d, R.id.tv_driver, "司机甲,司机乙");
		d.findViewById(R.id.save).performClick();
		waitFor(toast("保存成功"));
		List<String> saved = new ArrayList<String>();
		for (Map<String, String> o : server.table("operators")) {
			// operators rows for the saved device are collected in server order, which here is a
			// then b.
			if (o.get("mydevice_id").equals(mine(u).get(0).get("id"))) {
				saved.add(o.get("uid"));
			}
		}
		assertEquals("[" + a.getString("uid") + ", " + b.getString("uid") + "]", saved.toString());
		// Reopening the details shows the saved drivers again.
		text(details(u), R.id.tv_driver, "司机甲,司机乙");
	}

	/** Photos: from the album and the camera; one viewed full screen and deleted; a sixth refused. */
	@Test
	public void photos() throws Exception {
		JSONObject u = account("2", "机主己");
		addDevice(u, "1");
		final AddDeviceDetailAvtivity d = details(u);
		final LinearLayout content = (LinearLayout) d.findViewById(R.id.photo_content);
		// A small PNG in the cache directory stands in for both the album pick and the camera
		// shot.
		File png = png("album.png");
		pick(d, 0);
		Intent album = shadowOf(d).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album result carries the file's URI as its data.
		shadowOf(d).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(toast("上传成功"));
		// The camera path needs a content provider under the authority media, so MediaScanner is
		// registered under that name.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		pick(d, 1);
		Intent camera = shadowOf(d).peekNextStartedActivityForResult().intent;
		// The camera result brings no data, so the PNG is copied to PhotoUntil.getPhotopath, where
		// the camera photo is read from.
		copy(png, new File(PhotoUntil.getPhotopath()));
		// Clearing toasts drops the earlier upload toast before the camera result is delivered.
		ShadowToast.reset();
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After two uploads the photo row holds three children.
				return content.getChildCount() == 3;
			}
		});
		assertEquals(2, photos(u).size());

		// Tapping child 1 opens that photo full screen in ImageViewActivity.
		content.getChildAt(1).performClick();
		Intent view = shadowOf(d).peekNextStartedActivityForResult().intent;
		ImageViewActivity image = next(d, ImageViewActivity.class);
		// mAttacher being set shows that the viewer built its image helper.
		assertNotNull(image.mAttacher);
		image.findViewById(R.id.delete).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// photos(null) counts device photos of every user, so the wait sees the delete
				// however the row is attributed.
				return photos(null).size() == 1;
			}
		});
		settle();
		assertTrue(image.isFinishing());
		// The viewer's result is handed back so the detail screen drops the deleted photo.
		shadowOf(d).receiveResult(view, Activity.RESULT_OK, shadowOf(image).getResultIntent());
		assertEquals(2, content.getChildCount());
		assertEquals(1, photos(u).size());
		for (int i = 2; i <= 5; i++) {
			pick(d, 0);
			shadowOf(d).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
			// n is the child count expected after photo i; for example, i = 2 gives 3 children.
			final int n = i + 1;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return content.getChildCount() == n;
				}
			});
		}
		d.findViewById(R.id.photo).performClick();
		// With five photos uploaded, the add-photo button is refused with a toast.
		assertEquals("最多只能上传5张图片", ShadowToast.getTextOfLatestToast());
	}

	/** PopBrands over the catalogue screen: the category-1 brands, and its item-click hook gets the tapped brand. */
	@Test
	public void popBrands() throws Exception {
		// An account of type 2 with a null name is enough for the popups' requests.
		account("2", null);
		DeviceIndexActivity index = Robolectric.buildActivity(DeviceIndexActivity.class).setup().get();
		final PopBrands pop = new PopBrands(index);
		final String[] picked = new String[1];
		pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item's toString is its JSON text; the hook also closes the popup.
				picked[0] = parent.getAdapter().getItem(position).toString();
				pop.dismiss();
			}
		});
		pop.showAsDropDown(index.findViewById(R.id.type));
		assertTrue(pop.isShow());
		// The popup's content view is the ListView itself.
		final ListView lv = (ListView) popup().getContentView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The category-1 brand list is ready once four rows are laid out.
				return lv.getChildCount() == 4;
			}
		});
		assertEquals("三一 | 徐工 | 卡特彼勒 | 小松", texts(lv));
		shadowOf(lv).performItemClick(0);
		assertTrue(picked[0].contains("\"name\":\"三一\""));
		assertTrue(!pop.isShow());
	}

	/** PopNumbers over the catalogue screen: empty for brand 0, 三一's models after setBrandId(1); its hook. */
	@Test
	public void popNumbers() throws Exception {
		account("2", null);
		DeviceIndexActivity index = Robolectric.buildActivity(DeviceIndexActivity.class).setup().get();
		final PopNumbers pop = new PopNumbers(index);
		final String[] picked = new String[1];
		pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked[0] = parent.getAdapter().getItem(position).toString();
			}
		});
		pop.showAsDropDown(index.findViewById(R.id.brand));
		final ListView lv = (ListView) popup().getContentView();
		settle();
		// With no brand set, the model list stays empty.
		assertEquals(0, lv.getAdapter().getCount());
		// setBrandId(1) makes the popup load that brand's models into the same list.
		pop.setBrandId(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getChildCount() == 2;
			}
		});
		assertEquals("SY215C | SY75C", texts(lv));
		shadowOf(lv).performItemClick(1);
		// Position 1 is the second model, and the hook receives its JSON text.
		assertTrue(picked[0].contains("\"name\":\"SY75C\""));
		pop.dismiss();
		assertTrue(!pop.isShow());
	}

	// ------------------------------------------------------------------ helpers

	private static void addDevice(JSONObject u, String did) throws Exception {
		// MyDevice/add gives the user a device whose catalogue id is did.
		api("MyDevice/add", "uid", u.getString("uid"), "token", u.getString("token"), "id", did);
	}

	/** The user's devices at the server, newest first. */
	private static List<Map<String, String>> mine(JSONObject u) throws Exception {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : server.table("devices")) {
			if (d.get("uid").equals(u.getString("uid"))) {
				// Each match is inserted at the front, so the server's order is reversed.
				out.add(0, d);
			}
		}
		return out;
	}

	/**
	 * Returns the first row of the table whose id equals id, or null when none does.
	 */
	private static Map<String, String> row(String table, String id) {
		for (Map<String, String> r : server.table(table)) {
			if (r.get("id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** Device photos of the user's devices (of anyone's with null). */
	private static List<Map<String, String>> photos(JSONObject u) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		try {
			// A null user means no uid filter. A failure of getString is rethrown unchecked,
			// because the anonymous call methods that use this helper declare no checked
			// exceptions.
			String uid = u == null ? null : u.getString("uid");
			for (Map<String, String> p : server.table("uploads")) {
				// Only upload rows whose typeid is 5 are counted.
				if (p.get("typeid").equals("5") && (uid == null || p.get("uid").equals(uid))) {
					out.add(p);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	/** The cities and categories LodingActivity loads at the start. */
	private static void loaded() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// The parsed cities and categories are stored in AppContext, where the screens read them.
		app.setCitys(Parse.ParseCity((JSONArray) api("Region/getCities")));
		app.setCategoryModels(Parse.parseCategory((JSONArray) api("Category/index")));
	}

	/** My devices, opened from the me tab. */
	private static MyDeviceActivity myDevices() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_wode).performClick();
		main.findViewById(R.id.myDevice).performClick();
		// Nothing waits here; callers wait on the list afterwards with rows.
		return next(main, MyDeviceActivity.class);
	}

	/** Device details of the user's newest device, from its row's menu in my devices. */
	private static AddDeviceDetailAvtivity details(JSONObject u) throws Exception {
		MyDeviceActivity my = myDevices();
		// The wait requires the list to show all of the user's devices; child 0's menu then opens
		// details for the first row.
		ListView lv = rows(my, mine(u).size());
		lv.getChildAt(0).findViewById(R.id.operate).performClick();
		popup().getContentView().findViewById(R.id.add).performClick();
		AddDeviceDetailAvtivity d = next(my, AddDeviceDetailAvtivity.class);
		settle();
		return d;
	}

	/** The screen's list once it shows n rows. */
	private static ListView rows(Activity activity, final int n) throws Exception {
		final ListView lv = ((PullToRefreshListView) activity.findViewById(R.id.pLv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Footer views are subtracted so that only data rows count toward n.
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == n;
			}
		});
		return lv;
	}

	private static void scrollToEnd(PullToRefreshListView pLv, ListView lv) throws Exception {
		// The list scrolls by one height at a time, idling the main looper 20 ms after each step,
		// until the last item is visible or 20 steps have passed.
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight());
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		// Programmatic scrolling does not deliver an idle scroll state, so it is sent directly;
		// that is the event that triggers load-more.
		pLv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static PopupWindow popup() {
		// Robolectric records the latest popup on the application, whichever activity showed it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast does not count once a
				// newer one is shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void text(Activity a, int id, String expected) {
		assertEquals(expected, ((TextView) a.findViewById(id)).getText().toString());
	}

	/** Taps the add-photo button and the album (0) or camera (1) item of its menu. */
	private static void pick(AddDeviceDetailAvtivity d, int which) {
		d.findViewById(R.id.photo).performClick();
		// The add-photo menu is an AlertDialog list; item 0 is the album and item 1 the camera.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(which);
	}

	private static File png(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// An 8 by 8 ARGB bitmap is written as PNG; the quality argument of 100 does not affect
		// lossless PNG output.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static void copy(File from, File to) throws Exception {
		// Missing parent directories are created, and any existing file at the target is
		// overwritten.
		to.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(to);
		out.write(java.nio.file.Files.readAllBytes(from.toPath()));
		out.close();
	}
}
