/*
 * Shows a list of training entries for the logged-in user that loads once and does not refresh,
 * and opens XxorKsActivity for the tapped entry. onCreate caches the application object and
 * activity, because getOnLineExam needs the user's uid, name and phone from them. onCreateView
 * builds the adapter over the list field, starts the request and installs the click handler. The
 * asynchronous success handler refills that same list from the response's t_notice array and calls
 * notifyDataSetChanged, so the adapter and the field must keep referring to one list instance.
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

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.XxorKsActivity;
import com.braretix.intelem.adapter.CyzxAdapter;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Online_Cyzx_WebFragment extends Fragment{


	private Context context;
	private PullToRefreshListView mlist;
	LayoutInflater inflaters;
	CyzxAdapter adapter;
	private int page = 1;
	ApplicationContext app;
	/**
	 * Shared by the adapter, the response handler and the click handler, so it is cleared and
	 * refilled in place and never replaced.
	 */
	LinkedList<Jljx> list = new LinkedList<Jljx>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView in the fragment lifecycle, which matters because getOnLineExam
		// reads the login data through app.
		app = ((ApplicationContext)getActivity().getApplication());
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  v = inflater.inflate(R.layout.activity_online_exam, null);
		mlist = (PullToRefreshListView)v.findViewById(R.id.activity_phb_pullistview_id);
		// DISABLED turns off pull gestures, so the list is fetched only when the view is created.
		mlist.setMode(PullToRefreshBase.Mode.DISABLED);

		adapter = new CyzxAdapter(context,list);
		// getOnLineExam returns the very list the adapter already holds, so this assignment
		// changes nothing. The request is asynchronous, so the list is still empty here and is
		// filled later in onSuccess.
		list = getOnLineExam();
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int point, long id) {
				// The row id, not the view position, indexes list, so this relies on the adapter
				// reporting each row's list index as its id. Negative ids are ignored.
				if(id >= 0){
					int	realPosition = (int) id;
					Bundle b = new Bundle();
					Jljx g = list.get(realPosition);
					// TainYN holds the entry's online value, set in onSuccess.
					String url = g.getTainYN();
					b.putString("url", url);
					// examLink is never stored for these entries, so the activity receives the
					// string "0" instead of an exam link.
					b.putString("exam_url", "0");
					b.putString("place_id", g.getQReportID());
					b.putString("Place_name", g.getTitle());
					b.putString("code", g.getJf());
					b.putString("ifgood", g.getReply());
					Intent intent = new Intent();
					intent.setClass(context, XxorKsActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		return  v;
	}

	//	列表
	private LinkedList<Jljx> getOnLineExam(){
		// Clearing first keeps a repeat call from stacking duplicate rows.
		list.clear();
		// train_type=11 picks this list; the other two fragments call the same endpoint with 7 and
		// 8.
		String requestURL = "http://training-api.example/icbinew/appapi/newappapi.php?pwd=YOUR_API_PWD&type=70&train_type=11";
		RequestParams params = new RequestParams();
		String  UserID = app.getUid();
		User u = app.getLoginInfo();
		params.put("uid",UserID);
		params.put("username", u.getUsername());
		params.put("tel", u.getLoginName());
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "连接错误");
				mlist.onRefreshComplete();	
			}

			@Override
			public  void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);  
					// A missing key makes getJSONArray or getString throw, which ends parsing in
					// the catch below; rows added before the failing entry stay in the list.
					JSONArray array = jsonObject.getJSONArray("t_notice"); 
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						Jljx p = new Jljx();
						String id = temp.getString("place_id");
						String name = temp.getString("name");
						String online = temp.getString("online");
						// required fields, read only to validate the entry
						temp.getString("examLink");
						temp.getString("ifsign");
						temp.getString("ifpass");
						// Same key as id, so each entry's id and QReportID always match.
						String place_id = temp.getString("place_id");
						String code = temp.getString("code");
						String ifgood = temp.getString("ifgood");
						String summary = temp.getString("summary");
						String thumbPic = temp.getString("thumb");
						String goodno = temp.getString("goodno");
						String addtime = temp.getString("addtime");
						p.setId(id);
						p.setTitle(name);
						p.setHint(summary);
						p.setTime(addtime);
						p.setImgUrl(thumbPic);
						p.setTainYN(online);
						p.setCount(goodno);
						p.setQReportID(place_id);
						p.setJf(code);
						p.setReply(ifgood);
						list.add(p);
					}
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新"+ array.length() +"条信息");
					} 
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多信息");
					mlist.onRefreshComplete();
				}
			}
		});
		// Returned before any response arrives; callers see an empty list that fills in later.
		return list;
	}
}
