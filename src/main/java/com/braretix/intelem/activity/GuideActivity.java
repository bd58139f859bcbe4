/*
 * Full-screen swipeable guide that shows one page per entry of the piclist extra, each backed by
 * an image from the local ad folder. A row of radio-button dots follows the current page. The
 * page-change listener keeps currentItem and the checked dot in step with the pager. Tapping the
 * last page, which shows its tvInNew label, opens MainActivity with the same piclist and finishes.
 * A single-thread scheduler is made in onStart and shut down in onStop. ScrollTask advances
 * currentItem on that thread and posts to handler, which moves the pager on the main thread.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.braretix.intelem.MainActivity;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyViewPagerAdapter;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GuideActivity extends FragmentActivity {
	ViewPager pager;
	MyViewPagerAdapter adapter;
	List<View> data;


	private ScheduledExecutorService scheduledExecutorService;

	private Context context;

	
	RadioGroup bottomIndicator;

	/**
	 * 当前页面
	 */
	private int currentItem = 0;
	private ArrayList<String> piclist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(R.layout.activity_guide);
		context=this;

		// The launching intent must carry a "piclist" string list; its size sets the number of
		// pages and dots.
		piclist=getIntent().getExtras().getStringArrayList("piclist");

		File iconfolder = new File("/sdcard/intelem/imgad/");
		// Makes sure the ad folder exists; images are looked up there by file names taken from
		// piclist.
		if (!iconfolder.exists()) {
			iconfolder.mkdirs();
		}

		pager = (ViewPager) findViewById(R.id.pager);
		bottomIndicator = (RadioGroup) findViewById(R.id.layout_guide_bottom_indicator_id);

		data = new ArrayList<View>();
		for (int i = 0; i < piclist.size(); i++) {
			View guide = LayoutInflater.from(this).inflate(R.layout.layout_guide_item, null);
			// Each entry's file name picks its image in the folder, so pages follow piclist order.
			String filename = FileUtils.getFileName(piclist.get(i));
			String adpicpath = "/sdcard/intelem/imgad/" + filename;
			Bitmap adbmp = ImageUtils.getBitmapByPath(adpicpath);
			guide.setBackgroundDrawable(new BitmapDrawable(adbmp));
			data.add(guide);
			
			Drawable d = getResources().getDrawable(R.drawable.page_point_selector);
			//RadioGroup Params：
			LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.setMargins(10,0,10,0);
			RadioButton r = (RadioButton) LayoutInflater.from(this).inflate(R.layout.m_radio, null);
			r.setLayoutParams(p);
			r.setBackgroundDrawable(d);
			// The dot's id equals its page index, so bottomIndicator.check(position) selects the
			// dot for that page.
			r.setId(i);
			// Dots only show position; just swiping changes the page.
			r.setClickable(false);
			bottomIndicator.addView(r,i);
		}
		bottomIndicator.check(0);   

		adapter = new MyViewPagerAdapter(data);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyPageChangeListener());
		// With an empty piclist there is no last page to hook the exit tap onto.
		if(data.size()>0){
			View item_last= data.get(data.size()-1);
			TextView tvInNew=(TextView)item_last.findViewById(R.id.tvInNew);
			tvInNew.setVisibility(View.VISIBLE);
			item_last.setOnClickListener(listener);
		}

		ExitManager.getInstance().addActivity(this);

	}

	private OnClickListener listener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GuideActivity.this,MainActivity.class);
			intent.putExtra("piclist", piclist);
			GuideActivity.this.startActivity(intent);
			GuideActivity.this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			// Finishing removes the guide from the back stack, so Back from MainActivity does not
			// return to it.
			finish();
		}

	};

	/**
	 * 页面切换监听者
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			bottomIndicator.check(position);   
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there, where the pager
	 * may be changed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {    
			pager.setCurrentItem(currentItem);
		}
	};    

	/**
	 * 自定义定时器
	 */
	@Deprecated
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (pager) {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Wraps around, e.g. with 3 pages index 2 becomes 0. currentpage equals
				// data.size() only when currentItem is the last index, so the executor is shut
				// down once the last page is reached.
				currentItem = (currentItem + 1) % data.size();    
				handler.obtainMessage().sendToTarget();
				int currentpage=currentItem+1;
				if(currentpage==data.size()){
					scheduledExecutorService.shutdown();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// A fresh executor each time the activity starts, because the one shut down in onStop
		// cannot be reused.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();    
		super.onStart();
	}

	//当Activity不可见的时候停止切换    
	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();    
		super.onStop();
	}
}
