/*
 * Lists products that the user can filter by brand and type, fetching the results page by page
 * from a remote service into a pull-to-refresh list. onCreate reads the brands from the local
 * product.db, and choosing a brand rebuilds the type list from the same database. Choosing a type
 * records both filter ids. loadata's asynchronous callback appends rows to the shared list field
 * that backs JljxAdapter, so the first type selection, the search button and each pull-up all feed
 * that one list. The header buttons open two popup menus, and tapping a row opens a detail screen
 * for that product.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.ChoutiAdapter;
import com.braretix.intelem.adapter.JljxAdapter;
import com.braretix.intelem.bean.ExGroup;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习集分
 */
public class XxzjfActivity extends Activity {

	ApplicationContext app;

	/**
	 * pop1 is built by getPopMenu in this class and pop2 by TjzjfActivity.getPopMenu. Each one
	 * drops down under its own header button.
	 */
	PopupWindow pop1;
	PopupWindow pop2;

	private static final String PRODUCT_DATABASE_NAME = "product.db";
	private SQLiteDatabase db;
	private PullToRefreshListView mlist;
	private Context context;
	/**
	 * Static, so its contents outlive any one instance of the activity. The brand listener clears
	 * it and refills it with an "all" entry followed by the types for the chosen brand.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	

	/**
	 * Static like typelist. init() clears and refills it on every onCreate, with the "all" entry
	 * at index 0.
	 */
	public static ArrayList<Product> brandlist = new ArrayList<Product>();

	ArrayAdapter<Product> typeAdapter = null;

	ArrayAdapter<Product> brandAdapter = null;
	TextView showview;
	Button serachview;

	LinearLayout btnMenu1;
	LinearLayout btnMenu2;

	private CustomerSpinner typespinner;

	private CustomerSpinner brandspinner;
	
	/**
	 * Filter ids sent with every request as TypeID and BrandsID. They start empty and are set only
	 * by the type spinner's listener.
	 */
	private String typeid = "";
	private String brandid="";

	/**
	 * Sent unchanged as the OrderType request parameter.
	 */
	private String OrderType = "ProductIntegral";
	/**
	 * Backing data for adapter. loadata's callback appends to it, search and filter changes clear
	 * it, and row clicks index into it.
	 */
	LinkedList<Jljx> list = new LinkedList<Jljx>();
	JljxAdapter adapter;
	/**
	 * Next page number to request. Each pull-up increments it and search resets it to 1.
	 */
	private int page = 1;

	/**
	 * Stays true until the first type selection, which is the only selection that starts a load by
	 * itself.
	 */
	boolean isfirst=true;
	/**
	 * The steps run in this order: the list adapter is set and init() runs before the spinners are
	 * wired. As a result, brandlist is already filled when the brand spinner receives it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		context = this;
		setContentView(R.layout.activity_jljx_new);
		((TextView) findViewById(R.id.layout_header_title_id)).setText("学习集分");
		TextView layoutleft = (TextView) findViewById(R.id.layout_header_title_id);
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id))
				.setImageResource(R.drawable.ark_url);
		// 左侧菜单按钮
		btnMenu1 = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		btnMenu1.setOnClickListener(showlistener1);
		// 右侧菜单按钮
		btnMenu2 = (LinearLayout) findViewById(R.id.layout_header_btn_right_id);
		btnMenu2.setOnClickListener(showlistener);

		pop1 = getPopMenu(context);
		pop2 = TjzjfActivity.getPopMenu(context);
		((ImageView) findViewById(R.id.layout_header_btn_right_image_id))
				.setImageResource(R.drawable.more2);
		showview = (TextView) findViewById(R.id.activity_cx_style_id);
		serachview = (Button) findViewById(R.id.activity_tjmd_submit_id);
		serachview.setOnClickListener(searchListener);

		mlist = (PullToRefreshListView) findViewById(R.id.activity_jljx_new_pullistview_id);
		// Pulling up at the bottom is the only refresh gesture, and it always means loading the
		// next page.
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new JljxAdapter(context, list);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		init();

		// 初始化spnner
		typespinner = (CustomerSpinner) findViewById(R.id.activity_jljxn_type_id);
		
		brandspinner = (CustomerSpinner) findViewById(R.id.activity_jljxn_brand_id);
		 
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context,
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		
		typespinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long rowId) {
						// Both spinners are read on every type change, so the current brand is
						// captured together with the type.
						Product p1 = (Product) typespinner
								.getSelectedItem();
						Product p2 = (Product) brandspinner
								.getSelectedItem();
						typeid = p1.getId();
						brandid=p2.getId();
						if(typeid=="all"){
							typeid="";
						}
						if(brandid=="all"){
							brandid="";
						}
						
						// The first selection loads with the current page, which is 1 unless a
						// pull-up has advanced it. Later selections only empty the list and leave
						// reloading to the search button.
						if(isfirst){
							loadata(page);
							// The rows arrive later in the callback, which notifies the adapter
							// again. This call only redraws what the list already holds.
							adapter.notifyDataSetChanged();
							isfirst=false;
						}else{
						
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						}
						
						
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		brandspinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long rowId) {
				// Choosing a brand empties the result list and rebuilds typelist from product.db.
				// The database is opened and closed within this call.
				Product p1 = (Product) brandspinner
						.getSelectedItem();
				String brandid = p1.getId();
				db = context.openOrCreateDatabase(
						PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				typelist.clear();
				typelist.add(new Product("all", "全部"));
				// Returns each distinct type that has at least one product with showinsellthrough
				// '1' under the brand id bound as the single parameter.
				String sqlbrand = "select distinct a.id,a.name  from ProductType a inner join   Product c on a.id=c.typeid   and c.showinsellthrough='1'  inner join  ProductBrands b  on c.brandsid=b.id where   b.id=?";
				if(brandid!="all"){
				Cursor cursor3 = db.rawQuery(sqlbrand, new String[] { brandid });
				while (cursor3.moveToNext()) {
					String id = cursor3.getString(0);
					String brand = cursor3.getString(1);
					typelist.add(new Product(id, brand));
				}
				cursor3.close();
				}
				db.close();
				// A new adapter over typelist is installed each time instead of notifying the old
				// one.
				typespinner.setList(typelist);
				typeAdapter = new ArrayAdapter<Product>(context,
						android.R.layout.simple_spinner_item, typelist);
				typespinner.setAdapter(typeAdapter);

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// 监听列表滑动到尾部，加载更多
		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Each pull-up asks for the next page of 10 rows, and the results are appended
				// after the earlier pages.
				page = page + 1;
				loadata(page);
				adapter.notifyDataSetChanged();

			}
		});
		mlist.setOnItemClickListener(itemlistener);

	}

	private View.OnClickListener showlistener1 = new View.OnClickListener() {
		public void onClick(View v) {
			pop1.showAsDropDown(btnMenu1);
		}
	};
	private View.OnClickListener showlistener = new View.OnClickListener() {
		public void onClick(View v) {
			pop2.showAsDropDown(btnMenu2);
		}
	};

	/**
	 * 弹框数据
	 * 
	 * @return
	 */
	public static List<ExGroup> initExitPopData() {
		// The order of entries here sets the positions handled in getPopMenu's switch, where 0, 1
		// and 2 map to these entries in turn. Reordering them changes which screen each entry
		// opens.
		List<ExGroup> data = new ArrayList<ExGroup>();
		ExGroup gz = new ExGroup();
		gz.setName("产品参数速查");
		gz.setHasNew(false);
		ExGroup group3 = new ExGroup();
		group3.setName("销售那些事儿");
		group3.setHasNew(false);
		ExGroup group4 = new ExGroup();
		group4.setName("中国盒验真");
		group4.setHasNew(false);
		data.add(gz);
		data.add(group3);
		data.add(group4);

		return data;
	}

	/**
	 * Static so that other activities can build the same menu from any Context. Each call inflates
	 * a new popup whose items start the screen for the tapped position and then dismiss the popup.
	 */
	public static PopupWindow getPopMenu(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_pop_xx, null);
		final PopupWindow menu = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ListView listview = (ListView) view.findViewById(R.id.layout_pop_xx_id);
		ChoutiAdapter adapter = new ChoutiAdapter(context, initExitPopData());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int point, long id) {

				switch (point) {
				case 0:
					Intent intent3 = new Intent();
					intent3.setClass(context, ARKActivity.class);
					context.startActivity(intent3);
					menu.dismiss();
					break;
				case 1:

					Intent intent2 = new Intent();
					intent2.setClass(context, OnlineWpxActivity.class);
					context.startActivity(intent2);
					menu.dismiss();
					break;

				case 2:
					Intent intent4 = new Intent();
					intent4.setClass(context, YanzhengCPUActivity.class);
					// If that screen is already in the task, the activities above it are finished
					// and it is brought forward instead of a second copy being started.
					intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent4);
					menu.dismiss();
					break;

				default:
					break;
				}

			}
		});
		// A background drawable, set together with outside-touchable, is needed for taps outside
		// the popup to dismiss it.
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.setFocusable(true);
		menu.setTouchable(true);
		menu.setOutsideTouchable(true);
		menu.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the window close the menu and are consumed, while all other
				// touches pass through.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					menu.dismiss();
					return true;
				}
				return false;
			}
		});
		return menu;
	}

	// 初始化brandlist
	public void init() {
		// Fills brandlist with the "all" entry first. Then the inner join adds each distinct brand
		// that has at least one row in Product.
		db = openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE,
				null);

		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid ";
		brandlist.clear();
		brandlist.add(new Product("all", "全部"));
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id = cursor2.getString(0);
			String brand = cursor2.getString(1);
			brandlist.add(new Product(id, brand));

		}

		cursor2.close();
		db.close();
	}

	/**
	 * 加载
	 * 
	 * @return
	 */

	public LinkedList<Jljx> loadata(int page) {
		// Starts an asynchronous GET for one page and returns list at once, before any response
		// arrives. The callback fills that same list object later on success.
		String UserID = app.getUid();
		String requestURL = "https://mobile.appserver.example/IntelBCET/Product/getProductList.aspx";
		RequestParams params = new RequestParams();
		String cityid = app.getProperty("user.cityid");
		String countyname = app.getProperty("user.countyname");
		params.put("UserID", UserID);
		params.put("OrderType", OrderType);
		params.put("TypeID", typeid);
		params.put("BrandsID", brandid);
		params.put("ProductID", "");
		params.put("CurrentPage", page + "");
		// Page size is fixed at 10 rows.
		params.put("LineQTY", "10");
		params.put("BaiduCityID", cityid);
		params.put("CountyName", countyname);

		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				showview.setText("");

				try {
					JSONObject jsonObject = new JSONObject(content);// 解析json

					// A missing key or a malformed entry throws into the catch below, which
					// reports that there is no more data. Items parsed before the failure stay in
					// list.
					JSONArray array = jsonObject.getJSONArray("getproductList");

					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);// 单个信息
						Jljx p = new Jljx();
						String id = temp.getString("productid");
						String typename = temp.getString("producttypename");
						String brandname = temp.getString("productbrandsname");
						String title = temp.getString("productname");
						String hint = temp.getString("modeldetail");
						String jifen = temp.getString("productintegral");
						String shuliang = temp.getString("sellthroughqty");
						String ping = temp.getString("prizeyn");
						String time = temp.getString("enddate");
						// Drops the last 7 characters when the string is longer than 7. For
						// example, a 19-character value keeps its first 12, while a value of 7 or
						// fewer characters is kept whole.
						String timeStr = time.length() > 7 ? time.substring(0, time.length() - 7) : time;
						String imgurl = temp.getString("photourl");
						String tainyn = temp.getString("tainyn");
						String qreportid=temp.getString("qreportid");
						String replyStr="有";
						// Only "0" selects 无, and any other value keeps 有.
						if(tainyn.equals("0")){
							replyStr="无";
						}

						p.setId(id);
						p.setTitle(brandname + "  " + title);
						p.setHint(hint);
						p.setJf(jifen);
						p.setCount(ping);
						p.setReply(replyStr);
						p.setTime(timeStr);
						// photourl is appended to the service base path, so it is treated as a
						// relative path.
						p.setImgUrl("https://mobile.appserver.example/IntelBCET/" + imgurl);
						p.setTainYN(tainyn);
						p.setQReportID(qreportid);
						list.add(p);
					}

					// The count toast appears only for pages after the first. Here, page is the
					// method's parameter, not the field.
					if (page > 1) {
						Utils.showToast(context, "加载完成,成功更新" + array.length()
								+ "条机型信息");
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					// onRefreshComplete is called on success, on parse failure and on network
					// failure, so the pull indicator always stops.
					mlist.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(context, "刷新完毕,没有更多机型信息");
					mlist.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
				showview.setText("查询中…");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showview.setText("");
				// 提示对话框
				Utils.showResultDialog(context, "失败,请与管理员联系-_-!!", "连接错误");
				mlist.onRefreshComplete();
			}
		});
		return list;
	}

	// 搜索listener
	private View.OnClickListener searchListener = new View.OnClickListener() {
		// Search restarts from page 1 using the filter ids last set by the type spinner. The list
		// is emptied first so that old rows do not stay above the new ones.
		public void onClick(View v) {
			
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			list = loadata(page);
		}
	};

	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int point,
				long id) {
		    // Only non-negative ids are handled, and the row id, not the click position, is used
		    // as the index into list.
		    if(id>=0){
		    	int realPosition = (int)id;
				Bundle b = new Bundle();
				String UserID = app.getUid();
				Jljx g = list.get(realPosition);
				String pid=g.getId();
				String qreportid=g.getQReportID();
				b.putString("uid", UserID);
				b.putString("pid", pid);
				b.putInt("tab", 0);
				b.putString("qreportid", qreportid);
				// The row's hint is stored in the application-wide shareContent before the detail
				// screen starts.
				app.shareContent=g.getHint();
				
				Intent intent = new Intent();
				// The detail screen receives the user id, product id, tab 0 and qreportid as
				// extras, plus the row itself under "gift".
				intent.setClass(context, JxxxzsActivity2.class);
				intent.putExtras(b);
				intent.putExtra("gift", g);
				startActivity(intent);
			
		    }
			
		}
	};

}
