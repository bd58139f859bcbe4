/*
 * Shows an online exam page. onCreate reads the exam address from the launching intent's extras
 * under "exam_url" and loads it in a JavaScript-enabled WebView that opens zoomed out to fit the
 * screen. It also makes the header's left button close the screen.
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
 * 在线考试专用activity
 */
public class ExamOnlineActivity extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.activity_pzsl);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("在线考试");
		Bundle b = this.getIntent().getExtras();
		String exam_url = b.getString("exam_url");
		WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);
		WebSettings ws = wv.getSettings();
		// 自适应屏幕
		ws.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		// Scale 1 together with the wide viewport makes the page open at the smallest allowed
		// scale, fitted to the screen width, and the built-in controls let the user zoom in from
		// there.
		wv.setInitialScale(1);
		// 设置出现缩放工具
		ws.setBuiltInZoomControls(true);
		// 允许JS自动打开窗口
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// Without this the page's JavaScript would not run, including the automatic window opening
		// allowed just above.
		ws.setJavaScriptEnabled(true);
		// 不调用第三方浏览器即可进行页面反映
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(exam_url);

		ImageView rightbtn = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightbtn.setVisibility(View.INVISIBLE);
		ImageView leftbtn = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftbtn.setImageResource(R.drawable.btn_back);
		// 返回按钮
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamOnlineActivity.this.finish();
			}
		});
		// The toast shows right after loadUrl returns, while the page is still loading in the
		// background.
		Utils.showToast(context, "加载中^_^ 请稍后");
	}

}
