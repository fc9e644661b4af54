/*
 * Holds fourteen string fields, each filled through its own setter with no validation. uid, cateid
 * and dname have setters only, and the other eleven can also be read back. Values such as salary
 * and create_time stay as text and are never parsed here.
 */
package com.talnelin.ytb.model;

public class DirverCollectModel {

	private String region;
	private String uid;
	private String cateid;
	private String hid;
	private String dname;
	private String job_nature;
	private String operation_type;
	private String cid;
	private String hcstatus;
	private String catethumb;
	private String create_time;
	/**
	 * Stays a string, so comparing two values as text orders "100" before "20"; numeric sorting
	 * needs parsing first.
	 */
	private String salary;
	private String hstatus;
	private String catename;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public void setDname(String dname) {
		this.dname = dname;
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

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getHcstatus() {
		return hcstatus;
	}

	public void setHcstatus(String hcstatus) {
		this.hcstatus = hcstatus;
	}

	public String getCatethumb() {
		return catethumb;
	}

	public void setCatethumb(String catethumb) {
		this.catethumb = catethumb;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getHstatus() {
		return hstatus;
	}

	public void setHstatus(String hstatus) {
		this.hstatus = hstatus;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}
}
