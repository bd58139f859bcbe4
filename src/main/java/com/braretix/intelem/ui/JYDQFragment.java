/*
 * Shows a paged list of gifts that can be redeemed, using the same pull-to-refresh pattern:
 * onCreate loads page 1 and each pull from the end loads the next page into the shared giftlist.
 * The request carries the user id and the login cookie as a batch number, and the handler parses
 * numeric fields with Integer.parseInt. Tapping a row uses the adapter's row id as the index into
 * giftlist and opens a gift detail screen with that entry. No path here ever steps page back, so
 * after an error the next pull asks for the following page number.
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
 * 礼品兑取-礼品展示界面
 */
public final class JYDQFragment extends Fragment {
	private Context context;
	ApplicationContext app;
	GiftAdapter adapter;
	LayoutInflater inflaters;
	/**
	 * Shared with the adapter; loadata appends to this instance and returns it.
	 */
	List<GiftEntity> giftlist = new ArrayList<GiftEntity>();
	List<GiftEntity> gwclist = new ArrayList<GiftEntity>();
	private PullToRefreshListView mlist;
	/**
	 * Incremented on each pull and never decremented in this class.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ((ApplicationContext) this.getActivity().getApplication());
		context = this.getActivity();
		// The list starts empty, so the first onCreate requests page 1; loadata returns this same
		// list at once.
		if (giftlist == null || giftlist.size() <= 0) {
			giftlist = loadata(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jfhlp, null);
		mlist = (PullToRefreshListView) v.findViewById(R.id.activity_jfhlp_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new GiftAdapter(getActivity(), giftlist);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	page+=1;
            	loadata(page);
            	adapter.notifyDataSetChanged();
            }
        });
		mlist.setOnItemClickListener(itemlistener);
		return v;
	}

	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int point,
				long id) {
			// Rows with a negative id are ignored. Otherwise the id, not the position, is used
			// directly as the index into giftlist.
			if (id >= 0) {
				int realPosition = (int) id;
				Bundle b = new Bundle();
				String UserID = app.getUid();
				
				GiftEntity g = giftlist.get(realPosition);
				int gid = g.getId();
				b.putString("UserID", UserID);
				// The int id is sent as a string extra.
				b.putString("GiftID", gid+"");
				Intent intent = new Intent();
				intent.setClass(getActivity(), LpxqActivity.class);
				intent.putExtras(b);
				intent.putExtra("gift", g);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * page is final so the anonymous handler can read it in onStart and onSuccess.
	 */
	private List<GiftEntity> loadata(final int page){
		String requestURL = "https://mobile.example/IntelBCET/Gift/GetGiftList.aspx";
		String UserID = app.getUid();
		User user = app.getLoginInfo();
		// The login cookie is sent as the BatchNo parameter.
		String no = user.getCookie();
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("BatchNo", no);
		// Fixed gift type filter, with ten entries per page.
		params.put("GiftType", "5");
		params.put("CurrentPage", page+"");
		params.put("LineQTY", "10");
		
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try{
					JSONObject jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("getgiftlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						GiftEntity gift = new GiftEntity();
						String GiftID = temp.getString("giftid");
					    String GiftType = temp.getString("gifttype");
					    String GiftName = temp.getString("giftname");
					    String GiftIntegral = temp.getString("giftintegral");
					    String PicPath = temp.getString("picpath");
						// A non-numeric id, type or score throws NumberFormatException, handled by
						// the first catch. Gifts parsed before the bad entry stay in the list, but
						// that path does not notify the adapter.
						gift.setId(Integer.parseInt(GiftID));
						gift.setType(Integer.parseInt(GiftType));
						gift.setTitle(GiftName);
						gift.setScore(Integer.parseInt(GiftIntegral));
						// picpath is stored as received, without adding a base path.
						gift.setImgUrl(PicPath);
						giftlist.add(gift);
					}
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新" + array.length() + "条礼品信息");
					}
					// The response can arrive before onCreateView has built the adapter.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();
				}catch(NumberFormatException e){
					mlist.onRefreshComplete();
					Utils.showToast(context, "数据异常");
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
					// A response without the "getgiftlist" array is reported as having no more
					// gifts, and page keeps its advanced value.
					Utils.showToast(context, "刷新完毕,没有更多礼品信息");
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
				mlist.onRefreshComplete();

			}
		});
		// Returned before the response arrives, so the caller gets the list as it is now.
		return giftlist;
	}
}
