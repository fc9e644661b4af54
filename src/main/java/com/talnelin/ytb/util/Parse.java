/*
 * Converts JSON arrays from the app's API responses into lists of model objects, with one static
 * method per model type and no shared state. Each parser walks the array in index order, builds
 * one model per element by copying named fields through setters with getString, and appends it, so
 * the result keeps the array's order. Except for ParseCity, a null array yields null rather than
 * an empty list, and an empty array yields an empty list. Any required key missing from any
 * element throws JSONException out of the method, discarding the models already built. A few
 * fields are read inside try blocks that swallow that exception or fall back to another key.
 */
package com.talnelin.ytb.util;

import com.talnelin.ytb.model.BrandModel;
import com.talnelin.ytb.model.CateModel;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.model.CoinDetailModel;
import com.talnelin.ytb.model.DirverCollectModel;
import com.talnelin.ytb.model.DriverModel;
import com.talnelin.ytb.model.FindModel;
import com.talnelin.ytb.model.HiredModel;
import com.talnelin.ytb.model.InterFriendModel;
import com.talnelin.ytb.model.MyApplyModel;
import com.talnelin.ytb.model.MyDeviceModel;
import com.talnelin.ytb.model.MyJLCollectModel;
import com.talnelin.ytb.model.NewDeviceModel;
import com.talnelin.ytb.model.RankModel;
import com.talnelin.ytb.model.ResumeModel;
import com.talnelin.ytb.model.ScoreRankModel;
import com.talnelin.ytb.model.TypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and depends only on the array it is given.
 */
public class Parse {

	/***********************************************************************************************************
	 *首页
	 *******************************************************************************************************/

	public static List<CityModel> ParseCity(JSONArray result) throws JSONException {

		// result must not be null: this parser has no null check, so a null array raises
		// NullPointerException at result.length() instead of yielding null as the other parsers
		// here do.
		List<CityModel> citys = new ArrayList<CityModel>();
		// Each field re-fetches the element with getJSONObject(i); an element that isn't an
		// object, or lacks any of the seven keys read below, throws JSONException and no list is
		// returned.
		for (int i = 0; i < result.length(); i++) {
			CityModel city = new CityModel();
			city.setAreacode(result.getJSONObject(i).getString("arealevel"));
			city.setId(result.getJSONObject(i).getString("id"));
			city.setAreacode(result.getJSONObject(i).getString("areacode"));
			city.setAreaname(result.getJSONObject(i).getString("areaname"));
			city.setNo(result.getJSONObject(i).getString("no"));
			city.setTypename(result.getJSONObject(i).getString("typename"));
			city.setTopno(result.getJSONObject(i).getString("topno"));
			citys.add(city);
		}
		// An empty array returns an empty list.
		return citys;
	}

	/*********************************************************************************************************
	 * 司机
	 *******************************************************************************************************/

	public static List<HiredModel> parseHired(JSONArray array)
			throws JSONException {
		// Left null for a null array, so callers have to test for null as well as for an empty
		// list.
		List<HiredModel> models = null;
		if (array != null) {
			models = new ArrayList<HiredModel>();
			// Every key from region through linkman is required; a single element missing one of
			// them aborts the whole call with JSONException, discarding the models already built.
			for (int i = 0; i < array.length(); i++) {
				HiredModel model = new HiredModel();
				model.setRegion(array.getJSONObject(i).getString("region"));
				model.setIs_baochi(array.getJSONObject(i)
						.getString("is_baochi"));
				model.setUid(array.getJSONObject(i).getString("uid"));
				model.setPhone(array.getJSONObject(i).getString("phone"));
				model.setCheck_status(array.getJSONObject(i).getString(
						"check_status"));
				model.setJob_nature(array.getJSONObject(i).getString(
						"job_nature"));
				model.setLng(array.getJSONObject(i).getString("lng"));
				model.setCity(array.getJSONObject(i).getString("city"));
				model.setId(array.getJSONObject(i).getString("id"));
				model.setTitle(array.getJSONObject(i).getString("title"));
				model.setArea(array.getJSONObject(i).getString("area"));
				model.setProvince(array.getJSONObject(i).getString("province"));
				model.setSalary(array.getJSONObject(i).getString("salary"));
				model.setCatename(array.getJSONObject(i).getString("catename"));
				model.setLat(array.getJSONObject(i).getString("lat"));
				model.setStatus_reason(array.getJSONObject(i).getString(
						"status_reason"));
				model.setCateid(array.getJSONObject(i).getString("cateid"));
				model.setStatus(array.getJSONObject(i).getString("status"));
				model.setDname(array.getJSONObject(i).getString("dname"));
				model.setOperation_type(array.getJSONObject(i).getString(
						"operation_type"));
				model.setGeohash(array.getJSONObject(i).getString("geohash"));
				model.setCheck_reason(array.getJSONObject(i).getString(
						"check_reason"));
				model.setConditions(array.getJSONObject(i).getString(
						"conditions"));
				model.setContent(array.getJSONObject(i).getString("content"));
				model.setCatethumb(array.getJSONObject(i).getString("catethumb"));
				model.setUpdate_time(array.getJSONObject(i).getString(
						"update_time"));
				model.setAddress(array.getJSONObject(i).getString("address"));
				model.setIs_baozhu(array.getJSONObject(i).getString("is_baozhu"));
				model.setViews(array.getJSONObject(i).getString("views"));
				model.setCreate_time(array.getJSONObject(i).getString(
						"create_time"));
				model.setMydid(array.getJSONObject(i).getString("mydid"));
				model.setLinkman(array.getJSONObject(i).getString("linkman"));
				// counts are optional in the response
				try {
					// un_count and count share one try: if un_count is absent, count isn't read
					// either and both stay unset; if only count is absent, un_count is kept.
					// Either way the element is still added.
					model.setUn_count(array.getJSONObject(i).getString(
							"un_count"));
					model.setCount(array.getJSONObject(i).getString("count"));

				} catch (JSONException e) {
				}
				// The model is appended only after all its required reads succeed, so the list
				// never holds a half-filled HiredModel.
				models.add(model);
			}
		}
		return models;
	}

	public static List<CategoryModel> parseCategory(JSONArray array)
			throws JSONException {
		List<CategoryModel> models = null;
		if (array != null) {
			models = new ArrayList<CategoryModel>();
			// The list stays flat and in array order; nothing here links entries to one another
			// through pid.
			for (int i = 0; i < array.length(); i++) {
				CategoryModel model = new CategoryModel();
				model.setId(array.getJSONObject(i).getString("id"));
				model.setShow(array.getJSONObject(i).getString("show"));
				model.setPid(array.getJSONObject(i).getString("pid"));
				model.setName(array.getJSONObject(i).getString("name"));
				models.add(model);
			}
		}
		return models;
	}

	public static List<MyDeviceModel> parseDevice(JSONArray array)
			throws JSONException {
		List<MyDeviceModel> models = null;
		if (array != null) {
			models = new ArrayList<MyDeviceModel>();
			// Each element needs bname, dname, dnumber, dthumb and id.
			for (int i = 0; i < array.length(); i++) {
				MyDeviceModel model = new MyDeviceModel();
				model.setBname(array.getJSONObject(i).getString("bname"));
				model.setDname(array.getJSONObject(i).getString("dname"));
				model.setDnumber(array.getJSONObject(i).getString("dnumber"));
				model.setDthumb(array.getJSONObject(i).getString("dthumb"));
				model.setId(array.getJSONObject(i).getString("id"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * Reads a different key set from parseDevice: did, show, thumb, cname and number take the
	 * place of id, dthumb and dnumber, and all seven keys must be present.
	 */
	public static List<NewDeviceModel> paserNewDeviceModel(JSONArray array)
			throws JSONException {
		List<NewDeviceModel> models = null;
		if (array != null) {
			models = new ArrayList<NewDeviceModel>();
			for (int i = 0; i < array.length(); i++) {
				NewDeviceModel model = new NewDeviceModel();
				model.setBname(array.getJSONObject(i).getString("bname"));
				model.setDid(array.getJSONObject(i).getString("did"));
				model.setShow(array.getJSONObject(i).getString("show"));
				model.setThumb(array.getJSONObject(i).getString("thumb"));
				model.setCname(array.getJSONObject(i).getString("cname"));
				model.setDname(array.getJSONObject(i).getString("dname"));
				model.setNumber(array.getJSONObject(i).getString("number"));
				models.add(model);
			}
		}
		return models;
	}

	public static List<CateModel> parseCateModel(JSONArray array)
			throws JSONException {
		List<CateModel> models = null;
		if (array != null) {
			models = new ArrayList<CateModel>();
			// Three keys, name, logo and id, are required per element.
			for (int i = 0; i < array.length(); i++) {
				CateModel model = new CateModel();
				model.setName(array.getJSONObject(i).getString("name"));
				model.setLogo(array.getJSONObject(i).getString("logo"));
				model.setId(array.getJSONObject(i).getString("id"));
				models.add(model);
			}
		}
		return models;
	}

	public static List<BrandModel> parseBrandModel(JSONArray array)
			throws JSONException {
		List<BrandModel> models = null;
		if (array != null) {
			models = new ArrayList<BrandModel>();
			for (int i = 0; i < array.length(); i++) {
				BrandModel model = new BrandModel();
				model.setId(array.getJSONObject(i).getString("id"));
				model.setName(array.getJSONObject(i).getString("name"));
				models.add(model);
			}
		}
		return models;
	}

	public static List<TypeModel> parseTypeModel(JSONArray array)
			throws JSONException {
		List<TypeModel> models = null;
		if (array != null) {
			models = new ArrayList<TypeModel>();
			for (int i = 0; i < array.length(); i++) {
				TypeModel model = new TypeModel();
				// motor_brand_id is copied as given; no lookup against a brand list happens here.
				model.setMotor_brand_id(array.getJSONObject(i).getString(
						"motor_brand_id"));
				model.setId(array.getJSONObject(i).getString("id"));
				model.setName(array.getJSONObject(i).getString("name"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * Each driver needs nickname, phone, photo and uid; keys beyond these are ignored.
	 */
	public static List<DriverModel> parseDriverModel(JSONArray array)
			throws JSONException {
		List<DriverModel> models = null;
		if (array != null) {
			models = new ArrayList<DriverModel>();
			for (int i = 0; i < array.length(); i++) {
				DriverModel model = new DriverModel();
				model.setNickname(array.getJSONObject(i).getString("nickname"));
				model.setPhone(array.getJSONObject(i).getString("phone"));
				model.setPhoto(array.getJSONObject(i).getString("photo"));
				model.setUid(array.getJSONObject(i).getString("uid"));
				models.add(model);
			}
		}
		return models;
	}

	/************************************************************************
	 *简历
	 *******************************************************************************/

	public static List<ResumeModel> parseResumeModel(JSONArray array)
			throws JSONException {
		// Same null contract as the parsers above: null in, null out.
		List<ResumeModel> models = null;
		if (array != null) {
			models = new ArrayList<ResumeModel>();
			for (int i = 0; i < array.length(); i++) {
				ResumeModel model = new ResumeModel();
				model.setPhoto(array.getJSONObject(i).getString("photo"));
				model.setNickname(array.getJSONObject(i).getString("nickname"));
				model.setRegion(array.getJSONObject(i).getString("region"));
				model.setJob_nature(array.getJSONObject(i).getString(
						"job_nature"));
				model.setOperation_type(array.getJSONObject(i).getString(
						"operation_type"));
				model.setUpdate_time(array.getJSONObject(i).getString(
						"update_time"));
				model.setCate_id(array.getJSONObject(i).getString("cate_id"));
				model.setId(array.getJSONObject(i).getString("id"));
				// application fields are optional in the response
				try {
					// aid, status and mstatus are read in order inside one try, so the first
					// missing key stops the rest: with aid present but status missing, aid is set
					// while status and mstatus stay unset.
					model.setAid(array.getJSONObject(i).getString("aid"));
					model.setStatus(array.getJSONObject(i).getString("status"));
					model.setMstatus(array.getJSONObject(i).getString(
							"mstatus"));
				} catch (JSONException e) {
				}
				// The element is added whether or not the optional fields were found.
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * 我的简历--->简历收藏信息
	 */
	public static List<MyJLCollectModel> parseMyJLCollectModel(JSONArray array)
			throws JSONException {
		// Unlike parseResumeModel, status and mstatus are required here, so an element without
		// them aborts the parse.
		List<MyJLCollectModel> models = null;
		if (array != null) {
			models = new ArrayList<MyJLCollectModel>();
			for (int i = 0; i < array.length(); i++) {
				MyJLCollectModel model = new MyJLCollectModel();
				model.setCatename(array.getJSONObject(i).getString("catename"));
				model.setId(array.getJSONObject(i).getString("id"));
				model.setJob_nature(array.getJSONObject(i).getString(
						"job_nature"));
				model.setNickname(array.getJSONObject(i).getString("nickname"));
				model.setOperation_type(array.getJSONObject(i).getString(
						"operation_type"));
				model.setPhoto(array.getJSONObject(i).getString("photo"));
				model.setUpdate_time(array.getJSONObject(i).getString(
						"update_time"));
				model.setRegion(array.getJSONObject(i).getString("region"));
				model.setCid(array.getJSONObject(i).getString("cid"));
				model.setMstatus(array.getJSONObject(i).getString("mstatus"));
				model.setStatus(array.getJSONObject(i).getString("status"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * 司机收藏的职位
	 */
	public static List<DirverCollectModel> parseDirverCollectModel(
			JSONArray array) throws JSONException {
		// All fourteen keys are required; none is read inside a try.
		List<DirverCollectModel> models = null;
		if (array != null) {
			models = new ArrayList<DirverCollectModel>();
			for (int i = 0; i < array.length(); i++) {
				DirverCollectModel model = new DirverCollectModel();
				model.setRegion(array.getJSONObject(i).getString("region"));
				model.setUid(array.getJSONObject(i).getString("uid"));
				model.setCateid(array.getJSONObject(i).getString("cateid"));
				model.setHid(array.getJSONObject(i).getString("hid"));
				model.setDname(array.getJSONObject(i).getString("dname"));
				model.setJob_nature(array.getJSONObject(i).getString(
						"job_nature"));
				model.setOperation_type(array.getJSONObject(i).getString(
						"operation_type"));
				model.setCid(array.getJSONObject(i).getString("cid"));
				model.setHcstatus(array.getJSONObject(i).getString("hcstatus"));
				model.setCatethumb(array.getJSONObject(i)
						.getString("catethumb"));
				model.setCreate_time(array.getJSONObject(i).getString(
						"create_time"));
				model.setSalary(array.getJSONObject(i).getString("salary"));
				model.setHstatus(array.getJSONObject(i).getString("hstatus"));
				model.setCatename(array.getJSONObject(i).getString("catename"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * 我的招聘里---》我的申请
	 */
	public static List<MyApplyModel> parseMyApplyModel(JSONArray array)
			throws JSONException {
		// Reads the same keys as parseDirverCollectModel except that id and status take the place
		// of hid and cid.
		List<MyApplyModel> models = null;
		if (array != null) {
			models = new ArrayList<MyApplyModel>();
			for (int i = 0; i < array.length(); i++) {
				MyApplyModel model = new MyApplyModel();
				model.setRegion(array.getJSONObject(i).getString("region"));
				model.setUid(array.getJSONObject(i).getString("uid"));
				model.setId(array.getJSONObject(i).getString("id"));
				model.setCateid(array.getJSONObject(i).getString("cateid"));
				model.setCatethumb(array.getJSONObject(i)
						.getString("catethumb"));
				model.setStatus(array.getJSONObject(i).getString("status"));
				model.setDname(array.getJSONObject(i).getString("dname"));
				model.setJob_nature(array.getJSONObject(i).getString(
						"job_nature"));
				model.setCreate_time(array.getJSONObject(i).getString(
						"create_time"));
				model.setSalary(array.getJSONObject(i).getString("salary"));
				model.setOperation_type(array.getJSONObject(i).getString(
						"operation_type"));
				model.setCatename(array.getJSONObject(i).getString("catename"));
				model.setHcstatus(array.getJSONObject(i).getString("hcstatus"));
				model.setHstatus(array.getJSONObject(i).getString("hstatus"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * 我的招聘--》面试邀请
	 */
	public static List<InterFriendModel> parseInterFriendModel(JSONArray array)
			throws JSONException {
		List<InterFriendModel> models = null;
		if (array != null) {
			models = new ArrayList<InterFriendModel>();
			// Six required keys per element; attes and score are kept as text like every other
			// field.
			for (int i = 0; i < array.length(); i++) {
				InterFriendModel model = new InterFriendModel();
				model.setScore(array.getJSONObject(i).getString("score"));
				model.setUid(array.getJSONObject(i).getString("uid"));
				model.setType(array.getJSONObject(i).getString("type"));
				model.setPhoto(array.getJSONObject(i).getString("photo"));
				model.setNickname(array.getJSONObject(i).getString("nickname"));
				model.setAttes(array.getJSONObject(i).getString("attes"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * 发现
	 */
	public static List<FindModel> parseFindModel(JSONArray array)
			throws JSONException {
		List<FindModel> models = null;
		if (array != null) {
			models = new ArrayList<FindModel>();
			for (int i = 0; i < array.length(); i++) {
				FindModel model = new FindModel();
				// media_id and update_time come from the outer element, the remaining fields from
				// its nested news item.
				model.setMedia_id(array.getJSONObject(i).getString("media_id"));
				model.setUpdate_time(array.getJSONObject(i).getString(
						"update_time"));

				// only the first news item is used
				JSONObject object = array.getJSONObject(i).getJSONObject(
						"content");
				// content must be an object holding a news_item array with at least one entry; an
				// empty array makes getJSONObject(0) throw, and that exception isn't caught, so
				// the whole call fails.
				JSONArray newarray=object.getJSONArray("news_item");
				// object is reassigned to the first news item, so a message with three items
				// yields one FindModel built from index 0.
				object=newarray.getJSONObject(0);

				model.setThumb_media_id(object.getString("thumb_media_id"));
				model.setTitle(object.getString("title"));
				model.setAuthor(object.getString("author"));
				// The model's content is the news item's own content string, not the outer content
				// object.
				model.setContent(object.getString("content"));
				model.setUrl(object.getString("url"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * 小黄排名
	 */
	public static List<RankModel> parseRankModel(JSONArray array)
			throws JSONException {
		// uid is the only optional key in this parser.
		List<RankModel> models = null;
		if (array != null) {
			models = new ArrayList<RankModel>();
			for (int i = 0; i < array.length(); i++) {
				RankModel model = new RankModel();
				model.setCreate_time(array.getJSONObject(i).getString(
						"create_time"));
				// uid is optional in the response
				try {
					// A missing uid leaves it unset while the element is still kept; the keys read
					// after it stay required.
					model.setUid(array.getJSONObject(i).getString("uid"));
				} catch (JSONException e) {
				}
				model.setSignin_count(array.getJSONObject(i).getString(
						"signin_count"));
				model.setSignin_series(array.getJSONObject(i).getString(
						"signin_series"));
				model.setNickname(array.getJSONObject(i).getString("nickname"));
				models.add(model);
			}

		}
		return models;
	}

	/**
	 * 小黄币详情
	 */
	public static List<CoinDetailModel> parseCoinDetailModel(JSONArray array)
			throws JSONException {
		// Same pattern: a null array gives null, an empty array gives an empty list, and a missing
		// key in any element throws.
		List<CoinDetailModel> models = null;
		if (array != null) {
			models = new ArrayList<CoinDetailModel>();
			for (int i = 0; i < array.length(); i++) {
				CoinDetailModel model = new CoinDetailModel();
				model.setCreate_time(array.getJSONObject(i).getString(
						"create_time"));
				model.setId(array.getJSONObject(i).getString("id"));
				model.setCoin(array.getJSONObject(i).getString("coin"));
				model.setTitle(array.getJSONObject(i).getString("title"));
				models.add(model);
			}
		}
		return models;
	}

	/**
	 *   每日签到排名
	 */
	public static List<ScoreRankModel> parseScoreRankModel(JSONArray array)
			throws JSONException {
		List<ScoreRankModel> models = null;
		if (array != null) {
			models = new ArrayList<ScoreRankModel>();
			for (int i = 0; i < array.length(); i++) {
				ScoreRankModel model = new ScoreRankModel();
				model.setNickname(array.getJSONObject(i).getString("nickname"));
				// score is required; its value also feeds the cscore fallback below.
				model.setScore(array.getJSONObject(i).getString("score"));
				// uid is required here, unlike in parseRankModel.
				model.setUid(array.getJSONObject(i).getString("uid"));
				// fall back to score when cscore is missing
				try {
					model.setCscore(array.getJSONObject(i).getString("cscore"));
				} catch (JSONException e) {
					// score was already read successfully above, so this fallback can't fail for a
					// missing key: an element such as {"score":"120"} with no cscore ends with
					// both score and cscore set to "120".
					model.setCscore(array.getJSONObject(i).getString("score"));
				}
				models.add(model);
			}
		}
		return models;
	}

}
