/*
 * Lists downloadable apps in a pull-to-refresh list fed by a paged JSON service, and starts a
 * download of the tapped app. The adapter and loadata share one ArrayList: each response appends
 * its parsed entries and notifies the adapter, so pages accumulate rather than replace. Page 1 is
 * requested in onCreate, and the counter is bumped before each pull from the list's end.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.AppListAdapter;
import com.braretix.intelem.bean.App;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述:热门应用游戏下载
 */
public class AppListActivity extends Activity {
	AppListAdapter adapter;
	/**
	 * Handed to the adapter by reference, so it must stay the same object, because loadata appends
	 * to it after the adapter is built.
	 */
	ArrayList<App> list = new ArrayList<App>();
	ApplicationContext app;
	private Context context;
	private PullToRefreshListView mlist;
	LayoutInflater inflaters;
	private TextView title;
	/**
	 * Next page number sent as the page parameter; it starts at 1 and is only ever incremented.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pyq);

		app = (ApplicationContext) getApplication();
		context = this;
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("热门应用游戏下载");
		ImageView btnleft = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		btnleft.setImageResource(R.drawable.btn_back);
		ImageView btnright = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		btnright.setVisibility(View.INVISIBLE);
		mlist = (PullToRefreshListView) findViewById(R.id.activity_pyq_pullistview_id);
		// 上拉刷新
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new AppListAdapter(context, list);
		// loadata returns this same field, so the assignment keeps the adapter's reference; rows
		// arrive later in onSuccess, so the list is still empty at this point.
		list = loadata(page);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int point, long id) {
				// The row id is used directly as an index into list, which relies on the adapter's
				// ids matching list positions; negative ids are ignored.
				if (id >= 0) {
					int pos = (int) id;
					App a = list.get(pos);
					String url = a.getDown_url();
					String appname = a.getName();
					MyHttpClient.downloadAPKPages(context, url, appname);
				}
			}
		});
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ExitManager.getInstance().addActivity(this);
	}

	/**
	 * Starts an asynchronous GET for one page and returns at once with the shared list, which is
	 * filled only when the response arrives.
	 */
	private ArrayList<App> loadata(int page) {
		String requestURL = "http://applist.example/m_applist.php";
		RequestParams params = new RequestParams();
		params.put("page", page + "");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// page here is loadata's parameter, so the loading toast appears for the first
				// page only, not on each pull.
				if (page == 1) {
					Utils.showToast(context, "加载中^_^ 请稍后");
				}
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("appList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						App p = new App();
						String id = temp.getString("id");
						String name = temp.getString("name");
						String icon = temp.getString("icon");
						String summary = temp.getString("summary");
						String down_url = temp.getString("down_url");
						String level = temp.getString("level");
						p.setId(id);
						p.setName(name);
						p.setIcon(icon);
						p.setSummary(summary);
						p.setLevel(level);
						p.setDown_url(down_url);
						list.add(p);
					}
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新" + array.length() + "条app");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Every branch ends the pull indicator; without this the list would stay in
					// its refreshing state.
					mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多app");
					mlist.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "连接错误");
				mlist.onRefreshComplete();
			}
		});
		return list;
	}
}
