/*
 * Holds five strings, bname, dname, dnumber, dthumb and id, each with a getter and setter and no
 * checks; dnumber stays text.
 */
package com.talnelin.ytb.model;

public class MyDeviceModel {

	private String bname;
	private String dname;
	private String dnumber;
	private String dthumb;
	private String id;

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getDnumber() {
		return dnumber;
	}

	public void setDnumber(String dnumber) {
		this.dnumber = dnumber;
	}

	public String getDthumb() {
		return dthumb;
	}

	public void setDthumb(String dthumb) {
		this.dthumb = dthumb;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
