/*
 * Shows CategoryModel names in paygridview_item rows with a tick image that is visible only on the
 * row at selectPosition. setSelectPosition moves the tick and redraws. -1, the starting value,
 * matches no row, so no tick shows.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.CategoryModel;

import java.util.List;

/**
 * Machine categories by name; the selected row shows the tick (-1: none).
 */
public class PatternAdapter extends BaseAdapter {
	private Context context;
	private List<CategoryModel> list;
	private int selectPosition = -1;

	public PatternAdapter(Context context, List<CategoryModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CategoryModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.paygridview_item, parent, false);
		((TextView) v.findViewById(R.id.tv)).setText(list.get(position).getName());
		// INVISIBLE rather than GONE keeps the tick's space, so ticked and unticked rows keep the
		// same layout.
		v.findViewById(R.id.iv).setVisibility(
				position == selectPosition ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
