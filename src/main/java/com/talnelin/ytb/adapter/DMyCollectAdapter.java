/*
 * Shows a selectable list of DirverCollectModel rows with an image, area, job type, pattern, pay,
 * date and a timeout label. Selection lives in a map from row position to Boolean. The image
 * toggle, AllSelect and ClearSelect write that map and getCheck reads it, so checked state is tied
 * to positions rather than to model objects. setData replaces the list without clearing the map,
 * so earlier selections stay on the same positions of the new list.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.DirverCollectModel;
import com.talnelin.ytb.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DMyCollectAdapter extends BaseAdapter{
	
	private Context context;
	private List<DirverCollectModel> models;
	
	private final BitmapUtils bUtils;
	
	/**
	 * Positions absent from the map count as unchecked, so an empty map means nothing is selected.
	 */
	private HashMap<Integer, Boolean> map;
	
	public DMyCollectAdapter(Context context, List<DirverCollectModel> models) {
		this.context = context;
		this.models = models;
		map = new HashMap<Integer, Boolean>();
		bUtils = new BitmapUtils(context);
		bUtils.configDefaultLoadingImage(R.drawable.moren_img);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren_img);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public DirverCollectModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.d_mycollect_item, null);
			holdView = new HoldView();
			holdView.cb = (ImageView) convertView.findViewById(R.id.cb);
			holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
			holdView.area = (TextView) convertView.findViewById(R.id.area);
			holdView.type = (TextView) convertView.findViewById(R.id.type);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.pattern = (TextView) convertView.findViewById(R.id.pattern);
			holdView.pay = (TextView) convertView.findViewById(R.id.pay);
			holdView.timeout = (TextView) convertView.findViewById(R.id.timeout);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		// The listener is set again on every bind, so a recycled row toggles the position it
		// currently shows. It flips both the icon and the map entry without a full refresh.
		holdView.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getCheck(position)){
					holdView.cb.setImageResource(R.drawable.fuxian_002);
					map.put(position, false);
				}else{
					holdView.cb.setImageResource(R.drawable.fuxian_001);
					map.put(position, true);
				}
			}
		});
		
		// Redraws the icon from the map on each bind, since a reused row may still show another
		// position's state.
		if(getCheck(position)){
			holdView.cb.setImageResource(R.drawable.fuxian_001);
		}else{
			holdView.cb.setImageResource(R.drawable.fuxian_002);
		}
		
		if(!models.get(position).getCatethumb().equals("")){
			bUtils.display(holdView.iv, "http://app.example/" + models.get(position).getCatethumb());
		}else{
			holdView.iv.setImageResource(R.drawable.moren_img);
		}
		// Region is split on spaces. Two parts "A B" become A-B, three parts "P C D" drop the
		// first and become C-D, and any other count leaves the label empty.
		String[] strs = models.get(position).getRegion().split(" ");
		String area = "";
	 	if(strs.length == 2){
			area = strs[0] + "-" + strs[1];
		}else if(strs.length == 3){
			area = strs[1] + "-" + strs[2];
		}
		holdView.area.setText(area);
		if(models.get(position).getJob_nature().equals("1")){
			holdView.pattern.setText("全职");
		}else if(models.get(position).getJob_nature().equals("2")){
			holdView.pattern.setText("代班");
		}else{
			holdView.pattern.setText("");
		}
		holdView.time.setText(Common.getTimeforStamp(models.get(position).getCreate_time(),"MM-dd"));
		String type = models.get(position).getCatename();
		
		// Operation type 1 or 2 appends a suffix to the category name, and any other value leaves
		// the name alone.
		if(models.get(position).getOperation_type().equals("1")){
			type += "/左右手";
		}else if(models.get(position).getOperation_type().equals("2")){
			type += "/上下手";
		}
		
		holdView.type.setText(type);
		// Salary codes index the Common tables: 2 reads salaryRanges[1], -3 reads
		// dailyWageRanges[2]; zero clears the label.
		int salary = Integer.parseInt(models.get(position).getSalary());   
		if(salary > 0){
			holdView.pay.setText(Common.salaryRanges[salary - 1]);
		}else if(salary < 0){
			holdView.pay.setText(Common.dailyWageRanges[-salary - 1]);
		}else{
			holdView.pay.setText("");
		}
		
		// The timeout label is hidden only when both status fields equal "1"; any other
		// combination shows it.
		if (models.get(position).getHstatus().equals("1") && models.get(position).getHcstatus().equals("1")) {
			holdView.timeout.setVisibility(View.GONE);
		} else {
			holdView.timeout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class HoldView {
		TextView time,type,pattern,pay,area,timeout;
		ImageView iv,cb;
	}
	
	public void setData(List<DirverCollectModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}
	
	// 返回已选中的项
	public List<DirverCollectModel> getCheck(){
		List<DirverCollectModel> list = new ArrayList<DirverCollectModel>();
		for (int i = 0; i < models.size(); i++) {
			if(getCheck(i))
				list.add(models.get(i));
		}
		return list;
	}
	
	private boolean getCheck(int position){
		return map.get(position) == null ? false : map.get(position);
	}
	
	/**
	 * Marks every current position as checked and redraws; map entries for positions past the list
	 * are left untouched.
	 */
	public void AllSelect(){
		for (int i = 0; i < models.size(); i++) {
			map.put(i, true);
		}
		notifyDataSetChanged();
	}
	
	public void ClearSelect(){
		map.clear();
		notifyDataSetChanged();
	}
}
