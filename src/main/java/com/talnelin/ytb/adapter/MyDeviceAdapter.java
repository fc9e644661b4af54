/*
 * Lists the user's devices with a 1-based number, a thumbnail, a name, and brand and model text,
 * and gives each row a pop-up menu to edit or delete its device. One confirm dialog, built in the
 * constructor, is shared by all rows, and each delete tap rebinds its OK button to the tapped row.
 * Confirming posts the device id to the server, and on success the row is removed locally and the
 * list redraws. setData swaps the list and redraws the same way.
 */
package com.talnelin.ytb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.AddDeviceDetailAvtivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.MyDeviceModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.DeleteMessageDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<MyDeviceModel> models;
	/**
	 * Screen metrics are read once in the constructor, and only the width is used, to size each
	 * pop-up.
	 */
	private DisplayMetrics dm;
	private BitmapUtils bUtils;
	/**
	 * Single confirm dialog for all rows. Its message is set once in the constructor, so a row
	 * only has to attach its OK handler.
	 */
	private DeleteMessageDialog dialog;

	public MyDeviceAdapter(Activity activity, List<MyDeviceModel> models) {
		this.models = models;
		this.bUtils = new BitmapUtils(activity);
		bUtils.configDefaultLoadingImage(R.drawable.moren_img);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren_img);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog = DeleteMessageDialog.CreatDialog(activity);
		TextView content=(TextView) dialog.findViewById(R.id.content);
		content.setText("确定要删除这条设备吗？");
		this.context = activity;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public MyDeviceModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setData(List<MyDeviceModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldView holdView;
		// Each new row also inflates its own pop-up. The add and delete entries are found inside
		// the pop-up's content rather than the row, and they stay with the holder when the row is
		// recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mydevice_item, null);
			holdView = new HoldView();
			holdView.view = LayoutInflater.from(context).inflate(R.layout.operate_pop, null);
			holdView.popupWindow = creatPopupWindow(holdView.view);
			holdView.img = (ImageView) convertView.findViewById(R.id.img);
			holdView.num = (TextView) convertView.findViewById(R.id.num);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.brand = (TextView) convertView.findViewById(R.id.brand);
			holdView.type = (TextView) convertView.findViewById(R.id.type);
			holdView.delete = (TextView) holdView.popupWindow.getContentView().findViewById(R.id.delete);
			holdView.add = (TextView) holdView.popupWindow.getContentView().findViewById(R.id.add);
			holdView.operate = (LinearLayout) convertView.findViewById(R.id.operate);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// Position is 0-based, so row 0 shows "1".
		holdView.num.setText((position + 1) + "");
		// A null thumbnail and the literal text "null" both fall back to the default image.
		if (models.get(position).getDthumb() != null && !models.get(position).getDthumb().equals("null")) {
			bUtils.display(holdView.img, "http://app.example/" + models.get(position).getDthumb());
		} else {
			holdView.img.setImageResource(R.drawable.moren_img);
		}
		holdView.name.setText(models.get(position).getDname());
		holdView.brand.setText("品牌:" + models.get(position).getBname());
		holdView.type.setText("型号:" + models.get(position).getDnumber());
		// One listener serves the operate area and both pop-up entries and picks the action by
		// view id. It is rebuilt on each bind, so it captures this row's position and holder.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.operate:
					// Anchors the pop-up just below this row's operate area.
					holdView.popupWindow.showAsDropDown(holdView.operate);
					break;
				case R.id.add:
					// Hands the device id to the detail screen, then closes the pop-up.
					Intent addent = new Intent(context, AddDeviceDetailAvtivity.class);
					addent.putExtra("id", models.get(position).getId());
					context.startActivity(addent);
					holdView.popupWindow.dismiss();
					break;
				case R.id.delete:
					// setOnClickListener replaces any handler left by an earlier delete tap, so OK
					// acts only on the row tapped last.
					Button ok = (Button) dialog.findViewById(R.id.ok);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							final MyDeviceModel model = models.get(position);
							ApiBase apiBase = new ApiBase(context, new OnApiListener() {
								@Override
								public void onSuccess(JSONObject result) {
									try {
										Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
										// The item is removed locally only after the server
										// reports success, by its model, since an earlier removal
										// may have moved it. The redraw then renumbers the
										// remaining rows.
										models.remove(model);
										notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The pop-up closes even when the reply has no "info" and the
									// JSONException is caught, and in that case the row stays in
									// the list.
									holdView.popupWindow.dismiss();
								}
							});
							// The body carries only the device id, read at the same position as
							// the captured model.
							RequestParams params = new RequestParams();
							params.addBodyParameter("id", models.get(position).getId());
							apiBase.post("MyDevice/delete", params);
						}
					});
					dialog.show();
					break;
				}
			}
		};
		holdView.delete.setOnClickListener(listener);
		holdView.add.setOnClickListener(listener);
		holdView.operate.setOnClickListener(listener);
		return convertView;
	}

	// 自定义popupwindow
	private PopupWindow creatPopupWindow(View child) {
		// Full screen width, with the height sized to the content.
		PopupWindow popWindow = new PopupWindow(child, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, with a background drawable set, so a tap outside the
		// pop-up closes it.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Returning false lets every touch go on to the pop-up's normal handling.
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
		return popWindow;
	}

	private class HoldView {
		ImageView img;
		TextView num;
		TextView name;
		TextView brand;
		TextView type;
		LinearLayout operate;
		View view;
		PopupWindow popupWindow;
		TextView add;
		TextView delete;
	}
}
