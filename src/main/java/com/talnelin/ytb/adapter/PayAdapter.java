/*
 * Shows a fixed grid of pay-range labels and marks at most one as selected. Labels and codes are
 * parallel arrays of 13, so getItem returns the code for a tapped position, not its label.
 * setSelectPosition moves the mark and redraws.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.ytb.R;

public class PayAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The labels alternate between monthly and daily ranges after the two headers, and index i
	 * here pairs with codes[i].
	 */
	private String[] strs = new String[] { "全职薪资", "代班薪资", "3000以下", "300以下",
			"3000-4000/月", "300-500/天", "4000-5000/月", "500-600/天", "5000-6000/月",
			"600以上/天", "6000以上/月", "面议", "面议" };
	/**
	 * Code for each label at the same index; e.g. position 4, "3000-4000/月", gives "2".
	 */
	private String[] codes = new String[] { "9", "-9", "1", "-1", "2", "-2",
			"3", "-3", "4", "-4", "5", "-5", "6" };
	/**
	 * -1 means no cell is marked.
	 */
	private int selectPosition = -1;

	public PayAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public String getItem(int position) {
		return codes[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HoldView view;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.paygridview_item,
					null);
			view = new HoldView();
			view.tv = (TextView) v.findViewById(R.id.tv);
			view.iv = (ImageView) v.findViewById(R.id.iv);
			v.setTag(view);
		} else {
			view = (HoldView) v.getTag();
		}
		view.tv.setText(strs[position]);
		if (position == selectPosition) {
			view.iv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so labels do not shift when the
			// selection moves.
			view.iv.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	private class HoldView {
		TextView tv;
		ImageView iv;
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}
}
