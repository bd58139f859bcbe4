/*
 * Shows points records in four swipeable tabs inside the shared header container, with a back
 * button that finishes the screen. MyFragmentPagerAdapter builds the pages from the ID constant
 * and the tab titles, and TabPageIndicator is tied to the same ViewPager so the tab strip and the
 * pages stay in step. The starting intent chooses which tab opens first.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class JfcsjlActivity extends FragmentActivity {
	/**
	 * Passed to MyFragmentPagerAdapter along with the titles; the adapter's own code decides what
	 * this value selects.
	 */
	private static final int ID = 6;
	// 标签页标题
	private static final String[] CONTENT = new String[] { "推荐集分", "分享集分", "销售集分", "活动集分" };
	ApplicationContext app;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (ApplicationContext) getApplication();
		context = this;

		LayoutInflater inflater = LayoutInflater.from(this);
		// 获取容器
		View containerView = inflater.inflate(R.layout.activity_container, null);
		// Views are looked up on containerView because it is not yet the content view, so the
		// activity's findViewById would not find them here.
		LinearLayout layoutleft = (LinearLayout) containerView.findViewById(R.id.layout_header_btn_left_id);
		ImageView left = (ImageView) containerView.findViewById(R.id.layout_header_btn_left_image_id);
		left.setImageResource(R.drawable.btn_back);
		ImageView right = (ImageView) containerView.findViewById(R.id.layout_header_btn_right_image_id);
		right.setVisibility(View.INVISIBLE);

		View tabsView = inflater.inflate(R.layout.tabs_container, null);
		FragmentPagerAdapter tabAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), ID, CONTENT);
		ViewPager pager = (ViewPager) tabsView.findViewById(R.id.pager);
		pager.setAdapter(tabAdapter);

		// The intent must carry extras; a missing "tab" key returns 0, which opens the first tab.
		int tab = getIntent().getExtras().getInt("tab");
		TabPageIndicator indicator = (TabPageIndicator) tabsView.findViewById(R.id.indicator);
		// The pager must already have its adapter before it is bound to the indicator, so
		// setCurrentItem has pages to move to.
		indicator.setViewPager(pager);
		indicator.setCurrentItem(tab);

		FrameLayout fl_control = (FrameLayout) containerView.findViewById(R.id.view_container_id);
		fl_control.addView(tabsView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(containerView);

		TextView title = (TextView) containerView.findViewById(R.id.layout_header_title_id);
		title.setText("集分记录");

		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
