/*
 * Adapts a list of TypeModel to select_item rows showing each name; setData replaces the list and
 * redraws.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.TypeModel;

import java.util.List;

/**
 * Model numbers of a brand, by name.
 */
public class SelectTypeAdapter extends BaseAdapter {
	private Context context;
	private List<TypeModel> list;

	public SelectTypeAdapter(Context context, List<TypeModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Takes the caller's list by reference; the adapter reads it live on each getView.
	 */
	public void setData(List<TypeModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TypeModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Recycled views are reused with only the tv text rebound, so the layout must hold a tv
		// TextView.
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.select_item, parent, false);
		((TextView) v.findViewById(R.id.tv)).setText(list.get(position).getName());
		return v;
	}
}
