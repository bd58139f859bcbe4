package com.braretix.intelem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
 * Fetches the train_type 8 list for the logged-in user, shows it in a list that cannot be pulled
 * to refresh, and launches XxorKsActivity with a tapped entry's URLs and flags. The flow matches
 * the DIY fragment. onCreate caches app and context, onCreateView binds an OnLineExamAdapter to
 * the list field and calls getOnLineExam, and the asynchronous success callback refills that list
 * in place and notifies the adapter. Each entry's exam URL is examLink extended with the user's
 * cookie and the site root, or empty when examLink is empty.
 */
public final class Online_MSR_WebFragment extends Fragment{

	private Context context;
	private PullToRefreshListView mlist;
	LayoutInflater inflaters;
	OnLineExamAdapter adapter;
	/**
	 * The one list instance shared by the adapter, the parser and the click handler.
	 */
	ArrayList<OnLineExam> list = new ArrayList<OnLineExam>();
	private int page = 1;
	ApplicationContext app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before onCreateView runs, because getOnLineExam reads the uid and login info from
		// it.
		app = ((ApplicationContext) getActivity().getApplication());
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  v = inflater.inflate(R.layout.activity_online_exam, null);
		mlist = (PullToRefreshListView)v.findViewById(R.id.activity_phb_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new OnLineExamAdapter(context,list);
		// The request has only been sent here, so the adapter is notified again in onSuccess once
		// rows exist.
		list = getOnLineExam();
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int point, long id) {
				// Treats the row id as the list index, so the adapter must return each row's
				// position as its id.
				if(id >= 0){
					int	realPosition = (int) id;
					Bundle b = new Bundle();
					OnLineExam u = list.get(realPosition);
					String  url =  u.getOnline_url();
					b.putString("url", url);
					// Empty when the entry had no examLink.
					b.putString("exam_url", u.getExam_url());
					b.putString("place_id", u.getPlace_id());
					b.putString("Place_name", u.getName());
					b.putString("code", u.getCode());
					b.putString("ifgood", u.getIfgood());
					b.putString("ifexam", u.getIfexam());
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
	private ArrayList<OnLineExam> getOnLineExam(){
		// Prevents duplicates if the method runs again for the same fragment.
		list.clear();
		// train_type=8 distinguishes this list from the sibling fragments' 7 and 11.
		String requestURL = "http://training-api.example/icbinew/appapi/newappapi.php?pwd=YOUR_API_PWD&type=70&train_type=8";
		RequestParams params = new RequestParams();
		String  UserID = app.getUid();
		User u = app.getLoginInfo();
		// The cookie becomes the CaptchaNo parameter of each built exam URL.
		String CaptchaNo = u.getCookie();
		params.put("uid",UserID);
		params.put("username", u.getUsername());
		params.put("tel", u.getLoginName());
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Shows a loading toast as soon as the request starts.
				Utils.showToast(context, "加载中^_^ 请稍后");
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}

			@Override
			public  void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);  
					JSONArray array = jsonObject.getJSONArray("t_notice"); 
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						OnLineExam p = new OnLineExam();
						String id = temp.getString("place_id");
						String name = temp.getString("name");
						String online = temp.getString("online");
						String examLink = temp.getString("examLink");
						String ifsign = temp.getString("ifsign");
						String ifpass = temp.getString("ifpass");
						String place_id = temp.getString("place_id");
						String code = temp.getString("code");
						String ifgood = temp.getString("ifgood");
						String summary = temp.getString("summary");
						String thumbPic = temp.getString("thumb");
						String goodno = temp.getString("goodno");
						String ifexam = temp.getString("ifexam");
						// Default for entries without an examLink.
						String exam_url = "";
						// site root without the trailing slash
						String website = "https://mobile-exam.example/IntelBCET/".substring(0,"https://mobile-exam.example/IntelBCET/".length()-1);
						// Only a non-empty examLink gets the extra parameters.
						if(!TextUtils.isEmpty(examLink)){
							exam_url = examLink+"&CaptchaNo="+CaptchaNo+"&website="+website;
						}
						p.setId(id);
						p.setName(name);
						p.setOnline_url(online);
						p.setExam_url(exam_url);
						p.setIsStudy(ifsign);
						p.setIsPassed(ifpass);
						p.setPlace_id(place_id);
						p.setCode(code);
						p.setIfgood(ifgood);
						p.setSummary(summary);
						p.setThumbPic(thumbPic);
						p.setGoodno(goodno);
						p.setIfexam(ifexam);
						list.add(p);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					mlist.onRefreshComplete();	
				}
			}
		});
		return list;
	}
}
