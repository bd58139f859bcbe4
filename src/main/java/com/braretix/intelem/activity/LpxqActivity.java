/*
 * Shows one gift's detail screen, lets the user pick a delivery area and a quantity, and adds the
 * gift to the shopping cart. onCreate wires the views and calls init, which fetches the gift
 * detail. showKucun checks stock for the chosen area and sets nohuo, which addToShopcart checks
 * before adding. The area comes from saved app properties at start, or from the address picker
 * through onActivityResult, which saves it back. The quantity lives only in the count text view.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class LpxqActivity extends Activity{
	private Context context;
	ApplicationContext app;
	private ImageView bigimgview;
	private TextView titleview,jifenview,infoview,addressview,serviceview,kucunview,countview;
	private Button subButton;
	private BitmapManager bmpManager;
	/**
	 * Request code for the address picker; onActivityResult accepts a result only when it matches.
	 */
	public static int GET_ID = 0x1;
	private SharedPreferences sp;
	private String giftid;
	private String sku;
	private int ProvinceID = 0;
	private String ProvinceName = "";
	private int CityID = 0;
	private String CityName = "";
	private int CountyID = 0;
	private String CountyName = "";
	private String address,area;
	/**
	 * Gift passed in the launching Intent; addToShopcart sets count, address, area and sku on it
	 * before adding it to the cart.
	 */
	private GiftEntity g;
	/**
	 * Starts true, so adding is refused until a stock response reports the item in stock.
	 */
	private boolean nohuo = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (ApplicationContext)getApplication();
		setContentView(R.layout.activity_lpxq);
		//接受参数
		Bundle bundle = getIntent().getExtras();
		String UserID  = bundle.getString("UserID");
		String gid = bundle.getString("GiftID");
		g = (GiftEntity)getIntent().getSerializableExtra("gift");
		// Restored from the app properties that onActivityResult writes, so a previously picked
		// area carries over to this screen.
		address = app.getProperty("app.uaddress");
		area = app.getProperty("app.uarea");
		bigimgview = (ImageView) findViewById(R.id.activity_lpxq_img_id);
		titleview = (TextView) findViewById(R.id.activity_ckmd_content_title_id);
		jifenview = (TextView) findViewById(R.id.activity_lpxq_name_id);
		infoview = (TextView) findViewById(R.id.activity_lpxq_memo_id);
		countview = (TextView) findViewById(R.id.layout_picker_count_id);
		sp = context.getSharedPreferences("addressinfo", Context.MODE_PRIVATE);
		addressview = (TextView) findViewById(R.id.activity_lpxq_address_id);
		serviceview = (TextView) findViewById(R.id.activity_lpxq_service_id);
		kucunview = (TextView) findViewById(R.id.activity_lpxq_yesorno_id);
		subButton = (Button) findViewById(R.id.activity_lpxq_submit_id);
		LinearLayout layoutleft = (LinearLayout)findViewById(R.id.layout_header_btn_left_id);
		RelativeLayout layout_choiceaddress = (RelativeLayout)findViewById(R.id.activity_lpxq_choiceaddress_id);
		layout_choiceaddress.setOnClickListener(this.clistener);
		infoview.setOnClickListener(tojdlistener);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleview = (TextView)findViewById(R.id.layout_header_title_id);
		titleview.setText(R.string.title_activity_lpxq);
		ImageView title_left_view = (ImageView)findViewById(R.id.layout_header_btn_left_image_id);
		title_left_view.setImageResource(R.drawable.btn_back);
		ImageView view = (ImageView)findViewById(R.id.layout_header_btn_right_image_id);
		view.setVisibility(View.INVISIBLE);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty));
		// The detail request is asynchronous; the rest of this method runs before its response
		// fills the views.
		init(UserID,gid);
		ImageView imv = (ImageView) findViewById(R.id.activity_lpxq_img_id);
		imv.setImageResource(R.drawable.ic_empty);//设置默认图片
		
		findViewById(R.id.layout_picker_add_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count stays within 1 to 10: at 10 the add button does nothing, and at 1 the
				// subtract button does nothing.
				int temp = Integer.parseInt(countview.getText().toString());
				if(temp<10){
					countview.setText(new StringBuilder(String.valueOf(temp+1)).toString());
				}
			}
		});
		findViewById(R.id.layout_picker_sub_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(countview.getText().toString());
				if(temp>1){
					countview.setText(new StringBuilder(String.valueOf(temp-1)).toString());
				}
			}
		});
		subButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToShopcart();
			}
		});
		
		// This stock query runs before init's response has set giftid and sku; the success handler
		// in init repeats it once they are known.
		if(area!=null){
			addressview.setText(address);
			addressview.setTextColor(Color.parseColor("#000000"));
			showKucun(area);
		}
		// The button stays gray while the address text is still the placeholder, which means no
		// area was restored.
		if(addressview.getText().toString().equals("请选择")){
			subButton.setBackgroundResource(R.drawable.btn_addto_gwc_gray);
		}
	}
	
	/**
	 * Fetches the gift detail using the user id, the cookie value as CaptchaNo and the gift id. It
	 * then fills the title, points, HTML intro, service text and large image. Each array entry
	 * overwrites the same views and fields, so the last entry wins. A JSON parse error is only
	 * printed, and the views keep what they showed.
	 */
	private void init(String UserID,String GiftID){
		String url = "https://mobile.shop.example/IntelBCET/Gift/GetGiftDetail.aspx";
		RequestParams params = new RequestParams();
		User u = app.getLoginInfo();
		String CaptchaNo = u.getCookie();
		params.put("UserID", UserID);
		params.put("CaptchaNo", CaptchaNo);
		params.put("GiftID", GiftID);
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "网络不给力呀-_-!!", "连接异常");
			}

			@Override
			public void onSuccess(String content) {
				//解析json
				try {
					JSONObject jobject = new JSONObject(content);
					JSONArray jsonarry = jobject.getJSONArray("getmaidiandetail");
					for(int i=0;i< jsonarry.length();i++){
						JSONObject temp = (JSONObject)jsonarry.opt(i);
						giftid  = temp.getString("giftid");//礼品id
						String giftname = temp.getString("giftname");//礼品名称
						String giftinfo = temp.getString("giftinfo");//礼品简介
						String giftjifen = temp.getString("giftintegral");//对应积分
						String PicPathBig = temp.getString("picpathbig");//大图
						temp.getString("eBrands");//品牌
						sku = temp.getString("sku");
						String ServiceCont = temp.getString("ServiceCont");//服务

						bmpManager.loadBigBitmap(PicPathBig,bigimgview);
						titleview.setText(giftname);
						jifenview.setText(giftjifen);
						infoview.setText(Html.fromHtml(giftinfo));
						serviceview.setText(ServiceCont);
						if(area!=null){
							showKucun(area);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Adds the gift only when an area was chosen and the last stock check found it in stock. The
	 * address must not be empty or the placeholder, and the area must not be empty or "0";
	 * otherwise a toast is shown.
	 */
	private void addToShopcart(){
		if(!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(area)){
			if(!address.equals("请选择")&&!area.equals("0")){
				if(nohuo){
					Utils.showToast(context, "所选区域暂时无货");
				}else{
				int counts = Integer.parseInt(countview.getText().toString());
				g.setCount(counts);//购买数量
				g.setAddress(address);//地址
				g.setArea(area);//地址id
				g.setSkuid(sku);//商品skuid
				GwcActivity.addToList(context, g);
				// Badge text: a sum of 101 becomes "99+", while 100 or less shows the number
				// itself, e.g. 100 shows "100". A sum of 0 hides the badge.
				int count = GwcActivity.getListSum(context);
				String sum = new StringBuilder(String.valueOf(count)).toString();
				if(count>100){
					count =99;
					sum=new StringBuilder(String.valueOf(count)+"+").toString();
				}
				if(count>0){
					JfhlpActivity.bv_count.setText(sum);
  					JfhlpActivity.bv_count.show();
				}
				else{
  					JfhlpActivity.bv_count.hide();
  				}
				// Opens the cart and finishes this screen, so it is removed from the back stack.
				Intent intent = new Intent();
				intent.setClass(this, GwcActivity.class);
				startActivity(intent);
				finish();
				}
			}else{
				Utils.showToast(context, "请选择配送区域");
			}
		}else{
			Utils.showToast(context, "请选择配送区域");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Saves the picked address and area to app properties so the next opening of this screen
		// restores them, then checks stock again for the new area.
		if (resultCode == Activity.RESULT_OK && requestCode==GET_ID) {
			Bundle bundle = data.getExtras();
			address  = bundle.getString("address");
			area = bundle.getString("area");
			bundle.getInt("CountyID");
			
			addressview.setText(address);
			addressview.setTextColor(Color.parseColor("#000000"));

			app.setProperty("app.uaddress", address);
			app.setProperty("app.uarea", area);
			showKucun(area);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener tojdlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// giftid is set only after the detail response arrives, so taps before that do
			// nothing.
			if(!TextUtils.isEmpty(giftid)){
				Intent intent = new Intent();
				intent.putExtra("giftid", giftid);
				intent.setClass(context, JDlpxqActivity.class);
				startActivity(intent);
			}
		}
	};
	
	public View.OnClickListener clistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("tag", "0");
			intent.setClass(LpxqActivity.this, SelectAddressActivity.class);
			startActivityForResult(intent, GET_ID);
		}
	};
	
	/**
	 * Queries stock for the current giftid, sku and area. Each entry in the stock array sets the
	 * label, the button look and nohuo, so the last entry decides. A failed request leaves the
	 * previous stock state unchanged.
	 */
	private void showKucun(String area){
		final String requestURL = "https://mobile.shop.example/IntelBCET/eService/JDStockById.aspx";
		String UserID = app.getUid();
		User user = app.getLoginInfo();
		String no = user.getCookie();
		
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("CaptchaNo", no);
		params.put("GiftID", giftid);
		params.put("sku", sku);
		params.put("area", area);

		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jobj = new JSONObject(content);
					JSONArray array = jobj.getJSONArray("stock");
					for(int i =0;i<array.length();i++){
						JSONObject temp =(JSONObject) array.get(i);
						String state = temp.getString("state");
						temp.getString("desc");
						if(state.equals("33")){//有货
							kucunview.setText("现货");
							nohuo = false;
							subButton.setBackgroundResource(R.drawable.btn_addto_gwc);
						}else{
							nohuo = true;
							kucunview.setText("无货");
							subButton.setBackgroundResource(R.drawable.btn_addto_gwc_gray);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen once per press and ignores auto-repeat events.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
