/*
 * Shows a paged product list in a pull-to-refresh list and opens JxxxzsActivity for a tapped row.
 * loadata issues an asynchronous GET for one page of ten rows and returns the shared list at once.
 * Rows are appended later in the callback, and because the adapter wraps that same list instance,
 * notifyDataSetChanged is what makes them appear. The pull handler increments page, and the
 * callbacks decrement it when a page fails, so the next pull asks for that page again. downloadRun
 * fetches page 0 synchronously on its own thread, caches the raw reply to a file and rebuilds the
 * list.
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
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.SyncHttp;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LbFragment  extends Fragment{
	LayoutInflater inflaters;
	JljxAdapter  adapter;
	ApplicationContext app;
	/**
	 * One list instance is shared by the adapter and every loader. The loaders add to it or clear
	 * it rather than replacing it.
	 */
	LinkedList<Jljx> list = new LinkedList<Jljx>();
	private PullToRefreshListView mlist;
	private int page   = 1;
	private Context context;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = this.getActivity();
		// Loads page 1 when the list is empty. loadata returns this same list before the request
		// completes, so it is usually still empty at this point.
		if (list == null || list.size() <= 0) {
			list=loadata(page);
		}
		
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jljx,null);
		mlist = (PullToRefreshListView) v.findViewById(R.id.activity_jljx_pullistview_id);
		// Only pulling up from the bottom triggers a refresh, and that refresh loads the next
		// page.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new JljxAdapter(getActivity(), list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is incremented before the request. onSuccess does the appending and
				// notifying, so the notify here runs before any new rows exist.
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}});
		mlist.setOnItemClickListener(itemlistener);
		return v;
	}
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int point,long id) {
			 Bundle b = new Bundle();
			 String UserID = app.getUid();
			 // List positions are one ahead of list indexes: position 1 reads list.get(0).
			 Jljx g = list.get(point - 1);
			 String pid = g.getId();
			 b.putString("uid", UserID);
			 b.putString("pid", pid);
			 Intent intent = new Intent();
		     intent.setClass(LbFragment.this.getActivity(), JxxxzsActivity.class);
			 intent.putExtras(b);
			 // The whole Jljx is passed as the "gift" extra, so it must be Serializable or
			 // Parcelable.
			 intent.putExtra("gift", g);
			 startActivity(intent);
		}
    };	
	
    private  LinkedList<Jljx>   loadata(final int page){
    	String  UserID = app.getUid();
    	String  url  = "https://mobile.service.example/IntelBCET/Product/getProductList.aspx";
    	RequestParams  params = new RequestParams();
    	  params.put("UserID", UserID);
    	  params.put("OrderType", "TypeOrderby");
    	  params.put("TypeID","");
    	  params.put("BrandsID", "");
    	  params.put("ProductID",  "");
    	  // Rows are requested by CurrentPage, ten per page (LineQTY).
    	  params.put("CurrentPage", page+"");
    	  params.put("LineQTY", "10");
    	  MyHttpClient.get(url, params, new AsyncHttpResponseHandler(){
			    @Override
			  public void onSuccess(final String content) {
				  try {
						JSONObject    jsonObject = new JSONObject(content);
						JSONArray    array = jsonObject.getJSONArray("getproductList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject  temp = (JSONObject) array.get(i);
							Jljx item = new  Jljx();
							  String id = temp.getString("productid");
							  String producttypename = temp.getString("producttypename");
							  String productbrandsname = temp.getString("productbrandsname");
							  String title = temp.getString("productname");
							  String modeldetail = temp.getString("modeldetail");
							  String jifen = temp.getString("productintegral");
							  String count = temp.getString("sellthroughqty");
							  String enddate = temp.getString("enddate");
							  // Drops the last seven characters of enddate when it is longer than
							  // seven. A 19-character value keeps its first 12, and shorter values
							  // are kept whole.
							  String time = enddate.length() > 7 ? enddate.substring(0,enddate.length()-7) : enddate;
							  String imgurl = temp.getString("photourl");
							  item.setId(id);
							  item.setTitle(productbrandsname+"  "+title);
							  item.setHint(modeldetail);
							  item.setJf(jifen);
							  item.setCount(count+"台");
							  item.setReply(producttypename);
							  item.setTime(time);
							  // photourl is appended to the service base path to form the image
							  // address.
							  item.setImgUrl("https://mobile.service.example/IntelBCET/"+imgurl);
							  list.add(item);
					   }
					// Only later pages report how many rows arrived. Page 1 is announced by
					// onStart instead.
					if(page>1){
						Utils.showToast(context, "加载完成,成功更新"+array.length()+"条机型信息");
					}
					if (adapter != null) {adapter.notifyDataSetChanged();}
					mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					LbFragment.this.page--;
					Utils.showToast(context, "刷新完毕,没有更多机型信息");
					mlist.onRefreshComplete();
				}
			 }
		    @Override
		  public void onStart() {
		    	if(page==1){
		    		Utils.showToast(context, "加载中^_^ 请稍后");
		    	}
		  }
             @Override
		  public void onFailure(Throwable error,String content) {
				// A network failure also steps page back, so the next pull retries the same page.
				LbFragment.this.page--;
				Utils.showResultDialog(context, "失败,服务器连接异常-_-!!","error");
				mlist.onRefreshComplete();
			  }
		    });
    	  return list;
     }

    /**
     * Parses the same fields as the loader, but into a new list. Any error is printed, and the
     * rows parsed so far are returned.
     */
    private LinkedList<Jljx> getListFromJson(String content){
    	LinkedList<Jljx>initlist = new LinkedList<Jljx>();
    	try {
    		JSONObject    jsonObject = new JSONObject(content);
    		JSONArray    array = jsonObject.getJSONArray("getproductList");
    		for (int i = 0; i < array.length(); i++) {
    			JSONObject  temp = (JSONObject) array.get(i);
				Jljx item = new  Jljx();
				String id = temp.getString("productid");
				String producttypename = temp.getString("producttypename");
				String productbrandsname = temp.getString("productbrandsname");
				String title = temp.getString("productname");
				String modeldetail = temp.getString("modeldetail");
				String jifen = temp.getString("productintegral");
				String count = temp.getString("sellthroughqty");
				String enddate = temp.getString("enddate");
				String time = enddate.length() > 7 ? enddate.substring(0,enddate.length()-7) : enddate;
				String imgurl = temp.getString("photourl");
				item.setId(id);
				item.setTitle(productbrandsname+"  "+title);
				item.setHint(modeldetail);
				item.setJf(jifen);
				item.setCount(count+"台");
				item.setReply(producttypename);
				item.setTime(time);
				item.setImgUrl("https://mobile.service.example/IntelBCET/"+imgurl);
				initlist.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return initlist;
    }
	Runnable  downloadRun  = new Runnable() {
        @Override
        public void run() {
        	   app.getLoginInfo();
     		   String  UserID = app.getUid();
     		   String  TypeID = "";//机型类别
     		   String  BrandsID = "";//品牌
     		   String  ProductID = "";
    	     	// Requests page 0 with ten rows and empty type, brand and product filters, all
    	     	// sent as a plain query string.
    	     	String  url  = "https://mobile.service.example/IntelBCET/Product/getProductList.aspx?UserID="+UserID
    	     			   +"&OrderType=TypeOrderby"+
    	     			    "&TypeID="+TypeID
    	     			   +"&BrandsID="+BrandsID+
    	     			   "&ProductID="+
    	     			    ProductID+"&CurrentPage="
    	     			   +0+"&LineQTY="+10;
    	        SyncHttp syncHttp = new SyncHttp();
    	        try {
    	  		    // Runs on the thread started by init, so the blocking httpGet does not hold
    	  		    // the UI thread.
    	  		    final String  content = syncHttp.httpGet(url, null);
    	  		         // The list is cleared only after the request returns. The raw reply is
    	  		         // then written to getproductList.json before parsing.
    	  		         list.clear();
    	    	  		  	FileUtils.write(context, "getproductList.json", content);
    			  			JSONObject    jsonObject = new JSONObject(content);
    			  			JSONArray    array = jsonObject.getJSONArray("getproductList");
    			  			for (int i = 0; i < array.length(); i++) {
    							JSONObject  temp = (JSONObject) array.get(i);
    							Jljx item = new  Jljx();
    							String id = temp.getString("productid");
    							String producttypename = temp.getString("producttypename");
    							String productbrandsname = temp.getString("productbrandsname");
    							String title = temp.getString("productname");
    							String modeldetail = temp.getString("modeldetail");
    							String jifen = temp.getString("productintegral");
    							String count = temp.getString("sellthroughqty");
    							String enddate = temp.getString("enddate");
    							String time = enddate.length() > 7 ? enddate.substring(0,enddate.length()-7) : enddate;
    							String imgurl = temp.getString("photourl");
    							item.setId(id);
    							item.setTitle(productbrandsname+"  "+title);
    							item.setHint(modeldetail);
    							item.setJf(jifen);
    							item.setCount(count+"台");
    							item.setReply(producttypename);
    							item.setTime(time);
    							item.setImgUrl("https://mobile.service.example/IntelBCET/"+imgurl);
    							list.add(item);
    						}
    					    // The adapter refresh is posted to the UI thread because views may
    					    // only be touched there.
    					    getActivity().runOnUiThread(new Runnable() {
    					    	@Override
    					    	public void run() {
    					    		adapter.notifyDataSetChanged();
    					    	}});
    	          } catch (Exception e) {
    		    	e.printStackTrace();
    	     }
    	}};
    /**
     * Starts downloadRun on a new background thread on each call.
     */
    private void  init(){
    	new Thread(downloadRun).start();
	 }
    
}
