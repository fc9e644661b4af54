/*
 * Binds friend models to list rows, each showing a network avatar, a flag icon, a nickname, one of
 * three type labels and a level name taken from the score. Rows are recycled through a holder kept
 * in the view's tag, so every field is set again on each bind. Before opening the add-friend
 * screen for a result, the row's button checks the stored user's uid and the app's contact list.
 */
package com.talnelin.ytb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.activity.AddFriend_dialog;
import com.talnelin.ytb.model.InterFriendModel;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.CircleImageView;

import java.util.List;

public class InterFriendAdapter extends BaseAdapter {
	private List<InterFriendModel> models;
	private Activity activity;
	/**
	 * Shared image loader. The constructor gives it one default drawable for both loading and
	 * failure, and RGB_565 pixels, which carry no alpha and take two bytes each.
	 */
	private final BitmapUtils bUtils;

	public InterFriendAdapter(Activity activity, List<InterFriendModel> models) {
		this.models = models;
		this.activity = activity;
		bUtils = new BitmapUtils(activity);
		bUtils.configDefaultLoadingImage(R.drawable.moren);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren);
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
		HoldView holdView;
		// A row is inflated only when no recycled view is passed in. Its child views are looked up
		// once and stored in the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.interfriend_item, null);
			holdView = new HoldView();
			holdView.photo = (CircleImageView) convertView.findViewById(R.id.photo);
			holdView.icon = (ImageView) convertView.findViewById(R.id.icon);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.type = (TextView) convertView.findViewById(R.id.type);
			holdView.lv_name = (TextView) convertView.findViewById(R.id.lv_name);
			holdView.btn = (Button) convertView.findViewById(R.id.btn);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// An empty photo path shows the local default instead of requesting the bare base address.
		if (!(models.get(position).getPhoto()).equals("")) {
			bUtils.display(holdView.photo, "http://app.example/" + models.get(position).getPhoto());
		} else {
			holdView.photo.setImageResource(R.drawable.moren);
		}
		// Only attes "1" shows the icon, and GONE also frees the icon's space in the layout.
		if ((models.get(position).getAttes()).equals("1")) {
			holdView.icon.setVisibility(View.VISIBLE);
		} else {
			holdView.icon.setVisibility(View.GONE);
		}
		holdView.name.setText(models.get(position).getNickname());
		// Types "1" and "2" get their own labels, and any other value, including an empty one,
		// falls to the third label.
		if (models.get(position).getType().equals("1")) {
			holdView.type.setText("机手");
		} else if (models.get(position).getType().equals("2")) {
			holdView.type.setText("机主");
		} else {
			holdView.type.setText("游客");
		}
		// The score must be a decimal integer string, or parseInt throws NumberFormatException and
		// the row fails to bind.
		int score = Integer.parseInt(models.get(position).getScore());
		holdView.lv_name.setText(Common.getLVNamebyScore(score));
		// A fresh listener is set on every bind, so a recycled button acts on the row's current
		// position.
		holdView.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = Common.getUserInfo(activity).getString("uid", "");
				// The user's own uid is refused first, then any uid already a key in the contact
				// list, and only a new uid opens the dialog.
				if (models.get(position).getUid().equals(uid)) {
					Toast.makeText(activity, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
				} else if (AppContext.getInstance().getContactList().containsKey(models.get(position).getUid())) {
					Toast.makeText(activity, "你已经添加了该好友", Toast.LENGTH_SHORT).show();
				} else {
					Intent addfriendintent = new Intent(activity, AddFriend_dialog.class);
					addfriendintent.putExtra("uid", models.get(position).getUid());
					// Request code 101 lets the activity tell this result apart in
					// onActivityResult.
					activity.startActivityForResult(addfriendintent, 101);
				}
			}
		});
		return convertView;
	}

	private class HoldView {
		CircleImageView photo;
		ImageView icon;
		TextView name;
		TextView type;
		TextView lv_name;
		Button btn;
	}
}
