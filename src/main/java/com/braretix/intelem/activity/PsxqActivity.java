/*
 * Shows the delivery tracking for one order. onCreate reads the order number and a status type
 * from the launching intent and binds a pull list, with pulling disabled, to an adapter over the
 * shared `list`. initdata then requests the tracking data asynchronously. When the response
 * arrives, each tracking entry becomes a message appended to that same list, the header text views
 * are filled from the order fields, and the adapter is told to redraw.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.PsxqAdapter;
import com.braretix.intelem.bean.MyMsg;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PsxqActivity extends Activity {
	private String orderid;
	private Context context;
	private String type;
	TextView orderview , serviceview,  shouhuoview , fahuoview;
	private PullToRefreshListView mlist;
	ApplicationContext app;
	PsxqAdapter adapter;
	/**
	 * The one list instance given to the adapter; the response handler appends to it in place,
	 * which is how the adapter sees the entries.
	 */
	ArrayList<MyMsg> list=new ArrayList<MyMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context=this;
		setContentView(R.layout.activity_psxq);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		
		TextView middletext = (TextView) findViewById(R.id.layout_header_title_id);
		middletext.setText("配送单");
		
		ImageView leftbuttontext = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftbuttontext.setImageResource(R.drawable.btn_back);
		ImageView rightbuttontext = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightbuttontext.setVisibility(View.INVISIBLE);
		

		orderview=(TextView) findViewById(R.id.activity_lpxq_address_id);
		serviceview=(TextView) findViewById(R.id.activity_lpxq_yesorno_id);
		shouhuoview=(TextView) findViewById(R.id.layout_phxx_listview_item_name_id);
		fahuoview=(TextView) findViewById(R.id.layout_address_listview_item_name_id);
		

		Bundle bundle = this.getIntent().getExtras();  
		// Strips the "订单号:" label so only the number is sent as OrderNo; the extras must contain
		// OrderNo, since replace on a null string throws.
		orderid = bundle.getString("OrderNo").replace("订单号:", "");
		type  = bundle.getString("type");
		
		mlist=(PullToRefreshListView) findViewById(R.id.activity_psxq_pullistview_id);
		// Pull gestures are off, so the list only ever shows the single load started by initdata.
		mlist.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter= new PsxqAdapter(context,list);
		adapter.notifyDataSetChanged();
		// initdata clears and returns this same list object, so the field and the adapter still
		// share it; entries appear only after the asynchronous response.
		list = initdata();
		mlist.setAdapter(adapter);
		
		layoutleft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
	}
	private ArrayList<MyMsg> initdata() {
		list.clear();

		User u=app.getLoginInfo();
		// The session cookie of the logged-in user is sent as the CaptchaNo parameter.
		String CaptchaNo = u.getCookie();

		String requestURL = "https://mobile.service.example/IntelBCET/eService/JDorderTrack.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		params.put("UserID", UserID);
		params.put("CaptchaNo", CaptchaNo);
		params.put("OrderNo", orderid);
		MyHttpClient.get(requestURL,params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				Utils.showToast(context, "加载中^_^ 请稍后");
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject =new JSONObject(content);
					// Expected shape: an orderTrack array of orders, each holding its own
					// orderTracks array of content/msgTime entries.
					JSONArray array = jsonObject.getJSONArray("orderTrack");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp=(JSONObject) array.get(i);
						JSONArray array2 = temp.getJSONArray("orderTracks");
						for (int j = 0; j < array2.length(); j++) {
							JSONObject temp2=(JSONObject) array2.get(j);
							MyMsg msg = new MyMsg();
							String contents = temp2.getString("content");
							String msgTime = temp2.getString("msgTime");
							
							// The first entry of each order gets id "start" and the rest "0"; the
							// last may be relabelled "end" below.
							if(j==0){
								msg.setId("start");
							}else{
								msg.setId("0");
							}
							
							// Type "jxz" marks entries inactive ("0"); any other type, including a
							// different case, marks them "1".
							if(type.equals("jxz")){
								msg.setActive("0");
							}else{
								msg.setActive("1");
							}
							
							// Only an active order with at least two entries gets "end" on its
							// last entry, e.g. three entries give start, 0, end; a single entry
							// stays "start".
							if(array2.length()>1){
								if(msg.getActive().equals("1")){
									if(j==array2.length()-1){
										msg.setId("end");
									}
								}
							}
							msg.setContent(contents);
							msg.setCreatedate(msgTime);
							list.add(msg);
						}
						String jdOrderId = temp.getString("jdOrderId");
						String ProvinceAndCity=temp.getString("ProvinceAndCity");
						String ContactAddress=temp.getString("ContactAddress");
						String ServiceCont = temp.getString("ServiceCont");
						
						// These header views are overwritten per order, so with several orders the
						// last order's fields remain shown.
						orderview.setText("订单号:"+jdOrderId);
						serviceview.setText("服         务: "+ServiceCont);
						shouhuoview.setText("配货信息: "+ProvinceAndCity);
						fahuoview.setText("详细地址: "+ContactAddress);
					}
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// onRefreshComplete runs on both the success and the parse-error path;
					// onFailure does nothing, so a network error leaves the list empty.
					mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					mlist.onRefreshComplete();
				}
			}
		});
		return list;
	}


}
