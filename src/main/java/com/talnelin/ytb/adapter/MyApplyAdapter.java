/*
 * Binds application records to list rows, each showing a viewed-state image, the creation date,
 * the job nature, a region, a category with its operation type, a salary text, a category
 * thumbnail and a timeout marker. Rows reuse a holder stored in the tag. setData swaps the backing
 * list and asks the list to redraw. Codes arrive as strings and are matched with equals called on
 * the field, so a null field throws NullPointerException during the bind.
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
import com.talnelin.ytb.model.MyApplyModel;
import com.talnelin.ytb.util.Common;

import java.util.List;

public class MyApplyAdapter extends BaseAdapter {
	private Context context;
	private List<MyApplyModel> models;
	/**
	 * Image loader shared by all rows. It uses the same default drawable for loading and failure,
	 * and RGB_565 pixels.
	 */
	private final BitmapUtils bUtils;

	public MyApplyAdapter(Context context, List<MyApplyModel> models) {
		this.context = context;
		this.models = models;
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
	public MyApplyModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myapply_item, null);
			holdView = new HoldView();
			holdView.chakan = (ImageView) convertView.findViewById(R.id.chakan);
			holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
			holdView.city = (TextView) convertView.findViewById(R.id.city);
			holdView.nature = (TextView) convertView.findViewById(R.id.nature);
			holdView.salary = (TextView) convertView.findViewById(R.id.salary);
			holdView.type = (TextView) convertView.findViewById(R.id.type);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.timeout = (TextView) convertView.findViewById(R.id.timeout);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// Only status "0" and "1" set an image, so any other value leaves whatever image a
		// recycled row showed before.
		if (models.get(position).getStatus().equals("0")) {
			holdView.chakan.setImageResource(R.drawable.weichakan);
		} else if (models.get(position).getStatus().equals("1")) {
			holdView.chakan.setImageResource(R.drawable.yichakan);
		}
		// The creation timestamp is handed to Common.getTimeforStamp with a day-only pattern, so
		// no time of day is shown.
		holdView.time.setText(Common.getTimeforStamp(models.get(position).getCreate_time(), "yyyy-MM-dd"));
		// Nature "1" and "2" each have a label, and any other value clears the text, so a recycled
		// row keeps no stale label.
		if (models.get(position).getJob_nature().equals("1")) {
			holdView.nature.setText("全职");
		} else if (models.get(position).getJob_nature().equals("2")) {
			holdView.nature.setText("代班");
		} else {
			holdView.nature.setText("");
		}
		// The region is split on single spaces. Three parts keep the last two joined, so "A B C"
		// gives "BC". Two parts are joined whole, so "B C" gives "BC". Any other count leaves the
		// city empty.
		String[] strs = models.get(position).getRegion().split(" ");
		String region = "";
		if (strs.length == 3) {
			region = strs[1] + strs[2];
		} else if (strs.length == 2) {
			region = strs[0] + strs[1];
		}
		holdView.city.setText(region);
		// Operation type "1" or "2" appends a slash and a suffix to the category name, and other
		// values leave the name unchanged.
		String type = models.get(position).getCatename();
		if (models.get(position).getOperation_type().equals("1")) {
			type += "/左右手";
		} else if (models.get(position).getOperation_type().equals("2")) {
			type += "/上下手";
		}
		holdView.type.setText(type);
		// The salary code is signed. Positive n reads salaryRanges[n-1] and negative -n reads
		// dailyWageRanges[n-1]. For example, 3 gives salaryRanges[2] and -2 gives
		// dailyWageRanges[1]. Zero clears the text, and a code past the array ends throws
		// ArrayIndexOutOfBoundsException.
		int salary = Integer.parseInt(models.get(position).getSalary());
		if (salary > 0) {
			holdView.salary.setText(Common.salaryRanges[salary - 1]);
		} else if (salary < 0) {
			holdView.salary.setText(Common.dailyWageRanges[-salary - 1]);
		} else {
			holdView.salary.setText("");
		}
		// An empty thumbnail path shows the local default image instead of a network request.
		if (!models.get(position).getCatethumb().equals("")) {
			bUtils.display(holdView.iv, "http://app.example/" + models.get(position).getCatethumb());
		} else {
			holdView.iv.setImageResource(R.drawable.moren_img);
		}
		// The timeout text is hidden only when hstatus and hcstatus are both "1", and any other
		// pair shows it.
		if (models.get(position).getHstatus().equals("1") && models.get(position).getHcstatus().equals("1")) {
			holdView.timeout.setVisibility(View.GONE);
		} else {
			holdView.timeout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class HoldView {
		ImageView chakan, iv;
		TextView nature, city, salary, time, type, timeout;
	}

	/**
	 * The passed list itself is kept rather than copied, so later changes to it appear at the next
	 * redraw.
	 */
	public void setData(List<MyApplyModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}
}
