/*
 * Holds three strings, name, logo and id, each with a getter and setter and no validation or
 * parsing.
 */
package com.talnelin.ytb.model;

public class CateModel {

	private String name;
	private String logo;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
