/*
 * Shows a header bar above four swipeable tabs and fetches pages of selling-point entries from a
 * web service. onCreate inflates a container layout and puts a ViewPager into its frame. The
 * ViewPager is driven by MyFragmentPagerAdapter, which gets ID and the tab titles, and a
 * TabPageIndicator tracks it. The left header button opens FxAndJyActivity and the right one drops
 * down a popup menu. loadata sends an asynchronous request for one page and appends the parsed
 * SellingPoint objects to the shared list field when the response arrives.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FxzjfActivity extends FragmentActivity {
	/**
	 * Handed to MyFragmentPagerAdapter together with the tab titles; the adapter decides what it
	 * selects.
	 */
	private static final int ID = 1;
	/**
	 * Shared by every loadata call and never cleared here, so entries from successive responses
	 * pile up in this one list.
	 */
	LinkedList<SellingPoint> list=new LinkedList<SellingPoint>();
	PopupWindow pop;
	LinearLayout btnMenu;
	private ImageView addimageview;
	ApplicationContext app;
	private Context context;
	/**
	 * Tab titles passed to the pager adapter, which the indicator then shows.
	 */
	private static final String[] CONTENT = new String[] { "最热分享", "最新分享", "我的分享", "我的关注" };
	
	private OnClickListener addlistener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	        /* 指定intent要启动的类 */
	        intent.setClass(FxzjfActivity.this, FxAndJyActivity.class);
	        /* 启动一个新的Activity */
	        startActivity(intent);
		}
		
	};
	
	private OnClickListener searchlistener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	        /* 指定intent要启动的类 */
	        intent.setClass(FxzjfActivity.this, CxActivity.class);
	        /* 启动一个新的Activity */
	        startActivity(intent);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context=this;
		LayoutInflater layoutinflate = LayoutInflater.from(this);
		View activitycontainer = layoutinflate.inflate(R.layout.activity_container, null);
		LinearLayout layoutleft=(LinearLayout) activitycontainer
				.findViewById(R.id.layout_header_btn_left_id);
		View tabscontainer = layoutinflate.inflate(R.layout.tabs_container, null);
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),ID,CONTENT);
		ViewPager pager = (ViewPager)tabscontainer.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		TabPageIndicator indicator = (TabPageIndicator)tabscontainer.findViewById(R.id.indicator);
	    indicator.setViewPager(pager);
	    
		FrameLayout fl = (FrameLayout) activitycontainer.findViewById(R.id.view_container_id);
		// The tab layout fills the container's frame, so the header comes from one inflation and
		// the tabs from another.
		fl.addView(tabscontainer, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    setContentView(activitycontainer);
		
		((TextView)activitycontainer.findViewById(R.id.layout_header_title_id)).setText("分享集分");
		
		layoutleft.setOnClickListener(addlistener);
		addimageview=(ImageView)activitycontainer.findViewById(R.id.layout_header_btn_left_image_id);
		addimageview.setImageResource(R.drawable.activity_fxzjf_header_add);//设置更多为加
		addimageview.setVisibility(View.VISIBLE);
		
		ImageView moreimageview=(ImageView)activitycontainer.findViewById(R.id.layout_header_btn_right_image_id);
		moreimageview.setImageResource(R.drawable.more2);
		
		btnMenu = (LinearLayout) activitycontainer
				.findViewById(R.id.layout_header_btn_right_id);
		// pop is read when the button is clicked, not when the listener is built, so assigning it
		// a few lines later in onCreate is enough.
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.showAsDropDown(btnMenu);
			}
		});
		// Popup menu built by TjzjfActivity's static helper for this activity's context.
		pop = TjzjfActivity.getPopMenu(context);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 数据加载
	 */
	public LinkedList<SellingPoint> loadata(int page) {
		// Asks for one page of ten rows. CurrentPage is the page argument as text, LineQTY fixes
		// the size at 10, and the user id and the login cookie (sent as CaptchaNo) identify the
		// session. TypeID, BrandsID and ProductID are sent empty.
		String requestURL ="https://mobile.app.example/IntelBCET/Maidian/getMaidianList.aspx";
		RequestParams params = new RequestParams();		
		String UserID=app.getUid();
		User u=app.getLoginInfo();
		String CaptchaNo=u.getCookie();
		params.put("UserID", UserID);
		params.put("CaptchaNo", CaptchaNo);
		params.put("MaidianType", "1");
		params.put("TypeID", "");
		params.put("BrandsID", "");
		params.put("ProductID", "");
		params.put("CurrentPage", page+"");
		params.put("LineQTY", "10");

		// The request is asynchronous, so this method returns before onSuccess runs. The returned
		// list holds only entries from earlier responses, and this page's entries are appended
		// later.
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!","error");
			}

			/*
			 * 成功响应
			 */
			@Override
			public void onSuccess(String content) {
				// Checks the raw text for the array key before parsing. Other responses are shown
				// in a dialog, with failure wording added if the text contains a 0 character
				// anywhere.
				if (content.contains("\"getmaidianlist\"")) {
					try {
						JSONObject result = new JSONObject(content);
						JSONArray jsonArray = result.getJSONArray("getmaidianlist");  
						for (int i = 0; i < jsonArray.length(); i++) {  
							JSONObject temp = (JSONObject) jsonArray.get(i);  
							SellingPoint p=new SellingPoint();
							String datime=temp.getString("CreateDate");
							// Drops the last three characters of CreateDate, e.g. "12:30:45"
							// becomes "12:30". A value shorter than three characters throws and
							// ends up in the catch below.
							String time=datime.substring(0, datime.length()-3);
							
							p.setId(temp.getString("MaiDianID"));
							p.setContent(temp.getString("MaiDianContent"));
							// ZanQTY arrives as a string. A non-numeric value throws
							// NumberFormatException, which stops the loop but keeps the entries
							// already added.
							p.setGood(Integer.parseInt(temp.getString("ZanQTY")));
							p.setTime(time);
							p.setUsername(temp.getString("RealName"));
							
							list.add(p);
						}
					}  catch (Exception e) {
						// Parse failures are only logged, so no dialog appears and earlier entries
						// stay in the list.
						e.printStackTrace();
					}
				}  else if(content.contains("0")){
					Utils.showResultDialog(context, content + "失败-_-!!","结果");
				}else{
					Utils.showResultDialog(context, content,"结果");
				}
			}
		});
		return list;
	}
}
