/*
 * Holds four strings, nickname, phone, photo and uid, each with a getter and setter and no checks
 * on format.
 */
package com.talnelin.ytb.model;

public class DriverModel {

	private String nickname;
	private String phone;
	private String photo;
	private String uid;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
