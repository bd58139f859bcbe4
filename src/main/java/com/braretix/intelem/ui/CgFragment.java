/*
 * Lists FA records filtered by a brand and a product type chosen in two spinners, loading them
 * page by page from a remote service into a pull-to-refresh list. onActivityCreated first runs
 * init, which fills the brand choices from a local SQLite product database. Choosing a brand
 * queries the same database for that brand's types and rebinds the type spinner. Choosing a type
 * resets page to 1, clears the list and calls loadata, whose asynchronous callback appends parsed
 * FA rows and notifies the adapter. Pulling at the bottom requests the next page, and failed
 * requests roll page back.
 */
package com.braretix.intelem.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CgFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (ApplicationContext) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_caigou,null);
		if (mlist == null) {
			mlist = (PullToRefreshListView) v
					.findViewById(R.id.activity_caigou_pullistview_id);
		}
		mlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new FAdapter(getActivity(), list);

		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);

		mlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Each pull at the bottom asks for the next page; if that request fails, the
				// handlers in loadata lower page again so the same number is retried.
				page++;
				loadata(page);
				adapter.notifyDataSetChanged();
			}
		});
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mlist = null;// 视图重建时取新视图里的列表
	}
	private static final String PRODUCT_DATABASE_NAME = "product.db";
	/**
	 * Static, so every instance shares these lists; the spinners and their adapters hold these
	 * same objects, which are cleared and refilled in place.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	String BaseIntegral = null;

	private SQLiteDatabase db;
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter = null;
	private CustomerSpinner typespinner;
	private CustomerSpinner brandspinner;
	private TextView telview;
	private PullToRefreshListView mlist;
	private ArrayList<FA> list = new ArrayList<FA>();
	FAdapter adapter;

	LinearLayout serialContainer;
	private int page = 1;
	ApplicationContext app;

	/**
	 * Reads each brand that has at least one product from the local database into brandlist, after
	 * a placeholder entry with id "all", then closes the database and sets isfirst back to true.
	 */
	public void init() {
		String sqlbrand;
		db = getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME,
				getActivity().MODE_PRIVATE, null);
		sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid  ";
		brandlist.clear();
		brandlist.add(new Product("all", "请选择"));
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id = cursor2.getString(0);
			String brand = cursor2.getString(1);
			Product p = new Product(id, brand);
			brandlist.add(p);
		}
		cursor2.close();
		// The database is closed here, so the brand listener reopens it before each query.
		db.close();
		isfirst=true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();// 先执行这里
		// The spinners are looked up in the activity's view tree, which contains this fragment's
		// inflated layout by the time onActivityCreated runs.
		typespinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_caigou_types_id);
		brandspinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_caigou_brands_id);
		// 品牌选择
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(getActivity(),
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		brandAdapter.notifyDataSetChanged();
		brandspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {

						Product selectedBrand = (Product) brandspinner
								.getSelectedItem();
						// Each brand selection rebuilds the type choices from this brand's id,
						// bound as a query argument: only types of products flagged for
						// sell-through, after the same placeholder entry.
						String brandid = selectedBrand.getId();
						String sql = "select distinct a.id,a.name  from ProductType a inner join   Product c on a.id=c.typeid   and c.showinsellthrough='1'  "
								+ "inner join  ProductBrands b  on c.brandsid=b.id where b.id=?";
						if (!db.isOpen()) {
							db = getActivity().openOrCreateDatabase(
									PRODUCT_DATABASE_NAME, getActivity().MODE_PRIVATE,
									null);
						}
						typelist.clear();
						typelist.add(new Product("all", "请选择"));
						Cursor cursor2 = db.rawQuery(sql, new String[] { brandid });
						while (cursor2.moveToNext()) {
							String id2 = cursor2.getString(0);
							String name = cursor2.getString(1);
							Product p = new Product(id2, name);
							typelist.add(p);
						}
						cursor2.close();
						db.close();
						
						typespinner.setList(typelist);
						typeAdapter = new ArrayAdapter<Product>(
								getActivity(),
								android.R.layout.simple_spinner_item, typelist);
						typespinner.setAdapter(typeAdapter);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		typespinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
							// Every type selection restarts at page 1 and empties the list first,
							// so rows from the previous filter never mix with the new ones; both
							// branches load the same way, and the first one also clears isfirst.
							page = 1;
                            if (isfirst) {                        	                            
                               list.clear();
							   if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							loadata(page);
							isfirst=false;
							}else{
								list.clear();
								   if (adapter != null) {
									adapter.notifyDataSetChanged();
									}
									loadata(page);
							}
							
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Set true by init and cleared once the first type selection has been loaded.
	 */
	boolean isfirst = true;
	String ProductID = null;

	/**
	 * Builds the request from the current spinner selections and the logged-in user's stored
	 * values, sends it asynchronously and returns the shared list at once; the rows arrive later
	 * in onSuccess.
	 */
	private ArrayList<FA> loadata(final int page) {
		Product selectedType = (Product) typespinner.getSelectedItem();
		Product selectedBrand = (Product) brandspinner.getSelectedItem();
		selectedType.getId();

		String url2 = "https://mobile.dealer-portal.example/IntelBCET/SellThrough/GetFaListByTypeAndBrands.aspx";
		RequestParams params = new RequestParams();
		User user = app.getLoginInfo();
		String UserID = app.getUid();
		String cityid  = app.getProperty("user.cityid");
		String CountyName  = app.getProperty("user.countyname");
		String BatchNo= user.getCookie();
		// Type and brand are sent by their trimmed display names, not their ids, so the
		// placeholder entry sends its own label.
		String ProductType=selectedType.getName().trim();		
		String ProductBrands=selectedBrand.getName().trim();		
		
		params.put("UserID", UserID);
		params.put("BatchNo", BatchNo); 
		params.put("BaiduCityID",cityid); 
		params.put("CountyName", CountyName); 
		params.put("ProductType", ProductType); 
		params.put("ProductBrands", ProductBrands);
		// Ten rows per page, with the page number sent as text.
		params.put("CurrentPage", page+"");
		params.put("LineQTY", "10");
		
		MyHttpClient.get(url2, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("getmaidianlist");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						FA fa = new FA();
						String faid = temp.getString("faid");
						String faname = temp.getString("faname");
						String facontactname = temp.getString("facontactname");
						String fatel = temp.getString("fatel");
						String famobile = temp.getString("famobile");
						String falevel = temp.getString("falevel");
						String photourl = temp.getString("photourl");
						String famainbrand = temp.getString("famainbrand");
						String famainproduct = temp.getString("famainproduct");

						fa.setId(faid);
						fa.setFaname(faname);
						fa.setFacontactname(facontactname);
						fa.setFatel(fatel);
						fa.setFamobile(famobile);
						fa.setFalevel(falevel);
						// the server sends app-relative paths starting with "~/"
						if (!TextUtils.isEmpty(photourl)) {
							// For example "~/img/a.jpg" becomes "img/a.jpg" before the base
							// address is prefixed; an empty path leaves the photo URL unset.
							String head = photourl.replaceFirst("~/", "");
							fa.setPhotourl("https://mobile.dealer-portal.example/IntelBCET/" + head);
							System.out.println("https://mobile.dealer-portal.example/IntelBCET/" + head);
						}
						fa.setFamainbrand(famainbrand);
						fa.setFamainproduct(famainproduct);
						list.add(fa);
					}
					if (page>1) {
						Utils.showToast(getActivity(),"加载完成,成功更新"+array.length()+"条经销商信息");
					}					
				    if(adapter != null){
						adapter.notifyDataSetChanged();
					}		
				    mlist.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();	
					// A parse failure is treated as having no more data, so the page counter is
					// rolled back: after a failed page 3 it returns to 2 and the next pull asks
					// for 3 again.
					CgFragment.this.page--;
					Utils.showToast(getActivity(),"刷新完毕,没有更多经销商信息");
					mlist.onRefreshComplete();
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// A connection failure rolls back the page the same way and releases the pull
				// indicator.
				CgFragment.this.page--;
				Utils.showResultDialog(getActivity(), "失败,请与管理员联系-_-!!", "连接错误");
				mlist.onRefreshComplete();
			}
		});

		// Both callers ignore this return value and rely on the adapter being notified once the
		// response is parsed.
		return list;
	}

}
