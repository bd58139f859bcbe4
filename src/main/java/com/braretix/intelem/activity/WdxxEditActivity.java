/*
 * Profile edit screen. It pre-fills nickname, phone, email, address and avatar from the cached
 * file UserInfo.json. Tapping the avatar opens SelectPicActivity; a picked picture is previewed
 * and kept for upload. Submitting posts the form, with the stored user id and cookie, as multipart
 * parameters. A reply whose "res" is "1" closes the screen; any other reply is shown in a dialog.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/** 编辑个人信息:昵称、头像、手机号、邮箱、地址。 */
public class WdxxEditActivity extends Activity {
	/**
	 * Request code for SelectPicActivity; onActivityResult accepts a picture only with this code
	 * and RESULT_OK.
	 */
	private static final int TAKE_PHOTO = 2;

	ApplicationContext app;
	private Context context;
	private ImageView photoview;
	private EditText nicknameview;
	private EditText phoneview;
	private EditText emailview;
	private EditText addressview;
	private Button subButton;
	/**
	 * Avatar file chosen in this session; it stays null until a picture is picked, and then
	 * PhotoURL is left out of the request.
	 */
	private File photofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context = this;
		setContentView(R.layout.activity_wdxx_info_edit);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("编辑信息");
		ImageView leftview = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftview.setImageResource(R.drawable.btn_back);
		ImageView rightview = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightview.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		photoview = (ImageView) findViewById(R.id.activity_wdxx_info_edit_photo_id);
		nicknameview = (EditText) findViewById(R.id.activity_wdxx_info_edit_nc_id);
		phoneview = (EditText) findViewById(R.id.activity_wdxx_info_edit_phone_id);
		emailview = (EditText) findViewById(R.id.activity_wdxx_info_edit_email_id);
		addressview = (EditText) findViewById(R.id.activity_wdxx_info_edit_address_id);
		subButton = (Button) findViewById(R.id.activity_wdxx_info_edit_submit_id);

		photoview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, SelectPicActivity.class), TAKE_PHOTO);
			}
		});
		subButton.setOnClickListener(submitlistener);

		init();
		ExitManager.getInstance().addActivity(this);
	}

	/** 用WdxxActivity缓存的个人信息填表 */
	private void init() {
		String jsonstr = FileUtils.read(context, "UserInfo.json");
		// An empty cache leaves every field blank.
		if (jsonstr.equals("")) {
			return;
		}
		try {
			// Uses only the first element of the "getuserinfo" array. optString returns "" for
			// absent keys, so missing fields show as empty text. A parse error stops filling
			// partway and keeps whatever was already set.
			JSONObject temp = new JSONObject(jsonstr).getJSONArray("getuserinfo").getJSONObject(0);
			nicknameview.setText(temp.optString("realname"));
			phoneview.setText(temp.optString("CellPhone"));
			emailview.setText(temp.optString("Email"));
			addressview.setText(temp.optString("UserAddress"));
			String photourl = temp.optString("photourl");
			// An empty photourl keeps the layout's own image rather than the defaulthead
			// placeholder.
			if (!photourl.equals("")) {
				BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.defaulthead));
				bmpManager.loadNoPressBitmap("https://mobile.service.example/IntelBCET/" + photourl, photoview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO) {
			String path = data.getStringExtra("photo_path");
			// Keeps the full path for upload; the view shows only a 100x100 thumbnail.
			photofile = new File(path);
			photoview.setImageBitmap(ImageUtils.loadImgThumbnail(path, 100, 100));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener submitlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User u = app.getLoginInfo();
			RequestParams params = new RequestParams();
			params.put("UserID", u.getUserId());
			// The login cookie is sent under the parameter name CaptchaNo.
			params.put("CaptchaNo", u.getCookie());
			params.put("RealName", nicknameview.getText().toString());
			params.put("CellPhone", phoneview.getText().toString());
			params.put("Email", emailview.getText().toString());
			params.put("UserAddress", addressview.getText().toString());
			if (photofile != null) {
				// Attaching the file throws if it no longer exists; the toast then replaces the
				// request, so nothing is sent.
				try {
					params.put("PhotoURL", photofile);
				} catch (FileNotFoundException e) {
					Utils.showToast(context, "头像图片不存在");
					return;
				}
			}
			String url = "https://mobile.service.example/IntelBCET/UserInfo/SubmitUserInfo.aspx";
			MyHttpClient.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// Disables the button while the request runs so it cannot be submitted twice.
					subButton.setEnabled(false);
					subButton.setText("正在提交……");
				}

				@Override
				public void onSuccess(String content) {
					subButton.setEnabled(true);
					subButton.setText("保存");
					try {
						String res = new JSONObject(content).getString("res");
						// Only res "1" counts as success and closes the screen.
						if (res.equals("1")) {
							Utils.showToast(context, "个人信息已保存");
							finish();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached for any other res value and for a body that is not JSON; the dialog
					// receives the raw reply.
					Utils.jsonResultDialog(context, content, "提交结果");
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Restores the button so the user can try again after a connection failure.
					subButton.setEnabled(true);
					subButton.setText("保存");
					Utils.showResultDialog(context, "提交失败,服务器连接异常-_-!!", "error");
				}
			});
		}
	};
}
