/*
 * Lists SystemMessageModel rows with the title, tag-stripped content and a bracketed date. It also
 * offers a check mode for choosing several messages, and deletion by long press. The map keeps
 * each position's checked state apart from the recycled CheckBox views. edit turns check mode on
 * or off, row clicks toggle entries while it is on, and getCheck() turns the map into message ids.
 * A long press opens a confirm dialog whose OK button posts a delete; on success it removes the
 * message and shifts the later checked states up by one.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.model.SystemMessageModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.DeleteMessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SystemMessageAdapter extends BaseAdapter {
	private List<SystemMessageModel> models;
	private Context context;
	private SimpleDateFormat format;
	/**
	 * Maps a position to its checked state; a missing key counts as unchecked, as read by
	 * getCheck(int).
	 */
	private HashMap<Integer, Boolean> map;
	private boolean showCheckBox = false;

	public SystemMessageAdapter(List<SystemMessageModel> models, Context context) {
		this.models = models;
		this.context = context;
		this.format = new SimpleDateFormat("[yyyy-MM-dd]");
		map = new HashMap<Integer, Boolean>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HoldView holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.system_message_item, null);
			holdView = new HoldView();
			holdView.content = (TextView) convertView
					.findViewById(R.id.system_message);
			holdView.title = (TextView) convertView.findViewById(R.id.title);
			holdView.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holdView.date = (TextView) convertView.findViewById(R.id.date);
			holdView.item = (LinearLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.content.setText(Common.delHTMLTag(models.get(position)
				.getContent()));
		holdView.title.setText(models.get(position).getTitle());
		holdView.date.setText(format.format(Long.parseLong(models.get(position).getCreate_time()) * 1000));
		// The box is set from the map on every bind, since a recycled CheckBox would otherwise
		// show another row's state.
		holdView.cb.setChecked(getCheck(position));
		if (showCheckBox) {
			holdView.cb.setVisibility(View.VISIBLE);
		} else {
			holdView.cb.setVisibility(View.GONE);
		}
		holdView.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//若已经是编辑状态，则此处编辑
				if (showCheckBox) {
					//选中则取消选中，反之
					holdView.cb.setChecked(!holdView.cb.isChecked());
					// The new state is stored by position, so it survives when this row's view is
					// recycled for another position.
					map.put(position, holdView.cb.isChecked());
				}
			}
		});

		holdView.item.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final DeleteMessageDialog dialog = DeleteMessageDialog
						.CreatDialog(context);
				Button ok = (Button) dialog.findViewById(R.id.ok);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						final SystemMessageModel model = models.get(position);
						ApiBase apiBase = new ApiBase(context, new OnApiListener(){

							@Override
							public void onSuccess(JSONObject result) {
								Toast.makeText(context, "删除成功",
										Toast.LENGTH_SHORT).show();
								// The message is found again, since an earlier removal or a
								// reload may have moved it; the checks of later rows move up
								// with them.
								int index = models.indexOf(model);
								if (index >= 0) {
									models.remove(index);
									for (int i = index; i < models.size(); i++) {
										// With checks at positions 0 to 3 and index 1 removed,
										// position 1 takes the old 2 and position 2 takes the old
										// 3, and then key 3 is dropped.
										map.put(i, getCheck(i + 1));
									}
									map.remove(models.size());
								}
								notifyDataSetChanged();
							}});
						RequestParams params = new RequestParams();
						params.addBodyParameter("id", models.get(position).getId());
						apiBase.post("MyMessage/delete", params);
						// The dialog closes as soon as the request is sent, without waiting for
						// its result.
						dialog.dismiss();
					}
				});
				dialog.show();
				return false;
			}
		});
		return convertView;
	}

	public void setData(List<SystemMessageModel> models) {
		this.models = models;
		this.notifyDataSetChanged();
	}

	private class HoldView {
		private TextView content;
		private TextView title;
		private TextView date;
		private CheckBox cb;
		private LinearLayout item;
	}

	public void edit(boolean b) {
		showCheckBox = b;
		if (b) {
			// Entering check mode starts with nothing checked. Leaving it keeps the map, so
			// getCheck() can still be read afterwards.
			map.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the ids in list order; with rows 0 and 2 checked, it returns the ids of those two
	 * messages.
	 */
	public List<String> getCheck() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < models.size(); i++) {
			if (getCheck(i)) {
				ids.add(models.get(i).getId());
			}
		}
		return ids;
	}

	private boolean getCheck(int position) {
		return map.get(position) == null ? false : map.get(position);
	}
}
