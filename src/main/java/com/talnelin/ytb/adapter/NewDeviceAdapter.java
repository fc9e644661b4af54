/*
 * Shows device rows with an image, name, brand and model number, loading each image from the image
 * host by its thumb path through a BitmapUtils set up with a placeholder for loading and for
 * failure. setData swaps in a new list and redraws.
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
import com.talnelin.ytb.model.NewDeviceModel;

import java.util.List;

/**
 * 类名：新设备的adapter
 */
public class NewDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<NewDeviceModel> models;
	private BitmapUtils bUtils;

	public NewDeviceAdapter(Context context, List<NewDeviceModel> models) {
		this.context = context;
		this.models = models;
		bUtils = new BitmapUtils(context);
		bUtils.configDefaultLoadingImage(R.drawable.moren_img); // 设置图片下载期间显示的图片
		bUtils.configDefaultLoadFailedImage(R.drawable.moren_img);// 设置图片下载失败时显示的图片
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public NewDeviceModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HoldView view;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.newdevice_item,
					null);
			view = new HoldView();
			view.img = (ImageView) v.findViewById(R.id.img);
			view.name = (TextView) v.findViewById(R.id.name);
			view.brand = (TextView) v.findViewById(R.id.brand);
			view.type = (TextView) v.findViewById(R.id.type);
			v.setTag(view);
		} else {
			view = (HoldView) v.getTag();
		}
		// The thumb is appended with no empty check; a failed load shows the configured failure
		// image.
		String url = "http://images.example/" + models.get(position).getThumb();
		bUtils.display(view.img, url);
		view.name.setText(models.get(position).getDname());
		view.brand.setText("品牌：" + models.get(position).getBname());
		view.type.setText("型号:" + models.get(position).getNumber());
		return v;
	}

	private class HoldView {
		ImageView img;
		TextView name, brand, type;
	}

	public void setData(List<NewDeviceModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

}
