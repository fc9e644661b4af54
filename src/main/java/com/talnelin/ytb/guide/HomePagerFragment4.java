/*
 * Guide page whose three images pulse together. Views and animations are created in onCreateView,
 * and onResume attaches them, so onResume relies on onCreateView having run first.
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

public class HomePagerFragment4 extends Fragment {
	private ImageView he,you,me;

	private Animation ani,ani2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.viewpager_item4, container, false);
		
		he = (ImageView) view.findViewById(R.id.he);
		you = (ImageView) view.findViewById(R.id.you);
		me = (ImageView) view.findViewById(R.id.me);
		ani = AnimationUtils
				.loadAnimation(getActivity(), R.anim.homepager4_translate);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setInterpolator(getActivity(), android.R.anim.cycle_interpolator);
		
		// The scale animation repeats forever with a cycle interpolator, so the images grow and
		// shrink back continuously.
		ani2 = AnimationUtils
				.loadAnimation(getActivity(), R.anim.homepager4_scale2);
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
		// All three images share the single ani2 instance, so their scaling stays in step.
		he.setAnimation(ani2);
		you.setAnimation(ani2);
		me.setAnimation(ani2);
	}

}
