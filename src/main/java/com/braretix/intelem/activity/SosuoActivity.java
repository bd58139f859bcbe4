/*
 * Searches selling points by brand and keyword. onCreate fills the brand spinner from the local
 * product.db, with a leading "all" entry that means no brand is chosen. The search button checks
 * both inputs, clears the list and calls loadata for page 1, and pulling up at the list end asks
 * for the next page. loadata sends an asynchronous request and appends the parsed rows to the list
 * the adapter also holds, so rows appear only when the response arrives. Tapping a row opens
 * CkmdActivity with that row's fields and the whole list.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.SellingPointAdapter;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.ui.CustomerSpinner;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosuoActivity extends Activity {
	private Context context;
	ApplicationContext app;
	private EditText keyview;
	/**
	 * Shared with mAdapter; it must be changed in place, since loadata returns this same object
	 * and the adapter is never given a new one.
	 */
	LinkedList<SellingPoint> list = new LinkedList<SellingPoint>();
	private PullToRefreshListView mExpandList;
	private SellingPointAdapter mAdapter;
	private CustomerSpinner brandspinner;
	ArrayAdapter<Product> brandAdapter = null;
	/**
	 * Static, so all instances share it; it is cleared and refilled on every onCreate.
	 */
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	private SQLiteDatabase db;
	private static final String PRODUCT_DATABASE_NAME = "product.db";
	// 要搜索的
	String BrandsID, key;
	/**
	 * Last page requested; it is reset to 1 on each new search and moved back after a failed or
	 * skipped pull.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sosuo);
		app = (ApplicationContext) getApplication();
		context = this;
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView tv = (TextView) findViewById(R.id.layout_header_title_id);
		tv.setText("搜索卖点");
		keyview = (EditText) findViewById(R.id.activity_xszjf_serial_id);
		ImageButton go = (ImageButton) findViewById(R.id.activity_xszjf_scan_id);
		go.setOnClickListener(searchlistener);
		ImageView iv1 = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		iv1.setImageResource(R.drawable.btn_back);
		ImageView iv2 = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		iv2.setVisibility(View.GONE);
		// 可选择的品牌列表
		brandspinner = (CustomerSpinner) findViewById(R.id.activity_xszjf_brand_id);
		// The inner join limits the list to distinct brands that have at least one product.
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid ";
		brandlist.clear();
		// Sentinel at position 0; its id "all" is what the search button and the pull listener
		// treat as no brand chosen.
		brandlist.add(new Product("all", "品牌"));
		db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id = cursor2.getString(0);
			String brand = cursor2.getString(1);
			brandlist.add(new Product(id, brand));
		}
		cursor2.close();
		db.close();
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context,
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);

		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SosuoActivity.this.finish();
			}
		});

		// 搜索的结果
		mExpandList = (PullToRefreshListView) findViewById(R.id.sosuo_list);
		// Only pull-up at the list end is enabled, and it is used just for paging.
		mExpandList.setMode(Mode.PULL_FROM_END);
		mAdapter = new SellingPointAdapter(context, list);
		mAdapter.notifyDataSetChanged();
		mExpandList.setAdapter(mAdapter);
		// 上拉加载下一页
		mExpandList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Example: after a search page is 1, a pull makes it 2 and loads page 2.
						// If no brand and keyword have been searched yet, page goes back to 1 and
						// the refresh indicator stops without a request.
						page++;// 页数加
						if (BrandsID != null && !BrandsID.equals("all")) {
							if (!TextUtils.isEmpty(key)) {
								list = loadata(page, BrandsID, key);
								mAdapter.notifyDataSetChanged();
								return;
							}
						}
						page--;// 还没有搜索,不取下一页
						mExpandList.onRefreshComplete();
					}
					
				});
		mExpandList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int point, long id) {
				// The row id is used directly as the index into list; a bad index is caught and
				// the tap is ignored without opening anything.
				if (id >= 0) {
					int realPosition = (int) id;
					Bundle b = new Bundle();
					String UserID = app.getUid();
					try {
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
					// The whole LinkedList goes through putExtra's Serializable overload, together
					// with the tapped position.
					intent.putExtra("list", list);
					startActivity(intent);
				}
			}

		});

	}

	private View.OnClickListener searchlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Product selected = (Product) brandspinner.getSelectedItem();
			BrandsID = selected.getId();
			// The "all" sentinel means no brand was picked, so no request is sent.
			if (BrandsID.equals("all")) {
				Utils.showResultDialog(context, "请选择品牌");
			} else {
				key = keyview.getText().toString().trim();
				if (TextUtils.isEmpty(key)) {
					Utils.showResultDialog(context, "请输入关键词");
				} else {
					// Clearing first keeps the rows of an earlier search from mixing with the new
					// ones.
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					list = loadata(1, BrandsID, key);
				}
			}

		}
	};
	/**
	 * Returns list at once, before any response arrives; the callback appends rows later. Each
	 * call asks for up to 6 rows of the given page, which counts from 1.
	 */
	public LinkedList<SellingPoint> loadata(final int page,
			final String BrandsID, final String key) {
		String requestURL = "https://mobile.server.example/IntelBCET/Maidian/getMaidianList.aspx";
		RequestParams params = new RequestParams();
		String UserID = app.getUid();
		User u = app.getLoginInfo();
		String CaptchaNo = u.getCookie();
		params.put("UserID", UserID);
		params.put("CaptchaNo", CaptchaNo);
		params.put("MaidianType", "1");
		params.put("TypeID", "");
		params.put("BrandsID", BrandsID);// 品牌
		params.put("ProductID", "");
		params.put("CurrentPage", page + "");// 第几页
		params.put("LineQTY", "6");
		params.put("SearchCon", key);
		params.put("BaiduCityID", app.getProperty("user.cityid"));
		params.put("CountyName", app.getProperty("user.countyname"));
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jobject = new JSONObject(content);
					JSONArray newsArray = jobject.getJSONArray("getmaidianlist");
					for (int i = 0; i < newsArray.length(); i++) {
						JSONObject temp = (JSONObject) newsArray.get(i);
						String datime = temp.getString("CreateDate");
						// Drops the last three characters, so "10:20:30" becomes "10:20".
						String time = datime.substring(0, datime.length() - 3);
						String ProductTypeName = temp
								.getString("ProductTypeName");// 类型
						String ProductBrandsName = temp
								.getString("ProductBrandsName");// 品牌
						String ProductName = temp.getString("ProductName");// 型号
						String title = "";
						SellingPoint p = new SellingPoint();
						p.setId(temp.getString("MaiDianID"));
						p.setTitle(title);
						p.setContent(temp.getString("MaiDianContent"));
						p.setGood(Integer.parseInt(temp.getString("ZanQTY")));
						p.setTime(time);
						p.setUsername(temp.getString("RealName"));
						p.setType(ProductTypeName);
						p.setBrand(ProductBrandsName);
						p.setModel(ProductName);
						list.add(p);
					}
					// The onStart toast covers page 1, so the count toast shows only for later
					// pages.
					if (page > 1) {
						Utils.showToast(context,
								"加载完成,成功更新" + newsArray.length() + "条卖点");
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mExpandList.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(context, "搜索完毕,没有更多卖点");
					mExpandList.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				if (page == 1) {
					Utils.showToast(context, "查找中^_^ 请稍后");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
				// Rolls page back so the next pull asks for the same page again: a failed page 3
				// leaves page at 2, and the next pull requests 3. The outer field is written
				// explicitly because the parameter page shadows it.
				SosuoActivity.this.page = page - 1;// 下次上拉再取这一页
				mExpandList.onRefreshComplete();
			}
		});
		return list;
	}

}
