/*
 * Holds six strings, score, uid, type, photo, nickname and attes, each with a getter and setter.
 * score stays text, so ordering by it needs parsing first.
 */
package com.talnelin.ytb.model;

public class InterFriendModel {

	private String score;
	private String uid;
	private String type;
	private String photo;
	private String nickname;
	private String attes;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAttes() {
		return attes;
	}

	public void setAttes(String attes) {
		this.attes = attes;
	}
}
