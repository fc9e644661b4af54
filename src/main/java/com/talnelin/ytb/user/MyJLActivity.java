/*
 * Lets the user view and edit a job resume. getData loads the saved resume from MyResume/getResume
 * into the views and into one shared RequestParams. The dialogs and radio buttons then change that
 * request, and Save posts it to MyResume/index. params, regionModels, newDeviceModels, nature and
 * operateTypeIsShow carry the form's state between the load callback, the dialog handlers,
 * onActivityResult and the save handler. Work years, salary and arrival time travel as 1-based
 * codes into the Common string arrays. Region and device lists are edited in other screens and
 * handed over through AppContext.
 */
package com.talnelin.ytb.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.Hire.DeviceIndexActivity;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.PatternAdapter;
import com.talnelin.ytb.adapter.SelectAdapter;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.NewDeviceModel;
import com.talnelin.ytb.model.RegionModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJLActivity extends Activity implements View.OnClickListener {
	/**
	 * Clickable rows. All but operateType open a dialog or another screen from onClick, while
	 * operateType is only shown or hidden.
	 */
	private LinearLayout workYear, type, operateType, salary, hope, fastTime,
			history;
	private TextView tv_workYear, tv_type, tv_salary, tv_hope, tv_fastTime,
			tv_history;
	private RadioButton zuoyou, shangxia, quanzhi, daiban, work, rest;
	private EditText message;
	private Button save;
	/**
	 * Each dialog is built once in initDialog and reused. A list click writes its code into params
	 * and dismisses the dialog.
	 */
	private Dialog workYearDialog, typeDialog, salaryDialog, fastTimeDialog;

	/**
	 * Request body for the save post, filled in stages: defaults in onCreate, loaded values in
	 * getData, and dialog picks as they happen. The radio, region, device and message fields are
	 * added only when Save is pressed.
	 */
	private RequestParams params;
	/**
	 * Kept as a field because the quanzhi listener swaps its data between the two salary lists.
	 */
	private SelectAdapter salaryAdapter;
	/**
	 * Selected work regions. The list AppContext returns after ChangeCityActivity replaces it
	 * wholesale, and save sends it as parallel region[]/province[]/city[]/area[] entries.
	 */
	private List<RegionModel> regionModels;
	/**
	 * Selected devices for the operating history. The list is exchanged with DeviceIndexActivity
	 * through AppContext and sent as dids[] on save.
	 */
	private List<NewDeviceModel> newDeviceModels;
	/**
	 * Salary sign. It is 1 while quanzhi is checked (values index Common.salaryRanges) and -1 otherwise
	 * (values index Common.dailyWageRanges).
	 */
	private int nature = 1;
	/**
	 * False when the operation-type row is hidden, which makes save send operation_type 0 instead
	 * of reading zuoyou.
	 */
	private boolean operateTypeIsShow = true;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_jl);
		appContext = (AppContext) getApplication();
		// Each default is code 1, the first entry of its Common list, so a field that is never
		// loaded or touched still posts a code.
		params = new RequestParams();
		// 进行默认值设定
		params.addBodyParameter("operation_time", "1");// 工作年限
		params.addBodyParameter("salary", "1");// 薪资要求
		params.addBodyParameter("fast_time", "1");// 到岗时间

		regionModels = new ArrayList<RegionModel>();
		newDeviceModels = new ArrayList<NewDeviceModel>();

		// initView must come first because the dialog handlers and the getData callback write to
		// the views it looks up. initSalaryDialog creates salaryAdapter, which the quanzhi
		// listener needs once it is toggled.
		initView();
		getData();
		initDialog();
	}

	private void initDialog() {
		initWorkYearDialog();// 工作年限
		initTypeDialog();// 操作设备
		initSalaryDialog();// 薪资要求
		initFastTimeDialog();// 到岗时间
	}

	private void initWorkYearDialog() {
		workYearDialog = new Dialog(this, R.style.AppDialog);
		workYearDialog.setContentView(R.layout.selectpay_dialog);
		ListView lv = (ListView) workYearDialog.findViewById(R.id.lv);
		final SelectAdapter adapter = new SelectAdapter(this, Common.workYear);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_workYear.setText(adapter.getItem(position));
				// Codes are 1-based: position 0 sends "1", which getData shows again as
				// Common.workYear[0].
				params.addBodyParameter("operation_time", position + 1 + "");
				workYearDialog.dismiss();
			}
		});
	}

	private void initTypeDialog() {
		typeDialog = new Dialog(this, R.style.AppDialog);
		typeDialog.setContentView(R.layout.selectpay_dialog);

		final ListView lv = (ListView) typeDialog.findViewById(R.id.lv);

		AppContext appContext = (AppContext) getApplicationContext();
		List<CategoryModel> models = appContext.getCategoryModels(this);
		// Only categories whose pid is not "0" are offered. If the category list is null, a toast
		// appears and the list gets no adapter, so the dialog opens empty.
		if (models == null) {
			Toast.makeText(MyJLActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			List<CategoryModel> NoParentmodels = new ArrayList<CategoryModel>();
			for (int i = 0; i < models.size(); i++) {
				if (!models.get(i).getPid().equals("0")) {
					NoParentmodels.add(models.get(i));
				}
			}
			final PatternAdapter adapter = new PatternAdapter(this,
					NoParentmodels);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_type.setText(adapter.getItem(position).getName());
					params.addBodyParameter("cate_id", adapter.getItem(position)
							.getId());
					typeDialog.dismiss();
					// Category ids "1" and "2" are the only ones that keep the operation-type row.
					// Any other choice hides the row and its divider and makes save send
					// operation_type 0.
					if (adapter.getItem(position).getId().equals("1")
							|| adapter.getItem(position).getId().equals("2")) {
						operateType.setVisibility(View.VISIBLE);
						findViewById(R.id.line_1).setVisibility(View.VISIBLE);
						operateTypeIsShow = true;
					} else {
						operateType.setVisibility(View.GONE);
						findViewById(R.id.line_1).setVisibility(View.GONE);
						operateTypeIsShow = false;
					}
				}
			});
		}
	}

	private void initSalaryDialog() {
		salaryDialog = new Dialog(this, R.style.AppDialog);
		salaryDialog.setContentView(R.layout.selectpay_dialog);

		ListView lv = (ListView) salaryDialog.findViewById(R.id.lv);
		salaryAdapter = new SelectAdapter(this, Common.salaryRanges);
		lv.setAdapter(salaryAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_salary.setText(salaryAdapter.getItem(position));
				// Salary is signed. For example, position 2 with nature -1 sends "-3", which
				// getData shows as Common.dailyWageRanges[2]. Position 2 with nature 1 sends "3", shown as
				// Common.salaryRanges[2].
				params.addBodyParameter("salary", (position + 1) * nature + "");
				salaryDialog.dismiss();
			}
		});
	}

	private void initFastTimeDialog() {
		fastTimeDialog = new Dialog(this, R.style.AppDialog);
		fastTimeDialog.setContentView(R.layout.selectpay_dialog);
		final ListView lv = (ListView) fastTimeDialog.findViewById(R.id.lv);
		final SelectAdapter adapter = new SelectAdapter(this, Common.fast_time);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_fastTime.setText(adapter.getItem(position));
				// Same 1-based coding as work years: position 1 sends "2", shown as
				// Common.fast_time[1].
				params.addBodyParameter("fast_time", (position + 1) + "");
				fastTimeDialog.dismiss();
			}
		});
	}

	private void initView() {
		workYear = (LinearLayout) findViewById(R.id.workYear);
		type = (LinearLayout) findViewById(R.id.type);
		operateType = (LinearLayout) findViewById(R.id.operateType);
		salary = (LinearLayout) findViewById(R.id.salary);
		hope = (LinearLayout) findViewById(R.id.hope);
		fastTime = (LinearLayout) findViewById(R.id.fastTime);
		history = (LinearLayout) findViewById(R.id.history);

		tv_workYear = (TextView) findViewById(R.id.tv_workYear);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_hope = (TextView) findViewById(R.id.tv_hope);
		tv_fastTime = (TextView) findViewById(R.id.tv_fastTime);
		tv_history = (TextView) findViewById(R.id.tv_history);

		zuoyou = (RadioButton) findViewById(R.id.zuoyou);
		shangxia = (RadioButton) findViewById(R.id.shangxia);
		quanzhi = (RadioButton) findViewById(R.id.quanzhi);
		daiban = (RadioButton) findViewById(R.id.daiban);
		work = (RadioButton) findViewById(R.id.work);
		rest = (RadioButton) findViewById(R.id.rest);

		message = (EditText) findViewById(R.id.message);

		save = (Button) findViewById(R.id.save);

		// Switching job nature swaps the salary list and resets salary to the first entry of the
		// new list, with the matching sign. This way a code from the other list is not kept, and
		// nature sets the sign of later picks.
		quanzhi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					salaryAdapter.setData(Common.salaryRanges);
					tv_salary.setText(Common.salaryRanges[0]);
					params.addBodyParameter("salary", "1");// 薪资要求默认值
					nature = 1;
				} else {
					salaryAdapter.setData(Common.dailyWageRanges);
					tv_salary.setText(Common.dailyWageRanges[0]);
					params.addBodyParameter("salary", "-1");// 薪资要求默认值
					nature = -1;
				}
			}
		});

		// operateType gets no listener; its choice is read from zuoyou at save time.
		workYear.setOnClickListener(this);
		type.setOnClickListener(this);
		salary.setOnClickListener(this);
		hope.setOnClickListener(this);
		fastTime.setOnClickListener(this);
		history.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * Closes the screen without saving, so any changes held in params are dropped with the
	 * activity.
	 */
	public void back(View view) {
		finish();
	}

	public void getData() {
		// On success both the views and params are filled from result.info, so an untouched field
		// is saved with its loaded value. A JSONException stops the filling at that field and
		// leaves the fields after it at their defaults.
		ApiBase api = new ApiBase(MyJLActivity.this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				System.out.println(result.toString());
				try {
					JSONObject object = result.getJSONObject("info");
					// 工作年限
					int operation_time = Integer.parseInt(object
							.getString("operation_time"));
					params.addBodyParameter("operation_time",
							operation_time + "");
					// A code of 0 or less leaves the label as it is but still goes into params.
					if (operation_time > 0)
						tv_workYear.setText(Common.workYear[operation_time - 1]);
					// 操作设备
					int cate_id = Integer
							.parseInt(object.getString("cate_id"));
					params.addBodyParameter("cate_id", cate_id + "");
					tv_type.setText(object.getString("catename"));
					// ----操作方式
					if (object.getString("operation_type").equals("2")) {
						shangxia.setChecked(true);
					} else if (object.getString("operation_type").equals("1")) {
						zuoyou.setChecked(true);
					} else {
						operateType.setVisibility(View.GONE);
						operateTypeIsShow = false;
					}
					// 工作性质
					if (object.getString("job_nature").equals("2")) {
						daiban.setChecked(true);
					}
					// ------薪水
					int salary = Integer.parseInt(object.getString("salary"));
					params.addBodyParameter("salary", salary + "");
					// Sign picks the list: 3 shows Common.salaryRanges[2], -3 shows Common.dailyWageRanges[2], and 0 leaves
					// the label alone.
					if (salary > 0)
						tv_salary.setText(Common.salaryRanges[salary - 1]);
					else if (salary < 0)
						tv_salary.setText(Common.dailyWageRanges[-salary - 1]);
					// 工作状态
					if (object.getString("user_status").equals("2")) {
						// Only "2" is acted on; any other status value leaves the radios as they
						// are.
						rest.setChecked(true);
					}
					// 工作意向
					JSONArray regionList = object.getJSONArray("hope_region");
					// Each entry is prefixed with "," and the first comma is removed at the end.
					// So pairs "C1-A1" and "C2-A2" are shown as "C1-A1,C2-A2".
					String hope = "";
					for (int i = 0; i < regionList.length(); i++) {
						String[] strs = regionList.getJSONObject(i)
								.getString("region").split(" ");
						RegionModel model = new RegionModel();
						// "city area" has two parts and "province city area" has three. For any
						// other count the names stay unset, but the codes are still stored. The
						// city loses its "市", which save adds back.
						if (strs.length == 2) {
							model.setProvince("");
							model.setCity(strs[0].replaceFirst("市$", ""));
							model.setArea(strs[1]);
							hope += "," + strs[0] + "-" + strs[1];
						} else if (strs.length == 3) {
							model.setProvince(strs[0]);
							model.setCity(strs[1].replaceFirst("市$", ""));
							model.setArea(strs[2]);
							hope += "," + strs[1] + "-" + strs[2];
						}

						// Codes are read for every entry whatever its name shape, so each region
						// still posts its province, city and area codes on save.
						model.setProvinceCode(regionList.getJSONObject(i)
								.getString("province"));
						model.setCityCode(regionList.getJSONObject(i)
								.getString("city"));
						model.setAresCode(regionList.getJSONObject(i)
								.getString("area"));

						regionModels.add(model);
					}
					// The display drops "市" and "区". regionModels keep the other names whole.
					hope = hope.replace("市", "");
					hope = hope.replace("区", "");
					tv_hope.setText(hope.replaceFirst(",", ""));

					// 到岗时间
					int fast_time = Integer.parseInt(object
							.getString("fast_time"));
					params.addBodyParameter("fast_time", fast_time + "");
					if (fast_time > 0) {
						tv_fastTime.setText(Common.fast_time[fast_time - 1]);
					}
					// 操作历史
					JSONArray historyList = object.getJSONArray("myDevice");
					String history = "";
					for (int i = 0; i < historyList.length(); i++) {
						NewDeviceModel newDeviceModel = new NewDeviceModel();
						newDeviceModel.setDid(historyList.getJSONObject(i)
								.getString("did"));
						newDeviceModel.setDname(historyList.getJSONObject(i)
								.getString("name"));
						newDeviceModels.add(newDeviceModel);
						history += "," + newDeviceModel.getDname();
					}
					// Line breaks are removed from the shown text only; the device names in
					// newDeviceModels keep them.
					history = history.replaceAll("\r|\n", "");
					tv_history.setText(history.replaceFirst(",", ""));
					// 留言
					message.setText(object.getString("info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The load request carries no body parameters; params is kept for the save request.
		api.post("MyResume/getResume", new RequestParams());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workYear:
			// Dialogs are only shown while the activity is not finishing, so no dialog window is
			// attached to a closing screen.
			if (!this.isFinishing())
				workYearDialog.show();
			break;
		case R.id.type:
			if (!this.isFinishing())
				typeDialog.show();
			break;
		case R.id.salary:
			if (!this.isFinishing())
				salaryDialog.show();
			break;
		case R.id.hope: // 工作意向
			// The current regions reach ChangeCityActivity through AppContext, not through the
			// Intent. The edited list comes back the same way in onActivityResult under request
			// 105.
			appContext.setRegionModels(regionModels);
			Intent intent = new Intent(this, ChangeCityActivity.class);
			intent.putExtra("isMoreSelect", true);
			startActivityForResult(intent, 105);
			break;
		case R.id.fastTime:
			if (!this.isFinishing())
				fastTimeDialog.show();
			break;
		case R.id.history:
			Intent intent1 = new Intent(this, DeviceIndexActivity.class);
			intent1.putExtra("isMoreSelect", true);
			// Same hand-over through AppContext as the regions, answered under request 106.
			appContext.setNewDeviceModels(newDeviceModels);
			startActivityForResult(intent1, 106);
			break;
		case R.id.save: // 保存
			// A device type label is the only thing save requires; every other field has a
			// default.
			if (tv_type.getText().toString().equals("")) {
				Toast.makeText(MyJLActivity.this, "请选择操作设备", Toast.LENGTH_SHORT)
						.show();
			} else {
				// When the row is shown, operation_type is 1 if zuoyou is checked and 2 otherwise;
				// when the row is hidden it is 0.
				if (operateTypeIsShow) {
					if (zuoyou.isChecked())
						params.addBodyParameter("operation_type", 1 + "");
					else
						params.addBodyParameter("operation_type", 2 + "");
				} else {
					params.addBodyParameter("operation_type", 0 + "");
				}
				if (quanzhi.isChecked())
					params.addBodyParameter("job_nature", 1 + "");
				else
					params.addBodyParameter("job_nature", 2 + "");
				if (work.isChecked())
					params.addBodyParameter("user_status", 1 + "");
				else
					params.addBodyParameter("user_status", 2 + "");
				// The four arrays are added in step, one entry each per model, so index i of each
				// refers to the same region. The name is rebuilt as province, city with "市" added
				// back, then area. For example, a two-part entry with city C and area A sends " C市
				// A".
				for (RegionModel model : regionModels) {
					params.addBodyParameter("region[]",
							model.getProvince() + " " + model.getCity() + "市 "
									+ model.getArea());
					params.addBodyParameter("province[]", model.getProvinceCode());
					params.addBodyParameter("city[]", model.getCityCode());
					params.addBodyParameter("area[]", model.getAresCode());
				}
				
				for(NewDeviceModel model:newDeviceModels){
					params.addBodyParameter("dids[]", model.getDid());
				}
				params.addBodyParameter("info", message.getText().toString());
				// On success the caller gets RESULT_OK and this screen closes.
				ApiBase api = new ApiBase(this, new OnApiListener() {
					
					@Override
					public void onSuccess(JSONObject result) {
						Toast.makeText(MyJLActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK, new Intent());
						finish();
					}
				});
				api.post("MyResume/index", params);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that returns no Intent leaves the lists and labels unchanged. Otherwise the
		// lists are read from AppContext, not from data.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 105: // 工作地点和意向
			regionModels = appContext.getRegionModels();
			String hope = "";
			for (int i = 0; i < regionModels.size(); i++) {
				// Joined as city-area pairs separated by commas; here only "区" is stripped from
				// the text.
				if (i == 0)
					hope = regionModels.get(i).getCity() + "-"
							+ regionModels.get(i).getArea();
				else {
					hope += "," + regionModels.get(i).getCity() + "-"
							+ regionModels.get(i).getArea();
				}
			}
			hope = hope.replace("区","");
			tv_hope.setText(hope);

			break;
		case 106: // 操作设备经历
			newDeviceModels = appContext.getNewDeviceModels();
			String history = "";
			for (int i = 0; i < newDeviceModels.size(); i++) {
				if (i == 0)
					history = newDeviceModels.get(i).getDname();
				else {
					history += "," + newDeviceModels.get(i).getDname();
				}
			}
			tv_history.setText(history);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Baidu Mobile Statistics page tracking; each StatService.onResume is paired with
		// StatService.onPause below.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
