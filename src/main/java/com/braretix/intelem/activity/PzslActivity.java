/*
 * Shows the photo example web page for one product, whose id comes in the launching intent's
 * extras under pid, with a back button that closes the screen.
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

public class PzslActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pzsl);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("拍照示例");
		// getExtras and the pid string are used without null checks, so the launching intent must
		// carry extras containing pid.
		Bundle b=getIntent().getExtras();
        String pid=b.getString("pid");
		String url="https://mobile.server.example/IntelBCET/Product/WEBProductScanExample.aspx?ProductID="+pid;
		WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);
		wv.getSettings().setUseWideViewPort(true);
		// setInitialScale takes a percent, so 1 asks for the smallest scale; together with the
		// wide viewport, the page opens zoomed out, and built-in zoom lets the user zoom in.
		wv.setInitialScale(1);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.loadUrl(url);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv.setWebViewClient(new WebViewClient());
		ImageView iv_right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.INVISIBLE);
		ImageView imgl=(ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		imgl.setImageResource(R.drawable.btn_back);
		LinearLayout layoutleft=(LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
	}

	
}
