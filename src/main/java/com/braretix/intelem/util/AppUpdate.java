/*
 * Downloads product catalogue data as JSON and mirrors it into tables of the private SQLite
 * database "product.db", and resolves a city name to a cached city code. Each update method starts
 * an HTTP GET and returns at once. The work happens later in onSuccess: parse the JSON, empty the
 * target table with dropTableByName, then insert one row per array element. dropTableByName opens
 * and closes its own database handle, separate from the handle the callback opens for inserting.
 * GetBaiduID and ProductUpdate also store values as properties on the application's
 * ApplicationContext, which those callers read through a cast.
 */
package com.braretix.intelem.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdate {
	/**
	 * Every method here opens this database by name, creating the file if it does not exist yet.
	 */
	public final static String PRODUCT_DATABASE_NAME = "product.db";
	public final static String PRODUCTTYPE_TABLE = "ProductType";
	public final static String PRODUCTBRANDS_TABLE = "ProductBrands";
	public final static String PRODUCT_TABLE = "Product";

	/**
	 * 通过表名清空表中数据
	 * @param context
	 * @param tablename
	 */
	public static void dropTableByName(Context context, String tablename) {
		// Opens a separate handle just for the delete, so the caller does not need an open
		// database.
		SQLiteDatabase db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME,
				Context.MODE_PRIVATE, null);

		/** 清空表 */
		String sql = "delete from " + tablename;
		// "delete from" removes every row but keeps the table; if the table does not exist,
		// execSQL throws.
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 通过表名清空指定数据库中表的数据
	 * @param context
	 * @param databasename
	 * @param tablename
	 */
	public static void dropTableByName(Context context,String databasename, String tablename) {
		// Same as the overload above, but against a database named by the caller.
		SQLiteDatabase db = context.openOrCreateDatabase(databasename,
				Context.MODE_PRIVATE, null);

		/** 清空表 */
		String sql = "delete from " + tablename;
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 更新产品类型表（ProductType）
	 * @param context 当前类对像
	 * @param url   服务器接口地址
	 */
	public static void ProductTypeUpdate(final Context context, String url) {

		// The method returns before the table changes, and the response is handled in onSuccess.
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {

			/**
			 * 更新类型表出错时需要进行其他处理？
			 */
			@Override
			public void onSuccess(String content) {
				JSONArray jsonarry;
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A missing key throws here before any table is cleared, so the old rows are
					// kept.
					jsonarry = jsonObject.getJSONArray("APPProductTypeUpdate");

					/** 这里是创建一个数据库,如果数据库已经存在，就打开它 */
					SQLiteDatabase db = context.openOrCreateDatabase(
							PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
					// One ContentValues is reused; each row puts the same three keys, overwriting
					// the previous row's values before insert.
					ContentValues values = new ContentValues();

					/** 每次更新前清空类型表，防止多次更新 */
					dropTableByName(context, PRODUCTTYPE_TABLE);

					for (int i = 0; i < jsonarry.length(); i++) {
						// A non-object element fails the cast, and the exception goes to the empty
						// catch, so the remaining rows are not inserted.
						JSONObject json = (JSONObject) jsonarry.opt(i);
						String producttypeid = json.getString("producttypeid");
						String producttypename = json
								.getString("producttypename");
						String faactive = json.getString("faactive");

						values.put("id", producttypeid);
						values.put("name", producttypename);
						values.put("faactive", faactive);
						// insert reports a failed row by returning -1 rather than throwing, and
						// the loop ignores that result.
						db.insert(PRODUCTTYPE_TABLE, null, values);

					}
					db.close();

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure nothing local has been touched, so the existing brand or type rows
				// stay.
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 更新产品品牌表（ProductBrands）
	 * @param context 当前类对像
	 * @param url 服务器接口地址
	 */
	public static void ProductBrandsUpdate(final Context context, String url) {
		// Same flow as ProductTypeUpdate, but rows carry id, name and englishname.
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				JSONArray jsonarry;
				try {
					JSONObject jsonObject = new JSONObject(content);
					jsonarry = jsonObject.getJSONArray("APPProductBrandsUpdate");

					SQLiteDatabase db = context.openOrCreateDatabase(
							PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
					ContentValues values = new ContentValues();

					/** 每次更新前清空品牌表，防止多次更新 */
					dropTableByName(context, PRODUCTBRANDS_TABLE);

					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject json = (JSONObject) jsonarry.opt(i);
						String productbrandsid = json
								.getString("productbrandsid");
						String productbrandsname = json
								.getString("productbrandsname");
						String productbrandsenglishname = json
								.getString("productbrandsenglishname");

						values.put("id", productbrandsid);
						values.put("name", productbrandsname);
						values.put("englishname", productbrandsenglishname);
						db.insert(PRODUCTBRANDS_TABLE, null, values);
					}
					db.close();

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	
	/**
	 * 取得指定城市的百度城市编码（BaiduID）
	 * @param context
	 * @param countyname 城市名称
	 * @param uid		 用户编码
	 */
	public static void GetBaiduID(final Context context, String countyname,
			String uid) {

		// The endpoint is fixed here; only the county name and user id vary, sent as query
		// parameters.
		String requestURL = "https://mobile.app-server.example/IntelBCET/SystemManage/GetBaiduCityID.aspx";

		RequestParams requestParams = new RequestParams();

		requestParams.put("CountyName", countyname);
		requestParams.put("UserID", uid);

		MyHttpClient.get(requestURL, requestParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String content) {
						String BaiduCityID;
						try {
							JSONObject jsonObject = new JSONObject(content);
							BaiduCityID = jsonObject.getString("BaiduCityID");

							// The cast works only if the app's Application object is an
							// ApplicationContext; otherwise the exception is swallowed.
							ApplicationContext 	ac = (ApplicationContext) context.getApplicationContext();
							
							// If the server answers "0", any previously cached "user.cityid" is
							// left as it was; any other string replaces it.
							if (!BaiduCityID.equals("0")) {
								// 缓存百度城市编码
								ac.setProperty("user.cityid", BaiduCityID);
							}
						} catch (Exception e) {
						}
					}

					// Errors are ignored, so the cached city id keeps its earlier value.
					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}

	/**
	 * 更新产品表（Product）
	 * @param context
	 * @param url
	 */
	public static void ProductUpdate(final Context context, String url) {

		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				JSONArray jsonarry = null;
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Unlike the other two updates, this key is lowercase.
					jsonarry = jsonObject.getJSONArray("appproductupdate");
					/** 取得新产品表后再清空,请求失败时保留原来的数据 */
					dropTableByName(context, PRODUCT_TABLE);
					// The table is already cleared at this point, so an empty array, for example
					// {"appproductupdate":[]}, leaves Product empty, shows the dialog, and then
					// inserts nothing.
					if (jsonarry.length() == 0) {
						Utils.showResultDialog(
								context,
								"请确保你当前的地理位置在中国大陆地区，其他地区无法使用");
					}
					SQLiteDatabase db = context.openOrCreateDatabase(
							PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
					ContentValues values = new ContentValues();

					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject json = (JSONObject) jsonarry.opt(i);
						// Only the first row's countyid is cached; later rows' countyid fields are
						// never read.
						if (i == 0) {
							String countyid = json.getString("countyid");
							
							ApplicationContext   ac = (ApplicationContext) context.getApplicationContext();
							// 缓存区县编码
							ac.setProperty("user.countyid", countyid);
						}
						String productid = json.getString("productid");
						String typeid = json.getString("typeid");
						String brandsid = json.getString("brandsid");
						String productname = json.getString("productname");
						String productintegral = json
								.getString("productintegral");
						String PrizeYN = json.getString("prizeyn");
						String banchyn = json.getString("banchyn");
						String ShowInSellThrough = json
								.getString("showinsellthrough");
						// The JSON key is mixed case, while the column below is lowercase.
						String MaiDianFireIntegral = json
								.getString("MaiDianFireIntegral");
						String opensn = json.getString("opensn");

						// Every value is stored as the string read from JSON, including the
						// numeric-looking fields.
						values.put("id", productid);
						values.put("typeid", typeid);
						values.put("brandsid", brandsid);
						values.put("productname", productname);
						values.put("productintegral", productintegral);
						values.put("prizeyn", PrizeYN);
						values.put("banchyn", banchyn);
						values.put("showinsellthrough", ShowInSellThrough);
						values.put("maidianfireintegral", MaiDianFireIntegral);
						values.put("opensn", opensn);

						db.insert(PRODUCT_TABLE, null, values);
					}
					db.close();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);
			}

		});
	}
}
