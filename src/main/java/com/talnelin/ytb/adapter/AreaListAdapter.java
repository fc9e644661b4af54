/*
 * Feeds a list of CityModel rows to a list view, each shown in the select_item layout with its
 * area name; setData swaps the whole list and redraws.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.CityModel;

import java.util.List;

/**
 * Rows of district names, in the order of the list.
 */
public class AreaListAdapter extends BaseAdapter {
	private Context context;
	private List<CityModel> list;

	public AreaListAdapter(Context context, List<CityModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The field holds the caller's list by reference, so changes made to it later show only after
	 * a notify.
	 */
	public void setData(List<CityModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CityModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row is reused as it is and only its text is reset; select_item must hold the
		// tv TextView.
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.select_item, parent, false);
		((TextView) v.findViewById(R.id.tv)).setText(list.get(position).getAreaname());
		return v;
	}
}
