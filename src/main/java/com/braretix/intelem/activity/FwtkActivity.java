/*
 * Displays the terms page. onCreate sets up the shared header with a back button that finishes the
 * activity, hides the right button, and loads a fixed terms page from the server into a zoomed-out
 * WebView.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;

/**
 * 服务条款入口
 */

public class FwtkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fwtk);
		// Only this second layout stays in effect, and the views found below, including the
		// WebView, come from it.
		this.setContentView(R.layout.activity_smtm_web);
		// 界面title
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("英特尔隐私保护条款");
		ImageView leftimage = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftimage.setImageResource(R.drawable.btn_back);
		ImageView rightimage = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightimage.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);
		// 自适应屏幕
		wv.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
		wv.setInitialScale(1);
		// 设置出现缩放工具
		wv.getSettings().setBuiltInZoomControls(true);
		String url = "https://mobile.portal.example/IntelBCET/"
				+ "Register/Privacy_App.html";
		wv.loadUrl(url);
		// Set right after loadUrl on the same thread, before any page navigation is handled, so
		// links followed inside the page stay in this WebView instead of opening an external
		// browser.
		wv.setWebViewClient(new WebViewClient());

		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FwtkActivity.this.finish();
			}
		});

	}
}
