/*
 * Shows the gift list page by page, ten gifts per request, loads the next page when the user pulls
 * past the end, and opens LpxqActivity for a tapped gift. onCreateView requests page 1 only the
 * first time. Each pull increments page and calls loadata, whose asynchronous handler appends to
 * giftlist and notifies the adapter. When a request fails or returns no parsable array, page is
 * rolled back, so the next pull retries that page. A WebView shows a local loading page for page 1
 * and an error page on failure.
 */
package com.braretix.intelem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.LpxqActivity;
import com.braretix.intelem.adapter.GiftAdapter;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.SyncHttp;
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

public final class QbFragment extends Fragment {
	private Context context;
	GiftAdapter adapter;
	LayoutInflater inflaters;
	private PullToRefreshListView mlist;
	ApplicationContext app;
	/**
	 * Shared with the adapter and extended by every loaded page; loadata returns this same
	 * instance.
	 */
	List<GiftEntity> giftlist = new ArrayList<GiftEntity>();
	List<GiftEntity> gwclist = new ArrayList<GiftEntity>();
	/**
	 * The last requested page; it starts at 1 and is incremented before each pull request.
	 */
	private int page = 1;
	/**
	 * Keeps page 1 from being requested again when the view is recreated, since giftlist and
	 * adapter belong to the fragment and keep their data.
	 */
	boolean isfirst = true;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();			
		// The adapter is created here rather than in onCreateView, so it survives view recreation
		// together with giftlist.
		adapter = new GiftAdapter(getActivity(), giftlist);
	}
	
	/**
	 * The parameter page hides the field, so the handlers write QbFragment.this.page when they
	 * roll the page back.
	 */
	private List<GiftEntity> loadata(final int page) {
		String requestURL = "https://store.example/IntelBCET/Gift/GetGiftList.aspx";
		String UserID = app.getUid();
		User user = app.getLoginInfo();
		// The user's cookie value is sent as BatchNo.
		String no = user.getCookie();
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("BatchNo", no);
		params.put("GiftType", "2");
		// For example, page 3 sends CurrentPage "3" with LineQTY "10".
		params.put("CurrentPage", page + "");
		params.put("LineQTY", "10");
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Hides the loading or error page once any response arrives.
				webView.setVisibility(View.GONE);
				try {
					JSONObject object = new JSONObject(content);
					JSONArray array = object.getJSONArray("getgiftlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						GiftEntity gift = new GiftEntity();
						String GiftID, GiftType, GiftName, GiftIntegral, PicPath;
						GiftID = temp.getString("giftid");
						GiftType = temp.getString("gifttype");
						GiftName = temp.getString("giftname");
						GiftIntegral = temp.getString("giftintegral");
						PicPath = temp.getString("picpath");
						// parseInt throws NumberFormatException on a non-numeric id, type or
						// score, which the catch below handles; gifts parsed before that point
						// stay in the list.
						gift.setId(Integer.parseInt(GiftID));
						gift.setType(Integer.parseInt(GiftType));
						gift.setTitle(GiftName);
						gift.setScore(Integer.parseInt(GiftIntegral));
						// The picpath is stored as received here, while initList and downloadRun
						// prefix it with the site base URL.
						gift.setImgUrl(PicPath);
						giftlist.add(gift);
					}
					// Only later pages report how many gifts arrived.
					if(page>1){
						Utils.showToast(context, "加载完成,成功更新"+array.length()+"条礼品信息");
					}
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}					
					mlist.onRefreshComplete();
				} catch (NumberFormatException e) {
					mlist.onRefreshComplete();
					Utils.showToast(context, "数据异常");
					e.printStackTrace();
				} catch (JSONException e) {
					// A response without a parsable getgiftlist array is taken as the end of the
					// data. The page goes back to one less than requested, so a failed page 3
					// leaves page at 2 and the next pull asks for 3 again.
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多礼品信息");
					QbFragment.this.page = page - 1;
					mlist.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				// Only the first page shows the loading page and toast; later pages show only the
				// list's own refresh state.
				if (page == 1) {
					Utils.showToast(context, "加载中^_^ 请稍后");					
					webView.loadUrl("file:///android_asset/loading.html");
					webView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,服务器连接异常-_-!!", "连接错误");
				webView.loadUrl("file:///android_asset/error/index.html");
				webView.setVisibility(View.VISIBLE);
				// The same rollback as in the JSON case, so a retry requests the same page.
				QbFragment.this.page = page - 1;
				mlist.onRefreshComplete();
			}
		});
		// This returns before the response arrives, so on the first call the list is still empty.
		return giftlist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = inflater;
		View v = inflaters.inflate(R.layout.activity_jfhlp, null);
		mlist = (PullToRefreshListView) v
				.findViewById(R.id.activity_jfhlp_pullistview_id);
		webView = (WebView) v.findViewById(R.id.wv_image);
		// With PULL_FROM_END, pulling past the last row fires onRefresh.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		if (isfirst) {
			giftlist = loadata(1);
			isfirst = false;
		}
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request; the handlers lower it again on failure.
				page++;
				loadata(page);
				// This runs before the response arrives; the visible update happens in onSuccess.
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
			// The row id is the index into giftlist; negative ids are skipped.
			if (id >= 0) {
				int realPosition = (int) id;
				Bundle b = new Bundle();					
				String UserID = app.getUid();
				GiftEntity g = giftlist.get(realPosition);
				int gid = g.getId();
				b.putString("UserID", UserID);
				b.putString("GiftID", gid + "");
				Intent intent = new Intent();	
				intent.setClass(getActivity(), LpxqActivity.class);		
				intent.putExtras(b);	
				// The whole GiftEntity is passed as an extra, so GiftEntity must be Serializable
				// or Parcelable for this call to compile.
				intent.putExtra("gift", g);							
				startActivity(intent);	
			}
		}
	};

	/**
	 * Builds a new list from the response. After an exception it returns the gifts parsed so far,
	 * or an empty list if the JSON itself fails to parse.
	 */
	private List<GiftEntity> initList(String content) {
		List<GiftEntity> initlist = new ArrayList<GiftEntity>();
		try {
			JSONObject object = new JSONObject(content);
			JSONArray array = object.getJSONArray("getgiftlist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = (JSONObject) array.get(i);
				GiftEntity gift = new GiftEntity();
				String GiftID, GiftType, GiftName, GiftIntegral, PicPath;
				GiftID = temp.getString("giftid");
				GiftType = temp.getString("gifttype");
				GiftName = temp.getString("giftname");
				GiftIntegral = temp.getString("giftintegral");
				PicPath = temp.getString("picpath");
				gift.setId(Integer.parseInt(GiftID));
				gift.setType(Integer.parseInt(GiftType));
				gift.setTitle(GiftName);
				gift.setScore(Integer.parseInt(GiftIntegral));
				gift.setImgUrl("https://store.example/IntelBCET/"
						+ PicPath);
				initlist.add(gift);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initlist;
	}

	/**
	 * Makes a blocking GET on the thread that init starts, asking for GiftType -1 and CurrentPage
	 * 0, and refills giftlist from the result.
	 */
	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			User user = app.getLoginInfo();
			String no = user.getCookie();
			String UserID = app.getUid();
			String requestURL = "https://store.example/IntelBCET/Gift/GetGiftList.aspx?UserID="
					+ UserID
					+ "&BatchNo="
					+ no
					+ "&GiftType=-1&CurrentPage=0&LineQTY=10";
			SyncHttp syncHttp = new SyncHttp();
			try {
				// The request runs before the clear, so a failed request leaves giftlist
				// unchanged.
				String content = syncHttp.httpGet(requestURL, null);
				giftlist.clear();
				// The raw response is saved to getgiftlist.json before it is parsed.
				FileUtils.write(context, "getgiftlist.json", content);
				JSONObject object = new JSONObject(content);
				JSONArray array = object.getJSONArray("getgiftlist");
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = (JSONObject) array.get(i);
					GiftEntity gift = new GiftEntity();
					String GiftID, GiftType, GiftName, GiftIntegral, PicPath;
					GiftID = temp.getString("giftid");
					GiftType = temp.getString("gifttype");
					GiftName = temp.getString("giftname");
					GiftIntegral = temp.getString("giftintegral");
					PicPath = temp.getString("picpath");
					gift.setId(Integer.parseInt(GiftID));
					gift.setType(Integer.parseInt(GiftType));
					gift.setTitle(GiftName);
					gift.setScore(Integer.parseInt(GiftIntegral));
					gift.setImgUrl("https://store.example/IntelBCET/"
							+ PicPath);
					giftlist.add(gift);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs downloadRun on a new thread so its blocking request stays off the calling thread.
	 */
	private void init() {
		new Thread(downloadRun).start();
	}
}
