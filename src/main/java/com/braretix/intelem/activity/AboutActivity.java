/*
 * Builds the about screen. It titles the shared header, hides the right header button and gives
 * the left one a back image that finishes the activity. It also shows the app's version name,
 * obtained from ApplicationContext.getVerName.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.util.Utils;

public class AboutActivity extends Activity {
	ApplicationContext app;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (ApplicationContext) getApplication();
		setContentView(R.layout.activity_about);
		// 标题名称设置
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("关于我们");
		// 右边按钮设置
		ImageView btnright = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		btnright.setVisibility(View.INVISIBLE);
		// 左边按钮设置
		ImageView btnleft = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		btnleft.setImageResource(R.drawable.btn_back);
		TextView versionview = (TextView) findViewById(R.id.activity_about_version_id);
		TextView wenbo = (TextView) findViewById(R.id.activity_about_developer_id);
		// A long press on the developer label shows a toast and returns true, so the press is
		// consumed and no regular click follows.
		wenbo.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Utils.showToast(context, "Hello,i am 晓峰!");
				return true;
			}
		});

		String vername = ApplicationContext.getVerName(context);
		// The label reads "Version：" followed by the name; for a version name of 2.1 it shows
		// Version：2.1.
		versionview.setText("Version：" + vername);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
