/*
 * Shows a page in a WebView, with JavaScript and zoom enabled. Its address is built from the tag
 * of JxxxzsActivity2.pidview and the logged-in user's id and cookie.
 */
package com.braretix.intelem.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.JxxxzsActivity2;
import com.braretix.intelem.bean.User;

public  final class KaoshiWebFragment extends Fragment{
	
	ApplicationContext app;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplicationContext();
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_web, null);
		WebView   wv = (WebView) v.findViewById(R.id.webView_jxxx_id);
		WebSettings  webSettings = wv.getSettings();
		webSettings.setUseWideViewPort(true);//设定支持viewport
		wv.setInitialScale(1);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true); //设定支持javascript
		
		// This reads static views of JxxxzsActivity2, so that activity must have set pidview's
		// String tag and foot before this view is created. The footer is hidden while this page
		// shows.
		String  qid = (String) JxxxzsActivity2.pidview.getTag();
		User  u  = app.getLoginInfo();
		String  uid = u.getUserId();
		String  BatchNo= u.getCookie();
		JxxxzsActivity2.foot.setVisibility(View.GONE);
	    String  url = "https://mobile.service.example/IntelBCET/TrainExam/TrainTimeMiddle.aspx?tablename="+qid+"&userid="+uid+"&BatchNo="+BatchNo;
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		wv.setWebViewClient(new WebViewClient ());
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(url);
		return v;
	}
}
