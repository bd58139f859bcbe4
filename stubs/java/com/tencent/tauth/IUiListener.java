/*
 * Stand-in for the Tencent QQ SDK (a service, not rebuilt here): the listener Tencent.shareToQQ
 * reports to, implemented by FxdActivity.BaseUiListener.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
