/*
 * Hosts a four-tab pager under a shared header with a back button. The tab titles and a fixed id
 * go to MyFragmentPagerAdapter, which supplies the pages. A TabPageIndicator is bound to the pager
 * to show and switch the tabs.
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

public class OnlineWpxActivity extends FragmentActivity {
	private static final int ID = 13;
	/**
	 * Tab titles in page order, passed to the adapter together with ID.
	 */
	private static final String[] CONTENT = new String[] {"品牌电脑", "组装电脑", "智能设备", "产业资讯"};
	private Context context;
	ApplicationContext app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework only accepts window features
		// before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (ApplicationContext) getApplication();
		context = this;
		
		LayoutInflater lif = LayoutInflater.from(this);
		View inflatView = lif.inflate(R.layout.activity_container, null);
		View view = lif.inflate(R.layout.tabs_container, null);
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), ID, CONTENT);
		
		ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
	    TabPageIndicator indicator = (TabPageIndicator)view.findViewById(R.id.indicator);
	    indicator.setViewPager(pager);
	    
	    // The tab layout is placed inside the container frame, and the container becomes the
	    // content view. The header lookups below depend on that content view already being set.
	    FrameLayout frameView = (FrameLayout) inflatView.findViewById(R.id.view_container_id);
	    frameView.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    setContentView(inflatView);
		
		TextView titleview = (TextView)findViewById(R.id.layout_header_title_id);
		titleview.setText("销售那些事儿");
		ImageView title_left_view = (ImageView)findViewById(R.id.layout_header_btn_left_image_id);
		title_left_view.setImageResource(R.drawable.btn_back);
		ImageView view1 = (ImageView)findViewById(R.id.layout_header_btn_right_image_id);
		view1.setVisibility(View.INVISIBLE);
		LinearLayout layoutleft = (LinearLayout)findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen once per press and ignores auto-repeat events.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
