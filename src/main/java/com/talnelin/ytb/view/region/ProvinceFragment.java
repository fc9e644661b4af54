/*
 * Shows one list of regions at a time, starting with the top level from Region/index. A row click
 * reports the row to the listener and loads its children through Region/index/topno/ plus the
 * row's no. The host activity, which must be a RegionActivity, is closed after the third level or
 * when a chosen row has no children. The field level tracks which of the three lists is on screen,
 * and so which listener method a click calls.
 */
package com.talnelin.ytb.view.region;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.ListViewAdapter;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region picker: provinces, then the cities of the chosen province, then its areas, all from
 * Region/index. Each choice goes to the listener; after an area, or a choice without children,
 * RegionActivity returns the result and closes.
 */
public class ProvinceFragment extends Fragment {

	public interface OnRegionSelectedListener {
		void onProvinceSelected(JSONObject area);

		void onCitySelected(JSONObject area);

		void onAreaSelected(JSONObject area);
	}

	/**
	 * Must be set through setOnProvinceListener before the first row click, since the click
	 * handler calls it without a check.
	 */
	private OnRegionSelectedListener listener;
	private ListViewAdapter adapter;
	/** 0 provinces, 1 cities, 2 areas. */
	private int level;

	public void setOnProvinceListener(OnRegionSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_region_list, container, false);
		// The located-city row and "全部" belong to the area popup that shares this layout.
		((View) view.findViewById(R.id.localCity).getParent()).setVisibility(View.GONE);
		view.findViewById(R.id.all).setVisibility(View.GONE);
		ListView lv = (ListView) view.findViewById(R.id.area_list);
		adapter = new ListViewAdapter(new JSONArray()) {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				// Reuses the recycled row when there is one and only replaces its text.
				if (v == null)
					v = LayoutInflater.from(getActivity()).inflate(R.layout.select_item, parent,
							false);
				((TextView) v.findViewById(R.id.tv)).setText(getItem(position).optString(
						"areaname"));
				return v;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject area = adapter.getItem(position);
				// The level chosen here is the level of the list on screen, because load() changes
				// level only once the new list is shown.
				if (level == 0)
					listener.onProvinceSelected(area);
				else if (level == 1)
					listener.onCitySelected(area);
				else
					listener.onAreaSelected(area);
				// After a third-level row the picker ends at once; otherwise the next level is
				// loaded for the row's no.
				if (level == 2)
					done();
				else
					load(level + 1, "Region/index/topno/" + area.optString("no"));
			}
		});
		load(0, "Region/index");
		return view;
	}

	private void load(final int newLevel, String url) {
		ApiBase api = new ApiBase(getActivity(), new OnApiListener() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray list = result.getJSONArray("info");
					// An empty child list ends the picker, so a province or city without children
					// is a final choice. An empty top level just shows an empty list.
					if (list.length() == 0 && newLevel > 0) {
						done();
						return;
					}
					// level and the rows change together, so clicks always match the list shown.
					// On a JSONException neither changes.
					level = newLevel;
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api.get(url);
	}

	private void done() {
		// The cast requires the fragment to be hosted by a RegionActivity, which builds the result
		// before it finishes.
		RegionActivity activity = (RegionActivity) getActivity();
		activity.onReturn();
		activity.finish();
	}
}
