/*
 * Guide page whose three icons bob continuously: two looping translate animations are loaded when
 * the view is created and attached to the icons on each resume.
 */
package com.talnelin.ytb.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talnelin.ytb.R;

public class HomePagerFragment2 extends Fragment {
	private ImageView icon1, icon2, icon3;

	/**
	 * Both repeat forever with a cycle interpolator, so the motion swings back and forth instead
	 * of jumping back to the start.
	 */
	private Animation ani,ani2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.viewpager_item2, container, false);
		icon1 = (ImageView) view.findViewById(R.id.page2_icon1);
		icon2 = (ImageView) view.findViewById(R.id.page2_icon2);
		icon3 = (ImageView) view.findViewById(R.id.page2_icon3);
		ani = AnimationUtils
				.loadAnimation(getActivity(), R.anim.homepager2_translate);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setInterpolator(getActivity(), android.R.anim.cycle_interpolator);
		
		ani2 = AnimationUtils
				.loadAnimation(getActivity(), R.anim.homepager2_translate2);
		ani2.setRepeatCount(Animation.INFINITE);
		ani2.setInterpolator(getActivity(), android.R.anim.cycle_interpolator);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// icon1 and icon3 share one Animation instance, so they move in step, while icon2 runs the
		// second one.
		icon1.setAnimation(ani);
		icon2.setAnimation(ani2);
		icon3.setAnimation(ani);
	}

}
