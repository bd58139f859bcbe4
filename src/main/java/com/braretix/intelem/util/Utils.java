package com.braretix.intelem.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.Html;
import android.widget.Toast;

import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.MyMsg;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 常用工具:提示、对话框、加密、防重复点击、地区检查
 */
public class Utils {
	/**
	 * One timestamp shared by every caller, so a click on one button also blocks a different
	 * button within the interval.
	 */
	private static long lastClickTime;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showResultDialog(Context context, String msg) {
		showResultDialog(context, msg, "提示");
	}

	public static void showResultDialog(Context context, String msg, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 显示服务器返回结果中的说明(des)
	 */
	public static void jsonResultDialog(Context context, String json, String title) {
		// Falls back to the raw reply when it is not JSON or has no "des".
		String msg = json;
		try {
			msg = new JSONObject(json).getString("des");
		} catch (Exception e) {
		}
		showResultDialog(context, msg, title);
	}

	/**
	 * 服务器回复的res字段,回复不是JSON或没有该字段时为空
	 */
	public static String jsonRes(String json) {
		try {
			return new JSONObject(json).getString("res");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 显示消息,确定后关闭activity
	 */
	public static void showCloseDialog(final Activity activity, Context context, String msg) {
		// Not cancelable, so the activity closes only through the button.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * 显示消息,确定后打开intent并关闭activity
	 */
	public static void showCloseDialogOnAnim(final Activity activity, Context context, final Intent intent, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// overridePendingTransition has to follow startActivity or finish to apply
						// to this transition.
						activity.startActivity(intent);
						activity.finish();
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}).show();
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Hashes the UTF-8 bytes. "%02x" on a byte gives two lowercase hex digits even for
			// negative values, so the result is always 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new RuntimeException(e);
		}
	}

	public static CharSequence getErrorChar(String msg) {
		// msg goes in unescaped, so any "<" or "&" in it is read as HTML.
		return Html.fromHtml("<font color='red'>" + msg + "</font>");
	}

	public static void showInfoDialog(Context context, String msg, String title) {
		showResultDialog(context, msg, title);
	}

	/**
	 * 距上一次有效点击不到ms毫秒时返回true(这次不计为有效点击)
	 */
	public static boolean isFastDoubleClick(long ms) {
		// Example with ms=1000: clicks at 5000 and 5600 give false, then true. lastClickTime stays
		// 5000, so a click at 6100 counts again.
		long time = SystemClock.elapsedRealtime();
		// elapsedRealtime counts from boot; a lastClickTime of 0 means no click yet.
		long d = time - lastClickTime;
		if (lastClickTime > 0 && d >= 0 && d < ms) { // d<0: 时钟早于上次点击(设备已重启),不算连击
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 检查所在区县能否使用本工具,不能时提示并关闭activity
	 */
	public static void LocationCheck(final Activity activity, String cityid, String countyName) {
		RequestParams params = new RequestParams();
		params.put("BaiduCityID", cityid);
		params.put("CountyName", countyName);
		MyHttpClient.get("https://mobile.service-host.example/IntelBCET/SystemManage/CheckCity.aspx", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							// Only an "active" of exactly "0" closes the screen. A reply without
							// it, or one that is not JSON, is only logged.
							if (new JSONObject(content).getString("active").equals("0")) {
								showCloseDialog(activity, activity, "您所在的区域暂时不能使用此工具，谢谢您的关注");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 同步下载图片,失败时返回null
	 */
	public static Bitmap getbitmap(String url) {
		HttpURLConnection conn = null;
		try {
			// Blocking, so it must not run on the main thread. It goes through MyHttpClient.url so
			// the server override applies.
			conn = (HttpURLConnection) new URL(MyHttpClient.url(url)).openConnection();
			InputStream in = conn.getInputStream();
			// decodeStream gives null for data that is not an image; otherwise only an IOException
			// leads to null, through the catch.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bmp;
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	/**
	 * 广播未读消息:动作com.braretix.intelem.action.message,附带"content"(未读条数)和"active"
	 */
	public static void sendBroadCast(Context context, MyMsg msg) {
		Intent intent = new Intent("com.braretix.intelem.action.message");
		intent.putExtra("content", msg.getContent());
		intent.putExtra("active", msg.getActive());
		context.sendBroadcast(intent);
	}
}
