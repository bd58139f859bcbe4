/*
 * Stand-in for the Baidu social share SDK (a service, not rebuilt here).
 * share(...) opens no other app: it reports to the listener, on the main thread, a completed share
 * (onComplete()), or the outcome named by the system property intelem.share.result ("error" or "cancel"). The callers submit the share to the backend themselves when the listener reports it completed.
 */
package com.baidu.cloudsdk.social.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

public class SocialShare {
	private SocialShare() {
	}

	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare();
	}

	public void share(ShareContent content, String mediaType, final IBaiduListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String result = System.getProperty("intelem.share.result", "");
				if (result.equals("error")) {
					listener.onError(new BaiduException());
				} else if (result.equals("cancel")) {
					listener.onCancel();
				} else {
					listener.onComplete();
				}
			}
		});
	}
}
