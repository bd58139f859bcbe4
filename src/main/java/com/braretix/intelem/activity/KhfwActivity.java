/*
 * Shows the customer service screen: a header plus three tabs served by MyFragmentPagerAdapter.
 * onCreate inflates a generic header and container layout and, separately, the tab layout. It
 * wires the pager to the indicator, inserts the tabs into the container at full size, then sets
 * the combined view as the content. The header's left area closes the screen.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 客户服务
 */
public class KhfwActivity extends FragmentActivity{
	private Context context;
	ApplicationContext app;
	private static final String[] CONTENT = new String[] { "故障申告", "建议反馈","服务记录"};
	private static final int ID = 11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(ApplicationContext)this.getApplication();	
		context = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		// This generic layout provides the header and an empty container; the tab content is
		// inflated separately and inserted into that container.
		View activityView = inflater.inflate(R.layout.activity_container, null);
		View contentView = inflater.inflate(R.layout.tabs_container, null);	
		LinearLayout layoutleft=(LinearLayout)activityView.findViewById(R.id.layout_header_btn_left_id);
		FragmentPagerAdapter tabAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),ID,CONTENT);
		ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
		pager.setAdapter(tabAdapter);
		TabPageIndicator indicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
		// The indicator takes its tabs from the pager, so the adapter must already be set.
		indicator.setViewPager(pager);
		((FrameLayout)activityView.findViewById(R.id.view_container_id)).addView(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.MATCH_PARENT);
		// The activity-level findViewById calls below work only from here on, because they search
		// the content view set on this line.
		this.setContentView(activityView);
		
		TextView tv_title = (TextView) activityView.findViewById(R.id.layout_header_title_id);
		tv_title.setText("客户服务");
		ImageView iv_left=(ImageView)findViewById(R.id.layout_header_btn_left_image_id);
		ImageView iv_right=(ImageView)findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.GONE);
		iv_left.setImageResource(R.drawable.btn_back);
		layoutleft.setOnClickListener(backlistener);
	}
	@Override
	protected void onResume() {
		// This only defers to the base class; nothing is refreshed when the user returns to this
		// screen.
		super.onResume();
	}
	/**
	 * This is attached to the header's whole left area, not just the back icon, so a tap anywhere
	 * there closes the screen.
	 */
	private View.OnClickListener backlistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			KhfwActivity.this.finish();
		}
	};
}
