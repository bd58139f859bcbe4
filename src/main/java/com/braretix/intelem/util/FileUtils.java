/*
 * Small helpers for file names and for UTF-8 text files in the app's private storage.
 */
package com.braretix.intelem.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * 地址最后一个/之后的文件名
	 */
	public static String getFileName(String url) {
		// With no '/', lastIndexOf returns -1 and the whole string comes back; "img/a.png" gives
		// "a.png", and a trailing '/' gives "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 读取应用私有文件,不存在时返回""
	 */
	public static String read(Context context, String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void write(Context context, String fileName, String content) {
		try {
			// MODE_PRIVATE replaces any earlier content, and any failure is silently ignored.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}
}
