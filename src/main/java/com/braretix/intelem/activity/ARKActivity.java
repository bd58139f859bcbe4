/*
 * Shows a fixed mobile product-specification web page in a WebView, under the shared header
 * layout. The header's right button is hidden, and its left button closes the screen. All setup
 * happens in onCreate: the page load is started before the header is wired, and a toast covers the
 * load while it runs asynchronously.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.util.Utils;

/**
 * @描述:产品参数速查
 */
public class ARKActivity extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_pzsl);
		// 标题名称设置
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("产品参数速查");
		// 加载网页地址
		String url = "http://ark.intel.com/m/zh-cn/";
		WebView mWebView = (WebView) findViewById(R.id.webView_jxxx_id);
		WebSettings ws = mWebView.getSettings();

		// A wide viewport plus an initial scale of 1 makes the WebView start fully zoomed out, so
		// the page's declared width fits the screen; the built-in zoom controls let the user zoom
		// back in.
		ws.setUseWideViewPort(true);
		mWebView.setInitialScale(1);// 设置初始自适应屏幕
		// 显示缩放按钮
		ws.setBuiltInZoomControls(true);
		// 启用支持javascript
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.loadUrl(url);
		// 右边按钮设置
		ImageView btnright = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		btnright.setVisibility(View.INVISIBLE);
		// 左边按钮设置
		ImageView btnleft = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		btnleft.setImageResource(R.drawable.btn_back);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Utils.showToast(context, "加载中^_^ 请稍后");
	}

	private class MyWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
}
