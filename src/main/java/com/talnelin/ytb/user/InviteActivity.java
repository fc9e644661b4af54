/*
 * Shows the user's uid from the user-info preferences and a button that opens a share dialog with
 * an invite image. The image is read from Common.filePath when it already exists there. Otherwise
 * DownPictureThread fetches it first, and the dialog is opened from its downFinish callback.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.view.ShareDialog;
import com.talnelin.ytb.view.photoview.DownPictureThread;

import java.io.File;

public class InviteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		SharedPreferences sp=Common.getUserInfo(this);
		TextView uid=(TextView) findViewById(R.id.uid);
		uid.setText(sp.getString("uid", ""));
		Button btn=(Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ShareDialog dialog=new ShareDialog(InviteActivity.this,R.layout.dialog_share){
					@Override
					public void shareFinish() {
						super.shareFinish();
					}
				};
				
				// The same path is handed to the dialog in both branches, so the dialog always
				// gets the file location, whether it was found or just downloaded.
				String path=Common.filePath+"share_register.png";
				File file=new File(path);
				// On the first use the file is missing and the download runs. Later taps find the
				// file and open the dialog at once.
				if(file.exists()){
					dialog.setDetails("推荐给兄弟们一个很实用的工作助手", "我已安装注册了，专注为工程机械从业者考虑问题，解决困难，真心推荐大家下载体验。", R.drawable.share_register,path, false, true);
					dialog.show();	
				}else{
					new DownPictureThread("share_register.png", InviteActivity.this){
						@Override
						public void downFinish() {
							dialog.setDetails("推荐给兄弟们一个很实用的工作助手", "我已安装注册了，专注为工程机械从业者考虑问题，解决困难，真心推荐大家下载体验。", R.drawable.share_register,path, false, true);
							dialog.show();
						}
					}.start();
				}
				
			}
		});
		
	}
	public void back(View v) {
		finish();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
