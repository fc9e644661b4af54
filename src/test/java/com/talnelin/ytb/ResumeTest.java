package com.talnelin.ytb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talnelin.ytb.Hire.DeviceIndexActivity;
import com.talnelin.ytb.Hire.JLdetailActivity;
import com.talnelin.ytb.guide.GuideActivity;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.user.MyJLActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Résumés: find, detail, my résumé, my applications, collections, subscriptions (issue 13). */
public class ResumeTest extends AppTest {

	/** The app's start (LodingActivity loads cities, regions and categories) up to MainActivity. */
	private MainActivity main() throws Exception {
		final LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
		final AppContext app = (AppContext) loding.getApplication();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getProvinces() != null && app.getCitys(loding) != null && app.getCategoryModels(loding) != null;
			}
		});
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Activity first = shadowOf(loding).peekNextStartedActivity().getComponent().getClassName()
				.equals(GuideActivity.class.getName()) ? next(loding, GuideActivity.class) : loding;
		if (first != loding) {
			first.findViewById(R.id.homepage5_btn).performClick();
		}
		MainActivity main = next(first, MainActivity.class);
		settle();
		return main;
	}

	/** Clicks the view with the given id in the activity and lets the replies arrive. */
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	/** Taps row i of the list in the latest dialog. */
	private static void pick(int i) throws Exception {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		shadowOf(lv).performItemClick(i);
		settle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Map<String, String> resumeOf(JSONObject user) throws Exception {
		for (Map<String, String> r : server.table("resumes")) {
			if (r.get("uid").equals(user.getString("uid"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void fillInMyResume() throws Exception {
		JSONObject me = account("1", "张机手");
		MainActivity main = main();
		click(main, R.id.iv_wode);
		click(main, R.id.myResume);
		JLdetailActivity detail = next(main, JLdetailActivity.class);
		settle();
		Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
		MyJLActivity jl = Robolectric.buildActivity(MyJLActivity.class, form).setup().get();
		settle();
		click(jl, R.id.save);
		assertEquals("请选择操作设备", toast());
		click(jl, R.id.workYear);
		pick(2);
		click(jl, R.id.type);
		pick(0);
		click(jl, R.id.daiban);
		click(jl, R.id.salary);
		pick(1);
		click(jl, R.id.fastTime);
		pick(1);
		click(jl, R.id.hope);
		ChangeCityActivity city = next(jl, ChangeCityActivity.class);
		settle();
		System.out.println("city: " + texts(city.getWindow().getDecorView()));
		shot(jl, "jl-form");
		System.out.println("form: " + texts(jl.getWindow().getDecorView()));
	}
}
