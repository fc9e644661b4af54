/*
 * Lets the user pick a city and returns its name to the caller in the "city" extra with RESULT_OK.
 * City names from AppContext are sorted by pinyin and shown in a ListView. The list has a header
 * of twelve hot-city buttons, and the first button is filled in once a location arrives. A side
 * bar jumps to a letter, and the text box filters by name or pinyin. initViews must run before
 * getData, because getData attaches the adapter and the side-bar listener to views that initViews
 * looks up.
 */
package com.talnelin.ytb.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.SortAdapter;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.model.SortModel;
import com.talnelin.ytb.util.CharacterParser;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.PinyinComparator;
import com.talnelin.ytb.view.ClearEditText;
import com.talnelin.ytb.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description 手动切换城市
 * 
 */
public class ChangeAreaActivity extends Activity implements View.OnClickListener{

	private ClearEditText mClearEditText;
	/**
	 * Sized to match the twelve ids in initViews; index 0 is the located-city button that MapUtil
	 * fills in.
	 */
	private Button[] btns=new Button[12];
	private View header;
	
	private ListView sortListView;
	private SideBar sb;
	private TextView hint;
	private SortAdapter adapter;
	
	//汉字转换成拼音的类
	private CharacterParser characterParser;
	/**
	 * Stays null when getCitys returned null or an empty list, and filterData then does nothing.
	 * It is set in the same branch as adapter, so this null check also keeps filterData from using
	 * a null adapter.
	 */
	private List<SortModel> SourceDateList;
	//根据拼音来排列的列表比较器,实现Comparator接口的类
	private PinyinComparator pinyinComparator;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_area);
		initViews();
		
		getData();
		
		// The shown base LocalCity is empty, so the super call adds nothing. Until the reverse
		// geocode answers, btns[0] keeps its layout text, which onClick treats as a failed
		// location if it is empty.
		MapUtil util = new MapUtil(this) {
			@Override
			public void LocalCity(String city_) {
				super.LocalCity(city_);
				btns[0].setText(city_);
			}
		};
		util.getLocal();
		
		// Hides the letter side bar while the soft keyboard is up and shows it again when the
		// keyboard closes.
		Common.addOnSoftKeyBoardVisibleListener(this, new Common.OnSoftKeyBoardVisibleListener() {
			
			@Override
			public void onSoftKeyBoardVisible(boolean isVisible) {
				if (isVisible) {
					sb.setVisibility(View.INVISIBLE);
				}else {
					sb.setVisibility(View.VISIBLE);
				}
			}
		});
	};
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * 初始化控件以及设置监听事件
	 */
	private void initViews() {
		// Inflated once and kept in a field so that filterData can remove and re-add this same
		// header view.
		header = LayoutInflater.from(this).inflate(R.layout.header, null);
		int[] region = new int[]{R.id.localCity,R.id.shanghai,R.id.beijing,R.id.guangzhou,R.id.shenzhen,R.id.wuhan,R.id.tianjing,R.id.xian,
				R.id.nanjing,R.id.hangzhou,R.id.chengdu,R.id.chongqing};
		for (int i = 0;i<region.length;i++) {
			btns[i]=(Button) header.findViewById(region[i]);
			btns[i].setOnClickListener(this);
		}
		
		hint = (TextView) findViewById(R.id.hint);
		sb = (SideBar) findViewById(R.id.sb);
		sb.setTextView(hint);
		
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Added before getData sets the adapter, so adapter positions and list positions differ by
		// the header count.
		sortListView.addHeaderView(header);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position counts the hot-city header when it is shown; the list's own adapter counts it too
				String city = ((SortModel)parent.getItemAtPosition(position)).getName();
				Intent intent = new Intent();
				intent.putExtra("city", city);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	/**
	 * Each name's sort letter is the upper-cased first character of its pinyin. A pinyin starting
	 * with "b" gives "B", while a first character outside A–Z, such as a digit, gives "#".
	 */
	@SuppressLint("DefaultLocale")
	private List<SortModel> filledData(String [] date){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<date.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// An empty filter reuses SourceDateList itself rather than a copy, so the sort below
		// reorders the source list in place.
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		if(SourceDateList==null)
			return;
		
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
			sortListView.addHeaderView(header);
		}else{
			// The hot-city header is taken out while a filter is active, so that only matching
			// rows show.
			sortListView.removeHeaderView(header);
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// A name matches when it contains the typed text or when its pinyin starts with
				// it. The startsWith comparison is case-sensitive as written.
				if(name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	private void getData() {
		AppContext appContext = (AppContext) getApplicationContext();
		List<CityModel> citys = appContext.getCitys(this);
		// A null list shows a network-error toast. An empty list sets no adapter, so the list and
		// the side bar stay inactive.
		if (citys==null) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}else if (citys!=null&&citys.size()>0) {
			String[] date= new String[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				date[i] = citys.get(i).getAreaname();
			}
			SourceDateList = filledData(date);
			
			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(this, SourceDateList);
			sortListView.setAdapter(adapter);
			
			sb.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				
				@Override
				public void onTouchingLetterChanged(String s) {
					//该字母首次出现的位置
					int position = adapter.firstSortPosition(s);
					if(position != -1){
						// firstSortPosition counts only adapter rows, so the header count is added
						// to land on the right row. A result of -1 means no city has that letter,
						// and nothing moves.
						sortListView.setSelection(position + sortListView.getHeaderViewsCount());
					}
					
				}
			});
		}
	}

	/**
	 * 点击部分
	 */
	@Override
	public void onClick(View v) {
		Button btn = (Button) v;
		String city_ = btn.getText().toString();
		// Only btns[0] can have empty text, which happens before a location has come in.
		if (city_.equals("")) {
			Toast.makeText(this, "定位失败，请手动选择城市", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
			intent.putExtra("city", city_);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		// Baidu page statistics are paired here and in onPause around each visible period.
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
