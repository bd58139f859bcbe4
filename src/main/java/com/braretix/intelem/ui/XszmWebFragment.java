/*
 * Shows the product description web page for the id held in the text of JxxxzsActivity's static
 * pidview, and hides that activity's static foot view.
 */
package com.braretix.intelem.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braretix.intelem.R;
import com.braretix.intelem.activity.JxxxzsActivity;

/** 机型详细信息的产品说明页：在 WebView 中显示产品说明网页 */
public final class XszmWebFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_web,null);
		WebView wv = (WebView) v.findViewById(R.id.webView_jxxx_id);
		// A wide viewport with initial scale 1 shows the page zoomed out to its full width, and
		// built-in zoom lets the user enlarge it.
		wv.getSettings().setUseWideViewPort(true);
		wv.setInitialScale(1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		String pid = JxxxzsActivity.pidview.getText().toString();
		JxxxzsActivity.foot.setVisibility(View.GONE);
		String url = "https://mobile.sellpoint.example/IntelBCET/Product/WEBProductDescription.aspx?ProductID="+pid;
		wv.loadUrl(url);
		wv.setWebViewClient(new WebViewClient());
		return v;
	}

}
