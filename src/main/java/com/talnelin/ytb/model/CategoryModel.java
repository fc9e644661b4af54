/*
 * Holds four strings, id, show, pid and name, set through setters without checks; nothing here
 * relates a pid to any other instance's id.
 */
package com.talnelin.ytb.model;

public class CategoryModel {

	private String id;
	private String show;
	private String pid;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
