/*
 * Binds InterFriendModel rows to an avatar, a verified icon, the nickname, a role label, a level
 * name and a chat button. Rows are reused through a HoldView stored in each view's tag. The button
 * starts ChatActivity with that row's uid. getItem and getItemId return null and 0, so the models
 * cannot be reached through the adapter.
 */
package com.talnelin.ytb.chat.adapter;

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

import com.lidroid.xutils.BitmapUtils;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.activity.ChatActivity;
import com.talnelin.ytb.model.InterFriendModel;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.CircleImageView;

import java.util.List;

public class NearAdapter extends BaseAdapter{
    
	private Context context;
	private List<InterFriendModel> models;
	public NearAdapter(Context context,List<InterFriendModel> models) {
		this.context=context;
		this.models=models;
		// The "moren" drawable serves as both the loading and the failure image, and RGB_565 uses
		// 2 bytes per pixel instead of 4 for ARGB_8888.
		bUtils = new BitmapUtils(context);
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
        // Children are inflated and looked up only for a new row; a recycled row carries its
        // holder in the tag.
        if(convertView==null){
        	convertView=LayoutInflater.from(context).inflate(R.layout.interfriend_item, null);
        	holdView=new HoldView();
        	holdView.photo=(CircleImageView) convertView.findViewById(R.id.photo);
        	holdView.icon=(ImageView) convertView.findViewById(R.id.icon);
        	holdView.name=(TextView) convertView.findViewById(R.id.name);
        	holdView.type=(TextView) convertView.findViewById(R.id.type);	
        	holdView.lv_name=(TextView) convertView.findViewById(R.id.lv_name);
        	holdView.btn=(Button) convertView.findViewById(R.id.btn);
        	// The label is set once at inflation because it is the same on every row.
        	holdView.btn.setText("聊天");
        	convertView.setTag(holdView);
        }else {
			holdView = (HoldView) convertView.getTag();
		}
        // An empty photo shows the placeholder without any request; otherwise the photo value is a
        // path appended to the image host.
        if (!models.get(position).getPhoto().equals("")) {
			bUtils.display(holdView.photo, "http://images.example/"+models.get(position).getPhoto());
		} else {
			holdView.photo.setImageResource(R.drawable.moren);
		}
       // Both branches set visibility, because a recycled row may still show the icon from its
       // previous item.
       if (models.get(position).getAttes().equals("1")) {
		holdView.icon.setVisibility(View.VISIBLE);
	   } else {
		holdView.icon.setVisibility(View.GONE);
	   }
       holdView.name.setText(models.get(position).getNickname());
       // A type of "1" maps to 机手 and "2" to 机主, and any other value falls back to 游客.
       if (models.get(position).getType().equals("1")) {
    	holdView.type.setText("机手");
       }else if(models.get(position).getType().equals("2")){
	   holdView.type.setText("机主");
       }else {
	   holdView.type.setText("游客");
       }
       // The score must be a decimal integer string, for example "120" becomes 120 for
       // Common.getLVNamebyScore; a non-numeric value throws NumberFormatException.
       int score=Integer.parseInt(models.get(position).getScore());
       holdView.lv_name.setText(Common.getLVNamebyScore(score));
       // A new listener is set on every bind and captures the current position, so a recycled
       // button opens the chat for its current user.
       holdView.btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			Intent intent=new Intent(context, ChatActivity.class);
			intent.putExtra("userId", models.get(position).getUid());
			context.startActivity(intent);
		}
       });
		return convertView;
	}
	
	private final BitmapUtils bUtils;

    private class HoldView{
    	CircleImageView photo;
        ImageView icon;
        TextView name,type,lv_name;
        Button btn;
    }
}
