/*
 * Holds one device entry as seven string fields behind plain accessors with no checks, so each
 * field stays null until its setter runs. show and cname can only be written, since this class has
 * no getter for either of them.
 */
package com.talnelin.ytb.model;

public class NewDeviceModel {

	private String bname;
	private String did;
	private String show;
	private String thumb;
	private String cname;
	private String dname;
	private String number;

	public String getBname() {
		return bname;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
