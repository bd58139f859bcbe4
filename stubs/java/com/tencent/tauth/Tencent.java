/*
 * Stand-in for the Tencent QQ SDK (a service, not rebuilt here).
 * shareToQQ(...) opens no QQ app: from whatever thread it is called, it reports to the listener on the main
 * thread a completed share ({"ret":0}), or the outcome named by the system property intelem.share.result
 * ("error" or "cancel").
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String result = System.getProperty("intelem.share.result", "");
				if (result.equals("error")) {
					listener.onError(new UiError());
				} else if (result.equals("cancel")) {
					listener.onCancel();
				} else {
					JSONObject response = new JSONObject();
					try {
						response.put("ret", 0);
					} catch (JSONException e) {
					}
					listener.onComplete(response);
				}
			}
		});
	}
}
