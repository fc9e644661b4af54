/*
 * Holds four strings filled through setters. coin and create_time stay as text, so any sum or date
 * handling must parse them outside this class.
 */
package com.talnelin.ytb.model;

public class CoinDetailModel {

	private String create_time;
	private String id;
	private String coin;
	private String title;

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
