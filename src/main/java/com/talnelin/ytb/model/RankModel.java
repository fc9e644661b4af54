/*
 * Holds one sign-in ranking row as five strings, so counts and times stay as text for callers to
 * parse. uid can be set here but not read back.
 */
package com.talnelin.ytb.model;

public class RankModel {

	private String create_time;
	private String uid;
	private String signin_count;
	private String signin_series;
	private String nickname;

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSignin_count() {
		return signin_count;
	}

	public void setSignin_count(String signin_count) {
		this.signin_count = signin_count;
	}

	public String getSignin_series() {
		return signin_series;
	}

	public void setSignin_series(String signin_series) {
		this.signin_series = signin_series;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
