/*
 * Turns a JSONArray of posting objects into list rows showing image, area, type, job pattern and
 * pay, plus a header view on the first row only. getView reads each field straight from the JSON
 * object at the row's position and formats them through dealArea, dealType and dealPay. getItem
 * exposes the object's id, and setData replaces the array and triggers a redraw.
 */
package com.talnelin.ytb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FindDriverAdapter extends BaseAdapter {

	private Activity activity;

	private JSONArray array;

	private BitmapUtils bUtils;

	public FindDriverAdapter(Activity activity, JSONArray array) {
		this.array = array;
		bUtils = new BitmapUtils(activity);
		bUtils.configDefaultLoadingImage(R.drawable.moren_img);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren_img);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		this.activity = activity;
	}

	public void setData(JSONArray array) {
		this.array = array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public String getItem(int position) {
		// Returns an empty string when the object or its id key cannot be read.
		String id = "";
		try {
			id = array.getJSONObject(position).getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.main_list_item, null);
			viewHolder.iv = (ImageView) view.findViewById(R.id.iv);
			viewHolder.area = (TextView) view.findViewById(R.id.area);
			viewHolder.type = (TextView) view.findViewById(R.id.type);
			viewHolder.pattern = (TextView) view.findViewById(R.id.pattern);
			viewHolder.pay = (TextView) view.findViewById(R.id.pay);
			viewHolder.head = view.findViewById(R.id.head);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		try {
			// getString throws when the key is missing. An explicit JSON null reads as the text
			// "null", which falls back to the placeholder image.
			if (array.getJSONObject(position).getString("catethumb") != null && !array.getJSONObject(position).getString("catethumb").equals("null")) {
				String url = "http://app.example/" + array.getJSONObject(position).getString("catethumb");
				bUtils.display(viewHolder.iv, url);
			} else {
				viewHolder.iv.setImageResource(R.drawable.moren_img);
			}

			// Only position 0 shows the head view; the else branch hides it again on rows recycled
			// from the top.
			if(position == 0){
				viewHolder.head.setVisibility(View.VISIBLE);
			}else{
				viewHolder.head.setVisibility(View.GONE);
			}

			viewHolder.area.setText(dealArea(position));
			viewHolder.type.setText(dealType(position));
			viewHolder.pay.setText(dealPay(position));
			if (array.getJSONObject(position).getString("job_nature").equals("1")) {
				viewHolder.pattern.setText("全职");
			} else if (array.getJSONObject(position).getString("job_nature").equals("2")) {
				viewHolder.pattern.setText("代班");
			} else {
				viewHolder.pattern.setText("");
			}
			// Runs the image, header, area, type, pattern and pay updates a second time from the
			// same object. Pattern is only set here for codes 1 and 2, so other codes keep the
			// empty text set above.
			if (array.getJSONObject(position).getString("catethumb") != null && !array.getJSONObject(position).getString("catethumb").equals("null")) {
				String url = "http://app.example/" + array.getJSONObject(position).getString("catethumb");
				bUtils.display(viewHolder.iv, url);
			}

			if(position == 0){
				viewHolder.head.setVisibility(View.VISIBLE);
			}else{
				viewHolder.head.setVisibility(View.GONE);
			}

			viewHolder.area.setText(dealArea(position));
			viewHolder.type.setText(dealType(position));
			if (array.getJSONObject(position).getString("job_nature").equals("1")) {
				viewHolder.pattern.setText("全职");
			} else if (array.getJSONObject(position).getString("job_nature").equals("2")) {
				viewHolder.pattern.setText("代班");
			}
			viewHolder.pay.setText(dealPay(position));
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("11111111111111");
		}
		return view;
	}

	/**
	 * Removes every "市" first. Fewer than three space-separated parts have their spaces turned
	 * into dashes, so "A B" becomes A-B and a single part stays as is. Three or more parts keep
	 * the second and third, so "P C D" becomes C-D.
	 */
	private String dealArea(int position) throws JSONException{
		String area = array.getJSONObject(position).getString("region").replace("市", "");
		String[] strs = area.split(" ");
		if(strs.length < 3)
			area = area.replace(" ", "-");
		else
			area = strs[1] + "-" + strs[2];
		return area;
	}

	/**
	 * Appends a hand suffix for operation type 1 or 2; other values return the category name
	 * unchanged.
	 */
	private String dealType(int position) throws JSONException{
		String type = array.getJSONObject(position).getString("catename");

		if(array.getJSONObject(position).getString("operation_type").equals("1")){
			type += "/左右手";
		}else if(array.getJSONObject(position).getString("operation_type").equals("2")){
			type += "/上下手";
		}

		return type;
	}

	// 薪资编码转为显示文字
	private String dealPay(int position) throws JSONException{
		String pay = array.getJSONObject(position).getString("salary");
		String pay_text = "";
		// Codes 1 to 6 are monthly bands and -1 to -5 are daily bands, and any other number yields
		// an empty string. A non-numeric salary throws NumberFormatException, which the
		// JSONException handler in getView does not catch.
		switch (Integer.parseInt(pay)) {
			case 1:
				pay_text = "3000以下";
				break;
			case 2:
				pay_text = "3000-4000/月";
				break;
			case 3:
				pay_text = "4000-5000/月";
				break;
			case 4:
				pay_text = "5000-6000/月";
				break;
			case 5:
				pay_text = "6000以上";
				break;
			case 6:
				pay_text = "面议";
				break;
			case -1:
				pay_text = "300以下";
				break;
			case -2:
				pay_text = "300-500/天";
				break;
			case -3:
				pay_text = "500-600/天";
				break;
			case -4:
				pay_text = "600以上";
				break;
			case -5:
				pay_text = "面议";
				break;

		}
		return pay_text;
	}

	/**
	 * A static nested class, so holders keep no reference to the adapter.
	 */
	private static final class ViewHolder {
		ImageView iv;
		TextView pattern, pay, area,type;
		View head;
	}
}
