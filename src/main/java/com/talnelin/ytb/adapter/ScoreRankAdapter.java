/*
 * Shows ScoreRankModel rows in the score_rank_item layout as rank, nickname, level and score.
 * Views are cached per row in a HoldView tag, the first three ranks get their own badge
 * backgrounds, and setData replaces the list and redraws.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.ScoreRankModel;
import com.talnelin.ytb.util.Common;

import java.util.List;

public class ScoreRankAdapter extends BaseAdapter {
	private Context context;
	private List<ScoreRankModel> models;

	public ScoreRankAdapter(Context context, List<ScoreRankModel> models) {
		this.context = context;
		this.models = models;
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
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.score_rank_item, null);
			holdView.rank = (TextView) convertView.findViewById(R.id.rank);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.lv = (TextView) convertView.findViewById(R.id.lv);
			holdView.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// All four branches reset both the background and the text colour, because recycled rows
		// would otherwise carry a top-three badge down to lower ranks.
		if (position == 0) {
			holdView.rank.setBackgroundResource(R.drawable.first_bg);
			holdView.rank.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (position == 1) {
			holdView.rank.setBackgroundResource(R.drawable.second_bg);
			holdView.rank.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (position == 2) {
			holdView.rank.setBackgroundResource(R.drawable.third_bg);
			holdView.rank.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			holdView.rank.setBackgroundResource(R.color.white);
			holdView.rank.setTextColor(context.getResources().getColor(
					R.color.font_black));
		}
		holdView.rank.setText((position + 1) + "");
		holdView.name.setText(models.get(position).getNickname());
		// The score arrives as a string and is parsed here, so a non-numeric value throws
		// NumberFormatException during binding.
		int score = Integer.parseInt(models.get(position).getScore());
		// The level text joins "V", the number from getLVbyScore and the name from
		// getLVNamebyScore for the same score. If those returned 3 and a name N, the text would
		// read "V3N".
		String lv = "V"+Common.getLVbyScore(score)+Common.getLVNamebyScore(score);
		holdView.lv.setText(lv);
		holdView.score.setText(score+"");
		return convertView;
	}

	public void setData(List<ScoreRankModel> models) {
		this.models =models;
		this.notifyDataSetChanged();
	}

	private class HoldView {
		private TextView rank;
		private TextView name;
		private TextView lv;
		private TextView score;
	}
}
