/*
 * Holds thirty-four string fields, each filled through its own setter with no validation or
 * parsing. Eleven of them can be read back: region, check_status, id, catename, status,
 * operation_type, catethumb, update_time, views, un_count and count. The remaining twenty-three
 * have setters only.
 */
package com.talnelin.ytb.model;

public class HiredModel {

	private String region;
	private String is_baochi;
	private String uid;
	private String phone;
	/**
	 * Kept apart from status below; each has its own getter and is set on its own.
	 */
	private String check_status;
	private String job_nature;
	/**
	 * Stored as text like lat; any arithmetic on either needs parsing first.
	 */
	private String lng;
	private String city;
	private String id;
	private String title;
	private String area;
	private String province;
	private String salary;
	private String catename;
	private String lat;
	private String status_reason;
	private String cateid;
	private String status;
	private String dname;
	private String operation_type;
	private String geohash;
	private String check_reason;
	private String conditions;
	private String content;
	private String catethumb;
	private String update_time;
	private String address;
	private String is_baozhu;
	/**
	 * views, un_count and count stay strings, so comparing them as text puts "9" after "10"; parse
	 * them before sorting or adding.
	 */
	private String views;
	private String create_time;
	private String mydid;
	private String linkman;
	private String un_count;
	private String count;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setIs_baochi(String is_baochi) {
		this.is_baochi = is_baochi;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public void setJob_nature(String job_nature) {
		this.job_nature = job_nature;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setStatus_reason(String status_reason) {
		this.status_reason = status_reason;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getOperation_type() {
		return operation_type;
	}

	public void setOperation_type(String operation_type) {
		this.operation_type = operation_type;
	}

	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}

	public void setCheck_reason(String check_reason) {
		this.check_reason = check_reason;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCatethumb() {
		return catethumb;
	}

	public void setCatethumb(String catethumb) {
		this.catethumb = catethumb;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIs_baozhu(String is_baozhu) {
		this.is_baozhu = is_baozhu;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setMydid(String mydid) {
		this.mydid = mydid;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getUn_count() {
		return un_count;
	}

	public void setUn_count(String un_count) {
		this.un_count = un_count;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
