/*
 * Shows a paged list of the user's score records of IntegralType 4, ten per page. onCreate
 * requests page 1, and each pull from the bottom raises page and requests the next page. Every
 * response appends to the same list that the adapter displays. A parse error or a failed request
 * lowers page again, so the next pull asks for the same page.
 */
package com.braretix.intelem.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.ScoreListAdapter;
import com.braretix.intelem.bean.ScoreList;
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

public final class HuodongFragment extends Fragment {

	
	ApplicationContext app;
	private Context context; 
	ScoreListAdapter adapter;
	LayoutInflater inflaters;
	private PullToRefreshListView mlist;
	/**
	 * The last page requested; it starts at 1 and is raised before each further request.
	 */
	private int page=1;
	/**
	 * Shared by loadata's callback and the adapter; loadata returns this same object.
	 */
	ArrayList<ScoreList> list =new ArrayList<ScoreList>();

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();
		if(list==null||list.size()<=0){
			list = loadata(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jfcsjl, null);
		mlist = (PullToRefreshListView) v.findViewById(R.id.activity_lpdhjl_pullistview_id);
		// Only pulling up from the end of the list triggers a load.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);		
		adapter = new ScoreListAdapter(context, list, 4);
		adapter.notifyDataSetChanged();		
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; the error and failure paths decrement it again.
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		return v;
	}
	/**
	 * Returns list at once, before the response arrives; the records are appended later by the
	 * callback.
	 */
	private  ArrayList<ScoreList> loadata(final int page){
		 User u =  app.getLoginInfo();
		 String CaptchaNo = u.getCookie();
		 String requestURL = "https://mobile.app.example/IntelBCET/Gift/GetUserIntegralDetail.aspx";
		 RequestParams params = new RequestParams();
		
		 String UserID = app.getUid();
		 params.put("UserID",UserID);
		 params.put("BatchNo", CaptchaNo);
		 params.put("IntegralType", "4");
		 params.put("StartDate", "");	
		 params.put("EndDate", "");	
		 // Requests the given page with 10 lines per page and empty date bounds.
		 params.put("CurrentPage", page+"");
		 params.put("LineQTY", "10");
		 
		 MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String content) {
				try {				
					JSONObject temp;
					JSONArray array = new JSONObject(content).getJSONArray("getuserintegraldetail");
					for(int i=0;i<array.length();i++){     
						
						temp=(JSONObject) array.get(i);
						
				    	 // Any missing key throws JSONException and sends the response to the
				    	 // catch branch; records parsed before it stay in list.
				    	 temp.getString("IntegralType");
				    	 String datime = temp.getString("IntegralDate");
				    	 // Drops the last three characters of the date: a 19-character value keeps
				    	 // its first 16.
				    	 String  time = datime.substring(0, datime.length()-3);
				    	 String jf = temp.getString("IntegralQTY"); 
				    	 String from = temp.getString("IntegralName"); 
				    	 String  IStatus = temp.getString("IStatus");
				    	 String Reason = temp.getString("Reason"); 
				    	 ScoreList p =new ScoreList();
				    	 p.setFrom(from);
				    	 p.setCheckStatus(IStatus);
				    	 p.setShow(Reason);
				    	 p.setJf(jf);
				    	 p.setCreatedate(time);
				    	 list.add(p);
				     }	
					if(page>1){
						Utils.showToast(context, "加载完成,成功更新"+array.length()+"条记录");
					}
					mlist.onRefreshComplete();
					// The first request starts in onCreate, so its response can arrive before
					// onCreateView has created the adapter.
					if(adapter!=null){		
						adapter.notifyDataSetChanged();					
					}
				} catch (JSONException  e) {
					// Reached when the response lacks the expected array, for example past the
					// last page; page is rolled back so the next pull retries it.
					Utils.showToast(context, "刷新完毕,没有更多记录");
					HuodongFragment.this.page--;
					mlist.onRefreshComplete();
				}			
			}
			@Override
			public void onStart() {
				// The loading toast appears only for the first page; later pages report their
				// count once loaded.
				if(page==1){
				Utils.showToast(context, "加载中^_^ 请稍后");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,服务器连接异常-_-!!", "error");
				HuodongFragment.this.page--;
				mlist.onRefreshComplete();
			}
		}); 
		return list;
	}
}
