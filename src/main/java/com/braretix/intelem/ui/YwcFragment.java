/*
 * Shows a paged list of the user's gift orders that loads more when pulled up, and opens a detail
 * screen for a tapped order. loadata sends a paged GET request with the logged-in user's id and
 * cookie value. It parses the returned rows into Order objects inside the shared list field and
 * tells the adapter to redraw, but returns that same list at once, before any rows arrive.
 * onCreate requests page 1 and onCreateView binds the list to an OrderAdapter. Each pull from the
 * end raises page and requests the next one, and rows that share an order number are merged into
 * one Order.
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
import com.braretix.intelem.activity.PsxqActivity;
import com.braretix.intelem.adapter.OrderAdapter;
import com.braretix.intelem.bean.Order;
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

public final class YwcFragment extends Fragment {

	private PullToRefreshListView mlist;

	OrderAdapter adapter;
	/**
	 * Shared by the adapter, the click handler and every response callback; loadata appends to it
	 * in place, so it stays the same object across pages.
	 */
	ArrayList<Order> list=new ArrayList<Order>();
	ApplicationContext app;
	LayoutInflater inflaters;
	private Context context;
	/**
	 * Last page requested; raised before each pull-up load and lowered again when that load fails,
	 * so the next pull asks for the same page.
	 */
	private int page=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();
		// list is filled only by loadata, so page 1 is requested only while it holds no orders.
		if(list==null||list.size()<=0){
			list=loadata(1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_lpdhjl, null);
		mlist = (PullToRefreshListView) v.findViewById(R.id.activity_lpdhjl_pullistview_id);
    	// Only pulling up from the bottom triggers a refresh, and here that loads the next page
    	// instead of reloading.
    	mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new OrderAdapter(context, list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int point, long id) {
				// Negative ids mark rows with no adapter item, such as header or footer views;
				// otherwise the id is used directly as an index into list, which assumes ids equal
				// positions.
				if (id < 0) {
					return;
				}
				int realPosition = (int) id;
				
				Order t= list.get(realPosition);
				//判断是否有物流信息
				if(t.geteBrands().equals("JFB")){
					Utils.showToast(context, "暂无物流信息!");
				}else{
					Intent intent = new Intent();
	                intent.putExtra("OrderNo", t.getId());
	                intent.putExtra("type", "ywc");
					intent.setClass(context, PsxqActivity.class);
					startActivity(intent);
				}
			}
		});
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request; the response handler lowers it again on
				// failure or when the body lacks the expected array.
				page+=1;
				loadata(page);
				adapter.notifyDataSetChanged();
			}

		});
		return v;
	}

	/**
	 * @param page 页码，一页10条数据
	 */
	private ArrayList<Order> loadata(final int page) {

		User u = app.getLoginInfo();
		String  CaptchaNo = u.getCookie();
		String requestURL = "https://mobile.points-service.example/IntelBCET/Gift/GetUserApplyGiftDetail.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		params.put("UserID", UserID);
		// The login cookie value is sent as BatchNo; the empty filter fields and a LineQTY of 10
		// ask for ten unfiltered rows of the given page.
		params.put("BatchNo", CaptchaNo);
		params.put("GiftName", "");
		params.put("StartDate", "");
		params.put("EndDate", "");
		params.put("active", "1");
		params.put("CurrentPage", page + "");
		params.put("LineQTY", "10");
		// The request is asynchronous: the handler runs later, so the list returned below has no
		// rows from this page yet.
		MyHttpClient.get(requestURL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							final JSONObject jsonObject = new JSONObject(
									content);
							final JSONArray array = jsonObject.getJSONArray("getuserintegraldetail");
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = (JSONObject) array.get(i);
								String id = temp.getString("orderno");
								String datime = temp.getString("createdate");
								// Keeps createdate without its last 8 characters for display, so
								// createdate must have at least 8 characters.
								String time=datime.substring(0,datime.length()-8);
								
								String GiftQTY = temp.getString("giftqty");
								String GiftName = temp.getString("giftname")+" "+GiftQTY;
								String jf = temp.getString("sumintegral");
								String active=temp.getString("active");
								String SendOrder=temp.getString("sendorder");
								
								String PicPath=temp.getString("picpath");
								temp.getString("strunit");
								String eBrands=temp.getString("eBrands");
								
								int count=Integer.parseInt(GiftQTY);
								int jfs=Integer.parseInt(jf);
								// Merging example: an existing order with 2 gifts and 100 points
								// gets a row with giftqty 1 and sumintegral 50 and becomes 3 gifts
								// and 150 points, with the new row's name and send order placed
								// above the old text.
								boolean isfind=false;
								//同一批次相同礼品 改变数量和积分，两个礼品描述
								for(int j=0;j<list.size();j++){
									Order t=list.get(j);
									if(id.equals(t.getId())){
										isfind=true;
										list.get(j).setGiftcount(t.getGiftcount()+count);
										list.get(j).setJf(t.getJf()+jfs);
										list.get(j).setGiftname(GiftName+"\n"+SendOrder+"\n"+t.getGiftname());
										break;
									}
								}
								// Only the first row of an order sets its date, status, send
								// order, image and brand; later rows add just quantity, points and
								// text.
								if(!isfind){
									Order p=new Order();
									p.setId(id);
									p.setCreatedate(time);
									p.setGiftname(GiftName+"\n"+SendOrder);
									p.setGiftcount(count);
									p.setJf(jfs);
									p.setActive(active);
									p.setSendorder(SendOrder);
									p.setImgUrl(PicPath);
									p.seteBrands(eBrands);
									list.add(p);
								}
							}
							// The number shown counts raw rows received, which can be more than
							// the orders added after merging.
							if(page>1){
								Utils.showToast(context, "加载完成,成功更新" + array.length() + "条记录");
							}
							mlist.onRefreshComplete();
							// adapter is still null if the page 1 response arrives before
							// onCreateView has run.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							// A body without the expected array is read as the end of the data,
							// and page is lowered so the next pull asks for the same page again.
							Utils.showToast(context, "刷新完毕,没有更多记录");
							YwcFragment.this.page--;
							mlist.onRefreshComplete();
						}
					}

					@Override
					public void onStart() {
						// page here is loadata's parameter, which hides the field, so only the
						// first-page load shows this toast.
						if(page==1)
						Utils.showToast(context, "加载中^_^ 请稍后");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
						// A connection failure also rolls page back so the same page is retried on
						// the next pull.
						YwcFragment.this.page--;
						mlist.onRefreshComplete();
					}

				});

		return list;
	}

}
