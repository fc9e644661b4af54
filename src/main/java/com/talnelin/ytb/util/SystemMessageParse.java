/*
 * Turns a JSON array of message objects into a list in the same order. A missing key in any
 * element throws JSONException out of parse, so the caller gets either the whole list or nothing.
 */
package com.talnelin.ytb.util;

import com.talnelin.ytb.model.SystemMessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemMessageParse {

	/**
	 * 系统消息 (MyMessage/index)
	 */
	public static List<SystemMessageModel> parse(JSONArray array)
			throws JSONException {
		// An empty array gives an empty list.
		List<SystemMessageModel> models = new ArrayList<SystemMessageModel>();
		for (int i = 0; i < array.length(); i++) {
			SystemMessageModel model = new SystemMessageModel();
			model.setId(array.getJSONObject(i).getString("id"));
			model.setTitle(array.getJSONObject(i).getString("title"));
			model.setContent(array.getJSONObject(i).getString("content"));
			model.setCreate_time(array.getJSONObject(i).getString(
					"create_time"));
			models.add(model);
		}
		return models;
	}
}
