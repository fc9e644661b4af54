/*
 * Holds eleven string fields, each with a getter and setter and no validation or parsing. status
 * and mstatus are separate fields that are read and written independently. update_time stays text,
 * so ordering records by it needs parsing first.
 */
package com.talnelin.ytb.model;

public class MyJLCollectModel {

	private String catename;
	private String id;
	private String job_nature;
	private String nickname;
	private String operation_type;
	private String photo;
	private String update_time;
	private String region;
	private String cid;
	private String mstatus;
	private String status;

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJob_nature() {
		return job_nature;
	}

	public void setJob_nature(String job_nature) {
		this.job_nature = job_nature;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOperation_type() {
		return operation_type;
	}

	public void setOperation_type(String operation_type) {
		this.operation_type = operation_type;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getMstatus() {
		return mstatus;
	}

	public void setMstatus(String mstatus) {
		this.mstatus = mstatus;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
