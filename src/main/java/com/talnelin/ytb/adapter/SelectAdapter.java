/*
 * Adapts a String array to select_item rows, one per element; setData swaps the array and redraws.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;

/**
 * Single-choice rows of strings; each row's text is in TextView `tv`.
 */
public class SelectAdapter extends BaseAdapter {
	private Context context;
	private String[] strs;

	public SelectAdapter(Context context, String[] strs) {
		this.context = context;
		this.strs = strs;
	}

	public void setData(String[] strs) {
		this.strs = strs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// An empty array gives no rows; the array must not be null.
		return strs.length;
	}

	@Override
	public String getItem(int position) {
		return strs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled view is kept and only its text is set, so position i always shows strs[i].
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.select_item, parent, false);
		((TextView) v.findViewById(R.id.tv)).setText(strs[position]);
		return v;
	}
}
