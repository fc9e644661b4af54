/*
 * Shows three guide fragments in a swipeable pager. The fragments are created once in onCreate,
 * and the adapter hands back those same instances by position, so the page count is always three.
 */
package com.talnelin.ytb.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talnelin.ytb.R;

/**
 * 首次启动的引导页；最后一页的按钮进入主界面
 */
public class GuideActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		// Final so the anonymous adapter can capture it. FragmentPagerAdapter asks getItem only
		// for pages not already held by the fragment manager.
		final Fragment[] pages = { new HomePagerFragment2(), new HomePagerFragment4(),
				new HomePagerFragment5() };
		ViewPager vp = (ViewPager) findViewById(R.id.guide_pager);
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
	}
}
