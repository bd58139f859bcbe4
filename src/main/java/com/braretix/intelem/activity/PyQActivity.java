/*
 * Shows the logged-in user's friends in a pull-to-refresh list, ten per page, loaded page by page
 * from the server, and opens a friend's home screen when a row is tapped. onCreate sets up the
 * header and requests the friend count for the title. It then starts loading page 1, and each pull
 * up from the end increments page and loads the next page. Both requests send the user id and the
 * login cookie as BatchNo and run asynchronously, so their callbacks fill the shared list and
 * refresh the adapter later.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.UserAdapter;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PyQActivity extends Activity 
{

	private Context context;
	private PullToRefreshListView mlist;
	/**
	 * Last page requested; it starts at 1 and grows by one on each pull.
	 */
	private int page = 1;
	/**
	 * Backing rows for the adapter; each successful page load appends to it, and nothing here
	 * removes entries.
	 */
	ArrayList<User> list = new ArrayList<User>();
	UserAdapter adapter;
	LayoutInflater inflaters;
	ApplicationContext app;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pyq);
		app=(ApplicationContext) getApplication();
		context=this;
		LinearLayout layoutleft=(LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		title=(TextView) findViewById(R.id.layout_header_title_id);
		title.setText("我的朋友圈");
		// The request is asynchronous, so the plain title set just above shows until the count
		// reply arrives.
		getFriendsCount();
		ImageView iv_left=(ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);
		ImageView iv_right=(ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.INVISIBLE);
		mlist=(PullToRefreshListView) findViewById(R.id.activity_pyq_pullistview_id);
		// Only pulling from the bottom triggers onRefresh, which suits appending later pages below
		// the ones already shown.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 adapter=new UserAdapter(context, list);
		// loadata returns the field list itself, so this assignment keeps the same object; this
		// page's rows arrive later in its callback, so the notify below sees the list as it stood
		// before.
		list=this.loadata(1);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// The page number advances before the request is sent, and the adapter is notified
				// at once; the new rows appear when the success callback notifies again.
				page=page+1;
			    PyQActivity.this.loadata(page);
			    adapter.notifyDataSetChanged();
			 }
		});
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int point,
					long id) 
			{
				// The row id, not the click position, is used as the index into list; rows whose
				// id is negative are ignored.
				if(id>=0)
				{
				int realPosition = (int)id;
				Bundle b=new Bundle();
				User u=list.get(realPosition);
				String FriendID=u.getUserId();
				// FriendHomeActivity receives the tapped user's id under the key FriendID.
				b.putString("FriendID", FriendID);
				Intent intent= new Intent();
				intent.setClass(context, FriendHomeActivity.class);
				 intent.putExtras(b);
				 startActivity(intent);
				}
			}
		});
		layoutleft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		ExitManager.getInstance().addActivity(this);
	}
	 /**
	  * Fetches the number of friends and shows it inside the header title text.
	  */
	 private void getFriendsCount()
	   {
		   String UserID=app.getUid();
		   User u=app.getLoginInfo();
		   String BatchNo=u.getCookie();
		   String requestURL="https://mobile.server.example/IntelBCET/UserInfo/Getfriendcount.aspx";
		   RequestParams params=new RequestParams();
		   params.put("UserID", UserID);
		   params.put("BatchNo", BatchNo);
		   MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler()  
		   {
		           @Override  
		           public void onStart()  
		           {  
		        	
		           }  
		   
		           @Override  
		           public void onSuccess(String content)  
		           {  
		        	   try 
		        	   {
		        		   JSONObject jsonObject = new JSONObject(content);
		        		   JSONArray array = jsonObject.getJSONArray("getuserintegraldetail");
		        		   // If the array holds several entries, each one overwrites the title, so
		        		   // the last Qty wins. An empty array, a missing key or an unparseable
		        		   // reply leaves the plain title, because the catch ignores every
		        		   // exception.
		        		   for(int i=0;i<array.length();i++)
		        		   {
		        			   JSONObject temp=(JSONObject) array.get(i);
		        			   String count=temp.getString("Qty");
		        			   title.setText("我的朋友圈("+count+"人)");
		        		   } 
						 } 
		        	   catch (Exception e) 
						 {
						 }
		           }  
		   
		           @Override  
		           public void onFailure(Throwable error, String content)  
		           {  
		               
		              
		           }  
		       });  
	   }
	 /**
	  * Requests one page of friends (LineQTY rows on page CurrentPage) and appends the parsed
	  * users to list in the success callback. The method returns list immediately, before any rows
	  * for this page arrive.
	  */
	 private ArrayList<User> loadata(final int page)
	 {
		 String UserID=app.getUid();
		 User u=app.getLoginInfo();
		 String BatchNo=u.getCookie();
		 String requestURL="https://mobile.server.example/IntelBCET/UserInfo/GetUserFriend.aspx";
		 RequestParams params=new RequestParams();
		 params.put("UserID", UserID);
		 params.put("BatchNo", BatchNo);
		 params.put("CurrentPage", page+"");
		 params.put("LineQTY", "10");
		 MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler()  
		 {
		         @Override  
		         public void onStart()  
		         {  
		              
		        	 // The loading toast shows only for the first page; later pages report their
		        	 // row count on success instead.
		        	 if(page==1)
		                  {
		                	  Utils.showToast(context, "加载中^_^ 请稍后");
		                  }
		         }  
		 
		         @Override  
		         public void onSuccess(String content)  
		         {  
		        	 try 
		        	 {
		        		 JSONObject jsonObject = new JSONObject(content);
		        		 JSONArray array = jsonObject.getJSONArray("getuserintegraldetail");
		        		 for(int i=0;i<array.length();i++)
		        		 {
		        			   JSONObject temp=(JSONObject) array.get(i);
		        			   User user			=new User();
		        			   String id	=temp.getString("userid");
		        			   String username		=temp.getString("realname");
		        			   String mobile	=temp.getString("loginname");
		        			   String userlevel		=temp.getString("userlevel");
		        			   String head_url	=temp.getString("photourl");
		        			   String companyfullname	=temp.getString("companyfullname");
		        			   String userinfo	=temp.getString("userinfo");
		        			   String cityname		=temp.getString("cityname");
		        			   String shareid		=temp.getString("shareid");
		        			   // The value is unused, but getString throws JSONException when the
		        			   // key is absent. A record without MaidianQTY therefore stops
		        			   // parsing of the rest of the page and goes to the catch below.
		        			   temp.getString("MaidianQTY");
		        			   user.setUserId(id);
		        			   user.setUsername(username);
		        			   user.setLoginName(mobile);
		        			   user.setUserlevel(userlevel);
		        			   // An empty or null photo path leaves head_url unset. Otherwise the
		        			   // first "~/" is removed and the server's IntelBCET base is
		        			   // prefixed, e.g. "~/img/a.jpg" becomes that base plus "img/a.jpg".
		        			   if(!TextUtils.isEmpty(head_url))
		   					   {
		   						String head=head_url.replaceFirst("~/", "");
		   						user.setHead_url("https://mobile.server.example/IntelBCET/"+head);
		   					   }
		   					   user.setUserinfo(userinfo);
		   					   user.setCompany(companyfullname);
		   					   user.setCityname(cityname);
		   					   user.setShareid(shareid);
		   					// Users are added one at a time, so a JSONException part way through
		   					// keeps the entries already added.
		   					list.add(user);
		        		 }
		        		 if(page>1)
		                    {
		                   	 Utils.showToast(context, "加载完成,成功更新"+array.length()+"条信息");
		                    }
		        		 if(adapter != null)
		  	        	 {
		  	 				adapter.notifyDataSetChanged();
		  	        	 }
		  	 			 // Success, parse error and failure all end the refresh animation, so the
		  	 			 // list can be pulled again.
		  	 			 mlist.onRefreshComplete();
		        	 } 
		        	 catch (JSONException e) 
		        	 {
		        		e.printStackTrace();
		        		 // A reply that fails to parse, such as one without the
		        		 // getuserintegraldetail array, is reported to the user as having no more
		        		 // data.
		        		 Utils.showToast(context, "刷新完毕,没有更多信息");
		        		 mlist.onRefreshComplete();
		        	 }
		         }  
		 
		         @Override  
		         public void onFailure(Throwable error, String content)  
		         {  
		             
		             Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "连接错误");
		             mlist.onRefreshComplete();
		         }  
		     });   
		 return list;
	 }
}
