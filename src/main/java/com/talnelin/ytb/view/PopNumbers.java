/*
 * A drop-down popup listing the numbers of one brand, fetched from Number/index/brand_id/<id>. It
 * starts at brand 0 and requests that list on construction. setBrandId clears the list at once and
 * requests the new brand's list. Each request remembers the brand it asked for, so only a reply
 * matching the current brand_id fills the adapter. Callers attach item-click and dismiss listeners
 * and anchor the popup under a view.
 */
package com.talnelin.ytb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.adapter.ListViewAdapter;
import com.talnelin.ytb.util.ApiBase;
import com.talnelin.ytb.util.OnApiListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopNumbers {

   private ListViewAdapter adapter;
   private PopupWindow popupWindow;
   private Context context;
   private JSONArray data = new JSONArray();
   private ListView listView;
   /**
    * Stays 0 until setBrandId is called. The constructor's first request uses this value.
    */
   private long brand_id = 0;

   public PopNumbers(final Context context) {
      this.context = context;
      listView = new ListView(context);
      listView.setBackgroundColor(context.getResources().getColor(R.color.white));
      adapter = new ListViewAdapter(data) {
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            // convertView is reused when given, so scrolled-off rows are refilled rather than
            // inflated again.
            if (convertView == null)
               view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            else
               view = convertView;
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            try {
               // A row without "name" keeps the text its reused view showed before.
               title.setText(getItem(position).getString("name"));
            }
            catch (JSONException e) {
               e.printStackTrace();
            }
            return view;
         }
      };
      listView.setAdapter(adapter);
      popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Needed so outside touches and the back key dismiss the popup on older Android releases.
      popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white)); // 必须要给调用这个方法
      popupWindow.setFocusable(true);// 获取焦点
      popupWindow.setOutsideTouchable(true);
      getData();
   }

   public void setBrandId(long id) {
      // Clearing before the request means the old brand's numbers never show while the new ones
      // load.
      this.data = new JSONArray();
      adapter.setData(data);
      adapter.notifyDataSetChanged();
      // Set before getData, so the URL and the reply check both use the new id.
      this.brand_id = id;
      getData();
   }

   public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
      popupWindow.setOnDismissListener(listener);
   }

   public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
      listView.setOnItemClickListener(listener);
   }

   public void showAsDropDown(View view) {
      popupWindow.showAsDropDown(view, 0, 0);
      popupWindow.update();
   }

   public void getData() {
      // For example, setBrandId(3) then setBrandId(5) sends two requests. If the reply for 3 comes
      // last, requested is 3 while brand_id is 5, and that reply is dropped.
      final long requested = brand_id;
      ApiBase apiBase = new ApiBase(context, new OnApiListener() {

         @Override
         public void onSuccess(JSONObject result) {
            try {
               // A missing or null "info" leaves the current list unchanged, and so does the
               // reply for a brand that has since been replaced.
               if (requested == brand_id && !result.isNull("info")) {
                  data = result.getJSONArray("info");
                  adapter.setData(data);
                  adapter.notifyDataSetChanged();
               }
            }
            catch (JSONException e) {
               e.printStackTrace();
            }
         }
      });
      apiBase.isQuiet = true;
      // Reads the field in the same call that captured requested, so the URL and the captured id
      // agree.
      apiBase.get("Number/index/brand_id/" + brand_id);
   }

   public void dismiss() {
      popupWindow.dismiss();
   }

   public boolean isShow() {
      return popupWindow.isShowing();
   }
}
