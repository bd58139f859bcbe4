/*
 * Registration-success screen that reads a username and password from the launching intent's
 * extras and shows them in two text views. The header's left area closes the screen. The start
 * button opens LoginActivity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;

public class ZcxdCompletedActivity extends Activity {

	//Shows the new account's login name and password after registration
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcxd);
		TextView mainTitle = (TextView) this.findViewById(R.id.layout_header_title_id);
		mainTitle.setText("注册成功");
		ImageView btn_left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		btn_left.setImageResource(R.drawable.btn_back);
		ImageView btn_right  = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		// INVISIBLE hides the right header icon but keeps its space, so the header layout does not
		// shift.
		btn_right.setVisibility(View.INVISIBLE);
		//退出按钮（顶部左侧）
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		//Registration completed page
		Bundle bundle = this.getIntent().getExtras(); 
		// The caller must put both "username" and "password" extras on the intent, because the
		// bundle is used without a null check.
		String loginname = bundle.getString("username"); 
		String password = bundle.getString("password");

		TextView view = (TextView) findViewById(R.id.activity_zcxd_city_id);
		TextView loginview = (TextView) findViewById(R.id.activity_zcxd_username_id);
		TextView pwdview = (TextView) findViewById(R.id.activity_zcxd_password_id);
		Button starbutton = (Button) findViewById(R.id.activity_fxd_submit_id);

		loginview.setText(loginname);
		pwdview.setText(password);
		// The listener field is already set here, because field initializers run when the activity
		// object is built, before onCreate.
		starbutton.setOnClickListener(listener);
	}

	//开始使用按钮（注册完成页面）
	private View.OnClickListener listener = new View.OnClickListener() {  

		@Override  
		public void onClick(View v) {  
			Intent intent = new Intent();  
			intent.setClass(ZcxdCompletedActivity.this, LoginActivity.class);
			// This activity is not finished, so pressing back from the login screen returns here.
			startActivity(intent);  
		}  
	};



}
