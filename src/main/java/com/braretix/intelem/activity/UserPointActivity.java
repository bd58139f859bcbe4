/*
 * Shows a paged, pull-up-to-load list of selling points shared by the user whose FriendID arrives
 * in the launching intent. onCreate requests page 1, builds the header, binds the shared list
 * field to the adapter, and wires pulling from the end to request the next page. Each request
 * appends parsed rows to that same list and notifies the adapter from its callback, so rows arrive
 * after the call returns. Tapping a row opens CkmdActivity with that row's id, content and
 * position plus the whole list.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.SellingPointAdapter;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPointActivity extends Activity {

	ApplicationContext app;
	private PullToRefreshListView mExpandList;
	private SellingPointAdapter mAdapter;
	LinkedList<SellingPoint> list = new LinkedList<SellingPoint>();
	private Context context;
	/**
	 * Last page requested; it starts at 1 and each pull raises it before the request, whatever
	 * that request's outcome.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_point);
		app = (ApplicationContext) getApplication();
		context = this;
		Bundle bundle = getIntent().getExtras();
		app.getUid();
		final String FriendID = bundle.getString("FriendID");
		// loadata returns the list field itself, so this keeps the same object; its rows are
		// filled in later by the response callback.
		list = loadata(1, FriendID);

		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("TA的分享");
		ImageView iv_left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);
		ImageView iv_right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.GONE);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		mExpandList = (PullToRefreshListView) findViewById(R.id.upoint_list);
		// Only pulling from the end triggers a refresh, so the refresh acts as load-more.
		mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mAdapter = new SellingPointAdapter(context, list);
		mAdapter.notifyDataSetChanged();
		mExpandList.setAdapter(mAdapter);

		mExpandList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after the first load page is 1, so the first pull asks for page
						// 2 and the next for page 3.
						page = page + 1;
						loadata(page, FriendID);
						mAdapter.notifyDataSetChanged();
					}
				});

		mExpandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is taken as the index into list; if list.get throws for that index,
				// the catch below ignores the tap.
				if (id >= 0) {
					int point = (int) id;
					Bundle b = new Bundle();
					String UserID = app.getUid();
					try {
						SellingPoint sp = list.get(point);
						b.putString("UserID", UserID);
						b.putString("MaiDianID", sp.getId());
						b.putString("MaiDianContent", sp.getContent());
						b.putInt("point", point);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					Intent intent = new Intent();
					intent.setClass(context, CkmdActivity.class);
					intent.putExtras(b);
					// LinkedList is Serializable, so the whole list goes along as one extra next
					// to the single row's fields.
					intent.putExtra("list", list);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Builds the request for one page of ten rows filtered by friendid, sends it through
	 * MyHttpClient and returns the list field at once. The page parameter shadows the field of the
	 * same name.
	 */
	public LinkedList<SellingPoint> loadata(final int page, String friendid) {

		String requestURL = "https://api.example/IntelBCET/Maidian/getMaidianList.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		User u = app.getLoginInfo();
		// The login user's cookie value is sent as CaptchaNo, so getLoginInfo must return a user
		// here.
		String CaptchaNo = u.getCookie();

		params.put("UserID", UserID);
		params.put("CaptchaNo", CaptchaNo);
		params.put("MaidianType", "1");

		params.put("TypeID", "");
		params.put("BrandsID", "");
		params.put("ProductID", "");
		params.put("CurrentPage", page + "");
		params.put("LineQTY", "10");
		params.put("FriendID", friendid);

		params.put("BaiduCityID", app.getProperty("user.cityid"));
		params.put("CountyName", app.getProperty("user.countyname"));

		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				JSONObject result = null;
				JSONArray jsonArray = null;
				try {
					result = new JSONObject(content);
					jsonArray = result.getJSONArray("getmaidianlist");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);

						// CreateDate loses its last three characters; a value shorter than three
						// throws and ends in the catch below.
						String datime = temp.getString("CreateDate");
						String time = datime.substring(0,
								datime.length() - 3);
						String ProductTypeName = temp
								.getString("ProductTypeName");
						String ProductBrandsName = temp
								.getString("ProductBrandsName");
						String ProductName = temp.getString("ProductName");

						String title = "";

						SellingPoint p = new SellingPoint();
						p.setId(temp.getString("MaiDianID"));
						p.setTitle(title);
						p.setContent(temp.getString("MaiDianContent"));
						// ZanQTY arrives as a string and is parsed; a non-numeric value also ends
						// in the catch, keeping rows already added.
						p.setGood(Integer.parseInt(temp.getString("ZanQTY")));
						p.setTime(time);
						p.setUsername(temp.getString("RealName"));
						p.setType(ProductTypeName);
						p.setBrand(ProductBrandsName);
						p.setModel(ProductName);
						list.add(p);
					}

					// Only later pages get the count toast; page 1 gets the loading toast from
					// onStart instead.
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新"
								+ jsonArray.length() + "条卖点");

					}
					// Guards the case where the adapter has not been set yet.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					// 刷新完成
					mExpandList.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure or missing key, including a reply without getmaidianlist,
					// is shown as there being no more rows, and the refresh indicator is stopped.
					Utils.showToast(context, "刷新完毕,没有更多卖点");
					mExpandList.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {

				// page here is the method parameter, not the field.
				if (page == 1) {
					Utils.showToast(context, "加载中^_^ 请稍后");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
				mExpandList.onRefreshComplete();
			}
		});

		return list;
	}

}
