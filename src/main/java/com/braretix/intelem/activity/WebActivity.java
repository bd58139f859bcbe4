/*
 * Shows the page given in the "url" intent extra in a JavaScript-enabled WebView, under a fixed
 * header whose back button closes the screen.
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

public class WebActivity extends Activity {
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    context = this;
	    
	    setContentView(R.layout.activity_pzsl);
	    
	    TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("我要采购");
		
		// The caller must pass extras holding "url"; with no extras, getExtras() returns null and
		// this line fails.
		String url = getIntent().getExtras().getString("url");

	    WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);
	    
	    WebSettings ws = wv.getSettings();
	    // A wide viewport plus an initial scale of 1 percent makes the WebView zoom out as far as
	    // it allows, so a full-width page fits the screen.
	    ws.setUseWideViewPort(true);  
	    // 设定缩放比例
	    wv.setInitialScale(1);

	    // 显示放大缩小
	    ws.setBuiltInZoomControls(true);

	    // 设置支持javascript
	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
	    ws.setJavaScriptEnabled(true);

	    // 可以打开新的页面
	    wv.setWebViewClient(new WebViewClient());
	    wv.setWebChromeClient(new WebChromeClient());
	    wv.loadUrl(url);
	    
	    
	    ImageView addicon = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
	    addicon.setVisibility(View.INVISIBLE);
	    
	    ImageView backicon = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
	    backicon.setImageResource(R.drawable.btn_back);
	    
	    LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
	    	
	    layoutleft.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				finish();
			}
	    	
		}); 
	    
	    // loadUrl returns before the page finishes, so this toast shows while loading is still
	    // under way.
	    Utils.showToast(context, "加载中^_^ 请稍后");
	}
}
