package com.talnelin.ytb;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.talnelin.ytb.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): the server stand-in, then LodingActivity as the launcher starts it, through the splash
 * animation and the first-run guide to MainActivity; a PNG of each screen in target/screens/ and its texts printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
		settle();
		shot(loding, "1-splash");
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		GuideActivity guide = next(loding, GuideActivity.class);
		shot(guide, "2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		shot(guide, "3-guide-last");
		guide.findViewById(R.id.homepage5_btn).performClick();
		Activity main = next(guide, MainActivity.class);
		settle();
		shot(main, "4-main");
	}
}
