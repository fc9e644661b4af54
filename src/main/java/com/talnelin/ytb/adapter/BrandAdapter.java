/*
 * Feeds a list view with one row per CateModel, showing a remote logo image and a name. The
 * constructor prepares a shared BitmapUtils loader with placeholder images. getView inflates a new
 * row or reuses one and fills it from the list. setData swaps the whole list and asks attached
 * views to redraw.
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
import com.talnelin.ytb.model.CateModel;

import java.util.List;

public class BrandAdapter extends BaseAdapter{
	
	private Context context;
	private List<CateModel> models;
	
	/**
	 * One loader serves the whole adapter. It shows the same placeholder while loading and after a
	 * failed load, and RGB_565 keeps decoded bitmaps at two bytes per pixel.
	 */
	private BitmapUtils bUtils;
	
	public BrandAdapter(Context context, List<CateModel> models) {
		this.context = context;
		this.models = models;
		bUtils = new BitmapUtils(context);
		bUtils.configDefaultLoadingImage(R.drawable.img_loading);
		bUtils.configDefaultLoadFailedImage(R.drawable.img_loading);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public CateModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.brand_item, null);
			holdView = new HoldView();
			holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
			holdView.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		bUtils.display(holdView.iv, "http://app.example/index.php?s=/Api/" + models.get(position).getLogo());
		holdView.tv.setText(models.get(position).getName());
		return convertView;
	}

	private class HoldView {
		ImageView iv;
		TextView tv;
	}
	
	public void setData(List<CateModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}
}
