/*
 * Drives the profile screens of the app end to end: basic data and avatar, real-name verification,
 * invite sharing and the profile editor with its region picker. Each test creates an account,
 * opens screens through MainActivity or directly, then checks both the views and the server's user
 * row found by uid. Screens started for a result are linked back with result, which passes a
 * finished child's result code and intent to its caller. Asynchronous replies are awaited with
 * waitFor conditions, such as a view's text, the latest toast or a bitmap's width, rather than
 * fixed delays.
 */
package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.user.BasicDataActivity;
import com.talnelin.ytb.user.IdentityActivity;
import com.talnelin.ytb.user.InviteActivity;
import com.talnelin.ytb.user.ProfileActivity;
import com.talnelin.ytb.user.ProfileEditActivity;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.PhotoUntil;
import com.talnelin.ytb.view.ShareDialog;
import com.talnelin.ytb.view.region.RegionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/** Basic data, avatar, real-name verification, invite and share, profile with the region picker (issue 11). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	/** Writes a 6x4 PNG, as the album or the camera leaves one. */
	private static File png(File file) throws Exception {
		// The 6-pixel width is what waitWidth looks for later, so a loaded image of width 6 shows
		// that this file, not a placeholder, reached the view.
		Bitmap b = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// The cache dir or the camera's photo path may not exist yet, and FileOutputStream fails
		// on a missing parent directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The me tab of the stored user. */
	private static MainActivity meTab() throws Exception {
		// The activity is built fresh each time, so a test that calls this after creating another
		// account gets a new main screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_wode).performClick();
		settle();
		return main;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing the text (buttons without an id, wired by android:onClick). */
	private static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// If no view shows the text, get(0) throws IndexOutOfBoundsException and the test fails at
		// this point.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void result(Activity caller, Activity child) {
		// The child must have called finish, so its result code and intent are final before they
		// are handed over.
		assertTrue(child.isFinishing());
		// The child's own starting intent identifies which startActivityForResult request this
		// result answers.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	private static void waitWidth(final ImageView view, final int width) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An image still loading, or a default drawable that is not a BitmapDrawable,
				// keeps the condition false until the expected bitmap arrives.
				return view.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
			}
		});
	}

	private static void waitText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	private static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Map<String, String> user(JSONObject me) throws Exception {
		// Matches the account's uid against each row's id column. The result is null if none
		// matches, so callers that call get on it fail with a NullPointerException.
		for (Map<String, String> u : server.table("users"))
			if (me.getString("uid").equals(u.get("id")))
				return u;
		return null;
	}

	@Test
	public void basicData() throws Exception {
		final JSONObject me = account("0", "小李");
		// The start loads the city list that the area picker reads.
		Robolectric.buildActivity(LodingActivity.class).setup();
		// The city list is needed before the basic-data city picker opens, so the test waits for
		// it here.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AppContext) RuntimeEnvironment.getApplication()).getCitys(RuntimeEnvironment.getApplication()) != null;
			}
		});
		MainActivity main = meTab();
		assertEquals("小李", text(main, R.id.username));
		click(main, R.id.mydata);
		BasicDataActivity basic = next(main, BasicDataActivity.class);
		assertEquals("小李", text(basic, R.id.et_nickName));
		assertEquals("游客", text(basic, R.id.tv_type));
		// The edit button switches the form to editable. After the save it shows again, which the
		// VISIBLE check below confirms.
		click(basic, R.id.iv_edit);
		((EditText) basic.findViewById(R.id.et_nickName)).setText("老李");
		((EditText) basic.findViewById(R.id.job)).setText("司机");
		click(basic, R.id.man);
		click(basic, R.id.tv_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May, and the field below reads
		// "1985-5-20".
		date.updateDate(1985, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1985-5-20", text(basic, R.id.tv_birthday));
		click(basic, R.id.tv_city);
		ChangeCityActivity pick = next(basic, ChangeCityActivity.class);
		final ListView areas = (ListView) pick.findViewById(R.id.area_list);
		// The picker fills its list after loading. Waiting for more than one row means row 1
		// exists before it is tapped.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return areas.getAdapter() != null && areas.getAdapter().getCount() > 1;
			}
		});
		shadowOf(areas).performItemClick(1);
		result(basic, pick);
		click(basic, R.id.rider);
		click(basic, R.id.save);
		// tv_type changes to 机手 only after the save's reply is applied, so this wait also means
		// the server row is already written.
		waitText(basic, R.id.tv_type, "机手");
		assertEquals(View.VISIBLE, basic.findViewById(R.id.iv_edit).getVisibility());
		// The saved fields are checked on the server row: the 男 choice is stored as sex "1" and
		// the rider choice as type "1".
		Map<String, String> u = user(me);
		assertEquals("老李", u.get("nickname"));
		assertEquals("1", u.get("sex"));
		assertEquals("1985-5-20", u.get("birthday"));
		assertEquals("1", u.get("type"));
		assertEquals("司机", u.get("profession"));
		assertEquals("110102", u.get("area"));
		assertEquals("北京市 西城区", text(basic, R.id.tv_city).trim());
		// The locally stored user info is updated as well as the server.
		assertEquals("1", Common.getUserInfo(basic).getString("type", ""));
		clickText(basic, "返回");
		result(main, basic);
		assertEquals("老李", text(main, R.id.username));
		// The résumé entry on the me tab appears once the account type is "1", as set above.
		assertEquals(View.VISIBLE, main.findViewById(R.id.myResume).getVisibility());
		// A 男 account that edits only its nickname stays 男, a 保密 one 保密.
		rename(main, me, "李师傅");
		assertEquals("1", user(me).get("sex"));
		JSONObject other = account("0", "小王");
		rename(meTab(), other, "王师傅");
		assertEquals("0", user(other).get("sex"));
	}

	/** Saves the basic data with only the nickname changed and waits for the server to have it. */
	private static void rename(MainActivity main, final JSONObject who, final String nick) throws Exception {
		click(main, R.id.mydata);
		BasicDataActivity basic = next(main, BasicDataActivity.class);
		click(basic, R.id.iv_edit);
		((EditText) basic.findViewById(R.id.et_nickName)).setText(nick);
		click(basic, R.id.save);
		// The only check is that the new nickname reached the server. The callers then read sex
		// from the same row to see that it was left alone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return nick.equals(user(who).get("nickname"));
			}
		});
	}

	@Test
	public void avatar() throws Exception {
		JSONObject me = account("2", null);
		MainActivity main = meTab();
		click(main, R.id.mydata);
		BasicDataActivity basic = next(main, BasicDataActivity.class);
		click(basic, R.id.changetx);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("从相册选择", shadowOf(choose).getItems()[0].toString());
		// Item 0 is the album choice, so the started intent is checked for ACTION_PICK.
		shadowOf(choose).clickOnItem(0);
		Intent album = shadowOf(basic).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File photo = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
		// The album's reply carries the picked file as a file URI in the result data.
		shadowOf(basic).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitWidth((ImageView) basic.findViewById(R.id.touxiang), 6);
		// The stored photo path must equal the server's photo column, so both the local cache and
		// the upload are checked.
		String path = Common.getUserInfo(basic).getString("photo", "");
		assertEquals(path, user(me).get("photo"));
		assertTrue(path.endsWith(".png"));
		clickText(basic, "返回");
		result(main, basic);
		// After returning, the me tab's own avatar view must also load the new 6-pixel-wide image.
		waitWidth((ImageView) main.findViewById(R.id.photo), 6);
	}

	@Test
	public void identity() throws Exception {
		final JSONObject me = account("1", null);
		MainActivity main = meTab();
		click(main, R.id.renzheng);
		IdentityActivity id = next(main, IdentityActivity.class);
		// Each press of ok reports only the first missing field, in the order name, ID number,
		// photo. So the test fills them one by one and checks each toast.
		click(id, R.id.ok);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) id.findViewById(R.id.name)).setText("张三");
		click(id, R.id.ok);
		assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) id.findViewById(R.id.num)).setText("110101199001011234");
		click(id, R.id.ok);
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		// Registers MediaScanner as the provider for MediaStore's authority before the camera path
		// is used.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(id, R.id.photo);
		// Item 1 is the camera choice, and its intent must be ACTION_IMAGE_CAPTURE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(id).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera reply carries no data (null below), so the picture is written to the path
		// PhotoUntil gives, where the activity reads it.
		png(new File(PhotoUntil.getPhotopath()));
		shadowOf(id).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo is uploaded once picked, before ok is pressed, so the server's identity_photo
		// column fills first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return user(me).get("identity_photo").length() > 0;
			}
		});
		waitWidth((ImageView) id.findViewById(R.id.iv_photo), 6);
		// The hint text is hidden once a photo is shown.
		assertEquals(View.GONE, id.findViewById(R.id.tv_photo).getVisibility());
		click(id, R.id.ok);
		toast("认证提交成功，等待审核！");
		result(main, id);
		assertEquals("认证中", text(main, R.id.renzhengIng));
		assertEquals(View.VISIBLE, main.findViewById(R.id.renzhengIng).getVisibility());
		// After submission the server row holds the real name and attes "2", and the me tab shows
		// 认证中.
		assertEquals("2", user(me).get("attes"));
		assertEquals("张三", user(me).get("realname"));
	}

	@Test
	public void invite() throws Exception {
		JSONObject me = account("1", null);
		MainActivity main = meTab();
		click(main, R.id.invite);
		InviteActivity invite = next(main, InviteActivity.class);
		assertEquals(me.getString("uid"), text(invite, R.id.uid));
		File image = new File(Common.filePath + "share_register.png");
		// Deleting the share image first means the length check on the first pass proves the share
		// button wrote it again.
		image.delete();
		int[] targets = { R.id.share_wechat, R.id.share_friends, R.id.share_qq, R.id.share_qzone };
		for (int target : targets) {
			// The share dialog is opened anew for each of the four targets. A click on any target
			// must close it.
			click(invite, R.id.btn);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d instanceof ShareDialog && d.isShowing();
				}
			});
			assertTrue(image.length() > 0);
			Dialog share = ShadowDialog.getLatestDialog();
			share.findViewById(target).performClick();
			assertFalse(share.isShowing());
		}
		// Lets work started by the last share finish before the test ends.
		settle();
	}

	@Test
	public void profile() throws Exception {
		JSONObject me = account("1", null);
		// The controller is kept so that pause and resume can run later and make the screen
		// redisplay the edited values.
		ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup();
		ProfileActivity profile = pc.get();
		assertEquals(me.getString("phone"), text(profile, R.id.phone));
		click(profile, R.id.rightButton);
		ProfileEditActivity edit = next(profile, ProfileEditActivity.class);
		// The edit form loads its data itself, so the test waits until the phone field shows the
		// account's phone.
		waitText(edit, R.id.phone, me.getString("phone"));
		edit.realname.setText("王五");
		click(edit, R.id.regionEdit);
		RegionActivity region = next(edit, RegionActivity.class);
		// Taps row 4 at the first level, row 0 at the second and row 3 at the third. The picker
		// finishes after the third level.
		pickRegion(region, 4, 0, 3);
		assertEquals("四川省 成都 武侯区", shadowOf(region).getResultIntent().getStringExtra("region"));
		result(edit, region);
		assertEquals("四川省 成都 武侯区", text(edit, R.id.regionText));
		click(edit, R.id.submitBtn);
		toast("保存成功");
		assertTrue(edit.isFinishing());
		Map<String, String> u = user(me);
		assertEquals("王五", u.get("realname"));
		assertEquals("四川省 成都 武侯区", u.get("region"));
		// The three ids are joined with spaces so that one assertion checks province, city and
		// area together.
		assertEquals("510000 510100 510107", u.get("province") + " " + u.get("city") + " " + u.get("area"));
		// Pausing and resuming the profile screen makes it show the saved name and region.
		pc.pause().resume();
		assertEquals("王五", text(profile, R.id.realname));
		assertEquals("四川省 成都 武侯区", text(profile, R.id.region));
	}

	/** A municipality's district has no areas below it: the picker returns at the second level. */
	@Test
	public void regionWithoutAreas() throws Exception {
		account("1", null);
		RegionActivity region = Robolectric.buildActivity(RegionActivity.class).setup().get();
		pickRegion(region, 0, 2);
		Intent data = shadowOf(region).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
		assertEquals("北京 朝阳区", data.getStringExtra("region"));
		// Here the picker ends after two levels, and area_id comes back as "0".
		assertEquals("110000 110105 0", data.getStringExtra("province_id") + " " + data.getStringExtra("city_id")
				+ " " + data.getStringExtra("area_id"));
	}

	/** Taps the rows of each level in turn, waiting for each list, until the picker finishes. */
	private static void pickRegion(final RegionActivity region, int... rows) throws Exception {
		final ListView list = (ListView) region.findViewById(R.id.area_list);
		for (int row : rows) {
			// Row indexes start at zero, so tapping row r needs at least r + 1 items. For example,
			// row 4 needs 5.
			final int needed = row + 1;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter() != null && list.getAdapter().getCount() >= needed;
				}
			});
			// The first item is compared by identity: a new object there means the next level's
			// data has replaced the list.
			final Object before = list.getAdapter().getItem(0);
			shadowOf(list).performItemClick(row);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The last tap finishes the activity instead of loading a new level, so
					// finishing also ends the wait.
					return region.isFinishing() || list.getAdapter().getItem(0) != before;
				}
			});
		}
		// Every row in the list has been tapped, so the picker must have finished. Too few rows
		// for the region's depth would fail here.
		assertTrue(region.isFinishing());
	}
}
