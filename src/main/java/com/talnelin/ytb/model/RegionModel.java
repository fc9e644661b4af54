/*
 * Holds a region as three names, each with its code, all kept as plain strings with no checks that
 * a city belongs to its province.
 */
package com.talnelin.ytb.model;

public class RegionModel {

	private String province;
	private String provinceCode;
	private String city;
	private String cityCode;
	private String area;
	/**
	 * The area's code is kept in aresCode, and its accessors use the same spelling, so callers
	 * must go through getAresCode and setAresCode.
	 */
	private String aresCode;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAresCode() {
		return aresCode;
	}

	public void setAresCode(String aresCode) {
		this.aresCode = aresCode;
	}
}
