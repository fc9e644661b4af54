/*
 * Application subclass that, in onCreate, stores itself as a static singleton and starts the Baidu
 * map SDK and the chat SDK helper. It then checks the current process name and only logs a message
 * when the name differs. It also holds app-wide lists (cities, provinces, regions, categories, new
 * devices) that callers set. The city and category getters fall back to data from
 * Common.getDataFromMemory while their field is null. User name, password, contact list and logout
 * are delegated to the static hxSDKHelper.
 */
package com.talnelin.ytb;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.talnelin.ytb.chat.util.DemoHXSDKHelper;
import com.talnelin.ytb.chat.util.User;
import com.talnelin.ytb.model.CategoryModel;
import com.talnelin.ytb.model.CityModel;
import com.talnelin.ytb.model.NewDeviceModel;
import com.talnelin.ytb.model.RegionModel;
import com.talnelin.ytb.util.Common;
import com.talnelin.ytb.util.Parse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppContext extends Application {
	/**
	 * Created once when the class loads and shared across the process; every chat-related method
	 * below goes through it.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	private String TAG="MainApp";
	private static AppContext instance;
	private List<CityModel> citys;
	private List<RegionModel> regionModels;
	private List<CityModel> provinces;
	private List<CategoryModel> categoryModels;
	private List<NewDeviceModel> newDeviceModels;
	@SuppressWarnings("null")
	public List<CategoryModel> getCategoryModels(Context context) {
		// While the field is null, each call reads and parses the stored "Category" data again,
		// and the parsed list is returned without being kept. If parsing throws a JSONException or
		// a NullPointerException, the null field is returned instead.
		if(null==categoryModels){
			try {
				JSONArray jsonArray=new JSONArray(Common.getDataFromMemory(context,"Category"));
				return Parse.parseCategory(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(java.lang.NullPointerException ignored){
			}
		}
		return categoryModels;
	}

	public void setCategoryModels(List<CategoryModel> categoryModels) {
		this.categoryModels = categoryModels;
	}


	@Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK calls, so getInstance() returns this object from here on; before
        // onCreate runs, it returns null.
        instance=this;
        SDKInitializer.initialize(this.getApplicationContext());
		//初始化环信SDK
		hxSDKHelper.onInit(getApplicationContext());
		
        int pID = android.os.Process.myPid();
        String processAppName = getAppName(pID);
        // 当前进程名不是预期的进程名时只记录日志

        if (processAppName == null ||!processAppName.equalsIgnoreCase("com.easemob.chatuidemo")) {
            Log.e(TAG, "enter the service process!");
            return;
        }
    }
	/**
	 * 获得指定进程的名字
	 * @param pID 进程号
	 * @return 进程名
	 */
    private String getAppName(int pID) { 
        // Scans the running processes for the given pid and returns its name, or null if none
        // matches. A process whose name is not an installed package name makes getApplicationInfo
        // throw; the throw is caught before the name is assigned, so the loop moves on and such a
        // process yields null.
        String processName = null; 
        ActivityManager am = (ActivityManager) this 
        .getSystemService(Context.ACTIVITY_SERVICE); 
        List l = am.getRunningAppProcesses(); 
        Iterator i = l.iterator(); 
        PackageManager pm = this.getPackageManager(); 
        while (i.hasNext()) {
        ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i .next()); 
          try { 
              if (info.pid == pID) {
              CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(
                      info.processName, PackageManager.GET_META_DATA)); 
        processName = info.processName; 
        return processName; 
  } 
  }
   catch (Exception e) { 
} 
} 
return processName; 
} 
	
	public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }
	/**
	 * 获取实例
	 * @return
	 */
	public static AppContext getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}
	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	public void setContactList(Map<String, User> contactList) {
	    hxSDKHelper.setContactList(contactList);
	}

	public String getUserName() {
        return hxSDKHelper.getHXId();
    }
	public List<CityModel> getCitys(Context context) {
		// With no list set, each call returns what Common.getDataFromMemory holds under "city",
		// without storing it in the field.
		if(null==this.citys)
			return Common.getDataFromMemory(context, "city");
		else
			return this.citys;
	}

	public void setCitys(List<CityModel> citys) {
		this.citys = citys;
	}

	public List<CityModel> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<CityModel> provinces) {
		this.provinces = provinces;
	}

	public void setUserName(String username){
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd){
        hxSDKHelper.setPassword(pwd);
    }

	public List<RegionModel> getRegionModels() {
		return regionModels;
	}

	public void setRegionModels(List<RegionModel> regionModels) {
		this.regionModels = regionModels;
	}

	public List<NewDeviceModel> getNewDeviceModels() {
		return newDeviceModels;
	}

	public void setNewDeviceModels(List<NewDeviceModel> newDeviceModels) {
		this.newDeviceModels = newDeviceModels;
	}
}
