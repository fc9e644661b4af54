/*
 * Shows ResumeModel rows in the resume_item layout with photo, nickname, job nature, update date,
 * a summary line and a timeout marker, and lets each row be deleted on the server. The constructor
 * sets up one BitmapUtils loader and reads the category list once from AppContext. getView builds
 * the summary from the region, that category list and the operation type. setData swaps the list
 * and turns the delete icons on or off, while a successful delete request removes the row from the
 * same list the adapter reads.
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
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.ResumeModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class ResumeAdapter extends BaseAdapter {
	private Activity activity;
	private List<ResumeModel> models;
	private SimpleDateFormat format;
	private List<CategoryModel> list;
	private BitmapUtils bUtils;
	/**
	 * Read by getView to show or hide every delete icon, and changed only through setData.
	 */
	private boolean deleteAble = false;

	public ResumeAdapter(Activity activity, List<ResumeModel> models) {
		this.activity = activity;
		this.models = models;

		// Both the loading image and the failed image use the moren drawable, and RGB_565 stores
		// two bytes per pixel instead of four, at the cost of transparency.
		bUtils = new BitmapUtils(activity);
		bUtils.configDefaultLoadingImage(R.drawable.moren);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bUtils.clearCache();

		this.format = new SimpleDateFormat("yyyy-MM-dd");
		// 获取类别
		AppContext myApp = (AppContext) activity.getApplicationContext();
		// Fetched once here. If it is null, every bound row shows a network-error toast and the
		// summary gets no category.
		list = myApp.getCategoryModels(activity);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public ResumeModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.resume_item, null);
			holdView.iv = (CircleImageView) convertView
					.findViewById(R.id.photo);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.nature = (TextView) convertView.findViewById(R.id.nature);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.message = (TextView) convertView.findViewById(R.id.message);
			holdView.delete = (ImageView) convertView.findViewById(R.id.delete);
			holdView.timeout = (TextView) convertView.findViewById(R.id.timeout);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		if(deleteAble){
			holdView.delete.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
			// when delete mode is toggled.
			holdView.delete.setVisibility(View.INVISIBLE);
		}
		// A row with no photo gets the placeholder set directly, so a recycled row does not keep
		// the previous row's picture.
		if (!models.get(position).getPhoto().equals("")) {
			bUtils.display(holdView.iv, "http://app-server.example/"
					+ models.get(position).getPhoto());
		} else {
			holdView.iv.setImageResource(R.drawable.moren);
		}
		holdView.name.setText(models.get(position).getNickname());
		if (models.get(position).getJob_nature().equals("1")) {
			holdView.nature.setText("全职");
		} else if (models.get(position).getJob_nature().equals("2")) {
			holdView.nature.setText("代班");
		} else {
			holdView.nature.setText("");
		}
		// update_time is read as seconds and multiplied by 1000 to get the milliseconds that
		// SimpleDateFormat takes, so "86400" becomes 86400000.
		holdView.time.setText(format.format(Long.parseLong(models.get(position)
				.getUpdate_time()) * 1000));
		String message = "";
		// The region is split on spaces. Two parts yield the first, three parts yield the second,
		// and any other count leaves the summary starting empty; for example, "A B C" gives "B".
		String str[] = models.get(position).getRegion().split(" ");
		if (str.length == 2) {
			message = str[0];// 省
		} else if (str.length == 3) {
			message = str[1];// 城市
		}

		if (list == null)
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		else {
			// Every category whose id equals the row's cate_id adds "/" and its name. With region
			// "A B C" and a match named X, the text becomes "B/X" before the operation type is
			// appended.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId()
						.equals(models.get(position).getCate_id())) {
					message += "/" + list.get(i).getName();// 类别
				}
			}
		}
		if (models.get(position).getOperation_type().equals("1")) {
			message += "/左右手";
		} else if (models.get(position).getOperation_type().equals("2")) {
			message += "/上下手";
		}
		holdView.message.setText(message);
		holdView.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ResumeModel model = models.get(position);
				ApiBase apiBase = new ApiBase(activity, new OnApiListener() {
					
					@Override
					public void onSuccess(JSONObject result) {
						// The row is removed only after the server reports success, by its
						// model, since an earlier removal may have moved it.
						models.remove(model);
						notifyDataSetChanged();
					}
				});
				RequestParams params = new RequestParams();
				params.addBodyParameter("id", models.get(position).getAid());
				apiBase.post("MyHiring/deleteRd", params);
			}
		});
		
		// The timeout marker is hidden when either status is null or when both are "1", and it is
		// shown for any other pair, such as "1" and "0".
		if(models.get(position).getStatus()!=null&&
				models.get(position).getMstatus()!=null){
			if(models.get(position).getStatus().equals("1")&&
					models.get(position).getMstatus().equals("1")){
				holdView.timeout.setVisibility(View.GONE);
			}else{
				holdView.timeout.setVisibility(View.VISIBLE);
			}
		}else{
			holdView.timeout.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setData(List<ResumeModel> models,boolean deleteAble) {
		this.models = models;
		this.deleteAble = deleteAble;
		this.notifyDataSetChanged();
	}

	private class HoldView {
		private CircleImageView iv;
		private TextView name;
		private TextView nature;
		private TextView time;
		private TextView message;
		private ImageView delete;
		private TextView timeout;
	}
}
