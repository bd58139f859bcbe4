/*
 * Lists promoted product models from the server, filtered by a brand spinner and a type spinner
 * whose choices come from the local product SQLite database. init fills brandlist with brands that
 * have products. Picking a brand rebuilds typelist for that brand; picking a type records both ids
 * and, on the very first selection only, loads page 1. Results are appended to list, which the
 * adapter displays. The search button restarts from page 1, pulling from the end loads the next
 * page, and tapping a row opens the detail screen with the user id, product id and the item
 * itself.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.JljxAdapter;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.ui.CustomerSpinner;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JljxActivity2 extends Activity {
	/**
	 * Local database read by init and by the brand listener; it is opened and closed around each
	 * query rather than held open.
	 */
	private static final String PRODUCT_DATABASE_NAME="product.db";
	JljxAdapter adapter;
	ApplicationContext app;// 获取应用程序的对象，记录当前登录人的信息

	private CustomerSpinner typespinner;
	private CustomerSpinner brandspinner;
	private SQLiteDatabase db;
	private PullToRefreshListView mlist;// 下拉刷新相关控件初始化
	// 创建下拉列表需要的适配器
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter = null;

	/**
	 * These filters are sent to the server; the "all" entry is turned into an empty string, which
	 * means no filter.
	 */
	private String typeid = "";
	private String brandid = "";
	Button serachview;// 搜索的button
	TextView showview;// 显示文字
	LinkedList<Jljx> list = new LinkedList<Jljx>();

	/**
	 * These lists are static, so every instance shares them and they outlive it; init and the
	 * brand listener clear them before refilling.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();

	private Context context; // 上下文
	/**
	 * Next page to request: set to 1 by a search and incremented by each pull.
	 */
	private int page = 1;
	/**
	 * Stays true until the first type selection, which is what triggers the initial load.
	 */
	boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context = this;
		setContentView(R.layout.activity_jljx_new);
		// 设置左右两边的按钮
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		final TextView textView = (TextView) findViewById(R.id.layout_header_title_id);
		textView.setText("促销机型");
		final ImageView iv_left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);

		ImageView iv_right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.GONE);

		showview = (TextView) findViewById(R.id.activity_cx_style_id);

		// "搜索" 按钮
		serachview = (Button) findViewById(R.id.activity_tjmd_submit_id);
		// 点击按钮查询
		serachview.setOnClickListener(searchListener);

		
		mlist = (PullToRefreshListView) findViewById(R.id.activity_jljx_new_pullistview_id);
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置下拉刷新方式
		adapter = new JljxAdapter(context, list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);// 绑定适配器

		// init must run before brandspinner is given brandlist below, so the spinner starts with
		// "all" plus each brand from the database.
		init();

		typespinner = (CustomerSpinner) findViewById(R.id.activity_jljxn_type_id);

		brandspinner = (CustomerSpinner) findViewById(R.id.activity_jljxn_brand_id);

		// 厂家
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);

		// 类别下拉，选中的时候触发动作
		typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Product p1 = (Product) typespinner.getSelectedItem();
				Product p2 = (Product) brandspinner.getSelectedItem();

				typeid = p1.getId();
				brandid = p2.getId();

				// The "all" pseudo-item becomes an empty filter.
				if (typeid == "all") {
					typeid = "";
				}

				if (brandid == "all") {
					brandid = "";
				}
				// Only the first selection loads data. Later changes just empty the list, and new
				// results wait for the search button or a pull.
				if (isfirst) {
					loadata(page);
					adapter.notifyDataSetChanged();
					isfirst = false;
				} else {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		brandspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Product p1 = (Product) brandspinner.getSelectedItem();

						String brandsid = p1.getId();

						// Choosing a brand also empties the shown list, since its rows belong to
						// the previous filter.
						db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null); 
						
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						// 重新加载机型与品类的组合
						typelist.clear();
						typelist.add(new Product("all", "全部"));
						
							// For a specific brand, this lists only types that have at least one
							// product of that brand with showinsellthrough='1'. For the "all"
							// entry, the query drops both the brand and the flag condition and
							// passes no arguments.
							String sqlbrand = "select distinct a.id,a.name  from ProductType a inner join "
									+ " Product c on a.id=c.typeid   and c.showinsellthrough='1'  inner join "
									+ "  ProductBrands b  on c.brandsid=b.id where   b.id=?";
							String[] args = new String[] { String.valueOf(brandsid) };
							if (brandsid == "all") {
								sqlbrand = "select distinct a.id,a.name  from ProductType a inner join "
										+ "  Product c on a.id=c.typeid ";
								args = null;
						}
						
						Cursor cursor3 = db.rawQuery(sqlbrand, args);
						while (cursor3.moveToNext()) {
							String id = cursor3.getString(0);
							String typename = cursor3.getString(1); // 获取二级分类名称
							typelist.add(new Product(id, typename));
						}
						cursor3.close(); // 关闭游标

						db.close(); // 关闭数据库
						// A new adapter loads the rebuilt typelist into the type spinner, with
						// "all" as its first entry.
						typespinner.setList(typelist);
						typeAdapter = new ArrayAdapter<Product>(
								context,
								android.R.layout.simple_spinner_item, typelist);
						typespinner.setAdapter(typeAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
		// 下拉刷新事件
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end requests the following page; its rows are appended to list
				// when the response arrives.
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});

		// 绑定事件
		mlist.setOnItemClickListener(itemlistener);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void init() {
		db = openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
		// The inner join with Product leaves out brands that have no products, and distinct
		// removes the repeats the join produces.
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join "
				+ "  Product c on b.id=c.brandsid ";
		brandlist.clear();
		brandlist.add(new Product("all", "全部"));
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			// 品牌ID
			String id = cursor2.getString(0);
			String brand = cursor2.getString(1); // 品牌名称
			brandlist.add(new Product(id, brand));
		}
		cursor2.close(); // 关闭游标
		db.close(); // 关闭数据库
	}

	// 设置查询按钮
	private View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Resets paging and reloads page 1 with the current typeid and brandid. loadata
			// returns this same list object, so list keeps pointing at the collection being
			// filled.
			page = 1;
			list = loadata(1);

		}
	};
	// 按当前筛选条件加载指定页的机型数据
	private LinkedList<Jljx> loadata(int page) {

		// The request is asynchronous: list is returned before any rows arrive, and onSuccess
		// later appends up to LineQTY = 10 rows and refreshes the adapter. The page parameter
		// shadows the field, so the callback's page > 1 check uses the requested page.
		String UserID = app.getUid();
		String requestURL = "https://mobile.service.example/IntelBCET/Product/getProductList.aspx";
		RequestParams params = new RequestParams();

		String cityid = app.getProperty("user.cityid");
		String countyname = app.getProperty("user.countyname");
		params.put("UserID", UserID);
		params.put("OrderType", "TypeOrderby");
		params.put("TypeID", typeid);
		params.put("BrandsID", brandid);
		params.put("ProductID", "");
		params.put("CurrentPage", page + "");
		params.put("LineQTY", "10");
		params.put("BaiduCityID", cityid);
		params.put("CountyName", countyname);
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				showview.setText("");// 隐藏文字
				try {
					// 包装json数据
					JSONObject jsonObject = new JSONObject(content);
					// A missing key or a non-array value throws. The catch treats that as no more
					// data: it shows a toast and closes the refresh indicator.
					JSONArray array = jsonObject.getJSONArray("getproductList");

					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						Jljx item = new Jljx();
						String id = temp.getString("productid");

						String producttypename = temp
								.getString("producttypename");
						String productbrandsname = temp
								.getString("productbrandsname");
						String title = temp.getString("productname");
						String modeldetail = temp.getString("modeldetail");
						String jifen = temp.getString("productintegral");
						temp.getString("sellthroughqty");
						String prizeyn = temp.getString("prizeyn");
						String enddate = temp.getString("enddate");
						// Drops the last seven characters of the end date; a value of seven
						// characters or fewer is kept whole. For example, a 17-character value
						// keeps its first 10.
						String time = enddate.length() <= 7 ? enddate : enddate.substring(0,
								enddate.length() - 7);
						String imgurl = temp.getString("photourl");
						item.setId(id);
						item.setTitle(productbrandsname + "  " + title);
						item.setHint(modeldetail);
						item.setJf(jifen);
						item.setCount(prizeyn);
						item.setReply(producttypename);
						item.setTime(time);
						// photourl is joined to the service base path to form the full image
						// address.
						item.setImgUrl("https://mobile.service.example/IntelBCET/"
								+ imgurl);
						list.add(item);
					}
					// 加载完成后-弹出提示
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新"
								+ array.length() + "条机型信息");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// 加载完成后-去掉下拉刷新提示
					mlist.onRefreshComplete();
				} catch (Exception ex) {
					ex.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多机型信息");
					mlist.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				// Shows the searching hint; both the success and failure handlers clear it.
				showview.setText("查询中……");// 显示查询提示
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showview.setText("");// 隐藏文字
				// A connection failure shows a dialog and stops the refresh indicator; list keeps
				// the rows it already had.
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "连接错误");
				mlist.onRefreshComplete();
			}
		});
		return list;
	}
	// 列表点击事件
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int point,
				long id) {
			// The row id, not the position, is used as the index into list, and rows with a
			// negative id are ignored.
			if (id >= 0) {
				int realPosition = (int) id;

				Bundle b = new Bundle();
				String UserID = app.getUid();
				Jljx g = list.get(realPosition);
				String pid = g.getId();
				b.putString("uid", UserID);
				b.putString("pid", pid);
				b.putInt("tab", 0);// tab表示是那个页面
				Intent intent = new Intent();
				intent.setClass(context, JxxxzsActivity.class);
				intent.putExtras(b);
				// The whole Jljx goes as the "gift" extra, which compiles only because Jljx is
				// Serializable or Parcelable.
				intent.putExtra("gift", g);
				startActivity(intent);// 传递品牌型号id参数
			}
		}
	};
}
