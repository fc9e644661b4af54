/*
 * Binds a list of RankModel rows to the rank_item layout for a ListView, numbering rows from 1 and
 * styling the top three differently. getView looks up each row's views once, keeps them in a
 * HoldView tag, and reuses them when the list recycles a row. The isToday flag, set in the
 * constructor or in setData, decides whether the time column shows a time of day or a date.
 * setData swaps the list and redraws.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.RankModel;
import com.talnelin.ytb.util.Common;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	private Context context;
	private List<RankModel> models;
	private boolean isToday;

	public RankAdapter(Context context, List<RankModel> models, boolean isToday) {
		this.context = context;
		this.models = models;
		this.isToday = isToday;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		// A null convertView means no row is free for reuse, so a new one is inflated and its
		// views are found and cached in the tag; otherwise the cached holder is read back.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rank_item, null);
			holdView.num = (TextView) convertView.findViewById(R.id.num);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.con = (TextView) convertView.findViewById(R.id.con);
			holdView.total = (TextView) convertView.findViewById(R.id.total);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.bottom = convertView.findViewById(R.id.bottom);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// Every branch sets both the background and the text colour, since a recycled row that
		// once held a top-three place would otherwise keep its badge. For example, position 0 gets
		// first_bg and shows 1, and position 5 gets a white background and shows 6.
		if (position == 0) {
			holdView.num.setBackgroundResource(R.drawable.first_bg);
			holdView.num.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (position == 1) {
			holdView.num.setBackgroundResource(R.drawable.second_bg);
			holdView.num.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (position == 2) {
			holdView.num.setBackgroundResource(R.drawable.third_bg);
			holdView.num.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			holdView.num.setBackgroundResource(R.color.white);
			holdView.num.setTextColor(context.getResources().getColor(
					R.color.font_black));
		}
		holdView.num.setText("" + (position + 1));
		holdView.name.setText(models.get(position).getNickname());
		holdView.con.setText((models.get(position).getSignin_series()));
		holdView.total.setText((models.get(position).getSignin_count()));
		// True formats create_time as a time of day and false as a date, both through
		// Common.getTimeforStamp.
		if (isToday) {
			holdView.time.setText(Common.getTimeforStamp(models.get(position)
					.getCreate_time(), "HH:mm:ss"));
		} else {
			holdView.time.setText(Common.getTimeforStamp(models.get(position)
					.getCreate_time(), "yyyy-MM-dd"));
		}
		// The bottom view shows only under the last row, and it is hidden again on all others
		// because a recycled former last row would still show it.
		if (position == getCount() - 1) {
			holdView.bottom.setVisibility(View.VISIBLE);
		} else {
			holdView.bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setData(List<RankModel> models, boolean isToday) {
		this.models = models;
		this.isToday = isToday;
		this.notifyDataSetChanged();
	}

	private class HoldView {
		private TextView num;
		private TextView name;
		private TextView con;
		private TextView total;
		private TextView time;
		private View bottom;

	}
}
