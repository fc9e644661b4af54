/*
 * Holds one résumé list entry as eleven string fields behind plain accessors, with no parsing or
 * validation. Ids, times and the two status fields all stay as the text they were given, so
 * callers compare or parse them themselves.
 */
package com.talnelin.ytb.model;

public class ResumeModel {

	private String photo;
	private String nickname;
	private String region;
	private String job_nature;
	private String operation_type;
	/**
	 * Kept as the raw text it was set to; nothing here parses or formats it as a time.
	 */
	private String update_time;
	private String cate_id;
	private String id;
	private String aid;
	/**
	 * status and mstatus are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private String status;
	private String mstatus;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getJob_nature() {
		return job_nature;
	}

	public void setJob_nature(String job_nature) {
		this.job_nature = job_nature;
	}

	public String getOperation_type() {
		return operation_type;
	}

	public void setOperation_type(String operation_type) {
		this.operation_type = operation_type;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMstatus() {
		return mstatus;
	}

	public void setMstatus(String mstatus) {
		this.mstatus = mstatus;
	}
}
