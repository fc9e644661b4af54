/*
 * Lists coin transactions, one row per CoinDetailModel, with a title, a signed amount and a
 * formatted creation time. getView reuses rows through a tag holder and colours the amount by its
 * sign.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.CoinDetailModel;
import com.talnelin.ytb.util.Common;

import java.util.List;

public class CoinDetailAdapter extends BaseAdapter {
	
	private Context context;
	private List<CoinDetailModel> models;
	
	
	public CoinDetailAdapter(Context context, List<CoinDetailModel> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers that need the model must read the list they
		// passed in.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coin_detail_item, null);
			holdView.title = (TextView) convertView.findViewById(R.id.title);
			holdView.coin = (TextView) convertView.findViewById(R.id.coin);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.title.setText(models.get(position).getTitle());
		// The coin field is a string, and a non-numeric value makes parseInt throw a
		// NumberFormatException out of getView.
		int coin = Integer.parseInt(models.get(position).getCoin());   
		// Only positive amounts get a plus sign and green. Zero falls to the else branch, so "5"
		// shows +5 in green while "0" and "-3" show 0 and -3 in red.
		if(coin > 0){
			holdView.coin.setText("+"+coin);
			holdView.coin.setTextColor(context.getResources().getColor(R.color.bg_green));
		}else{
			holdView.coin.setText(""+coin);
			holdView.coin.setTextColor(context.getResources().getColor(R.color.red));
		}
		
		
		
		holdView.time.setText(Common.getTimeforStamp(models.get(position).getCreate_time(),"yyyy/MM/dd HH:mm"));
		
		return convertView;
	}

	private class HoldView {
		TextView title,coin,time;
	}

}
