/*
 * Holds seven strings and implements Serializable, so instances can go through Java serialization.
 * Only thumb_media_id, title, author and content have getters.
 */
package com.talnelin.ytb.model;

import java.io.Serializable;

public class FindModel implements Serializable {

	/**
	 * Kept fixed, so adding or removing fields stays stream-compatible. Changing it makes earlier
	 * serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String media_id;
	private String update_time;
	private String thumb_media_id;
	private String title;
	private String author;
	private String content;
	private String url;

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getThumb_media_id() {
		return thumb_media_id;
	}

	public void setThumb_media_id(String thumb_media_id) {
		this.thumb_media_id = thumb_media_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
