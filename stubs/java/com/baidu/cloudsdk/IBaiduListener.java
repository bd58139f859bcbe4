/*
 * Stand-in for the Baidu social share SDK (a service, not rebuilt here): the listener
 * SocialShare.share reports to. FxdActivity and Fxd2Activity implement every method.
 */
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBaiduListener {
	void onComplete();

	void onComplete(JSONObject data);

	void onComplete(JSONArray data);

	void onCancel();

	void onError(BaiduException ex);
}
