/*
 * Lists FriendModel candidates with avatar, nickname and an add button. Tapping the button refuses
 * the user's own uid and anyone already in the contact list. Otherwise it opens AddFriend_dialog
 * for a result on the given Activity with request code 101. setData swaps in a new list and
 * redraws.
 */
package com.talnelin.ytb.chat.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.talnelin.ytb.chat.domian.FriendModel;
import com.talnelin.ytb.util.Common;

import java.util.List;

public class NewFriendsAdapter extends BaseAdapter {
	/**
	 * The Activity is needed for startActivityForResult; the Context handles inflation, toasts and
	 * reading user info.
	 */
	private Activity activity;
	private List<FriendModel> friendModels;
	private Context context;
	private BitmapUtils bitmapUtils;

	public NewFriendsAdapter(Activity activity, Context context, List<FriendModel> friendModels) {
		this.context = context;
		this.friendModels = friendModels;
		this.activity = activity;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return friendModels.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newfriend_item, null);
			holdView = new HoldView();
			holdView.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holdView.name = (TextView) convertView.findViewById(R.id.name);
			holdView.indicator = (Button) convertView.findViewById(R.id.indicator);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// The photo value is a path appended to the image host.
		String url = "http://images.example/" + friendModels.get(position).getPhoto();
		// Drop the cached image so an updated avatar is fetched again
		bitmapUtils.clearCache(url);
		// default_avatar is shown while loading and when loading fails.
		bitmapUtils.display(holdView.avatar, url);
		holdView.name.setText(friendModels.get(position).getNickname());
		holdView.indicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares against the "uid" saved in user info, which falls back to "" when none
				// is stored.
				if (friendModels.get(position).getUid().equals(Common.getUserInfo(context).getString("uid", ""))) {
					Toast.makeText(context, "不能添加自己为好友", Toast.LENGTH_SHORT).show();
				} else if (AppContext.getInstance().getContactList().containsKey(friendModels.get(position).getUid())) {
					Toast.makeText(context, "你已经添加了该好友", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, AddFriend_dialog.class);
					intent.putExtra("uid", friendModels.get(position).getUid());
					// The activity's onActivityResult sees the outcome under request code 101.
					activity.startActivityForResult(intent, 101);
				}
			}
		});
		return convertView;
	}

	/**
	 * Stores the caller's list itself, and notifyDataSetChanged makes the list view call getCount
	 * and getView again.
	 */
	public void setData(List<FriendModel> friendModels) {
		this.friendModels = friendModels;
		this.notifyDataSetChanged();
	}

	class HoldView {
		ImageView avatar;
		TextView name;
		Button indicator;
	}
}
