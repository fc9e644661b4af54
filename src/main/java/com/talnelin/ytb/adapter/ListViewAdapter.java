/*
 * Gives subclasses count, item and id over a JSONArray, leaving getView to them.
 */
package com.talnelin.ytb.adapter;

import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter over a JSONArray of objects; subclasses write getView.
 */
public abstract class ListViewAdapter extends BaseAdapter {
	private JSONArray data;

	public ListViewAdapter(JSONArray data) {
		this.data = data;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do it after swapping the data.
	 */
	public void setData(JSONArray data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject yields null for an index past the end or an entry that is not an object.
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
