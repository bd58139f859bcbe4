/*
 * Shows a fixed product page from the service in an in-app WebView under the standard header, with
 * a back button that finishes the activity, and registers the activity with ExitManager.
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
import com.braretix.intelem.util.ExitManager;

/**
 * 拍摄产品示例窗口
 */
public class PscpslActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smtm_web);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("拍摄产品示例");
		ImageView leftbtn = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftbtn.setImageResource(R.drawable.btn_back);
		ImageView rightbtn = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		// INVISIBLE rather than GONE keeps the button's space in the header.
		rightbtn.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);
		wv.getSettings().setUseWideViewPort(true);
		// With the wide viewport, an initial scale of 1 percent asks for the most zoomed-out view;
		// built-in zoom controls let the user enlarge it.
		wv.setInitialScale(1);
		wv.getSettings().setBuiltInZoomControls(true);
		String url = "https://mobile.service.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID=9";
		wv.loadUrl(url);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Registers this activity with the shared ExitManager instance.
		ExitManager.getInstance().addActivity(this);	
	}
}
