/*
 * Shows a product list fetched page by page from a remote service in a pull-to-refresh list, and
 * opens a detail screen when a row is tapped. onCreate requests page 1 through loadata, which
 * sends an asynchronous GET and returns at once. Its callback later parses the JSON reply into
 * Jljx items, appends them to the shared list and notifies the adapter. Pulling at the bottom
 * raises page and requests the next batch into the same list. A tap passes the user id, the
 * product id and the whole item to JxxxzsActivity.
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
import com.braretix.intelem.activity.JxxxzsActivity;
import com.braretix.intelem.adapter.JljxAdapter;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BandFragment extends Fragment {
	
	LayoutInflater inflaters;
	ApplicationContext app;
	private PullToRefreshListView mlist;
	/**
	 * Backing list for the adapter; each loaded page is appended here, so rows accumulate across
	 * pages in the order they are shown.
	 */
	LinkedList<Jljx> list = new LinkedList<Jljx>();
	JljxAdapter adapter;
	private Context context;
	/**
	 * Last page number requested; it starts at 1 and each pull at the list's end raises it by one.
	 */
	private int page = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.app=(ApplicationContext) getActivity().getApplication();
		this.context = getActivity();
		// On a fresh fragment the list is empty, so the first page is requested; loadata returns
		// this same list object, so the assignment keeps the reference the adapter will share.
		if (list==null||list.size()<=0) {
			list = loadata(1);	
		}		
	}

	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	  
		inflaters = inflater;
	     View v = inflaters.inflate(R.layout.activity_jljx, null);
	     mlist = (PullToRefreshListView) v.findViewById(R.id.activity_jljx_pullistview_id);	  
	     // Only pulling past the bottom triggers a refresh, and that refresh fetches the next page
	     // rather than reloading the first.
	     mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	     adapter = new  JljxAdapter(getActivity(),list);
	     
	     adapter.notifyDataSetChanged();
	     mlist.setAdapter(adapter);

	     mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	     @Override
	     public void onRefresh(
	    		 PullToRefreshBase<ListView> refreshView) {

	       		page++;
				loadata(page);
				// This runs before the asynchronous response arrives; new rows actually appear
				// when onSuccess appends them and notifies the adapter again.
				adapter.notifyDataSetChanged();
	      }  
	    });
	    
	     mlist.setOnItemClickListener(itemlistener); 
	     return v;
	}
	
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle bundle = new Bundle();		
			String UserID = app.getUid();
			// the pull-to-refresh header takes the first row
			Jljx item =list.get(position-1);
			String pid =item.getId();			
			bundle.putString("uid",  UserID);
			bundle.putString("pid",  pid);
			Intent intent = new Intent();
			intent.setClass(getActivity(),JxxxzsActivity.class);		
			intent.putExtras(bundle);
		    // The whole item travels as an Intent extra alongside its id, so Jljx must be a type
		    // that Intent extras can carry.
		    intent.putExtra("gift",item );
			startActivity(intent);					
		}
		
	};
	
	/**
	 * Sends an asynchronous GET for one page of ten products and returns the shared list
	 * immediately, before any rows for this page exist; callers see the data only after onSuccess
	 * runs.
	 */
	private LinkedList<Jljx> loadata(final int page) {   
	    String UserID = app.getUid();
		String requestURL = "https://mobile.dealer-portal.example/IntelBCET/Product/getProductList.aspx";
		RequestParams params = new RequestParams();
		params.put("UserID",UserID); 
		params.put("OrderType", "BrandsOrderby");
		params.put("TypeID", ""); 
		params.put("BrandsID",""); 
		params.put("ProductID","");
		params.put("CurrentPage",page+""); 
		params.put("LineQTY", "10"); 
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("getproductList");
					for (int i = 0; i <array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						Jljx	item = new Jljx();
						String id = temp.getString("productid");
						String producttypename = temp.getString("producttypename");
						String brands = temp.getString("productbrandsname");
						String title = temp.getString("productname");
						String modeldetail = temp.getString("modeldetail");
						String jifen = temp.getString("productintegral");
						String count= temp.getString("sellthroughqty");
						String time = temp.getString("enddate");	
						// Drops the last seven characters of the end date when it is longer than
						// seven; for example a 19-character value keeps its first 12 characters,
						// while a value of 7 or fewer is kept whole.
						time = time.length() > 7 ? time.substring(0, time.length()-7) : time;
						String imgurl 	= temp.getString("photourl");
						
						
						item.setId(id);
						item.setTitle(brands+"  "+title);
						item.setHint(modeldetail);
						item.setJf(jifen);
						item.setCount(count+"台");
						item.setReply(producttypename);
						item.setTime(time);
						// Photo paths from the server are made absolute by prefixing the service's
						// base address.
						item.setImgUrl("https://mobile.dealer-portal.example/IntelBCET/"+imgurl);
						
						list.add(item);
					}
					// onStart shows its progress toast only for page 1, and this completion toast
					// only for later pages, so each load shows one message.
					if (page>1) {
						Utils.showToast(context,"加载完成,成功更新"+array.length()+"条机型信息");
					}					
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();	
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(context,"刷新完毕,没有更多机型信息");
					mlist.onRefreshComplete();
				}				
			}
			public void onStart() {
				if (page==1) {
					Utils.showToast(context,"加载中^_^ 请稍后");
				}
				

			}		
			// Network or server errors show a dialog and release the pull indicator so the user
			// can pull again.
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,服务器连接异常-_-!!", "连接错误");
				mlist.onRefreshComplete();				
			}

	    });	
		return list;
	}
	
}
