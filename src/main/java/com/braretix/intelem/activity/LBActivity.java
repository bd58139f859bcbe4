/*
 * Fetches one page of Jljx entries from the server and shows them in a ListView, opening
 * JxxxzsActivity for a tapped row. onCreate binds a JljxAdapter to the still-empty shared `list`,
 * then init starts `downloadRun` on a new thread. That thread builds a query from the user id and
 * parses the `getproductList` JSON array into Jljx items. It posts them back with runOnUiThread,
 * which refills `list` and notifies the adapter. The click listener reads `app`, which is assigned
 * inside `downloadRun`, and indexes `list` by the tapped position.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.JljxAdapter;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.util.SyncHttp;
import com.braretix.intelem.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBActivity extends Activity {

	private Context context;
	ApplicationContext app;
	/**
	 * Shared with the adapter by reference, so it is refilled in place (clear plus addAll) and
	 * never reassigned, or the adapter would keep showing the old list.
	 */
	List<Jljx> list = new ArrayList<Jljx>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_jljx);
		ListView listview = (ListView) findViewById(R.id.activity_jljx_listview_id);
		
		init();
		// The list is still empty here; rows appear only after the background download posts its
		// results.
		JljxAdapter adapter = new JljxAdapter(context, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemlistener);
	}

	private void init() {
		// The download and parsing run off the main thread; only the list update at the end is
		// posted back to the UI thread.
		new Thread(downloadRun).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the activity, so held-key repeats are ignored; the
		// method returns false in every case, leaving the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();

		}
		return false;

	}
	/** ListView的点击监听器 */
	public AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int point,
				long id) {

			Bundle bundle = new Bundle();
			String UserID = app.getUid();
			// `point` is the adapter position, and it maps one-to-one onto `list` because the
			// adapter was built on this same list.
			Jljx gift = list.get(point);
			String pid = gift.getId();
			
			bundle.putString("uid", UserID);
			bundle.putString("pid", pid);
			Intent intent = new Intent();
			intent.setClass(context, JxxxzsActivity.class);
			
			intent.putExtras(bundle);
			// This putExtra call compiles only because Jljx is Serializable or Parcelable, so the
			// whole item travels to the next screen.
			intent.putExtra("gift", gift);
			startActivity(intent);
			

		}
	};

	Runnable downloadRun = new Runnable() {
		public void run() {

			// 用户ID
			app = (ApplicationContext) getApplication();
			app.getLoginInfo();
			String UserID = app.getUid();

			// 筛选条件，均为空
			String TypeID = "";
			String BrandsID = "";
			String ProductID = "";
			
			// With a user id of 42 this yields
			// `...getProductList.aspx?UserID=42&OrderType=EndDate&TypeID=&BrandsID=&ProductID=&CurrentPage=0&LineQTY=10`,
			// which is the first page of ten with no filters.
			String requestURL = "https://mobile.service-host.example/IntelBCET/" + "Product/getProductList.aspx?UserID="
					+ UserID + "&OrderType=EndDate"  + "&TypeID=" + TypeID
					+ "&BrandsID=" + BrandsID + "&ProductID=" + ProductID
					+ "&CurrentPage="+0+"&LineQTY="+10;
			
			// Gives this worker thread a Looper; Looper.prepare throws if called twice on one
			// thread, which cannot happen here because each init starts a fresh Thread.
			Looper.prepare();
			SyncHttp syncHttp = new SyncHttp();
			try {
				String result = syncHttp.httpGet(requestURL, null);
				Utils.showResultDialog(context, result);

				// Items are collected in a local final list so the UI-thread runnable can capture
				// them without touching `list` from this thread.
				final List<Jljx> items = new ArrayList<Jljx>();

				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("getproductList");

				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = (JSONObject) array.get(i);
					Jljx item = new Jljx();

					String id = temp.getString("productid");// 商品id
					String producttypename = temp.getString("producttypename");//产品类型
					String productbrandsname = temp.getString("productbrandsname");
					String title = temp.getString("productname");// 标题
					String modeldetail = temp.getString("modeldetail");// 说明
					String jifen = temp.getString("productintegral");// 积分
					String count = temp.getString("sellthroughqty");// 数量

					// 去掉结束日期末尾的7个字符
					String enddate = temp.getString("enddate");// 日期
					// A 20-character value keeps its first 13 characters; a value of 7 characters
					// or fewer is kept whole.
					String time=enddate.length() > 7 ? enddate.substring(0,enddate.length()-7) : enddate;
					
					String imgurl = temp.getString("photourl");

					item.setId(id);
					item.setTitle(productbrandsname+"  " + title);
					item.setHint(modeldetail);
					item.setJf(jifen);
					item.setCount(count + "台");
					item.setReply(producttypename);
					item.setTime(time);
					item.setImgUrl("https://mobile.service-host.example/IntelBCET/" + imgurl);
					items.add(item);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// Clearing and adding on the UI thread keeps the adapter's data and
						// notifyDataSetChanged in step with each other.
						list.clear();
						list.addAll(items);
						((JljxAdapter) ((ListView) findViewById(R.id.activity_jljx_listview_id)).getAdapter()).notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				// Any failure, such as a network error, invalid JSON or a missing key, leaves
				// `list` as it was and only prints the stack trace.
				e.printStackTrace();
			}

		}
	};

}
