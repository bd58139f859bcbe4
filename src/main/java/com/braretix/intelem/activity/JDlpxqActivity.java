/*
 * Opens a gift detail page in a full-screen WebView for the gift id passed in the starting intent,
 * with JavaScript and pinch zoom enabled. The header shows a title and a back button that finishes
 * the screen, and a toast tells the user the page is loading.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.util.Utils;

public class JDlpxqActivity extends Activity{
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_pzsl);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("礼品详情");
		Bundle bunde=getIntent().getExtras();
		// The starting intent must carry extras with a "giftid" entry, because the bundle is used
		// without a null check.
		String giftid = bunde.getString("giftid");
		String url = "https://mobile.service.example/IntelBCET/eService/JDWEBGiftIntroduction.aspx?GiftID="+giftid;
		WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);
		WebSettings ws = wv.getSettings();
		// Wide viewport, overview mode and an initial scale of 1 together make the page open
		// zoomed out to fit the screen width.
		ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放。 
		ws.setLoadWithOverviewMode(true);//自适应屏幕
		wv.setInitialScale(1);
		ws.setBuiltInZoomControls(true);  
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		
		
		
		wv.setWebChromeClient(new WebChromeClient());

		wv.loadUrl(url);
		
		ImageView right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		right.setVisibility(View.INVISIBLE);
		ImageView left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		left.setImageResource(R.drawable.btn_back);
	
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Utils.showToast(context,"加载中^_^ 请稍后");
		
	}
	
	
	private class MyWebViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
}
