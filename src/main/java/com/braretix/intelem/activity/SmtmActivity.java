/*
 * Shows a fixed product page in a WebView under a header titled as a barcode-scan example; the
 * left header button finishes the activity and the right header image is hidden.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.util.ExitManager;

public class SmtmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smtm_web);
		
		TextView tv=(TextView)findViewById(R.id.layout_header_title_id);
		tv.setText("扫描条码示例");
		ImageView iv1 = (ImageView)findViewById(R.id.layout_header_btn_left_image_id);
		iv1.setImageResource(R.drawable.btn_back);
		
		ImageView iv2 = (ImageView)findViewById(R.id.layout_header_btn_right_image_id);
		iv2.setVisibility(View.INVISIBLE);
		
		LinearLayout layoutleft = (LinearLayout)findViewById(R.id.layout_header_btn_left_id);
		WebView wv=(WebView)findViewById(R.id.webView_jxxx_id);
	    // A wide viewport plus an initial scale of 1 percent, which the WebView raises to its
	    // minimum, opens the page zoomed out to fit its width; the built-in controls let the user
	    // zoom back in.
	    wv.getSettings().setUseWideViewPort(true);
	    wv.setInitialScale(1);
	    wv.getSettings().setBuiltInZoomControls(true);
		String url="https://mobile.server.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID=8";
		wv.loadUrl(url);
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SmtmActivity.this.finish();
			}
		});
        //添加应用程序堆栈管理
        ExitManager.getInstance().addActivity(this);
	}

}
