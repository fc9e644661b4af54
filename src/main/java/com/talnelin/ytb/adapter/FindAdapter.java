/*
 * Lists FindModel entries as rows with a title and an image fetched by its media id. Rows are
 * reused through a tag holder, and one BitmapUtils loader with a shared placeholder serves every
 * row.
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
import com.talnelin.ytb.model.FindModel;

import java.util.List;

public class FindAdapter extends BaseAdapter{
	
	private Context context;
	private List<FindModel> models;
	
	private final BitmapUtils bUtils;
	
	public FindAdapter(Context context, List<FindModel> models) {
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
	public FindModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(context).inflate(R.layout.find_item, null);
			holdView.iv = (ImageView) convertView.findViewById(R.id.iv);
			holdView.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.tv.setText(models.get(position).getTitle());
		// The image URL ends with the model's thumb media id, so each row requests its own image
		// through the same API path.
		bUtils.display(holdView.iv, "http://app.example/index.php?s=/Api/Material/getImage/id/" + models.get(position).getThumb_media_id());
		// Scale type is set on every bind, so the image is centred without scaling whether the row
		// is new or reused.
		holdView.iv.setScaleType(ImageView.ScaleType.CENTER);
		return convertView;
	}

	private class HoldView {
		ImageView iv;
		TextView tv;
	}
	

}
