/*
 * Holds six string fields filled through setters. Only areaname, no and topno have getters, and no
 * value is checked, parsed or related to another instance.
 */
package com.talnelin.ytb.model;

public class CityModel {

	private String id;
	private String areacode;
	private String areaname;
	private String no;
	private String typename;
	private String topno;

	public void setId(String id) {
		this.id = id;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTopno() {
		return topno;
	}

	public void setTopno(String topno) {
		this.topno = topno;
	}
}
