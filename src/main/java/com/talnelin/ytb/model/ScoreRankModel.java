/*
 * Holds one score ranking row; score can be set and read, while uid and cscore can only be set.
 */
package com.talnelin.ytb.model;

public class ScoreRankModel {

	private String nickname;
	private String score;
	private String uid;
	private String cscore;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCscore(String cscore) {
		this.cscore = cscore;
	}
}
