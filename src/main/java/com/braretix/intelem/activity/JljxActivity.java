/*
 * Shows the promoted-models screen: a header with a back button above a four-tab ViewPager
 * (category, brand, points, time), with no window title and the right header icon hidden. The
 * pages come from MyFragmentPagerAdapter, built with ID 4 and the tab titles. At the end of
 * onCreate the activity registers itself with ExitManager's shared instance.
 */
package com.braretix.intelem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.braretix.intelem.util.ExitManager;
import com.viewpagerindicator.TabPageIndicator;

public class JljxActivity extends FragmentActivity {
	private static final String[] CONTENT = new String[] { "类别", "品牌", "集分", "时间" };
	private static final int ID = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(JljxActivity.this);
		View activityView = inflater.inflate(R.layout.activity_container, null);
		LinearLayout layoutleft = (LinearLayout) activityView
				.findViewById(R.id.layout_header_btn_left_id);
		ImageView iv_left = (ImageView) activityView
				.findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);
		ImageView iv_right = (ImageView) activityView
				.findViewById(R.id.layout_header_btn_right_image_id);
		// INVISIBLE, unlike GONE, keeps the icon's space in the header layout.
		iv_right.setVisibility(View.INVISIBLE);
		View contentView = inflater.inflate(R.layout.tabs_container, null);
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), ID,CONTENT);
		ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		FrameLayout flcontent = (FrameLayout) activityView.findViewById(R.id.view_container_id);
		flcontent.addView(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setContentView(activityView);
		final TextView textView = (TextView) activityView.findViewById(R.id.layout_header_title_id);
		textView.setText("促销机型");
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ExitManager.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press ends the activity directly. Returning false for every key without calling
		// the superclass handler means other keys get no default Activity handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
