/*
 * Holds a model type's id and name, plus a brand id that can be set but not read back.
 */
package com.talnelin.ytb.model;

public class TypeModel {

	private String motor_brand_id;
	private String id;
	private String name;

	public void setMotor_brand_id(String motor_brand_id) {
		this.motor_brand_id = motor_brand_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
