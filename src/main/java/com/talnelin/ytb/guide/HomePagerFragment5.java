/*
 * Final guide page: one image floats on a looping translate animation, and its button leaves the
 * guide for the main screen.
 */
package com.talnelin.ytb.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.talnelin.ytb.MainActivity;
import com.talnelin.ytb.R;

public class HomePagerFragment5 extends Fragment {
	private Button btn;
	private ImageView iv;
	private Animation ani;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.viewpager_item5, container, false);
		iv=(ImageView) view.findViewById(R.id.homepage5_iv);
		btn=(Button) view.findViewById(R.id.homepage5_btn);
		// Starts MainActivity and then finishes the hosting activity, so pressing back from the
		// main screen does not return to the guide.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			}
		});
		// Loaded once per created view. onResume attaches it to the image each time the page
		// resumes, and the infinite repeat with a cycle interpolator gives a back-and-forth
		// motion.
		ani = AnimationUtils
				.loadAnimation(getActivity(), R.anim.homepager5_translate);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setInterpolator(getActivity(), android.R.anim.cycle_interpolator);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		iv.setAnimation(ani);
	}

}
