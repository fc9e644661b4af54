/*
 * Holds three strings, nickname, photo and uid, each with its own getter and setter, and checks
 * none of them.
 */
package com.talnelin.ytb.chat.domian;

public class FriendModel {

	private String nickname;
	private String photo;
	private String uid;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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
