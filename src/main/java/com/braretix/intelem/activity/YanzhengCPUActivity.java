/*
 * Checks one product serial number against the server. The serial can only come from the barcode
 * scanner started by the scan button, because the text field is disabled. The submit button sends
 * the serial with the user id and the login cookie, stays disabled while the request runs, and
 * shows the server's JSON reply in a dialog.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zxing.camera.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证盒子
 */
public class YanzhengCPUActivity extends Activity {
	ApplicationContext app;
	private Context context;
	private TextView telview;
	private static final int REQUEST_CODE = 1;//请求代码(用于区分请求的回来的数据)
	/** 序列号输入文本框 */
	EditText sernoText;
	/** 提交按钮 */
	private Button subButton;
	LinearLayout serialContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(ApplicationContext) getApplication();
		context = this;
		setContentView(R.layout.activity_yanzhengcpu);

		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView title=(TextView) findViewById(R.id.layout_header_title_id);
		title.setText("中国盒验真");
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.btn_back);
		((ImageView) findViewById(R.id.layout_header_btn_right_image_id))
				.setVisibility(View.INVISIBLE);
		subButton = (Button) findViewById(R.id.activity_wdxx_edit_submit_id);
		sernoText = (EditText) findViewById(R.id.activity_xszjf_serial_id);
		// Disabled so that the field is filled only by the scanner result in onActivityResult.
		sernoText.setEnabled(false);
		ImageButton scanbutton = (ImageButton) findViewById(R.id.activity_xszjf_scan_id);
		scanbutton.setOnClickListener(listener);
		subButton.setOnClickListener(uplistener);
		sernoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sernoText.setHint("");

			}
		});

		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent scannerintent = new Intent();
			scannerintent.setClass(YanzhengCPUActivity.this, CaptureActivity.class);
			// Launched for a result under REQUEST_CODE, and onActivityResult reads the serial from
			// the returned extras.
			startActivityForResult(scannerintent, REQUEST_CODE);

		}
	};
	private View.OnClickListener uplistener = new View.OnClickListener() {
		public void onClick(View v) {
			String ProductSN = sernoText.getText().toString();
			// An empty field means nothing has been scanned yet, so no request is sent.
			if (TextUtils.isEmpty(ProductSN)) {
				Utils.showResultDialog(context, "请扫描条码");
			} else {
				User u = app.getLoginInfo();
				String UserID=app.getUid();
				// The stored login info's cookie is sent as CaptchaNo, so getLoginInfo must return
				// a user at this point.
				String CaptchaNo=u.getCookie();
				RequestParams params = new RequestParams();
				String checkurl = "https://mobile.appserver.example/IntelBCET/SellThrough/CheckCPU.aspx";
				params.put("UserID", UserID);
				params.put("CaptchaNo", CaptchaNo);
				params.put("ProductSN",ProductSN);

				MyHttpClient.get(checkurl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// The button is restored before parsing, so it becomes usable again
						// whether or not the reply parses.
						subButton.setClickable(true);
						subButton.setText("验  真");	
						System.out.println(content);
						try {
							JSONObject js=new JSONObject(content);
							String resstr=js.getString("res");
							if(resstr.equals("1")){
								Utils.jsonResultDialog(context, content, "温馨提示");

							}else{
								Utils.jsonResultDialog(context, content, "温馨提示");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showResultDialog(context, "验真结果读取失败,请稍后重试", "失败");
						}
					
					}

					@Override
					public void onStart() {
						// Blocking clicks while the request runs stops the same serial from being
						// submitted twice.
						subButton.setClickable(false);
						subButton.setText("正在提交验真……");
					}

					@Override
					public void onFailure(Throwable error, String content) {

						subButton.setClickable(true);
						subButton.setText("验  真");
						Utils.showResultDialog(context, content
								+ "提交失败,请检查网络连接-_-!!", "失败");

					}
				});
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the scanner is accepted, not RESULT_OK, which is -1. The scanned
		// value is read from the "serno" extra.
		if(requestCode == REQUEST_CODE && resultCode == 1){
			Bundle bundle = data.getExtras();
			String serno = bundle.getString("serno");
			sernoText.setText(serno);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
