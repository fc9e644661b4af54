/*
 * Lets a user submit a real-name identity check made of a name, an ID number and a photo. Tapping
 * the photo area offers album or camera; onActivityResult turns the result into a File and
 * upLoadPhoto sends it straight away. A successful upload sets hasUpLoadPhoto and shows the
 * returned image. The OK button posts only the name and number, and it is refused until that
 * upload has succeeded. On success the activity writes "2" under "attes" in the user-info
 * preferences and finishes with RESULT_OK.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.PhotoUntil;
import com.talnelin.ytb.view.ClearEditText;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityActivity extends Activity implements View.OnClickListener {

	
	//相册
	private static final int REQUSET_ALBUM = 202;
	//相机
	private static final int REQUSET_CREAM = 203;
	private ClearEditText name, num;
	private Button ok;
	private RelativeLayout photo;
	private TextView tv_photo;
	private BitmapUtils bUtils;
	private ImageView iv_photo;
	/**
	 * Becomes true only in upLoadPhoto's success callback and is never reset, so it gates
	 * submission for the life of this activity.
	 */
	private boolean hasUpLoadPhoto=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity);
		initView();
		
		// The loader shows the camera drawable while loading and on failure. RGB_565 uses 2 bytes
		// per pixel instead of 4, which halves memory for the preview.
		bUtils=new BitmapUtils(this);
		bUtils.configDefaultLoadingImage(R.drawable.xiangji_001);
		bUtils.configDefaultLoadFailedImage(R.drawable.xiangji_001);
        bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);  
	}

	private void initView() {
		photo = (RelativeLayout) findViewById(R.id.photo);
		iv_photo=(ImageView) findViewById(R.id.iv_photo);
		tv_photo=(TextView) findViewById(R.id.tv_photo);
		
		name = (ClearEditText) findViewById(R.id.name);
		num = (ClearEditText) findViewById(R.id.num);
		ok = (Button) findViewById(R.id.ok);
		photo.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.photo:
			// Dialog item 0 is the album and any other index is the camera, matching the order of
			// the two labels.
			AlertDialog alertDialog=new AlertDialog.Builder(IdentityActivity.this).setItems(new String[]{"从相册选择","拍照"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						PhotoUntil.getImageFromAlbum(IdentityActivity.this,REQUSET_ALBUM);
					}else{
						PhotoUntil.getImageFromCamera(IdentityActivity.this,REQUSET_CREAM);
					}
					
				}
			}).create();
			alertDialog.show();
			break;
		case R.id.ok:
			// Checks run in order name, number, photo, and only the first failure is shown. Text
			// containing only spaces is not empty and passes.
			if(name.getText().toString().equals("")){
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			
			}else if(num.getText().toString().equals("")){
				Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
				
			}else if(!hasUpLoadPhoto){
				Toast.makeText(this, "请上传照片", Toast.LENGTH_SHORT).show();
			
			}else{
				// The photo is not sent here; it went up earlier through "Member/identity_upload".
				ApiBase apiBase=new ApiBase(this,new OnApiListener() {
					
					@Override
					public void onSuccess(JSONObject result) {
						Toast.makeText(IdentityActivity.this, "认证提交成功，等待审核！", Toast.LENGTH_SHORT).show();
						// Saves "2" under "attes" through the shared user-info preferences, so
						// other screens reading that key see the new value without another
						// request.
						SharedPreferences.Editor editor= Common.getUserInfo(IdentityActivity.this).edit();
						editor.putString("attes", "2");
						editor.apply();
						setResult(RESULT_OK, new Intent());
						finish();
					}
					
					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						Toast.makeText(IdentityActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				});
				RequestParams params=new RequestParams();
				params.addBodyParameter("realname", name.getText().toString());
				params.addBodyParameter("identity_number", num.getText().toString());
				apiBase.post("Member/identity", params);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch is tested first and does not look at data, so it runs even when the
		// camera returns a null Intent. The image at the saved path is decoded and re-saved
		// through saveBitmap before upload.
		if(requestCode==REQUSET_CREAM&&resultCode==RESULT_OK){
			Bitmap bitmap=PhotoUntil.getBitmapFromUrl(PhotoUntil.getPhotopath());
			System.out.println(PhotoUntil.getPhotopath());
			upLoadPhoto(PhotoUntil.saveBitmap(bitmap));
		}else if(data!=null){
			switch (requestCode) {
			case REQUSET_ALBUM:
				 Uri originalUri = data.getData();
				 File file=new File(PhotoUntil.getPath(this,originalUri));
				 upLoadPhoto(file);
				break;
			}
		}
	}
	
	private void upLoadPhoto(File file){
		ApiBase apiBase=new ApiBase(this,new OnApiListener() {
			
			@Override
			public void onSuccess(JSONObject result) {
				System.out.println(result.toString());
				hasUpLoadPhoto=true;
				try {
					// The cache entry for the returned path is cleared before display. Without
					// this, a second upload that returns the same path would show the old cached
					// image.
					bUtils.clearCache("http://app.example/"+result.getJSONObject("info").getString("identity_photo"));
					bUtils.display(iv_photo, "http://app.example/"+result.getJSONObject("info").getString("identity_photo"));
					// Once a real photo is shown, the placeholder padding and the hint text are
					// removed.
					iv_photo.setScaleType(ImageView.ScaleType.CENTER);
					iv_photo.setPadding(0,0, 0, 0);
					tv_photo.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				Toast.makeText(IdentityActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("file", file);
		apiBase.post("Member/identity_upload",params);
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
