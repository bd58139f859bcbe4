/*
 * Shows a screen with a back header and two tabs, whose pages come from MyFragmentPagerAdapter
 * built with ID and CONTENT. It inflates the outer container and the tab layout and links the
 * TabPageIndicator to the ViewPager. It then places the tabs inside the container's frame and sets
 * that as the content view, configuring the header only afterwards because the activity's
 * findViewById searches the content view.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class LpdhjlActivity extends FragmentActivity {

	private Context context;
	/**
	 * Passed to the pager adapter together with ID; the indicator shows tabs in this order.
	 */
	private static final String[] CONTENT = new String[] { "进行中",
			"已完成", };
	private static final int ID = 7;
	ApplicationContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (ApplicationContext) getApplication();

		context = LpdhjlActivity.this;
		LayoutInflater mLi = LayoutInflater.from(this);
		View view = mLi.inflate(R.layout.activity_container, null);
		View viewpagers = mLi.inflate(R.layout.tabs_container, null);
		
		FragmentPagerAdapter adap = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				ID, CONTENT);
		ViewPager pager = (ViewPager) viewpagers.findViewById(R.id.pager);
		pager.setAdapter(adap);
		TabPageIndicator indicator = (TabPageIndicator) viewpagers
				.findViewById(R.id.indicator);
		// The pager's adapter is set first because TabPageIndicator.setViewPager throws when the
		// pager has no adapter.
		indicator.setViewPager(pager);
		FrameLayout layout = (FrameLayout) view
				.findViewById(R.id.view_container_id);
		// The tab layout fills the whole frame.
		layout.addView(viewpagers, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setContentView(view);

		// 标题栏
		TextView tv = (TextView) findViewById(R.id.layout_header_title_id);
		tv.setText("兑换记录");
		ImageView left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		left.setImageResource(R.drawable.btn_back);
		ImageView right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		// INVISIBLE keeps the right button's space, so the title stays centred, whereas GONE would
		// remove it from the layout.
		right.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole left header area, not just the image, closes this screen.
				finish();

			}
		});
	}

}
