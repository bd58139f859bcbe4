/*
 * Shows messages requested with Active 0, ten per page, in a pull-to-refresh list that fetches the
 * next page when pulled from the bottom. onCreate starts the page-1 load into the shared list,
 * onCreateView hands that list to a MsgAdapter, and each response handler appends rows and
 * notifies the adapter. Tapping a row toggles its text between one and 100 lines and reports the
 * message as opened; when that request succeeds for a message not yet marked 1, the count on
 * TjzjfActivity's bv_message badge drops by one.
 */
package com.braretix.intelem.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.TjzjfActivity;
import com.braretix.intelem.adapter.MsgAdapter;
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

public final class WeiduFragment extends Fragment{
	
	private Context context;
	
	ApplicationContext app;
	
    LayoutInflater inflaters;
    
    MsgAdapter	adapter;
	
	private PullToRefreshListView mlist;
	
	/**
	 * Page last requested: starts at 1, rises before each pull-up load, and is stepped back when a
	 * load fails or its body lacks the record array, so the next pull retries that page.
	 */
	private int page = 1;
	
	ArrayList<MyMsg> list = new ArrayList<MyMsg>();
	
    private ImageView mImageShrinkUp;//收起
    /** 展开，显示更多信息 */
    private ImageView mImageSpread; //展开

    /** 信息显示状态 */
    private final static int SHOW_CONTENT_NONE_STATE = 0x00000000;//没有内容
    /** 收起状态 */
    private final static int SHRINK_UP_STATE = 0x00000001;//收起的状态
    /** 展开，消息立即出现 */
    private final static int SPREAD_STATE = 0x00000002;//展开的状态

    /** 初始时显示的行数，这里和下面收起的最大行数一致 */
    private final static int VIDEO_CONTENT_DESC_MAX_LINE = 1;
	
    
    /**
     * Static, so every instance of this fragment shares it; each click recomputes it from the
     * tapped row's icons before reading it, so a value left by an earlier click never steers the
     * toggle.
     */
    private static int mState = SHRINK_UP_STATE;//信息显示的状态
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(ApplicationContext)getActivity().getApplication();
		context=getActivity();
		// The field starts as an empty list, so the first create requests page 1; the rows arrive
		// later through the response handler.
		if (list == null || list.size() <= 0) {
			list = this.loadata(1);
		}
		
	}
	
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters=inflater;
		View view=inflaters.inflate(R.layout.activity_jfcsjl, null);
		mlist=(PullToRefreshListView) view.findViewById(R.id.activity_lpdhjl_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new MsgAdapter(context,list,1);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advance first so loadata asks for the new page; this notify only redraws
				// existing rows, and the response handler notifies again after appending.
				page = page + 1;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				if (id >= 0) {
					int  Newposition = (int) id;
					TextView v = (TextView) itemView.findViewById(R.id.layout_order_listview_item_content_id);
					mImageSpread = (ImageView) itemView.findViewById(R.id.spread);
                    mImageShrinkUp = (ImageView) itemView.findViewById(R.id.shrink_up);
                    // A visible shrink-up icon means the row is currently expanded; the branches
                    // below flip that state and swap which icon shows.
                    mState = mImageShrinkUp.getVisibility() == View.VISIBLE ? SPREAD_STATE : SHRINK_UP_STATE;//点中这一行的状态
					
                    if (mState == SPREAD_STATE) {
                    	v.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    	v.requestLayout();
                    	mImageShrinkUp.setVisibility(View.GONE);
                        mImageSpread.setVisibility(View.VISIBLE);
                        mState = SHRINK_UP_STATE;
					}else if (mState == SHRINK_UP_STATE) {
						v.setMaxLines(100);
						v.requestLayout();
						
						v.setTextColor(getResources().getColor(R.color.text_gray));
						mImageShrinkUp.setVisibility(View.VISIBLE);
                        mImageSpread.setVisibility(View.GONE);
                        mState = SPREAD_STATE;
					}
					
					// This try covers only building and sending the request; the onSuccess
					// callback runs later, outside it.
					try {
						final MyMsg msg = list.get(Newposition);
						
						//首先获得手机的信息，包括手机的硬件信息和地址等。
						User user = app.getLoginInfo();
						final String cookie = user.getCookie();
						
						String requestURL = "https://mobile.service.example/IntelBCET/UserInfo/SubmitOpenMessage.aspx";
						RequestParams params = new RequestParams();
						
						TelephonyManager tm = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
						// The device id and the stored user.location property are sent as
						// MachineNo and Address alongside the message id.
						String imei = tm.getDeviceId();
						String address = app.getProperty("user.location");
						
						
						String UserID = app.getUid();
						params.put("UserID", UserID);
						params.put("BatchNo", cookie);
						params.put("MessageID", msg.getId());
						
						params.put("MachineNo", imei);
						params.put("Address", address);
						
						MyHttpClient.get(requestURL , params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String arg0) {
								// Tapping the same row again re-sends the request, but once the
								// message is marked 1 locally the badge is left alone, so each
								// message object lowers the count at most once.
								if ("1".equals(msg.getActive())) {
									return;//这条消息已读过，不再减未读数
								}
								msg.setActive("1");
								// The badge text is parsed and lowered by one: 3 becomes 2 and
								// stays shown, 1 becomes 0 and the badge is hidden; 0 is left as
								// is.
								String count = TjzjfActivity.bv_message.getText().toString();
								int showcount = Integer.parseInt(count);
								if (showcount > 0) {
									showcount = showcount - 1;
									if (showcount > 0) {
										TjzjfActivity.bv_message.setText(String.valueOf(showcount));
									}else {
										TjzjfActivity.bv_message.hide();
									}
								}
							}
						});
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return view;
	}
	
	
	
	/**
	 * Queues an asynchronous request for one page and returns the shared list at once, before any
	 * rows from that page have been appended.
	 */
	private  ArrayList<MyMsg> loadata(final int page) {
		
		final User user = app.getLoginInfo();
		final String cookie = user.getCookie();
		String requestURL = "https://mobile.service.example/IntelBCET/UserInfo/GetUserMessage.aspx";
		RequestParams params = new RequestParams();
		final String UserID = app.getUid();
		params.put("UserID", UserID);
		params.put("BatchNo", cookie);
		
		params.put("Active", "0");
		
		params.put("CurrentPage", String.valueOf(page));
		
		String LineQTY = "10";
		params.put("LineQTY", LineQTY);
		
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray jsonArray = jsonObject.getJSONArray("getuserintegraldetail");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						
						String id = temp.getString("MessageID");
						
						String datime = temp.getString("CreateDate");
						// Drops the last three characters of CreateDate, so a 19-character value
						// keeps its first 16.
						String time = datime.substring(0, datime.length() - 3);
						
						String userid =temp.getString("UserID");
						
						String msgContent = temp.getString("MessageCon");
						String active = temp.getString("Active");
						
						
						MyMsg msg = new MyMsg();
						msg.setId(id);
						msg.setCreatedate(time);
						msg.setUserid(userid);
						msg.setContent(msgContent);
						msg.setActive(active);
						
						list.add(msg);
					}
						
					if (page>1) {
						Utils.showToast(context, "加载完成,成功更新"+jsonArray.length()+"条记录");
					}
					
					//刷新完成！
					mlist.onRefreshComplete();
					
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
					Utils.showToast(context, "刷新完毕,没有更多记录");
					// The parameter page shadows the field, so this sets the field to the
					// requested page minus one: a failed load of page 2 leaves it at 1, and the
					// next pull asks for 2 again.
					WeiduFragment.this.page = page - 1;
					mlist.onRefreshComplete();
				}
			}
			@Override
			public void onStart() {
				if (page == 1) {
					Utils.showToast(context, "加载中^_^ 请稍后");
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
                Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
                WeiduFragment.this.page = page - 1;
                mlist.onRefreshComplete();
			}
		});
		return list;
	}
	
}
