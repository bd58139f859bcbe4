/*
 * Resets a forgotten password by phone number in two steps. One button asks the server to text a
 * captcha to the entered 11-digit number; the other checks the captcha and the new password and
 * sends the number, the captcha and the MD5 of the password to the update endpoint. The captcha
 * request starts a TimeCount that locks the captcha button for 120 seconds. After a successful
 * update the "password" entry is removed from the "userinfo" preferences, and a dialog leads to
 * LoginActivity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class WjmmActivity extends Activity {
	private Context context;
	private EditText moblieView;
	
	public static EditText captchaView;
	
	private EditText pwdview;
	private EditText repwdview;
	/**
	 * Opened once in onCreate; the only entry this class changes is "password", which it removes
	 * after a successful reset.
	 */
	private SharedPreferences sp;
	private String mobile;
	private String CaptchaNo;
	private Button getcheckcode_button;
	private Button getpwd_button;
	private TimeCount tc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wjmm);

		((TextView) findViewById(R.id.layout_header_title_id)).setText("忘记密码");
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.btn_back);
		((ImageView) findViewById(R.id.layout_header_btn_right_image_id))
				.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		context = this;
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The countdown runs for 120000 ms with a tick every 1000 ms, and the same timer instance
		// is started on each captcha request.
		tc = new TimeCount(120000, 1000);
		moblieView = (EditText) findViewById(R.id.activity_wjmm_mobile_id);
		captchaView = (EditText) findViewById(R.id.activity_wjmm_checkno_id);
		pwdview = (EditText) findViewById(R.id.activity_wjmm_newpwd_id);
		repwdview = (EditText) findViewById(R.id.activity_wjmm_repwd_id);

		getcheckcode_button = (Button) findViewById(R.id.activity_wjmm_get_verify_id);
		getpwd_button = (Button) findViewById(R.id.activity_cx_submit_id);

		getcheckcode_button.setOnClickListener(listener);
		getpwd_button.setOnClickListener(sublistener);
		
		ExitManager.getInstance().addActivity(this);
	}

	/**
	 * The pass and focusView fields belong to this listener, and pass is reset to true on every
	 * click, so an earlier failed click does not block a later valid one.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		View focusView = null;
		boolean pass = true;

		@Override
		public void onClick(View v) {
			pass = true;
			mobile = moblieView.getText().toString();

			if (TextUtils.isEmpty(mobile)) {
				moblieView.setError(Utils.getErrorChar("手机号不能为空"));
				focusView = moblieView;
				pass = false;
			}
			// An empty number also fails this length check, so the 11-digit message replaces the
			// empty-number message.
			if (mobile.length() != 11) {
				moblieView.setError(Utils.getErrorChar("请输入正确的11位手机号"));
				focusView = moblieView;
				pass = false;
			}
			if (pass) {
				String requestURL = "https://mobile.example/IntelBCET/UserInfo/getCaptcha.aspx?LoginName="
						+ mobile;
				// The timer starts in onStart, before any reply arrives, so the button stays
				// locked for the full countdown whatever the outcome; onFailure does nothing.
				MyHttpClient.get(requestURL, new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						super.onStart();
						tc.start();
						getcheckcode_button.setBackgroundResource(R.drawable.btn_green_gray);
						
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
					}

					@Override
					public void onSuccess(String content) {
						
						// The reply is JSON with a "res" code: "1" means the captcha was sent, "2"
						// means the number is unknown, and anything else is a generic failure. A
						// reply that is not JSON or lacks "res" is dropped silently.
						try {
							JSONObject jsonObject = new JSONObject(content);
							String res = jsonObject.getString("res");

							if (res.equals("1")) {
								Utils.showToast(context, "验证码发送成功");
							} else if(res.equals("2")){
								Utils.showResultDialog(context,
										"手机号不存在");
							}else{
								Utils.showResultDialog(context,
										"验证码获取失败");
							}
						} catch (Exception e) {

						}
					}
				});
			} else {
				focusView.requestFocus();
			}
		}
	};

	/**
	 * The checks run in a fixed order and stop at the first failure, which puts the error on that
	 * one field and focuses it.
	 */
	private View.OnClickListener sublistener = new View.OnClickListener() {
		View focusView = null;

		@Override
		public void onClick(View v) {
			mobile = moblieView.getText().toString();
			CaptchaNo = captchaView.getText().toString();
			String pwd=pwdview.getText().toString();
			String repwd=repwdview.getText().toString();
			
			if (TextUtils.isEmpty(mobile)) {
				moblieView.setError(Utils.getErrorChar("手机号不能为空"));
				focusView = moblieView;
				focusView.requestFocus();
			}else if(mobile.length()!=11){
				moblieView.setError(Utils.getErrorChar("请输入正确的11位手机号"));
				focusView = moblieView;
				focusView.requestFocus();
			}else if(TextUtils.isEmpty(CaptchaNo)){
				captchaView.setError(Utils.getErrorChar("请输入收到的验证码"));
				focusView = captchaView;
				focusView.requestFocus();
			}else if(!pwd.matches(".*?[a-zA-Z]+.*?")||!pwd.matches(".*?[\\d]+.*?")){
				pwdview.setError(Utils.getErrorChar("密码至少8位，且需字母和数字组合"));
				focusView = pwdview;
				focusView.requestFocus();
			}else if(pwd.length()<8){
				pwdview.setError(Utils.getErrorChar("密码至少8位，且需字母和数字组合"));
				focusView = pwdview;
				focusView.requestFocus();
			}else if(!pwd.equals(repwd)){
				repwdview.setError(Utils.getErrorChar("两次输入不一致,请确认新密码"));
				focusView = repwdview;
				focusView.requestFocus();
			}else{
				String requestURL = "https://mobile.example/IntelBCET/UserInfo/UpdatePassword.aspx?LoginName="+mobile+"&CaptchaNo="+CaptchaNo+"&Password="+Utils.md5(pwd);
				MyHttpClient.get(requestURL,new AsyncHttpResponseHandler(){
					
					@Override
					public void onFailure(Throwable error, String content) {
						// 请求失败
						Utils.showToast(context, content);
						getpwd_button.setText("提交");
					}
					
					@Override
					public void onStart() {
						super.onStart();//请求前
						getpwd_button.setText("正在提交……");
					}
					
					@Override
					public void onSuccess(String content) {
						getpwd_button.setText("提交");
						
						// Success means the reply text contains the character 1 anywhere; the text
						// is not parsed as JSON.
						if(content.contains("1")){
							SharedPreferences.Editor editor = sp.edit();
							editor.remove("password");
							editor.commit();
							
							Intent intent = new Intent(WjmmActivity.this,
									LoginActivity.class);
							Utils.showCloseDialogOnAnim(WjmmActivity.this, context, intent, "密码修改成功,请用新密码重新登录");
						}else{
							Utils.showResultDialog(context, "修改失败!");
						}
						
					}
				});
			}
		}
	};

	/**
	 * The countdown is tied to getcheckcode_button. Each tick keeps the button unclickable and
	 * shows the seconds left, and onFinish restores its text, clickability and green background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcheckcode_button.setText("重新发送验证码");
			getcheckcode_button.setClickable(true);
			
			getcheckcode_button.setBackgroundResource(R.drawable.btn_green_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcheckcode_button.setClickable(false);
			// Integer division drops the fraction, so a tick with 45300 ms left shows 45.
			getcheckcode_button.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}
}
