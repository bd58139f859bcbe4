/*
 * Shows a list of online exams from the same API request, without user parameters, and opens
 * XxorKsActivity for a tapped row. onCreateView creates the adapter over the list field.
 * getOnLineExam then clears that list, starts an asynchronous request and returns the same
 * instance. The response handler fills that instance and then notifies the adapter. Only the id,
 * name and online URL of each entry are read.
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
import com.braretix.intelem.adapter.OnLineExamAdapter;
import com.braretix.intelem.bean.OnLineExam;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Online_exam_WebFragment extends Fragment {
	private Context context;
	LayoutInflater inflaters;
	private PullToRefreshListView mlist;
	ApplicationContext app;
	ArrayList<OnLineExam> list = new ArrayList<OnLineExam>();
	OnLineExamAdapter adapter;
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_online_exam, null);
		mlist = (PullToRefreshListView) v
				.findViewById(R.id.activity_phb_pullistview_id);
		// Pull gestures are disabled, so the list is loaded once each time the view is created.
		mlist.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new OnLineExamAdapter(context, list);
		// The returned list is the object the adapter already holds, still empty at this point;
		// rows arrive in onSuccess.
		list = getOnLineExam();
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int point, long id) {
				// The row id is used as the index into list; negative ids are skipped.
				if (id >= 0) {
					int realPosition = (int) id;
					Bundle b = new Bundle();
					OnLineExam u = list.get(realPosition);
					String url = u.getOnline_url();					
					b.putString("url", url);
					// The parsing below sets only id, name and online URL, so exam_url, ifgood and
					// ifexam carry whatever values a new OnLineExam holds.
					b.putString("exam_url", u.getExam_url());
					b.putString("ifgood", u.getIfgood());
					b.putString("ifexam", u.getIfexam());

					Intent intent = new Intent();
					intent.setClass(context, XxorKsActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}

		});

		return v;
	}

	private ArrayList<OnLineExam> getOnLineExam() {
		// Clearing prevents duplicate rows when the view is created again.
		list.clear();
		String requestURL = "https://lms.example/icbinew/appapi/newappapi.php?pwd=YOUR_API_PASSWORD&type=70&train_type=6";
		// No user parameters are attached; only the query string in requestURL is sent.
		MyHttpClient.get(requestURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Any entry missing one of the three keys throws JSONException, which ends the
					// loop and keeps the entries added so far.
					JSONArray array = jsonObject.getJSONArray("t_notice");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						OnLineExam p = new OnLineExam();
						String id, name, online;
						// The id is read from the "place_id" key.
						id = temp.getString("place_id");
						name = temp.getString("name");
						online = temp.getString("online");
						p.setId(id);
						p.setName(name);
						p.setOnline_url(online);
						list.add(p);
					}
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}		
					mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					mlist.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				Utils.showToast(context, "加载中^_^ 请稍后");
			}

			// Failures are ignored, so after the clear the list stays empty.
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
		return list;
	}
}
