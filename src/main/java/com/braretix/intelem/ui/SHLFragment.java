/*
 * Shows a paged gift list that loads more when pulled up from the end, and opens a gift detail
 * screen when a row is tapped. onCreate asks for page 1, and the response fills giftlist in the
 * background. onCreateView builds the adapter over that same list object, so items added later
 * show up once notifyDataSetChanged runs. Each pull raises page and asks for the next batch of
 * ten. A failed request or an empty end of data sets page back by one, so the next pull asks for
 * the same page again.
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
import com.braretix.intelem.activity.LpxqActivity;
import com.braretix.intelem.adapter.GiftAdapter;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 积分兑换 -> 礼品列表
 *         gift list fragment
*
**/
public final class SHLFragment extends android.support.v4.app.Fragment {
	/**
	 * 申明全局变量(global variable)
	 */
	List<GiftEntity> giftlist = new ArrayList<GiftEntity>();
	List<GiftEntity> gwclist = new ArrayList<GiftEntity>();
	GiftAdapter adapter;
	private PullToRefreshListView mlist;
	/**
	 * Last page asked for, starting at 1 to match the load in onCreate. For example, after two
	 * pulls it is 3; if page 3 fails it goes back to 2, and the next pull asks for 3 again.
	 */
	private int page = 1;//分页标签
	ApplicationContext app;
	private Context context;//全局变量
	LayoutInflater inflaters;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext)getActivity().getApplication();
		context = getActivity();
		if(giftlist ==null || giftlist.size() <= 0){
			// loadata returns giftlist itself at once, before any response arrives; the gifts are
			// appended later in onSuccess.
			giftlist = loadata(1);
		}
	}
	
	/**
	 * @method loadata
	 * @param page
	 * @return giftlist 
	 * 
	 */
	private List<GiftEntity> loadata(int page){
		String requestURL = "https://mobile.giftshop.example/IntelBCET/Gift/GetGiftList.aspx";
		String UserID = app.getUid();
        User user = app.getLoginInfo();
        String no = user.getCookie();
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("BatchNo", no);
		params.put("GiftType", "4");
		// With LineQTY at 10, page 2 asks the server for the 11th to 20th gifts.
		params.put("CurrentPage", page+"");
		params.put("LineQTY", "10");
		 //请求路径， 请求参数，响应处理器
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				// Here page is the method parameter, which hides the field, so only the first load
				// shows this toast.
				if(page == 1){
					//显示正在加载提示信息
					Utils.showToast(context, "加载中^_^ 请稍后");
				}
			}
			
			@Override
			public void onSuccess(String content) {
				//content 就是一段序列化后的json数据
				try {
					//content --> JSONObject
					JSONObject obj = new JSONObject(content);
					// If the response has no such array, the JSONException handler reads it as the
					// end of the data.
					JSONArray array = obj.getJSONArray("getgiftlist");
					//array -> giftlist
					for(int i=0;i<array.length();i++){
						JSONObject temp = (JSONObject)array.get(i);
						GiftEntity p = new GiftEntity();
						String GiftID = temp.getString("giftid");
						String GiftType = temp.getString("gifttype");
						String GiftName = temp.getString("giftname");
						String GiftIntegral = temp.getString("giftintegral");
						String PicPath = temp.getString("picpath");
						
						// A value that is not a number throws NumberFormatException here; gifts
						// parsed before it stay in giftlist.
						p.setId(Integer.parseInt(GiftID));
						p.setType(Integer.parseInt(GiftType));
						p.setTitle(GiftName);
						p.setScore(Integer.parseInt(GiftIntegral));
						p.setImgUrl(PicPath);
						giftlist.add(p);
					}
					if(page > 1){
						Utils.showToast(context, "加载完成"+",成功更新"+array.length()+"条礼品信息");
					}
					if(adapter != null){
						/** NotifyListener -> 观察者 如果
						 *  数据发生变化，将通知viewlist 刷新
						 */
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();//刷新完成
				} catch (NumberFormatException e) {
					mlist.onRefreshComplete();
					Utils.showToast(context, "数据异常");
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多礼品信息");
					// The outer-class reference is needed because the parameter hides the field;
					// the field becomes the requested page minus one.
					SHLFragment.this.page = page - 1;
					mlist.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				//服务器响应失败
				Utils.showResultDialog(context,"失败,服务器连接异常-_-!!", "连接错误");
				SHLFragment.this.page = page - 1;
				//停止刷新动画
				mlist.onRefreshComplete();
			}
		});
		return giftlist;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jfhlp, null);
		mlist = (PullToRefreshListView)v.findViewById(R.id.activity_jfhlp_pullistview_id);
		//设置上拉刷新
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END); //上拉模式
		// The adapter shares the giftlist reference, so appending in onSuccess is enough to change
		// what the list shows.
		adapter = new GiftAdapter(getActivity(), giftlist);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadata(page);
				// This runs before the request answers; the new rows actually appear through the
				// notify call in onSuccess.
				adapter.notifyDataSetChanged();//获取更多数据
			}
		});
		mlist.setOnItemClickListener(itemlistener);
		return v;
	}

	/**
	 * @listener itemlistener
	 * 列表项点击事件
	 */
	
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//导航到 礼品详情页 LPXQ
			if(id < 0)
				return;
			position = (int)id;
			Bundle b = new Bundle();
			String UserID = app.getUid();
			GiftEntity g = giftlist.get(position);
			int gid = g.getId();
			b.putString("UserID", UserID);
			b.putString("GiftID", gid+"");
			Intent intent = new Intent();
			intent.setClass(getActivity(), LpxqActivity.class);
			
			//序列化
			intent.putExtras(b);
			// The whole gift object goes with the bundle, so the detail screen gets both the ids
			// and the entity.
			intent.putExtra("gift", g);
			startActivity(intent);
		}
		
	};
}
