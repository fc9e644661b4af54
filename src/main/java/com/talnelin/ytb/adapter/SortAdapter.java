/*
 * Shows SortModel rows in sort_item, each with its name. Above the first row of a run of equal
 * sort letters, a catalog label shows that letter. The list must already be grouped by letter,
 * because a letter shows whenever it differs from the row before. firstSortPosition finds where a
 * letter's group starts.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.SortModel;

import java.util.List;

/**
 * City names sorted by letter; the first row of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** Index of the first row whose letter is the given one, -1 if none. */
	public int firstSortPosition(String letter) {
		// A linear scan from the top: with rows A, A, B, the letter B gives 2 and C gives -1.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().equals(letter))
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
		SortModel model = list.get(position);
		TextView catalog = (TextView) v.findViewById(R.id.catalog);
		// With letters A, A, B, the label shows on rows 0 and 2 and is GONE on row 1, collapsing
		// its space.
		if (position == 0
				|| !list.get(position - 1).getSortLetters().equals(model.getSortLetters())) {
			catalog.setText(model.getSortLetters());
			catalog.setVisibility(View.VISIBLE);
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) v.findViewById(R.id.tv)).setText(model.getName());
		return v;
	}
}
