/*
 * Shows one product's details in four tabs and adds sharing to the follow and unfollow flow.
 * onCreate reads uid, pid, qreportid and the starting tab from the extras. It stores the share
 * URL, product id and share type on the application object, then calls init to learn whether the
 * product is already followed. Tapping share first saves a screenshot to the SD card and records
 * its path on the application object, then opens ShareDialogActivity. Following works as in
 * JxxxzsActivity: isguanzhu picks the follow or cancel endpoint and changes only when the reply's
 * "res" is "1".
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JxxxzsActivity2 extends FragmentActivity{
	/**
	 * Four tab titles; they go with ID to MyFragmentPagerAdapter, which JxxxzsActivity also uses
	 * with its own ID and three titles.
	 */
	private static final String[] CONTENT = new String[] { "机型介绍","基本参数","机型卖点","学习考试"};
	private static final int ID=9;
	/**
	 * Held in static fields, so each new instance replaces the references set by the previous one.
	 */
	public static RelativeLayout foot;
	public static TabPageIndicator indicator;
	public static TextView pidview;
	private Context context;
	private Button addguanzhu;
	boolean isguanzhu=false;
	String uid="";
	String pid="";
	String qid;
	ApplicationContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app=(ApplicationContext)this.getApplication();		
		this.context=this;
		 // This must come before setContentView, because window features cannot be requested after
		 // content is added.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 LayoutInflater inflater = LayoutInflater.from(this);
		 View activityView = inflater.inflate(R.layout.activity_jxxxzs, null);
		 FragmentPagerAdapter tabAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),ID,CONTENT);
		 ViewPager pager = (ViewPager) activityView.findViewById(R.id.pager);
		 pager.setAdapter(tabAdapter);
		 LinearLayout layoutleft=(LinearLayout)activityView.findViewById(R.id.layout_header_btn_left_id);
		foot=(RelativeLayout)activityView.findViewById(R.id.activity_ckmd_bottom_id);
		pidview=(TextView)activityView.findViewById(R.id.activity_jxxxxxzs_product_id);
		indicator = (TabPageIndicator) activityView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		 this.setContentView(activityView);
		 TextView tv_title=(TextView)activityView.findViewById(R.id.layout_header_title_id);
		 tv_title.setText("机型详细信息");
		 ImageView iv_left=(ImageView)activityView.findViewById(R.id.layout_header_btn_left_image_id);
		 iv_left.setImageResource(R.drawable.btn_back);
		 ImageView iv_right=(ImageView)activityView.findViewById(R.id.layout_header_btn_right_image_id);
		 iv_right.setVisibility(View.INVISIBLE);
		 // This is the same bottom view stored in foot. Looking it up again lets a tap anywhere on
		 // the footer start sharing, as well as a tap on the share button.
		 RelativeLayout shareLayout=(RelativeLayout)activityView.findViewById(R.id.activity_ckmd_bottom_id);
		 ImageButton ib=(ImageButton)activityView.findViewById(R.id.activity_jxxxxxzs_share_id);
		 ib.setOnClickListener(sharelistener);
		 shareLayout.setOnClickListener(sharelistener);
		 Bundle bundle= this.getIntent().getExtras();
		uid=bundle.getString("uid");
		pid=bundle.getString("pid");
		// qreportid is kept in qid and also as the tag of pidview, so code holding that view can
		// read it alongside the product id in its text.
		qid=bundle.getString("qreportid");
		// getInt returns 0 when "tab" is absent, so the first tab is selected by default.
		int tab=bundle.getInt("tab");
		indicator.setCurrentItem(tab);
		pidview.setText(pid);
		pidview.setTag(qid);
		// Share details are stored on the application object rather than in an intent; the share
		// URL carries the product id as its ProductID query value.
		app.shareUrl="https://portal.example/IntelBCET/Product/WEBProductDetailMaidian.aspx?ProductID="+pid;
		app.ProductID=pid;
		app.ShareOutType="6";
		// The response callback runs after onCreate returns, so addguanzhu is already set when
		// init's handler uses it.
		init(uid,pid);
		addguanzhu=(Button)activityView.findViewById(R.id.activity_jxxxxxzs_follow_id);
		addguanzhu.setOnClickListener(addlistener);
		 
		layoutleft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				JxxxzsActivity2.this.finish();
			}
			
		});
	}
	/**
	 * The screenshot is taken before the dialog starts, so the image file and sharePicPath are in
	 * place first; the intent carries only an id extra.
	 */
	private View.OnClickListener sharelistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cutScreen(JxxxzsActivity2.this);
			Intent intent = new Intent();
			intent.putExtra("id", 1003);
			intent.setClass(context, ShareDialogActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Captures the whole window, including the header and footer, as a bitmap and saves it as JPEG
	 * data at a fixed path, overwriting the previous share image.
	 */
	public void cutScreen(Activity activity){
        View view1 = activity.getWindow().getDecorView();
        Display display= activity. getWindowManager().getDefaultDisplay();        
        // Lays the decor view out at the full display size so the drawing cache covers the whole
        // screen.
        view1.layout(0, 0, display.getWidth(), display.getHeight())  ;          
        view1.setDrawingCacheEnabled(true);
        // createBitmap makes a copy, so the cache can be turned off right away without losing the
        // captured image.
        Bitmap bitmap=Bitmap.createBitmap(view1.getDrawingCache());
        view1.setDrawingCacheEnabled(false);
        // The folder is created on demand; mkdirs also creates any missing parent folders.
        File folder=new File("/sdcard/intelem/img");
        if(!folder.exists()){
        	folder.mkdirs();
        }
        String filepath="/sdcard/intelem/img/share.jpg";
        try{
        	// The quality is 100. sharePicPath is set only if the save does not throw, so after a
        	// failed save it keeps any earlier value.
        	ImageUtils.saveZIPImageToSD(filepath, bitmap, 100);
        	app.sharePicPath=filepath;
        }
        catch(IOException e){
        	e.printStackTrace();
        }
    }
   /**
    * Sends only UserID and ProductID. If any entry's "GuanZhuYN" is exactly "Y", the product is
    * marked as followed and the button switches to button_add.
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
 * A tap before init's response arrives sees isguanzhu as false and calls the submit endpoint.
 * State and button image change only when "res" is "1"; failures and parse errors change nothing.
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
	// Finishes only on the first back press; held-key repeats are ignored.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		this.finish();
	}
	return false;
}
}
