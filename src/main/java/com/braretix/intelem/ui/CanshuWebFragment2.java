/*
 * Shows the product parameter web page for the product whose id is the text of a static view on
 * JxxxzsActivity2, and makes that activity's static foot view visible.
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
import com.braretix.intelem.activity.JxxxzsActivity2;

/** 机型详细信息（学习）的"基本参数"页：在 WebView 中显示产品参数网页 */
public final class CanshuWebFragment2 extends Fragment {

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_web,null);
		WebView wv = (WebView) v.findViewById(R.id.webView_jxxx_id);
		wv.getSettings().setUseWideViewPort(true);
		wv.setInitialScale(1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		// JxxxzsActivity2.pidview and foot must already be set before this view is created, or
		// this throws NullPointerException; the id is appended to the query unencoded.
		String pid = JxxxzsActivity2.pidview.getText().toString();
		JxxxzsActivity2.foot.setVisibility(View.VISIBLE);
		String url = "https://mobile.sellpoint.example/IntelBCET/Product/WEBProductParameter.aspx?ProductID="+pid;
		wv.loadUrl(url);
		// With a WebViewClient set, links followed from the page load in this view instead of
		// being handed to another app.
		wv.setWebViewClient(new WebViewClient());
		return v;
	}

}
