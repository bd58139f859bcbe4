/*
 * Shows the user's type "1" points records in a pull-to-refresh list, fetched from the server ten
 * per page. Pulling from the end asks for the next page. loadata starts an asynchronous GET and
 * returns the shared list at once. Rows are appended to that same list when the JSON reply
 * arrives, and the adapter is notified. The page counter goes up before each request and back down
 * when the request fails or the reply cannot be parsed, so the next pull retries the same page.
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

public final class TuijianFragment extends Fragment {
	ArrayList<ScoreList> list = new ArrayList<ScoreList>();
	private Context context;
	private PullToRefreshListView mlist;
	/**
	 * Last page requested, starting at 1.
	 */
	private int page = 1;
	ScoreListAdapter adapter;
	LayoutInflater inflaters;
	 ApplicationContext app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();
		// The first page is requested once, before the view exists, which is why the reply handler
		// checks the adapter for null.
		if (list == null || list.size() <= 0) {
			list = loadata(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jfcsjl, null);
		mlist = (PullToRefreshListView) v
				.findViewById(R.id.activity_lpdhjl_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The adapter wraps the same list instance that loadata appends to.
		adapter = new ScoreListAdapter(context, list, 1);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		return v;
	}

	/**
	 * The parameter shadows the page field, so the error paths write the field through
	 * TuijianFragment.this.
	 */
	private ArrayList<ScoreList> loadata(final int page) {
		User u = app.getLoginInfo();
		String CaptchaNo = u.getCookie();
		String requestURL = "https://mobile.example/IntelBCET/Gift/GetUserIntegralDetail.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		params.put("UserID", UserID);
		params.put("BatchNo", CaptchaNo);
		params.put("IntegralType", "1");
		params.put("StartDate", "");
		params.put("EndDate", "");
		params.put("CurrentPage", page + "");
		params.put("LineQTY", "10");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("getuserintegraldetail");
					int i;
					JSONObject temp;
					for (i = 0; i < array.length(); i++) {
						temp = (JSONObject) array.get(i);
						temp.getString("IntegralType");
						String datime = temp.getString("IntegralDate");
						// Drops the last three characters of the date string; a trailing ":45"
						// seconds part, for example, is removed.
						String time=datime.substring(0, datime.length()-3); 
						String jf = temp.getString("IntegralQTY");
						String from = temp.getString("IntegralName");
						String realname = temp.getString("realname");
						String IStatus = temp.getString("IStatus");
						String IntegralTyep = temp.getString("IntegralTyep");
						String cityname = temp.getString("cityname");
						ScoreList p = new ScoreList();
						p.setType(IntegralTyep);
						p.setFrom(from);
						p.setJf(jf);
						p.setCheckStatus(IStatus);
						p.setCreatedate(time);
						p.setShow(realname);
						p.setCityname(cityname);
						list.add(p);
					}
					// Only later pages report how many records were added.
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新" + array.length() + "条记录");
					}
					mlist.onRefreshComplete();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}catch(JSONException e){
					Utils.showToast(context, "刷新完毕,没有" + "更多记录");
					TuijianFragment.this.page = page - 1;
					mlist.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				// Only the first page shows the loading toast, since later pages show the pull
				// indicator.
				if (page == 1)
					Utils.showToast(context, "加载中^_^ 请稍后");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
				TuijianFragment.this.page = page - 1;
				mlist.onRefreshComplete();
			}
		});
		return list;
	}

}
