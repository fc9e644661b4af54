/*
 * Edits one existing device whose id comes in the launching Intent's "id" extra. On create it
 * fetches the device from MyDevice/getInfo and fills the form, and it loads the brand list for a
 * selection dialog. Each brand pick fetches that brand's types, and a phone search dialog adds
 * drivers. The city picker and photo dialogs return through onActivityResult. Photos are uploaded
 * as soon as they are chosen and kept in imageList, which drives the thumbnail row. Save posts the
 * form, plus the ids held in regionCodes, motorIds and driverIds, to MyDevice/edit.
 */
package com.talnelin.ytb.Hire;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.DriverDialogAdapter;
import com.talnelin.ytb.adapter.SelectTypeAdapter;
import com.talnelin.ytb.map.ChangeCityActivity;
import com.talnelin.ytb.model.BrandModel;
import com.talnelin.ytb.model.DriverModel;
import com.talnelin.ytb.model.TypeModel;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;
import com.talnelin.ytb.util.Parse;
import com.talnelin.ytb.util.PhotoUntil;
import com.talnelin.ytb.util.ViewUtil;
import com.talnelin.ytb.view.ClearEditText;
import com.talnelin.ytb.view.ImageViewActivity;
import com.talnelin.ytb.view.SelectDialog;
import com.talnelin.ytb.view.TypeDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceDetailAvtivity extends Activity implements
		View.OnClickListener {
	/**
	 * The edit request. Upload builds it anew for each save, from the form and from the ids that
	 * the city picker (regionCodes: province, city, area) and the type dialog (motorIds: brand,
	 * type) last chose, so no value of an earlier save or pick is sent again.
	 */
	private RequestParams params;
	/**
	 * Both arrays stay null until a pick is made. regionCodes holds province, city and area codes
	 * at indexes 0 to 2, and motorIds holds brand id then type id. Upload sends their keys only
	 * when the array is non-null.
	 */
	private String[] regionCodes, motorIds;
	private Button save, add;
	private RadioButton work, rest;
	private LinearLayout date, address, brand, type, driver;
	private TextView tv_date, tv_address, tv_brand, tv_type, tv_driver;
	private LinearLayout photo_content;
	private ImageView photo;
	/**
	 * Holds the device's image records as JSON objects read by "fid" and "thumb". getInfo replaces
	 * the array, each upload appends to it and deletion removes from it in place; the five-photo
	 * cap counts its length.
	 */
	public JSONArray imageList = new JSONArray();
	private BitmapUtils bitmapUtils;// 加载网络图片的方法
	private SelectDialog brandDialog;
	private TypeDialog typeDialog;
	/**
	 * An empty string means no brand is known yet. It is filled by getInfo or by a brand pick, and
	 * the type click and InitTypeDialog rely on it.
	 */
	private String brandId = "";
	private SelectTypeAdapter adapter;
	// 司机
	private Dialog driverDialog;
	private ListView driverList;
	private DriverDialogAdapter driverDialogAdapter;
	private ClearEditText num;
	private ClearEditText describe;

	private ClearEditText motor_num;

	private ClearEditText device_local;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_detail);
		// Must come before getData and InitDialog, because their callbacks write into the views
		// and into driverList that it looks up.
		initView();
		getData();
		InitDialog();
		// photoReload displays thumbnails through bitmapUtils, so it must be configured before any
		// image list is drawn.
		bitmapUtils = new BitmapUtils(this);// 加载网络图片的方法
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_loading);// 设置未下载完成是显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_loading);// 设置下载失败后显示的图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 配置图片的质量
	}

	private void initView() {
		num = (ClearEditText) findViewById(R.id.num);
		describe = (ClearEditText) findViewById(R.id.describe);
		motor_num = (ClearEditText) findViewById(R.id.motor_num);
		device_local = (ClearEditText) findViewById(R.id.deviceLocal);

		date = (LinearLayout) findViewById(R.id.date);
		address = (LinearLayout) findViewById(R.id.address);
		brand = (LinearLayout) findViewById(R.id.brand);
		type = (LinearLayout) findViewById(R.id.type);
		driver = (LinearLayout) findViewById(R.id.driver);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_driver = (TextView) findViewById(R.id.tv_driver);

		work = (RadioButton) findViewById(R.id.work);
		rest = (RadioButton) findViewById(R.id.rest);

		save = (Button) findViewById(R.id.save);
		photo = (ImageView) findViewById(R.id.photo);
		photo_content = (LinearLayout) findViewById(R.id.photo_content);

		// Each radio button gets its own getDrawable result, bounded to a drawWith-by-drawWith
		// square, because setCompoundDrawables uses the bounds set here.
		Drawable drawable = getResources().getDrawable(R.drawable.radiobtn);
		drawable.setBounds(0, 0, getResources().getDimensionPixelSize(
				R.dimen.drawWith), getResources().getDimensionPixelSize(
				R.dimen.drawWith));
		work.setCompoundDrawables(drawable, null, null, null);

		Drawable drawable2 = getResources().getDrawable(R.drawable.radiobtn);
		drawable2.setBounds(0, 0, getResources().getDimensionPixelSize(
				R.dimen.drawWith), getResources().getDimensionPixelSize(
				R.dimen.drawWith));
		rest.setCompoundDrawables(drawable2, null, null, null);

		date.setOnClickListener(this);
		address.setOnClickListener(this);
		brand.setOnClickListener(this);
		type.setOnClickListener(this);
		driver.setOnClickListener(this);
		save.setOnClickListener(this);
		photo.setOnClickListener(this);

	}

	public void back(View v) {
		finish();
	}

	public void getData() {

		// The response's "info" object fills every form field. A JSONException from any missing
		// key stops the remaining fields, the driver list and the photos from being filled.
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {

				try {
					JSONObject object = result.getJSONObject("info");
					// 底盘号
					num.setText(object.getString("chassis"));

					String date = object.getString("fac_date");
					// These checks treat the text "null" as absent, so the label keeps its layout
					// text instead of showing "null".
					if (date != null && !date.equals("null")) {
						tv_date.setText(date);
					}
					// 存放地
					device_local.setText(object.getString("address"));

					String brand = object.getString("bname");
					if (brand != null && !brand.equals("null")) {

						tv_brand.setText(brand);
					}

					String type = object.getString("nname");
					if (type != null && !type.equals("null")) {
						tv_type.setText(type);
					}

					describe.setText(object.getString("info"));
					tv_address.setText(object.getString("region"));
					motor_num.setText(object.getString("motor_identity"));

					// With a brand id from the server, the type list for that brand is fetched at
					// once, so the type dialog works without picking a brand again.
					brandId = object.getString("motor_brand_id");
					if (!brandId.equals("")) {
						InitTypeDialog();
					}
					// Only status "2" changes the radio group. Any other value leaves the buttons
					// as the layout set them.
					if (object.getString("status").equals("2")) {
						rest.setChecked(true);
					}

					// Each driver adds its uid and nickname in the same loop step, so index i of
					// driverIds and names refer to the same person.
					if (!object.getString("userList").equals("null")) {
						JSONArray array = object.getJSONArray("userList");
						if (array != null && !array.toString().equals("null")) {
							for (int i = 0; i < array.length(); i++) {
								driverIds.add(array.getJSONObject(i).getString(
										"uid"));
								names.add(array.getJSONObject(i).getString(
										"nickname"));
							}
						}
					}

					// showName runs after the lists are filled, and photoReload runs after
					// imageList is replaced, so both draw the loaded data.
					showName();
					imageList = object.getJSONArray("imgfiles");
					photoReload();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		apiBase.post("MyDevice/getInfo", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based. Picking 5 March 2001 gives monthOfYear 2
							// and shows "2001-3-5", which Upload sends as fac_date.
							tv_date.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						}
					}, 1990, 1, 1);
			datePickerDialog.setTitle("请选择日期");
			datePickerDialog.show();
			break;
		case R.id.address:
			Intent intent = new Intent(this, ChangeCityActivity.class);
			// Request code 91 is matched in onActivityResult, which stores the names and codes the
			// picker returns.
			startActivityForResult(intent, 91);
			break;
		case R.id.brand:
			// brandDialog is null until the brand list has arrived.
			if (!isFinishing() && brandDialog != null) {
				brandDialog.show();
			}
			break;
		case R.id.type:
			// Types are requested per brand, so the type dialog is meaningless without a brandId.
			// Until the brand's first type list has arrived there is no dialog yet.
			if (brandId.equals("")) {
				Toast.makeText(this, "请先选择品牌", Toast.LENGTH_SHORT).show();
			} else {
				if (!isFinishing() && typeDialog != null) {
					typeDialog.show();
				}
			}
			break;

		case R.id.driver:
			if (!isFinishing()) {
				// driverDialog is built in InitDialog during onCreate, so it exists before any
				// click.
				driverDialog.show();
			}
			break;
		case R.id.photo:
			// The cap counts every entry in imageList, both loaded and newly uploaded. With five
			// entries, no picker opens.
			if (imageList.length() >= 5) {
				Toast.makeText(this, "最多只能上传5张图片", Toast.LENGTH_SHORT).show();
			} else {
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setItems(new String[] { "从相册选择", "拍照" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 opens the album with request code 2, and the
										// other item opens the camera with code 3. Both results
										// end in upload.
										if (which == 0) {
											PhotoUntil.getImageFromAlbum(
													AddDeviceDetailAvtivity.this,
													2);
										} else {
											PhotoUntil
													.getImageFromCamera(
															AddDeviceDetailAvtivity.this,
															3);
										}
									}
								}).create();
				alertDialog.show();
			}
			break;

		case R.id.save:
			Upload();
			break;
		default:
			break;
		}
	}

	/**
	 * Every text field is sent as shown. status is "1" when work is checked and "2" otherwise.
	 * Photos are not part of this request; upload attaches them to the device through "mid". On
	 * success the server's "info" text is shown and the screen closes; on failure the message is
	 * shown and the form stays open.
	 */
	private void Upload() {
		params = new RequestParams();
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		params.addBodyParameter("chassis", num.getText().toString());
		params.addBodyParameter("motor_identity", motor_num.getText()
				.toString());
		params.addBodyParameter("address", device_local.getText().toString());
		params.addBodyParameter("fac_date", tv_date.getText().toString());
		params.addBodyParameter("info", describe.getText().toString());
		params.addBodyParameter("region", tv_address.getText().toString());

		if (work.isChecked()) {
			params.addBodyParameter("status", "1");
		} else {
			params.addBodyParameter("status", "2");
		}

		if (driverIds != null) {
			// The key driver_id[] is repeated once per id, so three drivers add three values under
			// the same name.
			for (int i = 0; i < driverIds.size(); i++) {
				params.addBodyParameter("driver_id[]", driverIds.get(i));
			}
		}
		if (regionCodes != null) {
			params.addBodyParameter("province", regionCodes[0]);
			params.addBodyParameter("city", regionCodes[1]);
			params.addBodyParameter("area", regionCodes[2]);
		}
		if (motorIds != null) {
			params.addBodyParameter("motor_brand_id", motorIds[0]);
			params.addBodyParameter("motor_number_id", motorIds[1]);
		}

		ApiBase apiBase = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					Toast.makeText(AddDeviceDetailAvtivity.this,
							result.getString("info"), Toast.LENGTH_SHORT).show();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				Toast.makeText(AddDeviceDetailAvtivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
		apiBase.post("MyDevice/edit", params);
	}

	/**
	 * Each thumbnail's tag is the JSON image record set in photoReload. Its text goes to the
	 * viewer as "image" with request code 4, and that result removes the matching record.
	 */
	private View.OnClickListener ImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AddDeviceDetailAvtivity.this,
					ImageViewActivity.class);
			intent.putExtra("image", v.getTag().toString());
			startActivityForResult(intent, 4);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera case sits outside the data != null check, so it runs even when the result
		// carries no Intent. The photo is read back from the path PhotoUntil recorded and re-saved
		// to a file before upload.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			Bitmap bitmap = PhotoUntil.getBitmapFromUrl(PhotoUntil
					.getPhotopath());
			File f = PhotoUntil.saveBitmap(bitmap);
			upload(f);
		}
		if (data != null) {
			switch (requestCode) {
			// 相册返回处理
			case 2:
				// The album URI is turned into a file path so the picked image can be posted as a
				// File.
				Uri originalUri = data.getData();
				File file = new File(PhotoUntil.getPath(this, originalUri));
				upload(file);
				break;
			// 查看图片返回处理，删除对应图片
			case 4:
				try {
					// The returned record is matched by "fid", and only the first match is removed
					// before redrawing. For example, with fids [7, 9, 12] and a returned fid of 9,
					// index 1 is removed and two thumbnails remain.
					JSONObject jb = new JSONObject(data
							.getStringExtra("image"));
					for (int i = 0; i < imageList.length(); i++) {

						if (jb.getInt("fid") == imageList.getJSONObject(i)
								.getInt("fid")) {
							image_delete(i, imageList);
							break;
						}
					}
					photoReload();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 91:
				// The label shows the three names joined by spaces, while the codes go into
				// regionCodes in province, city, area order for Upload.
				tv_address.setText(data.getStringExtra("province") + " "
						+ data.getStringExtra("city") + " "
						+ data.getStringExtra("area"));

				regionCodes = new String[] { data.getStringExtra("provinceCode"),
						data.getStringExtra("cityCode"), data.getStringExtra("aresCode") };

				break;
			}
		}
	}

	/**
	 * Removes the element at position from jsonArray in place, by reaching the array's private
	 * list field "values" through reflection. A negative or too-large position leaves the array
	 * unchanged. A missing field throws, which the caller catches.
	 */
	public void image_delete(int position, JSONArray jsonArray) throws Exception {
		if (position >= 0) {
			// 使用反射查找JSONArray内部名为"values"的field
			Field valuesField = JSONArray.class.getDeclaredField("values");
			// 取消java的权限控制检查
			valuesField.setAccessible(true);
			// 获取jsonArray.values的值，内部是一个List
			@SuppressWarnings("unchecked")
			List<Object> values = (List<Object>) valuesField.get(jsonArray);

			// 删除指定下标
			if (position < values.size()) {
				values.remove(position);
			}
		}

	}

	// 照片上传
	public void upload(File file) {

		// The response's "info" object is the new image record. Appending it lets the thumbnail
		// row and the five-photo cap include it at once.
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					imageList.put(result.getJSONObject("info"));
					photoReload();
					Toast.makeText(AddDeviceDetailAvtivity.this, "上传成功",
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		RequestParams params = new RequestParams();
		// The file is sent under "image" with typeid "5" and the device id as "mid", tying the
		// photo to this device on upload.
		params.addBodyParameter("typeid", "5");
		params.addBodyParameter("image", file);
		params.addBodyParameter("mid", getIntent().getStringExtra("id"));
		apiBase.post("upload/upload", params);
	}

	public void photoReload() {
		// Keeps child 0 of the row and removes all later children, then adds one 79 by 61 dp view
		// per record with an 8 dp left margin. When the row holds only child 0, zero views are
		// removed.
		photo_content
				.removeViews(1, photo_content.getChildCount() - 1);
		for (int i = 0; i < imageList.length(); i++) {
			ImageView imageView = new ImageView(this);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					(int) ViewUtil.dip2px(this, 79),
					(int) ViewUtil.dip2px(this, 61));
			params.setMargins((int) ViewUtil.dip2px(this, 8), 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.bg_border);

			try {
				// The tag carries the whole record so ImageListener can hand it to the viewer. The
				// "thumb" path is appended to the server base address to form the image address.
				imageView.setTag(imageList.getJSONObject(i));
				bitmapUtils.display(imageView, "http://app-server.example/"
						+ imageList.getJSONObject(i).getString("thumb"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			imageView.setOnClickListener(ImageListener);

			photo_content.addView(imageView);
		}
	}

	/**
	 * driverIds supplies the driver_id[] values on save, and names supplies the comma-joined
	 * label.
	 */
	private List<String> driverIds = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();

	// 初始化司机选择框和品牌选择列表
	private void InitDialog() {
		// 司机选择框
		driverDialog = new Dialog(this, R.style.AppDialog);
		driverDialog.setContentView(R.layout.driverdialog);

		driverList = (ListView) driverDialog.findViewById(R.id.lv);
		add = (Button) driverDialog.findViewById(R.id.add);

		final EditText et = (EditText) driverDialog.findViewById(R.id.et);
		TextView bt = (TextView) driverDialog.findViewById(R.id.btn);
		// Each search replaces the list contents with the drivers returned for that number.
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed phone number is the search key for MyDevice/getOperatorUser. Each
				// search sends only its own number.
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", et.getText().toString());
				getDriverData(params);

			}
		});

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked drivers are merged into the existing lists. An id already present is not
				// added again, and a nickname already present is not added again; the two checks
				// are separate.
				List<DriverModel> models = driverDialogAdapter.getCheck();
				for (int i = 0; i < models.size(); i++) {
					if (!driverIds.contains(models.get(i).getUid())) {
						driverIds.add(models.get(i).getUid());
					}
					if (!names.contains(models.get(i).getNickname())) {
						names.add(models.get(i).getNickname());
					}
				}
				showName();
				driverDialog.dismiss();
			}
		});

		// 请求品牌列表
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					final List<BrandModel> models = Parse
							.parseBrandModel(result.getJSONArray("info"));
					// The names array keeps the order of models, so the position passed to select
					// indexes the matching BrandModel and its id.
					String[] strings = new String[models.size()];
					for (int i = 0; i < models.size(); i++) {
						strings[i] = models.get(i).getName();
					}
					brandDialog = SelectDialog.creatBrandDialog(
							AddDeviceDetailAvtivity.this, strings,
							new SelectDialog.SelectListener() {

								@Override
								public void select(String result, int position) {
									tv_brand.setText(result);
									// Clears the shown type, because the previous type may not
									// belong to the newly picked brand.
									tv_type.setText("");
									// The new brand id is stored before InitTypeDialog, because
									// that request posts brandId to fetch the types.
									brandId = models.get(position).getId();
									brandDialog.dismiss();
									InitTypeDialog();
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		apiBase.post("MyDevice/getMotorBrand", new RequestParams());

	}

	// 初始化类型选择列表
	private void InitTypeDialog() {
		// 获取品牌下的机器型号
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					final List<TypeModel> models = Parse.parseTypeModel(result
							.getJSONArray("info"));
					// The first response builds the dialog, its adapter and its click handler.
					// Later responses only swap the adapter's data, so the existing dialog shows
					// the new brand's types.
					if (typeDialog == null) {
						typeDialog = TypeDialog
								.creatDialog(AddDeviceDetailAvtivity.this);

						ListView lv = (ListView) typeDialog
								.findViewById(R.id.lv);
						adapter = new SelectTypeAdapter(
								AddDeviceDetailAvtivity.this, models);
						lv.setAdapter(adapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								tv_type.setText(adapter.getItem(position)
										.getName());

								// Brand and type ids reach the edit request only through
								// motorIds. If no type is picked in this session, neither is sent.
								motorIds = new String[] { brandId,
										adapter.getItem(position).getId() };
								typeDialog.dismiss();
							}
						});
					} else {
						adapter.setData(models);
					}
					EditText et = (EditText) typeDialog.findViewById(R.id.et);
					// Filters this response's full type list by case-insensitive substring. Typing
					// "ab" keeps a type named "XAB-2". Empty text keeps all types, since every
					// string contains "".
					et.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							List<TypeModel> matchedModels = new ArrayList<TypeModel>();
							for (int i = 0; i < models.size(); i++) {
								if (models.get(i).getName().toLowerCase()
										.contains(s.toString().toLowerCase())) {
									matchedModels.add(models.get(i));
								}
								adapter.setData(matchedModels);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("motor_brand_id", brandId);
		apiBase.post("MyDevice/getMotorNumber", requestParams);
	}

	private void getDriverData(RequestParams params) {
		ApiBase apiBase = new ApiBase(this, new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				System.out.println(result.toString());
				try {
					List<DriverModel> models = Parse.parseDriverModel(result
							.getJSONArray("info"));
					// The adapter is created on the first result and refilled on later searches.
					// The add button is hidden when the search returns no drivers and shown
					// otherwise.
					if (driverDialogAdapter == null) {
						driverDialogAdapter = new DriverDialogAdapter(
								AddDeviceDetailAvtivity.this, models);
						driverList.setAdapter(driverDialogAdapter);
					} else {
						driverDialogAdapter.setData(models);
					}
					if (models.size() == 0) {
						add.setVisibility(View.GONE);
					} else if (models.size() > 0) {
						add.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				Toast.makeText(AddDeviceDetailAvtivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
		apiBase.post("MyDevice/getOperatorUser", params);
	}

	// 显示司机名
	private void showName() {
		// Joins the names with commas and no spaces. ["A", "B", "C"] gives "A,B,C", and an empty
		// list gives "".
		String name = "";
		for (int i = 0; i < names.size(); i++) {
			if (i == 0) {
				name = names.get(i);
			} else {
				name += "," + names.get(i);
			}
		}
		tv_driver.setText(name);
	}

	@Override
	protected void onResume() {
		// StatService.onResume here and StatService.onPause in onPause are called as a pair, each
		// alongside the matching lifecycle call.
		StatService.onResume(this);
		super.onResume();
	};

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	};

}
