/*
 * Shows a paged list of product entries fetched from the server in a pull-to-refresh list, and
 * opens a detail screen for the tapped entry. onCreate asks loadata for page 1, and each pull from
 * the bottom advances page and asks for the next one. loadata sends an asynchronous GET whose
 * handler appends parsed Jljx items to the shared list, notifies the adapter if it exists yet, and
 * ends the refresh animation. The handler steps page back on a JSON error or a connection failure,
 * so the next pull asks for the same page again.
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

/**
 * 机型列表
 */
public final class JFragment extends Fragment {
	private Context context;
	ApplicationContext app;
	JljxAdapter adapter;
	LayoutInflater inflaters;
	/**
	 * The same instance is held by the adapter and filled by the response handler, so new rows
	 * appear once the adapter is notified.
	 */
	LinkedList<Jljx> list = new LinkedList<Jljx>();
	private PullToRefreshListView mlist;
	/**
	 * Last requested page, counted from 1.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((ApplicationContext) this.getActivity().getApplication());
		context = this.getActivity();
		// The list starts empty, so the first onCreate always requests page 1. If it already holds
		// items, no request is made.
		if (list == null || list.size() <= 0) {
			// loadata returns at once with this same list, still empty until the response arrives,
			// so the assignment does not swap the object.
			list = loadata(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jljx, null);
		mlist = (PullToRefreshListView) v.findViewById(R.id.activity_jljx_pullistview_id);
		// Only pulling up at the end of the list triggers the listener, which loads the next page
		// rather than reloading.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new JljxAdapter(getActivity(), list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// The page is advanced before the request; the handler undoes this if the request
            	// fails.
            	page+=1;
            	loadata(page);
            	// Runs right after the request is sent, before any new items arrive; the handler
            	// notifies again after appending them.
            	adapter.notifyDataSetChanged();
            }
        });

		mlist.setOnItemClickListener(itemlistener);
		return v;
	}

	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int point,
				long arg3) {
			Bundle b = new Bundle();
			String UserID = app.getUid();
			
			// The clicked position is taken as one higher than the list index, so tapping the
			// first entry gives point 1 and reads index 0.
			Jljx g = list.get(point - 1);
			String pid = g.getId();
			b.putString("uid", UserID);
			b.putString("pid", pid);
			Intent intent = new Intent();
			intent.setClass(getActivity(), JxxxzsActivity.class);
			intent.putExtras(b);
			// The whole entry goes with the intent as an extra, next to the uid and pid strings in
			// the bundle.
			intent.putExtra("gift", g);
			startActivity(intent);
		}
	};
	
	/**
	 * The parameter page shadows the field: onStart and onSuccess read the parameter, while the
	 * failure paths change the field through JFragment.this.page.
	 */
	private LinkedList<Jljx> loadata(int page){
		final String UserID = app.getUid();
		String requestURL = "https://mobile.example/IntelBCET/Product/getProductList.aspx";
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("OrderType", "ProductIntegral");
		params.put("TypeID", "");
		params.put("BrandsID", "");
		params.put("ProductID", "");
		params.put("CurrentPage", page +"");
		// Ten entries per page; CurrentPage is the page number counted from 1.
		params.put("LineQTY", "10");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A response without this array throws JSONException, which the catch below
					// treats as the end of the data. A missing field in any entry also lands
					// there, after earlier entries of that page have already been added.
					JSONArray array = jsonObject.getJSONArray("getproductList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						Jljx item = new Jljx();
						String id = temp.getString("productid");
						String producttypename = temp.getString("producttypename");
						String productbrandsname = temp.getString("productbrandsname");
						String title = temp.getString("productname");
						String modeldetail = temp.getString("modeldetail");
						String jifen =temp.getString("productintegral");
						String count = temp.getString("sellthroughqty");
						String enddate = temp.getString("enddate");
						// Values longer than seven characters lose their last seven. For example,
						// an 18-character value keeps its first 11, and shorter values are kept
						// whole.
						String time = enddate.length() > 7 ? enddate.substring(0, enddate.length()-7) : enddate;
						String imgurl = temp.getString("photourl");
						
						item.setId(id);
						item.setTitle(productbrandsname+"  "+title);//品牌+型号
						item.setHint(modeldetail);//机型描述
						item.setJf(jifen);//积分
						item.setCount(count+"台");//销售数量
						item.setReply(producttypename);//机型类型
						item.setTime(time);//截止日期
						// photourl is joined to the service base path to form the full image
						// address.
						item.setImgUrl("https://mobile.example/IntelBCET/"+imgurl);//图片
						list.add(item);
					}

					// Only later pages get a count toast; the first load shows the onStart toast
					// instead.
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新" + array.length() + "条机型信息");
					}
					// The response can arrive before onCreateView has created the adapter.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多机型信息");
					// Steps back so the next pull asks for this page again. For example, if page 3
					// fails, page returns to 2 and the next pull requests 3.
					JFragment.this.page--;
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
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,服务器连接异常-_-!!", "连接错误");
				JFragment.this.page--;
				mlist.onRefreshComplete();

			}
		});
		return list;
	}
}
