/*
 * Shows one SellingPoint record fetched from the server and lets the user step through a list of
 * them, like it, follow it, open its pictures and share it. onCreate reads the record id, a
 * serialized list and a starting index from the intent, wires the views, then calls init, whose
 * async callback fills the text, images and button states. mPosition indexes mlist for navigation,
 * favorite and SubmitZan. ProductID, zansum, haszan and hasadd are written by init and then read
 * or changed by the action methods.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.DateUtils;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.util.WenboDecode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CkmdActivity extends Activity implements View.OnClickListener {
	private ImageButton zanbutton;
	private ImageButton guanzhubutton;
	private Context context;
	private BitmapManager bmpManager;
	private ViewFlipper mdBodyFlipper;
	private ImageView bigimgview;
	private ImageView bigimgview2;
	private ImageView bigimgview3;
	/**
	 * Index into mlist of the record on screen; onCreate replaces this starting value with the
	 * "point" extra.
	 */
	private int mPosition = 1;
	/**
	 * Index of the last record that a navigation step asked init to load; showPrevious compares it
	 * with mPosition.
	 */
	private int mCursor = 0;
	String ProductID;
	TextView titletv;
	TextView zantv;
	TextView usertv;
	TextView timetv;
	TextView contenttv;
	/**
	 * Like count parsed from zanqty; SubmitZan increments it locally on success and does not
	 * reload it.
	 */
	int zansum = 0;
	/**
	 * These mirror the server's zanyn and guanzuyn flags: SubmitZan sends no request while haszan
	 * is true, and favorite reads hasadd to tell which way a successful toggle went.
	 */
	boolean haszan = false;
	boolean hasadd = false;
	PopupWindow pop;
	ApplicationContext app;
	String MaiDianID;
	LinkedList<SellingPoint> list = new LinkedList<SellingPoint>();
	ArrayList<SellingPoint> mlist = new ArrayList<SellingPoint>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (ApplicationContext) getApplication();
		setContentView(R.layout.activity_ckmd);
		Intent mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		String UserID = app.getUid();
		MaiDianID = bundle.getString("MaiDianID");
		bundle.getString("MaiDianContent");
		// The cast needs the sender to have put an ArrayList of SellingPoint under "list";
		// showPrevious, showNext, favorite and SubmitZan all index it with mPosition.
		mlist=(ArrayList<SellingPoint>) bundle.getSerializable("list");
		
		// Both indexes start at the tapped item, so the first showPrevious call finds mCursor one
		// above the new position and reloads.
		mCursor = mPosition = bundle.getInt("point");
		bigimgview = (ImageView) findViewById(R.id.activity_lpxq_img_id);
		bigimgview2 = (ImageView) findViewById(R.id.activity_lpxq_img_id2);
		bigimgview3 = (ImageView) findViewById(R.id.activity_lpxq_img_id3);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		LinearLayout layoutright = (LinearLayout) findViewById(R.id.layout_header_btn_right_id);
		zanbutton=(ImageButton) findViewById(R.id.activity_ckmd_bottom_good_id);
		guanzhubutton=(ImageButton)findViewById(R.id.activity_ckmd_bottom_favorite_id);
		layoutleft.setOnClickListener(this);
		layoutright.setOnClickListener(this);
		zanbutton.setOnClickListener(this);
		titletv=(TextView) findViewById(R.id.activity_ckmd_content_title_id);
		zantv=(TextView) findViewById(R.id.layout_fxzjf_listview_item_good_id);
		usertv=(TextView) findViewById(R.id.layout_fxzjf_listview_item_username_id);
		timetv=(TextView) findViewById(R.id.layout_fxzjf_listview_item_time_id);
		contenttv=(TextView) findViewById(R.id.activity_ckmd_content_text_id);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_empty));
		
		
		// The first load uses the MaiDianID extra; later loads take the id from mlist at the new
		// position.
		init(UserID,MaiDianID);

		((TextView) findViewById(R.id.layout_header_title_id)).setText("查看卖点");
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.btn_back);
		((ImageView) findViewById(R.id.layout_header_btn_right_image_id))
				.setImageResource(R.drawable.activity_fxzjf_header_add);
		
		findViewById(R.id.activity_ckmd_bottom_favorite_id).setOnClickListener(this);
		findViewById(R.id.activity_ckmd_bottom_left_id).setOnClickListener(this);
		findViewById(R.id.activity_ckmd_bottom_right_id).setOnClickListener(this);
		findViewById(R.id.activity_ckmd_bottom_share_id).setOnClickListener(this);
		// The popup is built once here and later only shown from the share button.
		pop = getPopMenu();
	}

	/**
	 * Requests detail for one record by user id and record id; views and state fields change only
	 * inside the callback, after the response arrives.
	 */
	private void init(String UserID, String MaiDianID) {
		String url = "https://mobile.app-service.example/IntelBCET/Maidian/getMaidianDetail.aspx";
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("MaiDianID", MaiDianID);
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,请检查网络连接-_-!!", "error");
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					JSONArray jsonarry = json.getJSONArray("getmaidiandetail");
					// Every element rewrites the same views and fields, so if the array holds
					// several, the last one stays on screen.
					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject temp = (JSONObject) jsonarry.opt(i);
						temp.getString("maidianid");
						String brand = temp.getString("productbrandsname");
						String productname=temp.getString("productname");
						ProductID = temp.getString("productid");
						String realname = temp.getString("realname");
						String maidiancontent = temp.getString("maidiancontent");
						String datime = temp.getString("createdate");
						// drop the seconds part of the timestamp
						String time=datime.substring(0,datime.length()-3);
						String zan = temp.getString("zanqty");
						String picurl = temp.getString("photourl");
						String picurl2 = temp.getString("photourl2");
						String picurl3 = temp.getString("photourl3");
						// A non-numeric zanqty throws here and falls to the catch below, which
						// shows the error dialog; ProductID has already been set by then.
						zansum =Integer.parseInt(zan);
						String iszan=temp.getString("zanyn");
						String hasguanzhu=temp.getString("guanzuyn");
						// contains is used rather than equals, so any flag text holding a 1 counts
						// as set.
						if(iszan.contains("1")){
							haszan=true;
							zanbutton.setImageResource(R.drawable.activity_ckmd_navigation_good_pressed);
						}else{
							haszan=false;
							zanbutton.setImageResource(R.drawable.activity_ckmd_navigation_good_normal);
						}
						if(hasguanzhu.contains("1")){
							hasadd =true;
							guanzhubutton.setImageResource(R.drawable.activity_ckmd_navigation_favorite_pressed);
						}else{
							hasadd =false;
							guanzhubutton.setImageResource(R.drawable.activity_ckmd_navigation_favorite_noadd);
						}
						
						
						
						// An empty path clears the image; a non-empty one keeps the relative path
						// in the tag for imageClickListener and loads the picture under the server
						// prefix.
						if(picurl.equals("")){
							bigimgview.setImageBitmap(null);
						}else{
							bigimgview.setTag(picurl);
							bmpManager.loadBitmap("https://mobile.app-service.example/IntelBCET/"+picurl, bigimgview);
							bigimgview.setOnClickListener(imageClickListener);
						}
						if(picurl2.equals("")){
							bigimgview2.setImageBitmap(null);
						}else{
							bigimgview2.setTag(picurl2);
							bmpManager.loadBitmap("https://mobile.app-service.example/IntelBCET/"+picurl2, bigimgview2);
							bigimgview2.setOnClickListener(imageClickListener);
						}
						if(picurl3.equals("")){
							bigimgview3.setImageBitmap(null);
						}else{
							bigimgview3.setTag(picurl3);
							bmpManager.loadBitmap("https://mobile.app-service.example/IntelBCET/"+picurl3, bigimgview3);
							bigimgview3.setOnClickListener(imageClickListener);
						}
						titletv.setText(brand+productname+"卖点");
						zantv.setText(zan);
						usertv.setText(realname);
						timetv.setText(time);
						contenttv.setText(maidiancontent);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showResultDialog(context, "卖点详情读取失败,请稍后重试", "error");
				}

			}
		});
	}

	
	/**
	 * Passes the view's tag to GalleryActivity; the tag is the relative photo path stored by init,
	 * without the server prefix.
	 */
	private View.OnClickListener imageClickListener= new View.OnClickListener() {
		public void onClick(View v) {
			String thumburl=(String) v.getTag();
			Intent mIntent=new Intent(context,GalleryActivity.class);
			mIntent.putExtra("img_url",thumburl);
			context.startActivity(mIntent);
		}
	};
	
	/**
	 * Steps back one item. Example: at mPosition 2 with mCursor 2, the call moves to 1, sees 2 >
	 * 1, sets mCursor to 1 and loads the id of mlist.get(1); at 0 it only shows a toast. If the
	 * lookup throws, mPosition stays decremented and nothing loads.
	 */
	private void showPrevious() {
		if (mPosition > 0) {
			mPosition--;
			String UserID;
			String mid;
			try {
				SellingPoint sp = mlist.get(mPosition);
				UserID = app.getUid();
				mid = sp.getId();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(mCursor>mPosition){
				mCursor=mPosition;
				init(UserID, mid);
			}
		} else {
			Utils.showToast(context, "没有上一条卖点啦!");
		}
	}
	
	/**
	 * Steps forward while a next item exists: with three items, index 2 is the last and only shows
	 * a toast. init returns before its response arrives, so mCursor moves before the new detail is
	 * on screen.
	 */
	private void showNext() {
		if (mPosition < mlist.size()-1) {
			mPosition++;
			try {
				SellingPoint sp = mlist.get(mPosition);
				String UserID = app.getUid();
				String mid = sp.getId();
				init(UserID, mid);
				mCursor=mPosition;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Utils.showToast(context, "没有下一条卖点啦!");
		}
	}

	/**
	 * Builds the share popup from layout_ckmd_pop, sized to its content; it is focusable and
	 * outside-touchable, so a tap outside reaches the interceptor below.
	 */
	public PopupWindow getPopMenu() {
		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_ckmd_pop, null);
		PopupWindow menu = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// PopupWindow reacts to outside touches only when it has a background, so an empty
		// drawable is set.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setFocusable(true);
		menu.setTouchable(true);
		menu.setOutsideTouchable(true);// 设置外部可以触发事件
		menu.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches dismiss the popup and are consumed; any other event returns
				// false and is handled normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menu.dismiss();
					return true;
				} else {

					return false;
				}
			}
		});
		return menu;
	}
	
	

	@Override
	public void onClick(View v) {
		if(v.getId()== R.id.activity_ckmd_bottom_share_id){
			// Positions the popup against the button: for a 100-pixel-wide button padding is 50,
			// so the popup is offset 35 pixels left and 220 up from the button's bottom-left
			// corner.
			int padding = Math.round(v.getWidth() / 2);
			if (pop != null)
				pop.showAsDropDown(v, -padding + 15, -220);
		}else if(v.getId()==R.id.layout_header_btn_left_id){
			finish();
		}else if(v.getId()==R.id.activity_ckmd_bottom_left_id){
			showPrevious();
		}else if(v.getId()==R.id.activity_ckmd_bottom_right_id){
			showNext();
		}else if(v.getId()==R.id.activity_ckmd_bottom_good_id){
			SubmitZan();
		}else if(v.getId()==R.id.layout_header_btn_right_id){
			Intent mIntent = new Intent();
			mIntent.setClass(this, TjmdActivity.class);
			startActivity(mIntent);
			
		}else if(v.getId()==R.id.activity_ckmd_bottom_favorite_id){
			favorite();
		}
	}

	/**
	 * Sends the current item's id with the raw login cookie as BatchNo. The same request adds and
	 * removes, so a response containing 1 flips hasadd and the icon, and any other response
	 * changes nothing.
	 */
	private void favorite() {
		User u = app.getLoginInfo();
		String UserID = app.getUid();
		String BatchNo = u.getCookie();
		SellingPoint sp = mlist.get(mPosition);
		String mid = sp.getId();
		
		String url = "https://mobile.app-service.example/IntelBCET/Maidian/SubmitShoucang.aspx";
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("MaiDianID", mid);
		params.put("BatchNo", BatchNo);
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "服务器错误,请稍后重试", "error");
			}

			@Override
			public void onSuccess(String content) {
				if(content.contains("1")){
					if(hasadd){
						hasadd = false;
						Utils.showToast(context, "你已取消关注");
						guanzhubutton.setImageResource(R.drawable.activity_ckmd_navigation_favorite_noadd);
					}else{
						hasadd = true;
						Utils.showToast(context, "关注成功");
						guanzhubutton.setImageResource(R.drawable.activity_ckmd_navigation_favorite_pressed);
					}
				}
			}
		});
	}

	/**
	 * Likes the current item once. The cookie and the current time are joined with @ and passed
	 * through WenboDecode.OEncodeNew before being sent as BatchNo. ProductID comes from the latest
	 * init response, so it stays null until one has succeeded.
	 */
	private void SubmitZan() {
		if(haszan){
			Utils.showToast(context, "你已赞过啦");
		}else{
			SellingPoint sp = mlist.get(mPosition);
			String mid = sp.getId();
			String url = "https://mobile.app-service.example/IntelBCET/Maidian/SubmitZan.aspx";
			RequestParams params = new RequestParams();
			User u = app.getLoginInfo();
			String UserID = app.getUid();
			String BatchNo = u.getCookie();
			String nowtime = DateUtils.getNowTime();
			String decode = WenboDecode.OEncodeNew(BatchNo + "@" + nowtime);
			params.put("UserID", UserID);
			params.put("BatchNo", decode);
			params.put("UserPhoneType", "A");
			params.put("MaiDianID", mid);
			params.put("ProductID", ProductID);
			MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					Utils.showResultDialog(context, content+"失败,请检查网络连接-_-!!", "error");
				}

				@Override
				public void onSuccess(String content) {
					// Codes are tested in the order 1, 2, 0 with contains, so a response holding
					// both 1 and 2 counts as a new like. Code 2 marks the item as liked without
					// changing the count; code 0 leaves haszan false.
					if(content.contains("1")){
						Utils.showToast(context, "赞成功");
						zansum=zansum+1;
						zantv.setText(zansum+"");
						haszan=true;
						
						zanbutton.setImageResource(R.drawable.activity_ckmd_navigation_good_pressed);
					}else if(content.contains("2")){
						haszan=true;
						Utils.showToast(context, "你已赞过啦");
					}else if(content.contains("0")){
						Utils.showToast(context, "请重新登录");
					}
				}
			});
		}
	}
	
	
	/**
	 * Finishes on the first back press and ignores auto-repeats; it returns false for every key,
	 * reporting the event as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back键退出
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
