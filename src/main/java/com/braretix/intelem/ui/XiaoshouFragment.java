/*
 * Shows entries from GetUserIntegralDetail requested with IntegralType 3 and empty StartDate and
 * EndDate, ten per page, in a pull-to-refresh list that fetches the next page when pulled from the
 * bottom. onCreate starts the page-1 load into the shared list, onCreateView wraps that list in a
 * SellScoreJiluAdapter, and each response handler appends parsed rows and notifies the adapter. A
 * failed request or a body without the record array steps the page counter back and ends the
 * refresh.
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
import com.braretix.intelem.adapter.SellScoreJiluAdapter;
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

public final class XiaoshouFragment extends Fragment{
	
	private Context context;
	
	ApplicationContext app;
	
    LayoutInflater inflaters;
    
    SellScoreJiluAdapter	adapter;
	
	private PullToRefreshListView mlist;
	
	/**
	 * Page last requested; rises before each pull-up load and is stepped back by the failure and
	 * JSONException paths so the same page is asked for again.
	 */
	private int page = 1;
	
	ArrayList<ScoreList> list = new ArrayList<ScoreList>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(ApplicationContext)getActivity().getApplication();
		context=getActivity();
		if (list == null || list.size() <= 0) {
			// loadata returns this same list, filled later by its response handler, and it is the
			// list the adapter wraps in onCreateView.
			list = this.loadata(1);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters=inflater;
		View view=inflaters.inflate(R.layout.activity_jfcsjl, null);
		mlist=(PullToRefreshListView) view.findViewById(R.id.activity_lpdhjl_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new SellScoreJiluAdapter(context,list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advance the page before loading; the response handler notifies the adapter again
				// once the rows are appended.
				page = page + 1;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}
	
	
	/**
	 * Queues an asynchronous request for one page of records and returns the shared list
	 * immediately, before that page's rows arrive.
	 */
	private  ArrayList<ScoreList> loadata(final int page) {
		
		final User user = app.getLoginInfo();
		final String cookie = user.getCookie();
		String requestURL = "https://mobile.service.example/IntelBCET/Gift/GetUserIntegralDetail.aspx";
		RequestParams params = new RequestParams();
		
		final String UserID = app.getUid();
		params.put("UserID", UserID);
		params.put("BatchNo", cookie);
		
		params.put("IntegralType", "3");
		
		params.put("StartDate", "");
		params.put("EndDate", "");
		
		
		//分页加载，每页10行
		params.put("CurrentPage", String.valueOf(page));
		
		String LineQTY = "10";
		params.put("LineQTY", LineQTY);
		
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray jsonArray = jsonObject.getJSONArray("getuserintegraldetail");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						
						String integraltype = temp.getString("IntegralType");
						
						String datime = temp.getString("IntegralDate");
						// Removes the last three characters of IntegralDate; a 19-character value
						// keeps its first 16.
						String time = datime.substring(0, datime.length() - 3);
						
						String jf = temp.getString("IntegralQTY");
						String from = temp.getString("IntegralName");
						
						String ProductBrandsName = temp.getString("ProductBrandsName");
						String ProductTypeName = temp.getString("ProductTypeName");
						
						String CheckStatus = temp.getString("CheckStatus");
						String Reason = temp.getString("Reason");
						
						ScoreList p = new ScoreList();
						p.setFrom(from);
						p.setType(ProductTypeName);
						p.setBrand(ProductBrandsName);
						p.setJf(jf);
						p.setCreatedate(time);
						p.setCheckStatus(CheckStatus);
						// Reason is stored through setShow, while CheckStatus is kept as the raw
						// string.
						p.setShow(Reason);
						
						list.add(p);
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
					// The parameter page shadows the field, so the field becomes the failed page
					// minus one; after a failed page 3 it is 2 and the next pull requests 3 again.
					XiaoshouFragment.this.page = page - 1;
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
                XiaoshouFragment.this.page = page - 1;
                mlist.onRefreshComplete();
			}
		});
		return list;
	}
		
}
