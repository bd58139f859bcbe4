/*
 * Lists selling points fetched with MaidianType 3, page by page, appending each page to one shared
 * list when the user pulls up from the bottom, and opens CkmdActivity with the tapped row.
 * onCreate requests page 1, onCreateView wraps the same list in a SellingPointAdapter, and every
 * pull raises page and calls loadata. The async callback parses rows into the list, stops the
 * spinner and refreshes the adapter; unlike WdfxFragment, page is left as it is when a request
 * fails.
 */
package com.braretix.intelem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.CkmdActivity;
import com.braretix.intelem.adapter.SellingPointAdapter;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final  class WdgzFragment extends Fragment{
	/**
	 * One list shared by adapter, click handler and callbacks; rows are appended, never replaced,
	 * so the adapter sees them after a notify.
	 */
	LinkedList<SellingPoint> list = new LinkedList<SellingPoint>();
	ApplicationContext app;
	LayoutInflater inflater;
	private PullToRefreshListView mlist;
	private SellingPointAdapter mAdapter;
	/**
	 * Only ever incremented here, so after a failed pull the next pull asks for the page after the
	 * failed one.
	 */
	private int page = 1;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (ApplicationContext)getActivity().getApplication();
		context = getActivity();
		// The list is empty on first creation, so page 1 is always requested; loadata hands back
		// this same list before it is filled.
		if(list==null||list.size()<=0){
			list = loadata(1);
		}		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_fxzjf,null);
		mlist = (PullToRefreshListView)v.findViewById(R.id.expand_list);
		// Restricts refresh to pulling from the bottom, which pages forward.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mAdapter = new SellingPointAdapter(getActivity(), this.list);
		mAdapter.notifyDataSetChanged();
		
		
		mlist.setAdapter(mAdapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// This notify runs before any response; the success callback notifies again once
				// rows exist.
				page ++;
				loadata(page);
				mAdapter.notifyDataSetChanged();
				
			}
		});
		
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				
				 // Indexes list by the adapter's row id rather than the position argument;
				 // negative ids do nothing and an index outside list is caught and ignored.
				 if (id >= 0) {	
						int realPosition = (int) id;
						
						SellingPoint sp = null;
						Bundle b = new Bundle();		
						String UserID = app.getUid();
						
					
						try {				
							sp = list.get(realPosition);
						
							b.putString("UserID", UserID);
							b.putString("MaiDianID", sp.getId());
							b.putString("MaiDianContent", sp.getContent());
							b.putInt("point", realPosition);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						
						Intent intent = new Intent();
						intent.setClass(getActivity(), CkmdActivity.class);
						intent.putExtras(b);					
						// Sent as a Serializable extra together with the tapped index under point.
						intent.putExtra("list", list);
						startActivity(intent);
						
					}
				
			}
		});
		
		return v;
	}
	
	
	/**
	 * Returns list immediately while the GET runs asynchronously; the final page parameter shadows
	 * the field.
	 */
	private LinkedList<SellingPoint> loadata(final int page){
		String requestURL = "https://mobile.sellpoint.example/IntelBCET/Maidian/getMaidianList.aspx";

		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		User u = app.getLoginInfo();
		String CaptchaNo = u.getCookie();

		params.put("UserID", UserID);
		params.put("CaptchaNo", CaptchaNo);
		// Sends 3 here where WdfxFragment sends 4; every other parameter matches.
		params.put("MaidianType", "3");
		params.put("TypeID", "");
		params.put("BrandsID", "");
		params.put("ProductID", "");	
		params.put("CurrentPage",page + "");
		params.put("LineQTY", "10");
		params.put("BaiduCityID", app.getProperty("user.cityid"));
		params.put("CountyName",app.getProperty("user.countyname"));
		
		MyHttpClient.get(requestURL,params,new AsyncHttpResponseHandler(){
			
			@Override	
			public void onSuccess(String content) {
			
				try {
					JSONObject result = new JSONObject(content);
					
					JSONArray	array = result.getJSONArray("getmaidianlist");
					JSONObject temp;
					for(int i = 0; i < array.length(); i++) {		
						temp = (JSONObject) array.get(i);
						// Short CreateDate values (under 8 characters) or a non-numeric ZanQTY
						// throw exceptions that are not JSONException and so escape the catch
						// below.
						String datime = temp.getString("CreateDate");
						// drop the last 8 characters of the creation date
						String time = datime.substring(0,datime.length() - 8);
						String ProductTypeName = temp.getString("ProductTypeName");
						String ProductBrandsName = temp.getString("ProductBrandsName");
						String ProductName =  temp.getString("ProductName");
						String title ="";
						SellingPoint p = new SellingPoint();				
						
						p.setId(temp.getString("MaiDianID"));
						p.setTitle(title);
						p.setContent(temp.getString("MaiDianContent"));
						p.setGood(Integer.parseInt(temp.getString("ZanQTY")));
						p.setTime(time);
						p.setUsername(temp.getString("RealName"));
						p.setType(ProductTypeName);
						p.setBrand(ProductBrandsName);
						p.setModel(ProductName);
						
						
						list.add(p);
						
					}
					
					// The count toast is shown only for pages after the first.
					if (page >1) 
					Utils.showToast(context,"加载完成,成功更新"+array.length()+"条卖点");
					mlist.onRefreshComplete();
					// Null while the page-1 response arrives before onCreateView has built the
					// adapter.
					if (mAdapter != null)
						

					mAdapter.notifyDataSetChanged();
 
					return;
				} catch (JSONException e) {
					// Reached when the body has no getmaidianlist array; page keeps its raised
					// value, so this page is not asked for again.
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多卖点");
					mlist.onRefreshComplete();
				}
				
			}
			@Override
			public void onStart() {
				// Shows the toast only for page 1.
				if(page==1)
				Utils.showToast(context,"加载中^_^ 请稍后");
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// page stays raised after a network failure too, so the next pull moves on to the
				// following page.
				Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
				mlist.onRefreshComplete();
				
			}
		});
				
		return list;
		
	}
}
