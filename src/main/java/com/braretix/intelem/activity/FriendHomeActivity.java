/*
 * Shows another user's profile and the selling points they posted. onCreate reads "FriendID" from
 * the intent, calls initInfo to fill the avatar, signature, rating and four score fields, and
 * calls loadata for page 1; both requests answer asynchronously. Each page of selling points is
 * appended to the single list field, which the adapter shares, so pulling up from the bottom
 * raises page, fetches the next ten rows and refreshes the view. Tapping a row passes that point
 * and the whole list to CkmdActivity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.SellingPointAdapter;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendHomeActivity extends Activity {
	ApplicationContext app;
	private BitmapManager bmpManager;
	private ImageView userheadview;
	private Context context;
	private TextView qianming;
	private TextView tjview, fxview, xxview, xsview;
	private RatingBar userlevel;
	/**
	 * Shared with the adapter and sent whole to CkmdActivity; loadata only appends to it, so it
	 * holds every page fetched so far.
	 */
	LinkedList<SellingPoint> list = new LinkedList<SellingPoint>();
	private PullToRefreshListView mExpandList;
	private SellingPointAdapter mAdapter;
	/**
	 * Last page requested; it is raised before each pull-up load and lowered again by loadata's
	 * failure handler, so the same page is asked for next time.
	 */
	private int page = 1; // 页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_friendxx);
		app = (ApplicationContext) getApplication();
		context = this;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.defaulthead);
		bmpManager = new BitmapManager(bm);
		// 头像
		userheadview = (ImageView) findViewById(R.id.activity_wdxx_photo_id);
		// 个性签名
		qianming = (TextView) findViewById(R.id.activity_user_qianming_id);
		// 投稿积分
		tjview = (TextView) findViewById(R.id.activity_wdxx_tjjf_id);
		// 发现积分
		fxview = (TextView) findViewById(R.id.activity_wdxx_fxjf_id);
		// 信息积分
		xxview = (TextView) findViewById(R.id.activity_wdxx_xxjf_id);
		// 销售能力积分
		xsview = (TextView) findViewById(R.id.activity_wdxx_xsjf_id);
		// 获取级别
		userlevel = (RatingBar) findViewById(R.id.activity_wdxx_rating_id);
		Bundle bundle = this.getIntent().getExtras();
		app.getUid();
		final String FriendID = bundle.getString("FriendID");
		// 初始化资料
		initInfo(FriendID);
		// 初始化List
		list = loadata(1, FriendID);
		// 界面修饰
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		// 界面title
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("TA的主页");
		// 设置左边按钮
		ImageView leftimage = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftimage.setImageResource(R.drawable.btn_back);
		// 设置右边按钮隐藏
		ImageView rightimage = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightimage.setVisibility(View.GONE);
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendHomeActivity.this.finish();
				
			}
		});
		mExpandList = (PullToRefreshListView) findViewById(R.id.upoint_list);
		// Only pulling from the bottom triggers a refresh, and here a refresh means loading the
		// next page.
		mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mAdapter = new SellingPointAdapter(context, list);
		mAdapter.notifyDataSetChanged();
		mExpandList.setAdapter(mAdapter);
		mExpandList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上啦刷新，page++
				page++;
				loadata(page, FriendID);
				// The new rows arrive later; loadata's onSuccess notifies the adapter again once
				// they are appended.
				mAdapter.notifyDataSetChanged();
			}
		});

		mExpandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int point,
					long id) {
				// A negative row id is ignored; otherwise the id is used as the index into list.
				if (id >= 0) {
					int realPosition = (int) id;
					Bundle b = new Bundle();
					String UserID = app.getUid();
					try {
						// An id outside the list makes get throw; the catch then returns without
						// opening the detail screen.
						SellingPoint sp = list.get(realPosition);
						b.putString("UserID", UserID);
						b.putString("MaiDianID", sp.getId());
						b.putString("MaiDianContent", sp.getContent());
						b.putInt("point", realPosition);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, CkmdActivity.class);
					intent.putExtras(b);
					// The whole LinkedList goes in as a Serializable extra, alongside the chosen
					// index stored under "point".
					intent.putExtra("list", list);
					FriendHomeActivity.this.startActivity(intent);
				}
			}
		});
	}

	/** 初始化用户的信息 **/
	private void initInfo(String friendid) {
		User u = app.getLoginInfo();
		String UserID = u.getUserId();
		String CaptchaNo = u.getCookie();
		// Besides the friend id, the request carries the viewer's user id and the login cookie as
		// CaptchaNo, all as plain query parameters.
		String url = "https://mobile.portal.example/IntelBCET/UserInfo/GetUserInfo.aspx?UserID="
				+ UserID + "&FriendID=" + friendid + "&CaptchaNo=" + CaptchaNo;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The raw response is saved to FriendInfo.json before parsing, so it is written
				// even when the JSON turns out to be malformed.
				FileUtils.write(context, "FriendInfo.json", content);
				try {
					JSONObject object;
					object = new JSONObject(content);
					JSONArray array = object.getJSONArray("getuserinfo");
					// Each entry overwrites the same views, so when there are several entries the
					// last one is what shows.
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						String photourl = temp.getString("photourl");
						String userinfo = temp.getString("userinfo");
						String level = temp.getString("userlevel");
						String ShareIntegral = temp.getString("ShareIntegral");
						String MaidianIntegral = temp
								.getString("MaidianIntegral");
						String OtherIntegral = temp.getString("OtherIntegral");
						String SellThroughRightIntegral = temp
								.getString("SellThroughRightIntegral");
						try {
							// A level that is not a number leaves the rating bar as it was, and
							// the scores below are still set.
							userlevel.setRating(Float.valueOf(level));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						tjview.setText(ShareIntegral);
						fxview.setText(MaidianIntegral);
						xxview.setText(OtherIntegral);
						xsview.setText(SellThroughRightIntegral);
						// An empty signature or photo path keeps the layout's text and the default
						// head image that the bitmap manager was built with.
						if (!userinfo.equals("")) {
							qianming.setText(userinfo);
						}
						if (!photourl.equals("")) {
							// photourl is a path relative to the server's base folder.
							String url = "https://mobile.portal.example/IntelBCET/" + photourl;
							bmpManager.loadNoPressBitmap(url, userheadview);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	/**
	 * Starts an asynchronous fetch of one page of the friend's selling points, ten rows per
	 * LineQTY, filtered by the viewer's stored city id and county name. It returns list at once,
	 * before any rows have been added.
	 */
	public LinkedList<SellingPoint> loadata(final int page, String friendid) {
		String requestURL = "https://mobile.portal.example/IntelBCET/"
				+ "Maidian/getMaidianList.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		User u = app.getLoginInfo();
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
				try {
					JSONObject object = new JSONObject(content);
					JSONArray array = object.getJSONArray("getmaidianlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						// 格式，时间类型
						String datime = temp.getString("CreateDate");
						// Drops the last three characters of CreateDate, so a 19-character value
						// keeps its first 16. A value shorter than three characters makes
						// substring throw, which lands in the catch below.
						String time = datime
								.substring(0, datime.length() - 3);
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
						// ZanQTY arrives as a string; a non-numeric value throws and ends the
						// loop, leaving the rows added so far in list.
						p.setGood(Integer.parseInt(temp.getString("ZanQTY")));
						p.setTime(time);
						p.setUsername(temp.getString("RealName"));
						p.setType(ProductTypeName);
						p.setBrand(ProductBrandsName);
						p.setModel(ProductName);
						list.add(p);
					}
					// The completion toast is skipped for page 1, which onStart already announced
					// with a loading toast.
					if (page > 1)
						Utils.showToast(context, "加载完成");
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mExpandList.onRefreshComplete();
				} catch (Exception e) {
					// Any parse failure, including a response without "getmaidianlist", is
					// reported as the friend having shared nothing, even on later pages.
					e.printStackTrace();
					Utils.showToast(context, "TA很害羞,没有分享什么卖点");
					mExpandList.onRefreshComplete();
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
				// 加载失败发送消息提示
				Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
				// Rolls the field back to the page before the failed one, so the next pull-up
				// increments back to it; for example, failing on page 3 sets page to 2.
				FriendHomeActivity.this.page = page - 1; // 下次上拉再取这一页
				mExpandList.onRefreshComplete();
			}
		});
		return list;
	}

}
