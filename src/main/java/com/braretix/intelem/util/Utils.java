package com.braretix.intelem.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import com.braretix.intelem.R;

import org.json.JSONObject;

import java.security.MessageDigest;

public class Utils {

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
		String msg = json;
		try {
			msg = new JSONObject(json).getString("des");
		} catch (Exception e) {
		}
		showResultDialog(context, msg, title);
	}

	/**
	 * 显示消息,确定后关闭activity
	 */
	public static void showCloseDialog(final Activity activity, Context context, String msg) {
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
						activity.startActivity(intent);
						activity.finish();
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}).show();
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static CharSequence getErrorChar(String msg) {
		return Html.fromHtml("<font color='red'>" + msg + "</font>");
	}
}
