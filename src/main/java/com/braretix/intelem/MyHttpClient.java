package com.braretix.intelem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 应用唯一的HTTP出口。设置了系统属性 intelem.server 时,把每个地址的协议和主机换成它。
 */
public class MyHttpClient {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String url(String url) {
		String server = System.getProperty("intelem.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url(url), handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url(url), params, handler);
	}

	/**
	 * 下载本应用的新版本并安装
	 */
	public static void downloadAPK(Context context, String url) {
		downloadAPKPages(context, url, context.getString(R.string.app_name));
	}

	/**
	 * 下载应用安装包到存储卡,完成后打开安装
	 */
	public static void downloadAPKPages(final Context context, String url, final String appName) {
		Utils.showToast(context, "正在下载" + appName);
		client.get(url(url), new BinaryHttpResponseHandler(new String[] { ".*" }) {
			@Override
			public void onSuccess(byte[] data) {
				File file = new File(context.getExternalFilesDir(null), appName + ".apk");
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (Exception e) {
					Utils.showToast(context, "下载失败");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
				Utils.showToast(context, "下载失败");
			}
		});
	}
}
