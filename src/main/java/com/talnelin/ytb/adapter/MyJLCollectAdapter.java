/*
 * Lists saved entries showing a photo, nickname, job nature, update date, a
 * region/category/operation summary and a timeout marker. An edit mode shows a check icon on each
 * row. Taps on the icon are recorded in a position-keyed map, and getCheck() turns the checked
 * rows into a list of cid values. edit(true) clears all selections before showing the icons.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.MyJLCollectModel;
import com.talnelin.ytb.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyJLCollectAdapter extends BaseAdapter {
	private Context context;
	private List<MyJLCollectModel> models;
	/**
	 * Row position to checked flag. Keys are positions, so after setData a selection follows the
	 * position rather than the model.
	 */
	private HashMap<Integer, Boolean> map;
	private SimpleDateFormat format;
	private boolean showCheckBox = false;
	private final BitmapUtils bUtils;

	public MyJLCollectAdapter(List<MyJLCollectModel> models, Context context) {
		this.models = models;
		this.context = context;
		map = new HashMap<Integer, Boolean>();
		format = new SimpleDateFormat("yyyy-MM-dd");
		bUtils = new BitmapUtils(context);
		bUtils.configDefaultLoadingImage(R.drawable.moren); // 设置图片下载期间显示的图片
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);// 设置图片下载失败时显示的图片
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public MyJLCollectModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final HoldView view;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.myjlcollect_item,
					null);
			view = new HoldView();
			view.iv = (CircleImageView) v.findViewById(R.id.iv);
			view.cb = (ImageView) v.findViewById(R.id.cb);
			view.name = (TextView) v.findViewById(R.id.name);
			view.nature = (TextView) v.findViewById(R.id.nature);
			view.time = (TextView) v.findViewById(R.id.time);
			view.message = (TextView) v.findViewById(R.id.message);
			view.timeout = (TextView) v.findViewById(R.id.timeout);
			v.setTag(view);
		} else {
			view = (HoldView) v.getTag();
		}
		if (showCheckBox) {
			view.cb.setVisibility(View.VISIBLE);
		} else {
			view.cb.setVisibility(View.GONE);
		}
		// An empty photo path shows the default drawable; otherwise the path is appended to the
		// image host.
		if (!models.get(position).getPhoto().equals("")) {
			String url = "http://images.example/"
					+ models.get(position).getPhoto();
			bUtils.display(view.iv, url);
		} else {
			view.iv.setImageResource(R.drawable.moren);
		}
		if (getCheck(position)) {
			view.cb.setImageResource(R.drawable.fuxian_001);
		} else {
			view.cb.setImageResource(R.drawable.fuxian_002);
		}
		view.cb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles both the icon and the map entry directly, without a full redraw.
				if (getCheck(position)) {
					view.cb.setImageResource(R.drawable.fuxian_002);
					map.put(position, false);
				} else {
					view.cb.setImageResource(R.drawable.fuxian_001);
					map.put(position, true);
				}
			}
		});
		view.name.setText(models.get(position).getNickname());
		// job_nature "1" is 全职 and "2" is 代班. Other values clear the text.
		if (models.get(position).getJob_nature().equals("1")) {
			view.nature.setText("全职");
		} else if (models.get(position).getJob_nature().equals("2")) {
			view.nature.setText("代班");
		} else {
			view.nature.setText("");
		}
		// update_time is seconds, multiplied by 1000 to get milliseconds; a non-numeric value
		// makes parseLong throw.
		view.time.setText(format.format(Long.parseLong(models.get(position)
				.getUpdate_time()) * 1000));
		String message = "";
		// A three-part region shows its middle part ("P Q R" gives "Q"); any other count shows the
		// first part ("P Q" gives "P").
		String[] strs = models.get(position).getRegion().split(" ");
		if (strs.length == 3) {
			message += strs[1];
		} else {
			message += strs[0];
		}
		message += "/" + models.get(position).getCatename();
		if (models.get(position).getOperation_type().equals("1")) {
			message += "/左右手";
		} else if (models.get(position).getOperation_type().equals("2")) {
			message += "/上下手";
		}
		view.message.setText(message);
		// The timeout marker is hidden only when both status and mstatus are "1".
		if (models.get(position).getStatus().equals("1")
				&& models.get(position).getMstatus().equals("1")) {
			view.timeout.setVisibility(View.GONE);
		} else {
			view.timeout.setVisibility(View.VISIBLE);
		}
		return v;
	}

	private class HoldView {
		CircleImageView iv;
		ImageView cb;
		TextView name, nature, time, message, timeout;
	}

	public void edit(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
		// Selections are cleared only when entering edit mode; leaving it hides the icons but
		// keeps the map.
		if (showCheckBox) {
			map.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Walks every position and collects the cid of each checked row, in list order; the result is
	 * empty when nothing is checked.
	 */
	public List<String> getCheck() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < models.size(); i++) {
			if (getCheck(i)) {
				ids.add(models.get(i).getCid());
			}
		}
		return ids;
	}

	private boolean getCheck(int position) {
		// A position with no entry counts as unchecked.
		return (map.get(position) == null ? false : map.get(position));
	}

	public void setData(List<MyJLCollectModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

}
