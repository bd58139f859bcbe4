/*
 * Keeps process-wide state for the app in one Application instance. It holds a key/value settings
 * file, a separate login record in SharedPreferences, the installed version, and the current
 * network type. onCreate reads the stored login once and caches its user id for getUid. The public
 * fields let activities pass values to one another through this shared instance.
 */
package com.braretix.intelem;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.braretix.intelem.bean.User;

/**
 * 全局应用程序类：保存设置、登录信息、版本和网络信息
 */
public class ApplicationContext extends Application {
	/**
	 * SharedPreferences file for general settings, read and written only through getProperty and
	 * setProperty.
	 */
	private static final String CONFIG = "config";
	/**
	 * SharedPreferences file that holds only the login record; Logout clears every key in it.
	 */
	private static final String LOGIN = "login";

	/**
	 * Plain public slots that activities set and read through the shared Application object; for
	 * example, PhotosEdit falls back to picpath when it gets no "path" extra.
	 */
	public String hasfind;
	public String picpath;
	public int mImageType;
	public String shareUrl;
	public String ProductID;
	public String ShareOutType;
	public String shareContent;
	public String sharePicPath;

	/**
	 * Cached user id of the stored login, or "0" when nothing is stored; only initLoginInfo
	 * changes it.
	 */
	private String loginUid = "0";

	@Override
	public void onCreate() {
		super.onCreate();
		// Caches the uid at startup so getUid never has to touch SharedPreferences.
		initLoginInfo();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// On any lookup failure an empty PackageInfo is returned, so getVerCode gives 0 and
			// getVerName gives null instead of throwing.
			return new PackageInfo();
		}
	}

	public static int getVerCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVerName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 上次启动时记录的版本号
	 */
	public int getLocalVerCode(Context context) {
		String vid = getProperty("app.vid");
		// A key that was never written gives 0. A stored value that is not an integer makes
		// parseInt throw NumberFormatException.
		return vid == null ? 0 : Integer.parseInt(vid);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so a following getProperty sees the new value at once.
		getSharedPreferences(CONFIG, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getProperty(String key) {
		return getSharedPreferences(CONFIG, MODE_PRIVATE).getString(key, null);
	}

	public boolean isNetworkConnected() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 当前网络类型
	 */
	public String getNetInfo() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (ni == null) {
			// Returns an empty string when there is no active network at all.
			return "";
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// On mobile data the subtype decides the label. LTE gives "4G-LTE", and the four UMTS/HSPA
		// variants share the 3G label. Every other subtype, including 2G and unknown ones, falls
		// to the generic mobile label.
		switch (ni.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G-LTE";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "联通3G";
		default:
			return "移动网络";
		}
	}

	/**
	 * 保存登录信息
	 */
	public void saveLoginInfo(User user) {
		// Rewrites all six keys in one commit. A null value passed to putString removes that key,
		// so a User with a null userId leaves getLoginInfo returning null afterwards.
		getSharedPreferences(LOGIN, MODE_PRIVATE).edit()
				.putString("userId", user.getUserId())
				.putString("password", user.getPassword())
				.putString("loginName", user.getLoginName())
				.putString("username", user.getUsername())
				.putString("cookie", user.getCookie())
				.putString("usertype", user.getUsertype()).commit();
	}

	/**
	 * 读取登录信息,未登录时返回null
	 */
	public User getLoginInfo() {
		SharedPreferences sp = getSharedPreferences(LOGIN, MODE_PRIVATE);
		// Only the presence of "userId" marks a login; any other key that is missing is read back
		// as null.
		if (!sp.contains("userId")) {
			return null;
		}
		User user = new User();
		user.setUserId(sp.getString("userId", null));
		user.setPassword(sp.getString("password", null));
		user.setLoginName(sp.getString("loginName", null));
		user.setUsername(sp.getString("username", null));
		user.setCookie(sp.getString("cookie", null));
		user.setUsertype(sp.getString("usertype", null));
		return user;
	}

	public void initLoginInfo() {
		User user = getLoginInfo();
		loginUid = user == null ? "0" : user.getUserId();
	}

	public String getUid() {
		return loginUid;
	}

	/**
	 * 注销登录:清除保存的登录信息,下次启动需要重新登录
	 */
	public void Logout() {
		// After this, getLoginInfo returns null. getUid keeps its cached value until initLoginInfo
		// runs again.
		getSharedPreferences(LOGIN, MODE_PRIVATE).edit().clear().commit();
	}
}
