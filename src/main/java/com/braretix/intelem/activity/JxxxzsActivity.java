/*
 * Shows details for one product in three swipeable tabs and lets the user follow or unfollow it.
 * onCreate builds the pager, reads uid, pid and the starting tab from the intent extras, shows the
 * product id and calls init. init asks the server whether the product is already followed. The
 * answer seeds isguanzhu and the follow button's image. addlistener reads isguanzhu to pick the
 * follow or cancel endpoint, and flips the flag and the image only on a successful reply, so the
 * flag and the button stay in step.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JxxxzsActivity extends FragmentActivity{
	private static final String[] CONTENT = new String[] { "机型介绍","基本参数","机型卖点"};
	private static final int ID=5;
	/**
	 * These views are held in static fields, so each new instance of this activity replaces the
	 * references set by the previous one.
	 */
	public static RelativeLayout foot;
	public static TabPageIndicator indicator;
	public static TextView pidview;
	private Context context;
	private Button addguanzhu;
	/**
	 * Starts false. It is set by init's response and by each successful follow or unfollow, and it
	 * decides which endpoint addlistener calls.
	 */
	boolean isguanzhu=false;
	String uid="";
	String pid="";
	ApplicationContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app=(ApplicationContext)this.getApplication();		
		this.context=this;
		 // This must run before setContentView, because window features cannot be requested once
		 // content has been added.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 LayoutInflater inflater = LayoutInflater.from(this);
		 // Inflated with no parent, so every lookup below goes through activityView; this works
		 // before it becomes the content view.
		 View activityView = inflater.inflate(R.layout.activity_jxxxzs, null);
		 FragmentPagerAdapter tabAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),ID,CONTENT);
		 ViewPager pager = (ViewPager) activityView.findViewById(R.id.pager);
		 pager.setAdapter(tabAdapter);
		 LinearLayout layoutleft=(LinearLayout)activityView.findViewById(R.id.layout_header_btn_left_id);
		foot=(RelativeLayout)activityView.findViewById(R.id.activity_ckmd_bottom_id);
		pidview=(TextView)activityView.findViewById(R.id.activity_jxxxxxzs_product_id);
		indicator = (TabPageIndicator) activityView.findViewById(R.id.indicator);
		// The indicator takes its tabs from the pager, so the adapter has to be set on the pager
		// first.
		indicator.setViewPager(pager);
		 this.setContentView(activityView);
		 TextView tv_title=(TextView)activityView.findViewById(R.id.layout_header_title_id);
		 tv_title.setText("机型详细信息");
		 ImageView iv_left=(ImageView)activityView.findViewById(R.id.layout_header_btn_left_image_id);
		 iv_left.setImageResource(R.drawable.btn_back);
		 ImageView iv_right=(ImageView)activityView.findViewById(R.id.layout_header_btn_right_image_id);
		 iv_right.setVisibility(View.INVISIBLE);
		 Bundle bundle= this.getIntent().getExtras();
		uid=bundle.getString("uid");
		pid=bundle.getString("pid");
		// getInt returns 0 when "tab" is absent, so the first tab is selected by default;
		// getExtras() itself must not be null.
		int tab=bundle.getInt("tab");
		indicator.setCurrentItem(tab);
		pidview.setText(pid);
		// init runs before addguanzhu is looked up. This works because the loopj response callback
		// is posted back to this thread and runs after onCreate returns, by which time the button
		// field is set.
		init(uid,pid);
		addguanzhu=(Button)activityView.findViewById(R.id.activity_jxxxxxzs_follow_id);
		addguanzhu.setOnClickListener(addlistener);
		 
		layoutleft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				JxxxzsActivity.this.finish();
			}
			
		});
	}
   /**
    * Sends only UserID and ProductID, without the cookie. If any entry's "GuanZhuYN" is exactly
    * "Y", the product is marked as followed and the button switches to button_add. Other values
    * leave the initial unfollowed state.
    */
   private void init(String uid, String pid2) {
		String url = "https://portal.example/IntelBCET/Product/getProductDetail.aspx";
		RequestParams params = new RequestParams();
		params.put("UserID", uid);
		params.put("ProductID",pid2);
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "error");	
			}

			@Override
			public void onSuccess(String content) {
				try{
					JSONObject json = new JSONObject(content);
					JSONArray jsonarry=json.getJSONArray("getProductdetail");
					for(int i=0;i<jsonarry.length();i++){
						JSONObject temp=(JSONObject)jsonarry.opt(i);
					String guanzhu=temp.getString("GuanZhuYN");
					if(guanzhu.equals("Y")){
						 isguanzhu=true;
						 addguanzhu.setBackgroundResource(R.drawable.button_add);
					}
				}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}});
	}
/**
 * Both branches send the same params. When isguanzhu is true the cancel endpoint is called,
 * otherwise the submit endpoint. A tap before init's response arrives sees false and submits.
 * State and image change only when the reply's "res" is "1"; other replies, failures and parse
 * errors leave them unchanged.
 */
private  View.OnClickListener addlistener=new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		String url = "https://portal.example/IntelBCET/Product/SubmitGuanZhu.aspx";
		RequestParams params = new RequestParams();
		User u = app.getLoginInfo();
		// The login cookie is sent as BatchNo with both the follow and the cancel request.
		String BatchNo=u.getCookie();
		params.put("UserID", uid);
		params.put("ProductID", pid);
		params.put("BatchNo", BatchNo);
		if(isguanzhu){
			String url2 = "https://portal.example/IntelBCET/Product/CancelGuanZhu.aspx";
			 MyHttpClient.get(url2, params, new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable error, String content) {
						Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "error");	
					}
					@Override
					public void onSuccess(String content) {
						try{
							// throws if the response is not JSON
							String res = new JSONObject(content).getString("res");
							if("1".equals(res)){
								Utils.showToast(context, "你已取消关注");
								isguanzhu=false;
								 addguanzhu.setBackgroundResource(R.drawable.button_noadd);
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}});
			
		}
		else{
		 MyHttpClient.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "error");	
			}
			@Override
			public void onSuccess(String content) {
				try{
					// throws if the response is not JSON
					String res = new JSONObject(content).getString("res");
					if("1".equals(res)){
						Utils.showToast(context, "关注成功");
						isguanzhu=true;
						 addguanzhu.setBackgroundResource(R.drawable.button_add);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}});
		}
	}
};
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Finishes only on the first back press, ignoring key auto-repeat.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		this.finish();
	}
	return false;
}
}
