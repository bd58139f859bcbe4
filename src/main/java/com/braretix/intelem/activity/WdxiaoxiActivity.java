/*
 * Hosts a two-tab message screen in which a TabPageIndicator drives a ViewPager whose fragments
 * come from MyFragmentPagerAdapter, given the tab titles and a fixed ID. The tab layout is
 * inflated on its own and added full-size into the frame of a shared container layout, which also
 * supplies the header and its back button.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class WdxiaoxiActivity extends FragmentActivity {
	private static final String[] CONTENT = new String[] { "未读消息", "已读消息" };
	/**
	 * Passed unchanged to MyFragmentPagerAdapter together with CONTENT; its meaning lies in that
	 * adapter.
	 */
	private static final int ID = 8;

	ApplicationContext app;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (ApplicationContext) getApplication();
		context = this;

		LayoutInflater _LayoutInflater = LayoutInflater.from(this);
		View parentView = _LayoutInflater.inflate(R.layout.activity_container,
				null);
		View myview = _LayoutInflater.inflate(R.layout.tabs_container, null);

		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), ID, CONTENT);
		ViewPager pager = (ViewPager) myview.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) myview
				.findViewById(R.id.indicator);
		// The indicator takes its tabs from the pager's adapter, so the adapter is set first.
		indicator.setViewPager(pager);

		FrameLayout childContainer = (FrameLayout) parentView
				.findViewById(R.id.view_container_id);
		childContainer.addView(myview, ViewPager.LayoutParams.MATCH_PARENT,
				ViewPager.LayoutParams.MATCH_PARENT);
		// The header lookups below use the activity's findViewById, so they only work after this
		// content is set.
		this.setContentView(parentView);
		
		// 设置标题
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("我的消息");
		ImageView iv_left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);
		ImageView iv_right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not a key repeat closes the screen; every key returns false without
		// calling super, so none is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {

			return false;

		}

	}

}
