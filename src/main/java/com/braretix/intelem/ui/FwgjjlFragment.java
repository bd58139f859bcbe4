/*
 * Lists the user's feedback records, fetched page by page, in a pull-to-refresh list, and lets a
 * tap expand or collapse a row's content text. onCreate starts the request for page 1.
 * onCreateView binds an adapter to the same list that the asynchronous callback appends to, and
 * each pull from the list end requests the next page. The expand state is read from each tapped
 * row's own icons, so the static mState only carries a value within a single click.
 */
package com.braretix.intelem.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.KhfwAdapter;
import com.braretix.intelem.bean.Feedback;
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

/**
 * 反馈记录
 * 
 */
public final class FwgjjlFragment extends Fragment {

	ApplicationContext app;
	private Context context;
	LayoutInflater inflaters;

	private PullToRefreshListView mlist;
	private int page = 1;
	KhfwAdapter adapter;
	/**
	 * Filled only by appends from response callbacks. loadata returns this same instance, so the
	 * adapter and the callbacks share one list.
	 */
	ArrayList<Feedback> list = new ArrayList<Feedback>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = this.getActivity();

		if (list == null || list.size() <= 0)
			list = loadata(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jfcsjl, null);
		mlist = (PullToRefreshListView) v
				.findViewById(R.id.activity_lpdhjl_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new KhfwAdapter(context, list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request and never rolled back by the callbacks, so after a
				// failed page the next pull requests the following page number.
				page++;
				loadata(page);
				// Runs before any response arrives; the added records appear when onSuccess calls
				// notifyDataSetChanged.
				adapter.notifyDataSetChanged();
			}
		});

		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int point,
					long id) {
				if (id >= 0) {
					TextView ctv = (TextView) view
							.findViewById(R.id.layout_order_listview_item_content_id);

					mImageSpread = (ImageView) view
							.findViewById(R.id.spread);
					mImageShrinkUp = (ImageView) view
							.findViewById(R.id.shrink_up);
					// The state comes from the tapped row's views: a visible shrink-up icon means
					// the row is currently expanded.
					mState = mImageShrinkUp.getVisibility() == View.VISIBLE ? SPREAD_STATE : SHRINK_UP_STATE;// 点中这一行的状态
					// Example: a visible shrink_up gives SPREAD_STATE, so the text is cut to 2
					// lines, shrink_up is hidden, spread is shown and mState becomes
					// SHRINK_UP_STATE. The next tap on that row sees shrink_up gone and expands
					// the text to 100 lines.
					if (mState == SPREAD_STATE) {
						ctv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
						ctv.requestLayout();
						mImageShrinkUp.setVisibility(View.GONE);
						mImageSpread.setVisibility(View.VISIBLE);
						mState = SHRINK_UP_STATE;
					} else if (mState == SHRINK_UP_STATE) {
						ctv.setMaxLines(100);
						ctv.requestLayout();
						mImageShrinkUp.setVisibility(View.VISIBLE);
						mImageSpread.setVisibility(View.GONE);
						mState = SPREAD_STATE;
					}
				}
			}
		});
		return v;
	}

	/**
	 * These hold the icons of the most recently tapped row only; they are reassigned on every
	 * click.
	 */
	private ImageView mImageSpread, mImageShrinkUp;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 2;
	/**
	 * Static, so it is shared by every instance of this fragment; each click recomputes it before
	 * use.
	 */
	private static int mState = SHRINK_UP_STATE;// 0代表不显示，1代表收缩，2代表展开

	/**
	 * 加载反馈记录
	 * 
	 * @param page 页码
	 * @return 记录列表
	 */
	private ArrayList<Feedback> loadata(final int page) {
		// The session cookie is sent as BatchNo, and the request asks for ten rows of the given
		// 1-based page.
		User u = app.getLoginInfo();
		String CaptchaNo = u.getCookie();

		String requestURL = "https://mobile.api.example/IntelBCET/UserInfo/GetFeedbacklist.aspx";

		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		params.put("UserID", UserID);
		params.put("BatchNo", CaptchaNo);

		params.put("CurrentPage", page + "");
		// 10个为一页
		params.put("LineQTY", "10");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				System.out.println();
				try {
					JSONObject json = new JSONObject(content);
					// Feedback records are read from the getgiftlist array. A record missing any
					// field throws JSONException, which ends the loop, keeps the records already
					// added and shows the no-more-records toast.
					JSONArray array = json.getJSONArray("getgiftlist");
					for (int i = 0; i < array.length(); i++) {

						JSONObject temp = (JSONObject) array.get(i);

						String FeedbackContent = temp
								.getString("FeedbackContent");

						String datime = temp.getString("CreateDate");
						// Drops the last three characters of CreateDate before storing it for
						// display.
						String time = datime.substring(0, datime.length() - 3);
						String HandleResult = temp.getString("HandleResult");
						String HandleDateTime = temp
								.getString("HandleDateTime");
						String FeedbackType = temp.getString("FeedbackType");
						String HandleActives = temp.getString("HandleActives");
						Feedback f = new Feedback();
						f.setFeedbackContent(FeedbackContent);
						f.setCreateDate(time);
						f.setHandleResult(HandleResult);
						f.setHandleDateTime(HandleDateTime);
						f.setFeedbackType(FeedbackType);
						f.setHandleActives(HandleActives);
						list.add(f);
					}

					if (page > 1) {
						// 加载更多
						Utils.showToast(context,
								"加载完成,成功更新" + array.length() + "条记录");
					}
					// 关闭刷新效果
					mlist.onRefreshComplete();
					if (adapter != null)
						adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					Utils.showToast(context, "刷新完毕,没有更多记录");
					// 关闭刷新效果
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
				// Only shows the error and ends the pull animation; page keeps its incremented
				// value.
				Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
				// 调用方法告知刷新结束
				mlist.onRefreshComplete();
			}
		});
		return list;
	}
}
