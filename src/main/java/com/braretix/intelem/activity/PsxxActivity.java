/*
 * Confirms delivery details and submits a gift order. onCreate reads the gift list, total and
 * score values from the intent and pre-fills name, phone, address and postcode from the login info
 * and stored properties. init then asks the server whether the county has streets. If it does,
 * townid becomes the marker "xxx" and the street row is shown; a street picked in
 * SelectAddressActivity replaces the marker through onActivityResult. The submit button validates
 * the fields and sends the order, and on success delAllist empties the local cart table and resets
 * score views that other activities hold in static fields.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PsxxActivity extends Activity {
	private static final String MAIDIAN_DATABASE_NAME = "maidian.db";

	/**
	 * Request code used when starting SelectAddressActivity and checked again in onActivityResult.
	 */
	public static int GET_ID = 1;

	private SQLiteDatabase db;
	private String area, countyid;

	private Context context;

	TableRow towntable;
	ApplicationContext app;
	EditText usernameview, addressview, mobileview, postview;
	TextView townview, countyview;
	Button subutton;
	String GiftList;
	int total, xiaofei;
	private String sku, Sku2, ProvinceAndCity;

	/**
	 * "0" means no street is needed, "xxx" means a street must still be chosen, anything else is
	 * the chosen street id; it is sent as the last part of Area.
	 */
	private String townid = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psxx);
		context = this;
		app = (ApplicationContext) getApplication();
		Bundle bundle = this.getIntent().getExtras();
		GiftList = bundle.getString("GiftList");
		total = bundle.getInt("total");
		xiaofei = bundle.getInt("xiaofei");
		sku = bundle.getString("sku");
		Sku2 = bundle.getString("Sku2");

		ProvinceAndCity = bundle.getString("address");
		area = bundle.getString("area");
		countyid = app.getProperty("app.ucountyid");
		// Takes the third underscore-separated field of area, e.g. "a_b_c" gives "c"; area needs
		// at least three fields or the index throws.
		countyid = area.split("_")[2];
		TextView middletext = (TextView) findViewById(R.id.layout_header_title_id);
		middletext.setText("确认配送信息");

		TextView totalview = (TextView) findViewById(R.id.activity_psxx_order_id);
		totalview.setText(new StringBuilder(String.valueOf(total)).toString());

		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		towntable = (TableRow) findViewById(R.id.activity_psxx_table_town_id);
		towntable.setOnClickListener(clistener);
		// init runs before the input views are looked up; its callback only touches towntable,
		// which is already assigned here.
		init();
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView leftbuttontext = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftbuttontext.setImageResource(R.drawable.btn_back);
		ImageView rightbuttontext = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightbuttontext.setVisibility(View.INVISIBLE);

		usernameview = (EditText) findViewById(R.id.activity_psxx_username_id);
		addressview = (EditText) findViewById(R.id.activity_psxx_address_id);
		countyview = (TextView) findViewById(R.id.activity_psxx_county_id);
		townview = (TextView) findViewById(R.id.activity_psxx_xiangzhen_id);
		mobileview = (EditText) findViewById(R.id.activity_psxx_phone_id);
		postview = (EditText) findViewById(R.id.activity_psxx_code_id);
		subutton = (Button) findViewById(R.id.activity_psxx_submit_id);
		
		User u=app.getLoginInfo();
		String username = u.getUsername();	//收货人
		String mobile = u.getLoginName();

		usernameview.setText(username);
		mobileview.setText(mobile);
		countyview.setText(ProvinceAndCity);
		
		String peisongaddress = app.getProperty("user.peisongaddress");
		String postcode = app.getProperty("user.postcode");
		// The address saved from the last submission takes priority over the profile address; the
		// postcode is filled only if one was saved.
		if(TextUtils.isEmpty(peisongaddress)){
			String uaddress = app.getProperty("user.uaddress");
			addressview.setText(uaddress);
		}else{
			addressview.setText(peisongaddress);
		}
		if(!TextUtils.isEmpty(postcode)){
			postview.setText(postcode);
		}
		
		subutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View focusView = null;
				boolean cancel = false;

				String username = usernameview.getText().toString();
				String mobile = mobileview.getText().toString();
				String address = addressview.getText().toString();
				final String post = postview.getText().toString();
				// Submission is blocked while init has reported streets and none has been picked
				// yet.
				if(townid.equals("xxx")){
					Utils.showToast(context, "请选择你的街道!");
				}else{
					// Each failing check sets an error and overwrites focusView, so focus lands on
					// the last failing field in the order post, mobile, username, address; the
					// postcode is only checked for length 6, not for digits.
					if (TextUtils.isEmpty(post)) {
						postview.setError(Utils.getErrorChar("请填写邮政编码"));
						focusView = postview;
						cancel = true;
					}else if(post.length()!=6){
						postview.setError(Utils.getErrorChar("邮政编码必须为6位数字"));
						focusView = postview;
						cancel = true;
					}
					if (TextUtils.isEmpty(mobile)) {
						mobileview.setError(Utils.getErrorChar("请填写联系电话"));
						focusView = mobileview;
						cancel = true;
					}

					if (TextUtils.isEmpty(username)) {
						usernameview.setError(Utils.getErrorChar("收货人不能为空"));
						focusView = usernameview;
						cancel = true;
					} 

					if (TextUtils.isEmpty(address)) {
						addressview.setError(Utils.getErrorChar("请填写详细地址"));
						focusView = addressview;
						cancel = true;
					} 

					if (TextUtils.isEmpty(address)) {
						addressview.setError(Utils.getErrorChar("请填写详细地址"));
						focusView = addressview;
						cancel = true;
					} 
					if (cancel) {
						// There was an error; don't submit and focus the
						// field with an error.
						focusView.requestFocus();
						return;
					} else {
						
						User u=app.getLoginInfo();
						String UserID = app.getUid();
						String BatchNo	=u.getCookie();
						// Converts ">" separators to "/", e.g. "A>B>C" becomes "A/B/C"; the field
						// itself is changed, so a repeat submit sends the already converted text.
						ProvinceAndCity = ProvinceAndCity.replaceAll(">", "/");
						String url="https://mobile.service.example/IntelBCET/Gift/SubmitGift.aspx";
						RequestParams params = new RequestParams();
						params.put("UserID", UserID);
						params.put("BatchNo", BatchNo);
						params.put("GiftList", GiftList);
						params.put("ContactsName", username);
						params.put("ContactPhone", mobile);
						params.put("ContactAddress", address);
						params.put("sku", sku);
						params.put("Sku2", Sku2);
						params.put("ProvinceAndCity", ProvinceAndCity);
						params.put("ContactPostCode",post);
						// Appends the street id to the area, e.g. area "a_b_c" and townid "12"
						// give "a_b_c_12".
						params.put("Area", area+"_"+townid);
						params.put("TotalCost", total+"");
						
						// Address and postcode are stored before the request finishes, so they
						// pre-fill the form next time even if submission fails.
						app.setProperty("user.peisongaddress", address);
						app.setProperty("user.postcode", post);
						
						MyHttpClient.get(url,params,new AsyncHttpResponseHandler(){
							@Override
							public void onStart() {
								subutton.setText("正在提交^^");
								// The button stays disabled while the request is in flight and is
								// re-enabled on every failure path, which stops a second order
								// being sent.
								subutton.setClickable(false);
							}
							@Override
							public void onFailure(Throwable error, String content) {
								Utils.showResultDialog(context, "提交失败");
								subutton.setText("提交");
								subutton.setClickable(true);
							}
							@Override
							public void onSuccess(String content) {
								try {
									JSONObject json = new JSONObject(content);
									String result = json.getString("res");
									// Success is any res value containing the character "1", not
									// only an exact "1".
									if(result.contains("1")){
										String OrderNo =json.getString("orderno");
										// Passes total as xf and xiaofei as sy, so the stored
										// score becomes xiaofei minus total.
										delAllist(total,xiaofei);
										Utils.showCloseDialog(PsxxActivity.this, context, "恭喜你,成功提交订单!,订单号:"+OrderNo);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//打开页面动画效果
									}else{
										subutton.setText("提交");//恢复提交
										subutton.setClickable(true);
										Utils.jsonResultDialog(context, content, "温馨提示");
									}
								} catch (Exception e) {
									Utils.showResultDialog(context, "提交失败");
									subutton.setText("提交");
									subutton.setClickable(true);
								}  
							}
						});	
					}
				}

			}
		});

	}
	private void init() {	
		if(!TextUtils.isEmpty(countyid)){

			String requestURL = "https://mobile.service.example/IntelBCET/eService/JDTown.aspx";
			String UserID = app.getUid();//我的服务参数
			User user = app.getLoginInfo();
			String no = user.getCookie();
			RequestParams params = new RequestParams();
			params.put("UserID", UserID);
			params.put("CaptchaNo", no);
			params.put("County", countyid);

			MyHttpClient.get(requestURL,params,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {}
				@Override
				public void onFailure(Throwable error, String content) {}
				@Override
				public void onSuccess(String content) {
					System.out.println(content);
					try {
						JSONObject jsonObject =new JSONObject(content);
						JSONArray array = jsonObject.getJSONArray("gettown");
						// only the first entry decides whether a street must be chosen
						JSONObject temp=(JSONObject) array.get(0);
						String townid2=temp.getString("townid");
						// A first entry with townid "0" hides the street row and leaves townid at
						// "0"; an empty array throws inside the try, leaving the row as the layout
						// sets it.
						if(townid2.equals("0")){
							towntable.setVisibility(View.GONE);
						}else{
							townid="xxx";//无街道id选择默认值
							towntable.setVisibility(View.VISIBLE);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	public View.OnClickListener clistener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("tag", "1");
			intent.putExtra("countyid", countyid);
			intent.setClass(PsxxActivity.this, SelectAddressActivity.class);
			startActivityForResult(intent, GET_ID);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for GET_ID is applied; the int street id is stored as its decimal
		// string, which replaces the "xxx" marker.
		if (resultCode == RESULT_OK && requestCode == GET_ID) {
			Bundle bundle = data.getExtras();
			String townname = bundle.getString("townname");
			townview.setText(townname);
			int id = bundle.getInt("townid");
			townid = id+"";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void delAllist(int xf , int sy){
		// Opens the private maidian.db database and deletes every row of the Shopcart table.
		db=openOrCreateDatabase(MAIDIAN_DATABASE_NAME, Context.MODE_PRIVATE, null);
		String sql="delete from Shopcart  ";
		db.execSQL(sql);
		db.close();
		
		// For example, sy 500 and xf 120 store a score of "380".
		int scores = sy-xf;
		app.setProperty("user.score", scores+"");
		// These static views belong to JfhlpActivity and GwcActivity, so those activities must
		// already have assigned them before this runs.
		JfhlpActivity.currentscore.setText(app.getProperty("user.score"));
		GwcActivity.scoreview.setText("0");
		
		JfhlpActivity.bv_count.setText("0");
		JfhlpActivity.bv_count.hide();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the activity; returning false leaves the event unmarked as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
