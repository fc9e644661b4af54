/*
 * Lists material entries fetched once on creation. The first entry is shown as a header with its
 * title and an image loaded through BitmapUtils, and the rest go to FindAdapter. Tapping any row,
 * header included, opens FindDetailActivity with the chosen model in a serializable extra. Resume
 * and pause are reported to the Baidu StatService.
 */
package com.talnelin.ytb.popupWindows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.FindAdapter;
import com.talnelin.ytb.model.FindModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends Activity {

	private ListView lv;
	
	private BitmapUtils bUtils;
	/**
	 * Inflated once in initView, but added to the list only after data arrives.
	 */
	private View head;
	private ImageView iv;
	private TextView tv;
	
	/**
	 * The entry shown in the header, also passed on when the header row is tapped.
	 */
	private FindModel model;
	private FindAdapter adapter;
	/**
	 * Only ever set to 1 and sent as the p parameter.
	 */
	private int page=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity);
		
		initView();
		getData();
		
	}

	

	private void initView() {
		lv=(ListView)findViewById(R.id.lv);
		head=LayoutInflater.from(FindActivity.this).inflate(R.layout.head_item, null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(FindActivity.this,FindDetailActivity.class);
				Bundle bundle=new Bundle();
				// position 0 is the header view
				if(position==0){
					bundle.putSerializable("model", model);
				}else{
					// List rows count the header, so row 3 maps to adapter item 2.
					bundle.putSerializable("model", adapter.getItem(position-1));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}});
		bUtils=new BitmapUtils(this);
		bUtils.configDefaultLoadingImage(R.drawable.moren_img);
		bUtils.configDefaultLoadFailedImage(R.drawable.moren_img);
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
		// alpha.
		bUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		iv=(ImageView)head.findViewById(R.id.iv);
		tv=(TextView)head.findViewById(R.id.tv);
	}



	private void getData(){
		page=1;
		ApiBase apiBase=new ApiBase(this, new OnApiListener() {
			
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray array=result.getJSONArray("info");
					List<FindModel> models = Parse.parseFindModel(array);
					// The first entry goes to the header and is removed, so the adapter holds only
					// the rest. An empty array leaves the screen empty.
					if (models.isEmpty())
						return;
					model=models.get(0);
					models.remove(0);
					tv.setText(model.getTitle());
					// The header image is requested by the entry's thumb media id, with the
					// placeholder above shown while loading or on failure.
					bUtils.display(iv,"http://api.example/index.php?s=/Api/Material/getImage/id/"+model.getThumb_media_id());
					iv.setScaleType(ImageView.ScaleType.CENTER);
					// The header is added before setAdapter, because older Android releases reject
					// headers added after an adapter is set.
					lv.addHeaderView(head);
					adapter = new FindAdapter(FindActivity.this,models);
					lv.setAdapter(adapter);
					
				} catch (JSONException e) {
					// A JSON error leaves the list empty without any notice to the user.
					e.printStackTrace();
				}
				
			}
		});
		RequestParams params=new RequestParams();
		params.addBodyParameter("p", ""+page);
		apiBase.post("Material/index", params);
	}
	
	/**
	 * Public with a View parameter so it can serve as a click handler; it closes the activity.
	 */
	public void back(View view){
		finish();
	}
	
	@Override  
	protected void onResume() {
		// Paired with the onPause call so StatService can track the time spent on this screen.
		StatService.onResume(this);
	    super.onResume();
	}

	@Override  
	protected void onPause() {
	    StatService.onPause(this);
	    super.onPause();
	}
}
