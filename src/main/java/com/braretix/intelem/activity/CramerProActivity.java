/*
 * Uploads a picture file named by a path to a fixed endpoint and reports progress through a
 * Handler. initUpload, onUploadProcess and onUploadDone wrap their values in Messages, so the
 * progress-bar changes run on the thread that owns handler. A TO_UPLOAD_FILE message starts
 * postData, which needs picPath to be set first.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class CramerProActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CODE = 1;
	private ImageButton cramer;
	/**
	 * Static, so every instance shares one path; postData opens it as the upload file, and
	 * toUploadFile puts it in its params map as picname.
	 */
	public static String picPath = null;
	public static final int TO_SELECT_PHOTO = 3;
	private Button uploadButton;
	private Button selectButton;
	private Button back;
	private ImageView imageView;
	private TextView uploadImageResult;
	private ProgressBar progressBar;

	private ProgressDialog progressDialog;

	/**
	 * Message codes for handler; TO_UPLOAD_FILE shares the value 1 with REQUEST_CODE, but the two
	 * are used in different places.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	static TextView txt;
	static EditText sernoText;
	private static final String TAG = "uploadImage";
	private String requestURL = "http://itest.app-service.example/intel/app/Promotions/a.asp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Shows the progress bar, the status text and the dialog, then collects the order id from
	 * sernoText and the picture path into a map.
	 */
	private void toUploadFile() {
		progressBar.setVisibility(View.VISIBLE); // 设置进度条可见
		uploadImageResult.setText("正在上传中...");
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", sernoText.getText().toString());
		params.put("picname", picPath);

	}

	/**
	 * Created when the activity is constructed, so messages from the methods below are handled on
	 * that thread; UPLOAD_FILE_DONE is received but changes nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_INIT_PROCESS:
				progressBar.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressBar.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:

				break;
			case TO_UPLOAD_FILE:
				postData();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Dismisses the dialog directly, then posts the response code in arg1 and the message text in
	 * obj.
	 */
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * This and initUpload each carry a byte count in arg1: initUpload sets the bar's maximum and
	 * this sets its value, so for a 2048-byte file with 512 sent the bar is a quarter full.
	 */
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Posts the file at picPath as field "file" with a new client each call; if the file cannot be
	 * opened, a failure toast is shown and nothing is sent.
	 */
	private void postData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		File path = new File(picPath);
		try {
			FileInputStream fs = new FileInputStream(path);
			params.put("file", fs);
		} catch (FileNotFoundException e) {
			Toast.makeText(CramerProActivity.this, "发送失败", Toast.LENGTH_LONG)
					.show();
			return;
		}

		client.post(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Toast.makeText(CramerProActivity.this, "发送成功" + response,
						Toast.LENGTH_LONG).show();
				System.out.println(response);
				// Pauses the callback thread for one second after the toast and printout.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable error, String content) {
				Toast.makeText(CramerProActivity.this, "发送失败", Toast.LENGTH_LONG)
						.show();
			}

		});

	}

}
