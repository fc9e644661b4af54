/*
 * Creates a hiring post or edits an existing one. Started with an "id" extra, it loads that post
 * from MyHiring/getInfo and fills the form; otherwise the form starts empty. The params field is
 * shared by the whole screen. getData, the two selection dialogs and onActivityResult add
 * server-side values (device id, region codes, conditions) as they are known. The save click adds
 * the remaining form fields and posts to MyHiring/add, or to MyHiring/edit when an id exists. Pay
 * type (code) and the unsigned range index (salary) are kept apart and combined into one signed
 * value only on save. A successful save returns RESULT_OK so the caller can reload.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.view.ClearEditText;
import com.talnelin.ytb.view.SelectDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布招聘
 *
 */
public class PublishHireActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	// 视图
	private RadioButton rb_quanzhi, rb_daiban, rb_zuoyou, rb_shangxia;
	private LinearLayout city, pay, device, state;
	private TextView tv_city, tv_state, tv_pay, deviceName;
	private Button save;
	private ClearEditText linkman, phone, detailAddress, content;
	private CheckBox baochi, baozhu;
	// 选择dialog
	private SelectDialog selectPayDialog;
	// 保存提交数据
	private RequestParams params;
	// 跳转请求码
	private final int REQUEST_DEVICE = 103;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other.
	 */
	private final int REQUEST_CITY = 104;
	// 工资类型标识（全职/代班）
	public static final int CODE_Q = 203;
	/**
	 * code records which pay table is active: CODE_Q for Common.salaryRanges, CODE_D for
	 * Common.dailyWageRanges. On save it decides the sign of the posted salary.
	 */
	public static final int CODE_D = 204;
	private int code = CODE_Q;
	// 工资范围标识
	private int salary = 1;
	// 状态Dialog
	private SelectDialog selectStateDialog;
	// 传递过来的id
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishhire);
		// Without an "id" extra the screen creates a new post; with one it edits that post.
		id = getIntent().getStringExtra("id");
		if (id != null) {
			// getData's response handler uses params and the views, which the lines below and
			// initView set up, so it depends on them existing by the time onSuccess runs.
			getData(id);
		}
		params = new RequestParams();
		// Initial values for a form left untouched: operation_type 1 is what zuoyou posts,
		// job_nature 1 is what quanzhi posts, and conditions 1 is the first entry of
		// Common.states.
		params.addBodyParameter("operation_type", "1");
		params.addBodyParameter("job_nature", "1");
		params.addBodyParameter("conditions", "1");
		initView();
	}
	
	/**
	 * 获取数据
	 * @param id    id
	 */
	private void getData(String id) {
		// Fills the form from the server copy of the post. Values that the save click does not
		// rebuild from the views (mydid, province, city, area, region and conditions) are also
		// added to params, so an unchanged edit still sends them. The views hold the rest.
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {
			
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject object = result.getJSONObject("info");
					deviceName.setText(object.getString("dname"));
					params.addBodyParameter("mydid", object.getString("mydid"));
					// Only the value 2 is acted on; any other value leaves the radio buttons as
					// the layout set them.
					if (object.getString("operation_type").equals("2")) {
						rb_shangxia.setChecked(true);
					}
					if (object.getString("job_nature").equals("2")) {
						// Checking daiban fires onCheckedChanged, which sets code to CODE_D and
						// resets salary to 1. The lines below then restore the loaded range, so
						// this must stay before them. For example, with salary -2: code becomes
						// CODE_D, the field becomes 2, and a later save posts -2 again.
						rb_daiban.setChecked(true);
					}
					// This local salary shadows the field. Its sign encodes the pay type: a
					// positive value is a 1-based index into Common.salaryRanges, a negative one
					// into Common.dailyWageRanges. For example, 3 shows Common.salaryRanges[2] and
					// -2 shows Common.dailyWageRanges[1].
					int salary = Integer.parseInt(object.getString("salary"));
					PublishHireActivity.this.salary = Math.abs(salary);
					params.addBodyParameter("salary", salary + "");
					if (salary > 0) {
						tv_pay.setText(Common.salaryRanges[salary-1]);
					} else {
						tv_pay.setText(Common.dailyWageRanges[-salary-1]);
					}
					params.addBodyParameter("province", object.getString("province"));
					params.addBodyParameter("city", object.getString("city"));
					params.addBodyParameter("area", object.getString("area"));
					params.addBodyParameter("region", object.getString("region"));
					tv_city.setText(object.getString("region"));
					detailAddress.setText(object.getString("address"));
					if (object.getString("is_baochi").equals("1")) {
						baochi.setChecked(true);
					}
					if (object.getString("is_baozhu").equals("1")) {
						baozhu.setChecked(true);
					}
					int conditions = Integer.parseInt(object.getString("conditions"));
					params.addBodyParameter("conditions", conditions + "");
					// A value of 0 or less leaves tv_state as it is, since no entry comes before
					// Common.states[0].
					if (conditions > 0) {
						tv_state.setText(Common.states[conditions-1]);
					}
					content.setText(object.getString("content"));
					linkman.setText(object.getString("linkman"));
					phone.setText(object.getString("phone"));
				} catch (JSONException e) {
					// A missing key stops filling at that point; later views keep their previous
					// contents, and params keeps only what was added before it.
					e.printStackTrace();
				}
			}
		});
		// This local params belongs only to the getInfo request and shadows the field that
		// collects the form data.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		apiBase.post("MyHiring/getInfo", params);
	}

	/**
	 * Finds the views, registers the listeners and builds both selection dialogs. It must run
	 * before any click or checked-change event, since those handlers use the fields assigned here.
	 */
	private void initView() {
		device = (LinearLayout) findViewById(R.id.device);
		rb_quanzhi = (RadioButton) findViewById(R.id.quanzhi);
		rb_daiban = (RadioButton) findViewById(R.id.daiban);
		rb_zuoyou = (RadioButton) findViewById(R.id.zuoyou);
		rb_shangxia = (RadioButton) findViewById(R.id.shangxia);
		city = (LinearLayout) findViewById(R.id.city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		state = (LinearLayout) findViewById(R.id.state);
		tv_state = (TextView) findViewById(R.id.tv_state);
		deviceName = (TextView) findViewById(R.id.deviceName);
		save = (Button) findViewById(R.id.save);
		linkman = (ClearEditText) findViewById(R.id.linkman);
		phone = (ClearEditText) findViewById(R.id.phone);
		detailAddress = (ClearEditText) findViewById(R.id.detailAddress);
		baochi = (CheckBox) findViewById(R.id.baochi);
		baozhu = (CheckBox) findViewById(R.id.baozhu);
		content = (ClearEditText) findViewById(R.id.content);
		rb_quanzhi.setOnCheckedChangeListener(this);
		rb_daiban.setOnCheckedChangeListener(this);
		pay = (LinearLayout) findViewById(R.id.pay);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		device.setOnClickListener(this);
		pay.setOnClickListener(this);
		city.setOnClickListener(this);
		state.setOnClickListener(this);
		save.setOnClickListener(this);
		// The pay dialog is created for the current code, CODE_Q at this point; onCheckedChanged
		// later passes it the new code.
		selectPayDialog = SelectDialog.creatDialog(this, code);
		selectPayDialog.setListener(new SelectDialog.SelectListener() {
			
			@Override
			public void select(String result, int position) {
				tv_pay.setText(result);
				// Stores a 1-based index without a sign, so the first item gives 1; onClick adds
				// the minus sign for CODE_D.
				salary = position+1;
			}
		});
		selectStateDialog = SelectDialog.creatStateDialog(this);
		// This listener is registered through a static SelectDialog method rather than on
		// selectStateDialog itself.
		SelectDialog.setStatelistener(new SelectDialog.SelectListener() {
			
			@Override
			public void select(String result, int position) {
				tv_state.setText(result);
				// 1-based, the same numbering getData reads back through
				// Common.states[conditions-1].
				params.addBodyParameter("conditions", (position+1) + "");
			}
		});
		// 设置radio比例
		Drawable radioDraw = getResources().getDrawable(R.drawable.radiobtn);
		// setCompoundDrawables draws with the bounds already on the drawable, so each is sized to
		// a drawWith square first. Each button gets its own Drawable, so the bounds set here apply
		// to that button alone.
		radioDraw.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
				getResources().getDimensionPixelSize(R.dimen.drawWith));
		rb_quanzhi.setCompoundDrawables(radioDraw, null, null, null);
		Drawable radioDraw1 = getResources().getDrawable(R.drawable.radiobtn);
		radioDraw1.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
				getResources().getDimensionPixelSize(R.dimen.drawWith));
		rb_daiban.setCompoundDrawables(radioDraw1, null, null, null);
		Drawable radioDraw2 = getResources().getDrawable(R.drawable.radiobtn);
		radioDraw2.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
				getResources().getDimensionPixelSize(R.dimen.drawWith));
		rb_shangxia.setCompoundDrawables(radioDraw2, null, null, null);
		Drawable radioDraw3 = getResources().getDrawable(R.drawable.radiobtn);
		radioDraw3.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
				getResources().getDimensionPixelSize(R.dimen.drawWith));
		rb_zuoyou.setCompoundDrawables(radioDraw3, null, null, null);
		Drawable radioDraw4 = getResources().getDrawable(R.drawable.checkbox);
		radioDraw4.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
				getResources().getDimensionPixelSize(R.dimen.drawWith));
		baochi.setCompoundDrawables(radioDraw4, null, null, null);
		Drawable radioDraw5 = getResources().getDrawable(R.drawable.checkbox);
		radioDraw5.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.drawWith),
				getResources().getDimensionPixelSize(R.dimen.drawWith));
		baozhu.setCompoundDrawables(radioDraw5, null, null, null);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order, and the first failure shows its toast and stops. Nothing is posted
		// until linkman is non-empty, phone passes Common.isMobileNO, and a city and a device have
		// been chosen (their labels are non-empty).
		case R.id.save:
			if (linkman.getText().toString().equals("")) {
				Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
			} else if (!Common.isMobileNO(phone.getText().toString())) {
				Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			} else if (tv_city.getText().toString().equals("")) {
				Toast.makeText(this, "请选择工作地点", Toast.LENGTH_SHORT).show();
			} else if (deviceName.getText().toString().equals("")) {
				Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show();
			} else {
				// If neither button is checked, nothing is added here, and params keeps the
				// operation_type added in onCreate.
				if (rb_shangxia.isChecked()) {
					params.addBodyParameter("operation_type", "2");
				} else if (rb_zuoyou.isChecked()) {
					params.addBodyParameter("operation_type", "1");
				}
				if (rb_quanzhi.isChecked()) {
					params.addBodyParameter("job_nature", "1");
				} else if (rb_daiban.isChecked()) {
					params.addBodyParameter("job_nature", "2");
				}
				// The sign carries the pay type: salary 3 posts "3" under CODE_Q and "-3" under
				// CODE_D, the encoding that getData decodes.
				if (code == CODE_Q) {
					params.addBodyParameter("salary", salary + "");
				} else if (code == CODE_D) {
					params.addBodyParameter("salary", "-" + salary);
				}
				params.addBodyParameter("linkman", linkman.getText().toString());
				params.addBodyParameter("phone", phone.getText().toString());
				params.addBodyParameter("address", detailAddress.getText().toString());
				if (baochi.isChecked()) {
					params.addBodyParameter("is_baochi", "1");
				} else {
					params.addBodyParameter("is_baochi", "0");
				}
				if (baozhu.isChecked()) {
					params.addBodyParameter("is_baozhu", "1");
				} else {
					params.addBodyParameter("is_baozhu", "0");
				}
				params.addBodyParameter("content", content.getText().toString());
				ApiBase apiBase = new ApiBase(this, new OnApiListener() {
					
					@Override
					public void onSuccess(JSONObject result) {
						System.out.println(result.toString());
						// If the response has no info string, the toast, the result and finish are
						// all skipped, so the screen stays open.
						try {
							Toast.makeText(PublishHireActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
							// The non-null Intent is what MyHireActivity checks before reloading
							// its list.
							PublishHireActivity.this.setResult(RESULT_OK, new Intent());
							PublishHireActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
						Toast.makeText(PublishHireActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
				// An id from the starting Intent turns the save into an edit of that post.
				if (id == null) {
					apiBase.post("MyHiring/add", params);
				} else {
					params.addBodyParameter("id", id);
					apiBase.post("MyHiring/edit", params);
				}
			}
			break;
		case R.id.pay:
			selectPayDialog.show();
			break;
		case R.id.city:
			startActivityForResult(new Intent(this, ChangeCityActivity.class), REQUEST_CITY);
			break;
		case R.id.state:
			selectStateDialog.show();
			break;
		case R.id.device:
			// The enable extra goes to MyDeviceActivity; onActivityResult reads the chosen
			// device's id and name from its result.
			Intent intent = new Intent(this, MyDeviceActivity.class);
			intent.putExtra("enable", true);
			startActivityForResult(intent, REQUEST_DEVICE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This is called for both the button being unchecked and the one being checked; only the
		// checked one acts. The pay resets to the first range of the new type's table.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.quanzhi:
				code = CODE_Q;
				tv_pay.setText(Common.salaryRanges[0]);
				break;
			case R.id.daiban:
				code = CODE_D;
				tv_pay.setText(Common.dailyWageRanges[0]);
				break;
			default:
				break;
			}
			salary = 1;
			selectPayDialog.setData(code);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the picker is left without a choice, changes nothing.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_DEVICE:
				// mydid carries the chosen device id, and a non-empty deviceName is what the save
				// check looks for.
				params.addBodyParameter("mydid", data.getStringExtra("id"));
				deviceName.setText(data.getStringExtra("name"));
				break;
			case REQUEST_CITY:
				// The label shows "city-area". region posts the three names joined by spaces,
				// while the province, city and area fields get the codes.
				tv_city.setText(data.getStringExtra("city") + "-" + data.getStringExtra("area"));
				params.addBodyParameter("region", data.getStringExtra("province") + " " + data.getStringExtra("city") + " " + data.getStringExtra("area"));
				params.addBodyParameter("province", data.getStringExtra("provinceCode"));
				params.addBodyParameter("city", data.getStringExtra("cityCode"));
				params.addBodyParameter("area", data.getStringExtra("aresCode"));
				break;
			default:
				break;
			}
		}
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
