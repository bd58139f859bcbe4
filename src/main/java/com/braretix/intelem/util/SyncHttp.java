/*
 * Runs a blocking GET and returns the whole body decoded as UTF-8, whatever charset the server
 * declares.
 */
package com.braretix.intelem.util;

import com.braretix.intelem.MyHttpClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求,只在工作线程中调用
 */
public class SyncHttp {

	/**
	 * GET请求,返回响应内容;params可以为null
	 */
	public String httpGet(String url, RequestParams params) throws IOException {
		String full = AsyncHttpClient.getUrlWithQueryString(true, url, params);
		// The full URL, query included, is passed through MyHttpClient.url before connecting.
		HttpURLConnection conn = (HttpURLConnection) new URL(MyHttpClient.url(full)).openConnection();
		// getInputStream throws IOException for error status codes, which reaches the caller;
		// finally still disconnects.
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
