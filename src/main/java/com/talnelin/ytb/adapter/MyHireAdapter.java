/*
 * Lists the jobs the user has posted, one row per HiredModel, and runs each row's actions: opening
 * the applicants screen, editing the post, refreshing its date, and closing or reopening it.
 * getView binds the labels and builds a click listener for that position. The listener changes
 * shared state (showMenuPosition, the models list and the single close-reason dialog) and calls
 * notifyDataSetChanged so the rows redraw. Server calls go through ApiBase, and their success
 * handlers update the model in place rather than reloading the list.
 */
package com.talnelin.ytb.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.Hire.ApplyResumeActivity;
import com.talnelin.ytb.Hire.PublishHireActivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.HiredModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：我发布的职位的adapter
 */
public class MyHireAdapter extends BaseAdapter {
	private Activity activity;
	private List<HiredModel> models;
	private BitmapUtils bUtils;
	private SimpleDateFormat format;
	/**
	 * Position whose operate menu is open, or -1 for none, so at most one row shows its menu at a
	 * time.
	 */
	private int showMenuPosition = -1;
	/**
	 * One close-reason dialog shared by all rows. Its OK button gets a new listener each time a
	 * row's close is tapped, so it posts for the row tapped last. The radio choice carries over
	 * from one row to the next.
	 */
	private Dialog dialog;
	private RadioButton find, nofind, other;
	private Button bt;

	public MyHireAdapter(Activity activity, List<HiredModel> models) {
		this.activity = activity;
		this.models = models;
		bUtils = new BitmapUtils(activity);
		bUtils.configDefaultLoadingImage(R.drawable.moren_img); // 设置图片下载期间显示的图片
		bUtils.configDefaultLoadFailedImage(R.drawable.moren_img);// 设置图片下载失败时显示的图片
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		format = new SimpleDateFormat("yyyy-MM-dd");
		dialog = new Dialog(this.activity, R.style.AppDialog);
		dialog.setContentView(R.layout.selectclose_reason);
		find = (RadioButton) dialog.findViewById(R.id.find);
		nofind = (RadioButton) dialog.findViewById(R.id.nofind);
		other = (RadioButton) dialog.findViewById(R.id.other);
		// Checks the first reason so a reason is already selected when the dialog first opens.
		find.setChecked(true);
		bt = (Button) dialog.findViewById(R.id.ok);
	}

	@Override
	public int getCount() {
		return models.size();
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
	public View getView(final int position, View v, ViewGroup parent) {
		final HoldView view;
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// HoldView stored in its tag.
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(R.layout.myhire_item,
					null);
			view = new HoldView();
			view.look = (LinearLayout) v.findViewById(R.id.look);
			view.status = (TextView) v.findViewById(R.id.status);
			view.area = (TextView) v.findViewById(R.id.area);
			view.type = (TextView) v.findViewById(R.id.type);
			view.date = (TextView) v.findViewById(R.id.date);
			view.lookNum = (TextView) v.findViewById(R.id.lookNum);
			view.deliverNum = (TextView) v.findViewById(R.id.deliverNum);
			view.operate = (LinearLayout) v.findViewById(R.id.operate);
			view.operateMenu = (LinearLayout) v.findViewById(R.id.operateMenu);
			view.iv = (ImageView) v.findViewById(R.id.iv);
			view.change = (TextView) v.findViewById(R.id.change);
			view.refresh = (TextView) v.findViewById(R.id.refresh);
			view.close = (TextView) v.findViewById(R.id.close);
			view.open = (TextView) v.findViewById(R.id.open);
			view.noLook = (TextView) v.findViewById(R.id.noLook);
			v.setTag(view);
		} else {
			view = (HoldView) v.getTag();
		}
		// check_status values -1, 0, 1 and 2 each pick a review-state label; any other value
		// leaves the text the recycled row already had.
		if (models.get(position).getCheck_status().equals("-1")) {
			view.status.setText("状态：审核不通过");
		} else if (models.get(position).getCheck_status().equals("0")) {
			view.status.setText("状态：审核中");
		} else if (models.get(position).getCheck_status().equals("1")) {
			view.status.setText("状态：审核通过");
		} else if (models.get(position).getCheck_status().equals("2")) {
			view.status.setText("状态：系统屏蔽");
		}
		// close carries the action label: 关闭 when status is "1", otherwise 开启. The close click
		// handler reads this text to choose between the reason dialog and a direct open request.
		if (models.get(position).getStatus().equals("1")) {
			view.open.setText("/开启");
			view.close.setText("关闭");
		} else {
			view.open.setText("/关闭");
			view.close.setText("开启");
		}
		// The thumb is compared with the literal text "null"; that value shows the default
		// drawable, and any other value is appended to the image host.
		if (!models.get(position).getCatethumb().equals("null")) {
			String url = "http://images.example/"
					+ models.get(position).getCatethumb();
			bUtils.display(view.iv, url);
		} else {
			view.iv.setImageResource(R.drawable.moren_img);
		}
		view.area.setText(dealArea(position));
		view.type.setText(dealType(position));
		// update_time is a decimal count of seconds scaled to milliseconds, e.g. "86400" becomes
		// 86,400,000 ms; a non-numeric value makes parseLong throw.
		view.date.setText(format.format(Long.parseLong(models.get(position)
				.getUpdate_time()) * 1000));
		view.lookNum.setText(models.get(position).getViews() + "人");
		view.deliverNum.setText(models.get(position).getCount() + "人");
		view.noLook.setText("投递/" + models.get(position).getUn_count() + "人未查看");
		// A new listener is made on each bind and captures this position and holder, so a recycled
		// row's buttons act on the model the row now shows.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.look:
					activity.startActivity(new Intent(activity,
							ApplyResumeActivity.class).putExtra("id", models
							.get(position).getId()));
					break;
				case R.id.operate:
					// Tapping the open row's operate again closes its menu; tapping another row
					// moves the menu there.
					if (showMenuPosition == position) {
						showMenuPosition = -1;
						notifyDataSetChanged();
					} else {
						showMenuPosition = position;
						notifyDataSetChanged();
					}
					break;
				case R.id.change:
					showMenuPosition = -1;
					notifyDataSetChanged();
					Intent intent = new Intent(activity,
							PublishHireActivity.class);
					intent.putExtra("id", models.get(position).getId());
					// Request code 101 sends the edit result back to the hosting activity's
					// onActivityResult.
					activity.startActivityForResult(intent, 101);
					break;
				case R.id.refresh:
					showMenuPosition = -1;
					notifyDataSetChanged();
					ApiBase api = new ApiBase(activity, new OnApiListener() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								Toast.makeText(activity,
										json.getString("info"),
										Toast.LENGTH_SHORT).show();
								// Keeps the current time (in seconds) as the new date without
								// reloading the list.
								models.get(position).setUpdate_time(String.valueOf(System
										.currentTimeMillis() / 1000));
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					// Only the job id is posted; the success handler above stamps the local model
					// with the current time.
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", models.get(position).getId());
					api.post("MyHiring/update", params);
					break;
				case R.id.close:
					// The menu index is cleared here, but the row is redrawn only when the success
					// handler calls notifyDataSetChanged.
					showMenuPosition = -1;
					final ApiBase api1 = new ApiBase(activity, new OnApiListener() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								// Flips the local status: "1" becomes "-1" and any other value
								// becomes "1", matching the request that was posted. Removing and
								// re-adding at the same index keeps the row order.
								if (models.get(position).getStatus()
										.equals("1")) {
									HiredModel m = models.get(position);
									m.setStatus("-1");
									models.remove(position);
									models.add(position, m);
								} else {
									HiredModel m = models.get(position);
									m.setStatus("1");
									models.remove(position);
									models.add(position, m);
								}
								// The redraw runs before the toast, so a response without info
								// still leaves the row updated; the JSONException is only logged.
								MyHireAdapter.this.notifyDataSetChanged();
								Toast.makeText(activity,
										json.getString("info"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					final RequestParams params1 = new RequestParams();
					params1.addBodyParameter("id", models.get(position).getId());
					// The label 关闭 means the job is open, so the dialog is shown and close is
					// posted from OK. Otherwise open is posted at once with no reason.
					if (view.close.getText().equals("关闭")) {
						bt.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The three reasons map to codes 1, 2 and 3; if none is checked,
								// the request is sent without close_reason.
								if (find.isChecked()) {
									params1.addBodyParameter("close_reason",
											"1");
								} else if (nofind.isChecked()) {
									params1.addBodyParameter("close_reason",
											"2");
								} else if (other.isChecked()) {
									params1.addBodyParameter("close_reason",
											"3");
								}
								api1.post("MyHiring/close", params1);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						api1.post("MyHiring/open", params1);
					}

					break;
				}
			}
		};
		view.operate.setOnClickListener(listener);
		view.change.setOnClickListener(listener);
		view.close.setOnClickListener(listener);
		view.refresh.setOnClickListener(listener);
		// Menu visibility is set on every bind because a recycled row may still show the previous
		// row's state.
		if (position == showMenuPosition) {
			view.operateMenu.setVisibility(View.VISIBLE);
		} else {
			view.operateMenu.setVisibility(View.GONE);
		}
		view.look.setOnClickListener(listener);
		return v;
	}

	private class HoldView {
		public LinearLayout operate;
		TextView area, type, date, lookNum, deliverNum;
		TextView status;
		LinearLayout operateMenu;
		ImageView iv;
		TextView change, refresh, close, open, noLook;
		LinearLayout look;
	}

	/**
	 * Replaces the list reference without resetting showMenuPosition, so an open menu index then
	 * applies to whichever model sits at that position.
	 */
	public void setData(List<HiredModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	/**
	 * Removes every 市, then splits on spaces. With three or more parts it joins the second and
	 * third, e.g. "P Q市 R" gives "Q-R"; with fewer it turns spaces into dashes, e.g. "P Q市" gives
	 * "P-Q".
	 */
	private String dealArea(int position) {
		String area = models.get(position).getRegion().replace("市", "");
		String[] strs = area.split(" ");
		if (strs.length < 3) {
			return area.replace(" ", "-");
		} else {
			return strs[1] + "-" + strs[2];
		}
	}

	/**
	 * Appends an operation-type suffix to the category name for types "1" and "2"; any other type
	 * returns the name unchanged.
	 */
	private String dealType(int position) {
		String type = models.get(position).getCatename();
		if (models.get(position).getOperation_type().equals("1")) {
			type += "/左右手";
		} else if (models.get(position).getOperation_type().equals("2")) {
			type += "/上下手";
		}
		return type;
	}

}
