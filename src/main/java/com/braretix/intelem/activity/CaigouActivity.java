/*
 * Lets the user pick a brand and then a product type from two spinners filled from the local
 * product.db, and lists the dealers the server returns for that choice in a paged pull-to-refresh
 * list. onCreate wires the list through init, reads the brands, then attaches the spinners.
 * Choosing a brand re-queries its types; choosing a type resets paging, clears the list and calls
 * loadata. loadata appends parsed dealers to the one list the adapter shows, so pulling from the
 * end grows it page by page. Tapping a dealer opens WebActivity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.FAdapter;
import com.braretix.intelem.bean.FA;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.ui.CustomerSpinner;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述:我要采购
 */
public class CaigouActivity extends Activity {
	private Context context;
	private CustomerSpinner typespinner, brandspinner;
	/**
	 * Both option lists are static, so every instance shares them. Each rebuild clears a list and
	 * adds the 请选择 placeholder first, so index 0 is the no-choice entry.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter = null;
	String BaseIntegral;
	FAdapter adapter;
	private TextView telview;
	private PullToRefreshListView mlist;
	/**
	 * Shared by FAdapter and loadata: it is cleared on each type choice and appended to by every
	 * response.
	 */
	private ArrayList<FA> list = new ArrayList<FA>();
	ApplicationContext app;
	private int page = 1;
	LinearLayout serialContainer;
	String ProductID = null;
	/**
	 * Set to true in onCreate and cleared by the first type selection; both paths reset page,
	 * clear the list and reload.
	 */
	boolean isfirst = true;
	private SQLiteDatabase db;
	private final static String PRODUCT_DATABASE_NAME = "product.db";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context = this;
		setContentView(R.layout.activity_caigou);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("我要采购");
		ImageView btnleft = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		btnleft.setImageResource(R.drawable.btn_back);
		ImageView btnright = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		btnright.setVisibility(View.INVISIBLE);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// init must run before any loadata call, because the response handlers use mlist and
		// adapter.
		init();
		// 连接数据库
		// 打开product.db这个数据库，如果不存在则创建
		db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
		// The inner join keeps only brands with at least one product, and distinct drops the
		// repeats the join produces.
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid  ";
		brandlist.clear();
		brandlist.add(new Product("", "请选择"));
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id = cursor2.getString(0);
			String brand = cursor2.getString(1);
			brandlist.add(new Product(id, brand));
		}
		cursor2.close();
		// The database is closed right after the brands are read; the brand listener reopens it
		// when it is not open.
		db.close();
		// 获取下拉框
		isfirst = true;
		typespinner = (CustomerSpinner) this.findViewById(R.id.activity_caigou_types_id);
		brandspinner = (CustomerSpinner) this.findViewById(R.id.activity_caigou_brands_id);
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		brandAdapter.notifyDataSetChanged();
		// Selecting a brand rebuilds the type options, listing only types that have a product of
		// that brand flagged showinsellthrough='1'.
		brandspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Product p1 = (Product) brandspinner.getSelectedItem();
				String brandid = p1.getId();
				// 判断db是否打开，如果没有打开，先打开。
				String sql = "select distinct a.id,a.name  from ProductType a inner join   Product c on a.id=c.typeid   and c.showinsellthrough='1'  inner join  ProductBrands b  on c.brandsid=b.id where b.id='"
						+ brandid + "'";
				if (!(db.isOpen())) {
					db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				}
				typelist.clear();
				typelist.add(new Product("", "请选择"));
				Cursor cursor2 = db.rawQuery(sql, null);
				while (cursor2.moveToNext()) {
					String id = cursor2.getString(0);
					String typename = cursor2.getString(1);
					// The type's name is stored as both id and label, so loadata sends the type
					// name, not the database id, as ProductType.
					typelist.add(new Product(typename, typename));
				}
				cursor2.close();
				db.close();
				typespinner.setList(typelist);
				typeAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item,
						typelist);
				typespinner.setAdapter(typeAdapter);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Any type choice starts over at page 1 with an emptied list, so results for the
				// previous type are not mixed in.
				page = 1;
				if (isfirst) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadata(page);
					isfirst = false;
				} else {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadata(page);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public void init() {
		// The view is looked up only once; calling init again keeps it but installs a fresh
		// adapter and listeners.
		if (mlist == null) {
			mlist = (PullToRefreshListView) findViewById(R.id.activity_caigou_pullistview_id);
		}
		// 上拉刷新
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new FAdapter(context, list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the end requests the next page. This notify runs before the
				// response arrives; onSuccess notifies again after appending.
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		this.mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int point, long id) {
				if (id >= 0) {
					int pos = (int) id;
					FA dealer = list.get(pos);
					Bundle b = new Bundle();
					// The url extra carries the dealer's famobile field unchanged.
					b.putString("url", dealer.getFamobile());
					Intent intent = new Intent();
					intent.setClass(context, WebActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * @方法描述：加载服务器数据
	 * @参数名称：page
	 * @返回值类型：ArrayList<FA>
	 */
	private ArrayList<FA> loadata(int page) {
		// Reads both spinners' current choices, so it must run after they have adapters. With both
		// placeholders chosen, the type id and brand filter are both empty.
		Product p1 = (Product) typespinner.getSelectedItem();
		Product p2 = (Product) brandspinner.getSelectedItem();
		String sid = p1.getId();
		String url2 = "https://mobile.portal.example/IntelBCET/SellThrough/GetFaListByTypeAndBrands.aspx";
		RequestParams params = new RequestParams();
		User u = app.getLoginInfo();
		String UserID = app.getUid();
		String cityid = app.getProperty("user.cityid");
		String CountyName = app.getProperty("user.countyname");
		String BatchNo = u.getCookie();
		String ProductType = p1.getId().trim();
		// The brand's display name is sent, with the placeholder text stripped, so 请选择 becomes an
		// empty filter.
		String ProductBrands = p2.getName().replace("请选择", "").trim();
		params.put("UserID", UserID);
		params.put("BatchNo", BatchNo);
		params.put("BaiduCityID", cityid);
		params.put("CountyName", CountyName);
		params.put("ProductType", ProductType);
		params.put("ProductBrands", ProductBrands);
		params.put("CurrentPage", page + "");
		// Ten dealers per page; with CurrentPage 3 the server is asked for the third block of ten.
		params.put("LineQTY", "10");
		MyHttpClient.get(url2, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("getmaidianlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						FA dealer = new FA();
						String faid = temp.getString("faid");
						String faname = temp.getString("faname");
						String facontactname = temp.getString("facontactname");
						String fatel = temp.getString("fatel");
						String famobile = temp.getString("famobile");
						String falevel = temp.getString("falevel");
						String photourl = temp.getString("photourl");
						String famainbrand = temp.getString("famainbrand");
						String famainproduct = temp.getString("famainproduct");
						dealer.setId(faid);
						dealer.setFaname(faname);
						dealer.setFacontactname(facontactname);
						dealer.setFatel(fatel);
						dealer.setFamobile(famobile);
						dealer.setFalevel(falevel);
						// The first ~/ is removed from the photo path and the rest is appended to
						// the site base, so ~/img/a.jpg becomes the base plus img/a.jpg; empty
						// paths leave the photo unset.
						if (!TextUtils.isEmpty(photourl)) {
							String head = photourl.replaceFirst("~/", "");
							dealer.setPhotourl("https://mobile.portal.example/IntelBCET/" + head);
						}
						dealer.setFamainbrand(famainbrand);
						dealer.setFamainproduct(famainproduct);
						list.add(dealer);
					}
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新" + array.length() + "条经销商信息");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					mlist.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多经销商信息");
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
