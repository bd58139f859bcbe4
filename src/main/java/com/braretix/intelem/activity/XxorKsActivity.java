/*
 * Shows the web page named in the launch extras in a WebView with JavaScript, zoom and a wide
 * viewport, together with an exam entry and a like button. The extras drive the setup. If exam_url
 * is "0", the title changes and the exam controls are hidden. If ifexam is "0" or exam_url is
 * empty, the controls are hidden too. If ifgood is not "0", the page counts as already liked. init
 * asks the server for the place status and may hide the exam controls later. SubmitZan sends a
 * like. The exam controls open ExamOnlineActivity with exam_url.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XxorKsActivity extends Activity {
	ApplicationContext app;
	TextView cjks;
	ImageButton ksbutton;

	private Context context;
	String code;
	String ifgood;
	String place_id;
	String exam_url;
	String Place_name;
	String ifexam;
	private ImageButton zanbutton;
	/**
	 * Becomes true when ifgood is not "0" or after a like request succeeds; while true, SubmitZan
	 * only shows a toast.
	 */
	boolean haszan = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ApplicationContext) getApplication();
		context = this;

		// url, exam_url and ifgood must be present, and ifexam too when exam_url is not "0",
		// because equals and loadUrl are called on them below.
		Bundle bundel = getIntent().getExtras();
		final String url = bundel.getString("url");
		exam_url = bundel.getString("exam_url");
		place_id = bundel.getString("place_id");
		code = bundel.getString("code");
		ifgood = bundel.getString("ifgood");
		Place_name = bundel.getString("Place_name");

		setContentView(R.layout.activity_xxorks);

		((TextView) findViewById(R.id.layout_header_title_id)).setText("在线学习");

		ksbutton = (ImageButton) findViewById(R.id.activity_jxxxxxzs_share_id);
		cjks = (TextView) findViewById(R.id.activity_xxorks_ks_tv_id);
		// init has to run after ksbutton and cjks are found and after place_id and Place_name are
		// read, because its request and callback use them.
		init();

		WebView wv = (WebView) findViewById(R.id.webView_jxxx_id);

		WebSettings ws = wv.getSettings();
		ws.setUseWideViewPort(true);
		// A scale of 1 asks for the smallest zoom, so together with the wide viewport the page
		// starts zoomed out.
		wv.setInitialScale(1);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setJavaScriptEnabled(true);

		// Setting a plain WebViewClient keeps link navigation inside this WebView rather than
		// handing it to another app.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.loadUrl(url);

		((ImageView) findViewById(R.id.layout_header_btn_right_image_id))
				.setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.btn_back);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_ckmd_bottom_id);

		zanbutton = (ImageButton) findViewById(R.id.activity_xxorks_good_id);

		zanbutton.setOnClickListener(zanlistener);

		// Only the else branch reads ifexam and attaches the exam listeners, so when exam_url is
		// "0" the controls are hidden and have no handlers.
		if (exam_url.equals("0")) {
			((TextView) findViewById(R.id.layout_header_title_id))
					.setText("产业资讯");
			ksbutton.setVisibility(View.GONE);
			cjks.setVisibility(View.GONE);

		} else {
			ifexam = bundel.getString("ifexam");
			if (ifexam.equals("0")||TextUtils.isEmpty(exam_url)) {
				ksbutton.setVisibility(View.GONE);
				cjks.setVisibility(View.GONE);
			}

			ksbutton.setOnClickListener(listener);
			cjks.setOnClickListener(listener);
		}
		

		if (!ifgood.equals("0")) {
			haszan = true;
		}

		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Utils.showToast(context, "加载中^_^ 请稍后");

	}

	private void init() {
		String url = "https://mobile.example/IntelBCET/TrainExam/GetPlaceStatus.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		User u = app.getLoginInfo();
		params.put("UserID", UserID);
		params.put("CaptchaNo", u.getCookie());
		params.put("place", place_id);
		params.put("Place_name", Place_name);

		// The reply can only hide the exam controls, never show them again. A "res" of "0" hides
		// them; any other value, a failure or a parse error leaves them as onCreate set them.
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String res = jsonObject.getString("res");
					if (res.equals("0")) {
						ksbutton.setVisibility(View.GONE);
						cjks.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Sends uid, the login name as tel, place_id and code to the like endpoint. haszan turns true
	 * only in onSuccess, so after a failure the user can tap again.
	 */
	private void SubmitZan() {
		if (haszan) {
			Utils.showToast(context, "你已赞过啦");
		} else {

			String url = "http://exam.example/icbinew/appapi/newappapi.php?pwd=YOUR_API_PWD&type=71";
			RequestParams params = new RequestParams();
			String UserID = app.getUid();
			User u = app.getLoginInfo();
			params.put("uid", UserID);
			params.put("tel", u.getLoginName());
			params.put("place_id", place_id);
			params.put("code", code);

			MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					Utils.showResultDialog(context, content + "失败,请检查网络连接-_-!!",
							"error");
				}

				@Override
				public void onSuccess(String content) {
					Utils.showToast(context, "赞成功");
					haszan = true;
				}

			});

		}

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("exam_url", exam_url);

			Intent intent = new Intent();
			intent.setClass(context, ExamOnlineActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}

	};
	private View.OnClickListener zanlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SubmitZan();
		}

	};

	/**
	 * The first back press (repeat count 0) finishes the activity, and returning false for every
	 * key passes the event on to default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}
}
