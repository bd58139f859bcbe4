/*
 * Sends all requests through one shared loopj client, via static get and post calls and an APK
 * download. Each address passes through url() first. Each handler is wrapped in a Held that stays
 * referenced until its onFinish.
 */
package com.braretix.intelem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用唯一的HTTP出口。设置了系统属性 intelem.server 时,把每个地址的协议和主机换成它。
 */
public class MyHttpClient {
	/**
	 * loopj让所有请求共用一个HttpContext,同时进行的请求会读到别的请求的连接:这里每个请求用自己的context。
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			// A BasicHttpContext built on the shared one reads through to it for missing
			// attributes, but keeps whatever a request sets to itself.
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler, context);
		}
	};

	public static String url(String url) {
		String server = System.getProperty("intelem.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url(url), new Held(handler));
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url(url), params, new Held(handler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url(url), params, new Held(handler));
	}

	/**
	 * loopj只用弱引用找到回调,应答在主线程处理前发生GC就会丢失:这里持有调用方的handler,直到请求结束。
	 */
	private static class Held extends AsyncHttpResponseHandler {
		/**
		 * A Held is in this set from construction until its onFinish, and the set is what keeps it
		 * reachable.
		 */
		private static final Set<Held> held = Collections.synchronizedSet(new HashSet<Held>());
		private final AsyncHttpResponseHandler handler;

		Held(AsyncHttpResponseHandler handler) {
			this.handler = handler;
			held.add(this);
		}

		@Override
		public void onStart() {
			handler.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			handler.onSuccess(statusCode, headers, body);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			handler.onFailure(statusCode, headers, body, error);
		}

		@Override
		public void onFinish() {
			handler.onFinish();
			// Removed only after the caller's onFinish has run, so the handler stays reachable
			// through its last callback.
			held.remove(this);
		}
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
		client.get(url(url), new Held(new BinaryHttpResponseHandler(new String[] { ".*" }) {
			@Override
			public void onSuccess(byte[] data) {
				// Written as <appName>.apk in the app's external files directory, replacing an
				// earlier download of the same name.
				File file = new File(context.getExternalFilesDir(null), appName + ".apk");
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					Utils.showToast(context, "下载失败");
					// A failed write stops here, so no install screen opens.
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because context may not be an Activity, and starting an activity from
				// such a context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
				Utils.showToast(context, "下载失败");
			}
		}));
	}
}
