/*
 * Backs a multi-select list of DriverModel rows with an avatar, checkbox, nickname and phone. A
 * map from position to Boolean holds the checked state. Tapping a row flips its checkbox and
 * records it, getView restores it on each bind, and getCheck collects the checked models. setData
 * replaces the list and clears the map, so selections never carry over to new data.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.DriverModel;
import com.talnelin.ytb.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverDialogAdapter extends BaseAdapter{
	
	private Context context;
	private List<DriverModel> models;
	
	private BitmapUtils bUtils;
	
	private Map<Integer, Boolean> map;
	
	public DriverDialogAdapter(Context context, List<DriverModel> models) {
		this.context = context;
		this.models = models;
		bUtils = new BitmapUtils(context);
		bUtils.configDefaultLoadingImage(R.drawable.moren);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		map = new HashMap<Integer, Boolean>();
	}
	
	@Override
	public int getCount() {
		return models.size();
	}
	
	public void setData(List<DriverModel> models) {
		this.models = models;
		map.clear();
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.driver_item, null);
			holdView = new HoldView();
			holdView.iv = (CircleImageView) convertView.findViewById(R.id.iv);
			holdView.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.phone = (TextView) convertView.findViewById(R.id.phone);
			holdView.item = (RelativeLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// A null photo or the literal text "null" falls back to the default avatar.
		if (models.get(position).getPhoto() != null && !models.get(position).getPhoto().equals("null")) {
			String url = "http://app.example/" + models.get(position).getPhoto();
			// Clearing the cached entry before display makes the avatar load again on every bind
			// instead of reusing a cached bitmap.
			bUtils.clearCache(url);
			bUtils.display(holdView.iv, url);
		} else {
			holdView.iv.setImageResource(R.drawable.moren);
		}
		// Restores the state from the map, because a recycled row may carry another position's
		// check mark.
		holdView.cb.setChecked(getCheck(position));
		holdView.name.setText(models.get(position).getNickname());
		holdView.phone.setText(models.get(position).getPhone());
		// The whole row, not just the checkbox, toggles selection. The listener is replaced on
		// each bind, so it records the position the row now shows.
		holdView.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holdView.cb.setChecked(!holdView.cb.isChecked());
				map.put(position, holdView.cb.isChecked());
			}
		});
		
		return convertView;
	}
	
	// 返回已选中的项
	public List<DriverModel> getCheck(){
		List<DriverModel> list = new ArrayList<DriverModel>();
		for (int i = 0; i < models.size(); i++) {
			if(getCheck(i))
				list.add(models.get(i));
		}
		return list;
	}
	
	/**
	 * Missing entries count as unchecked.
	 */
	private boolean getCheck(int position){
		return map.get(position) == null ? false : map.get(position);
	}
	
	private class HoldView {
		CircleImageView iv;
		CheckBox cb;
		TextView name,phone;
		RelativeLayout item;
	}
}
