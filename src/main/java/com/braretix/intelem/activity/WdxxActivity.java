/*
 * Shows the logged-in user's profile and point totals, and sends taps to other screens. onCreate
 * binds the views, tags the four point rows with tab numbers, starts init() to fetch the profile
 * JSON, and wires the listeners. onResume then calls reflash(), which repaints part of the header
 * from the copy of that JSON that init() saved to UserInfo.json. onResume runs before the network
 * reply arrives, so the first paint comes from a copy saved on an earlier visit. The reply later
 * overwrites both the file and the views. Logout clears the saved password and then calls exit()
 * on the ExitManager singleton this activity registered with.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.FileUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class WdxxActivity extends Activity {
	/**
	 * Assigned only when the user confirms logout.
	 */
	private SharedPreferences sp;
	ApplicationContext app;
	ImageView userheadview;
	TextView nikenamev;
	TextView qianming;
	TextView msgcount;
	TextView gsmcv;
	TextView emailview;
	TextView cellphoneview;
	TextView useraddressview;
	TextView shopview;
	TextView tjview;
	TextView fxview;
	TextView xxview;
	TextView xsview;
	RatingBar userlevel;   //用户等级
	
	
	private Context context;
	
	/**
	 * Shared by init() and reflash() to load the profile photo into userheadview.
	 */
	private BitmapManager bmpManager;
	
	
	/**
	 * Holds the last messageQTY value from the server; each array element overwrites it.
	 */
	private String MessageQTY;
	
	//可用积分，总积分
	TextView totalcount;
	TextView keyongcount;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdxx);
		app = (ApplicationContext) getApplication();
		context = this;
		
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);

		LinearLayout layoutjfjl = (LinearLayout) findViewById(R.id.wdxx_activity_jfjl_id);
		LinearLayout layoudhjl = (LinearLayout) findViewById(R.id.wdxx_activity_dhjl_id);
		LinearLayout layoutjfdh = (LinearLayout) findViewById(R.id.wdxx_activity_jfdh_id);
		
		//我的积分布局
		LinearLayout layouttj = (LinearLayout) findViewById(R.id.wdxx_activity_tjjf_id);
		LinearLayout layoutfx = (LinearLayout) findViewById(R.id.wdxx_activity_fxjf_id);
		LinearLayout layoutxx = (LinearLayout) findViewById(R.id.wdxx_activity_xxjf_id);
		LinearLayout layoutxs = (LinearLayout) findViewById(R.id.wdxx_activity_xsjf_id);
		
		// jfcslistener parses these tags to int and sends them as the "tab" extra. The order is
		// not positional: the xx row carries 3 and the xs row carries 2, so editing these changes
		// which tab value each row sends.
		layouttj.setTag("0");
		layoutfx.setTag("1");
		layoutxx.setTag("3");
		layoutxs.setTag("2");
		
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("我的账号");
		
		ImageView backicon = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		backicon.setImageResource(R.drawable.btn_back);
		
		ImageView editicon = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		editicon.setVisibility(View.INVISIBLE);
		
		
		
		bmpManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		
		ImageView userhead = (ImageView) findViewById(R.id.activity_wdxx_head_id);
		
		userheadview = (ImageView) findViewById(R.id.activity_wdxx_photo_id);
		nikenamev = (TextView) findViewById(R.id.activity_wdxx_nc_tv_id);
		qianming = (TextView) findViewById(R.id.activity_wdxx_qianming_id);
		msgcount = (TextView) findViewById(R.id.activity_wdxx_wdxx_tv_id);
		totalcount = (TextView) findViewById(R.id.activity_jfhlp_bottom_text_jf_id);
		keyongcount = (TextView) findViewById(R.id.activity_jfhlp_bottom_text_kyjf_id);
		
		gsmcv = (TextView) findViewById(R.id.activity_wdxx_gsmc_tv_id);
		emailview = (TextView) findViewById(R.id.activity_wdxx_email_tv_id);
		cellphoneview = (TextView) findViewById(R.id.activity_wdxx_cellphone_tv_id);
		useraddressview = (TextView) findViewById(R.id.activity_wdxx_address_tv_id);
		shopview = (TextView) findViewById(R.id.activity_wdxx_dianpuinfo_id);
		
		//积分信息
		tjview = (TextView) findViewById(R.id.activity_wdxx_tjjf_id);
		fxview = (TextView) findViewById(R.id.activity_wdxx_fxjf_id);
		xxview = (TextView) findViewById(R.id.activity_wdxx_xxjf_id);
		xsview = (TextView) findViewById(R.id.activity_wdxx_xsjf_id);
		
		
		userlevel = (RatingBar) findViewById(R.id.activity_wdxx_rating_id);
		
		//数据初始化
		init();
		
		// The login info is read again here. The mobile field shows the login name, not the
		// CellPhone value that init() later fetches.
		User u = app.getLoginInfo();
		TextView mobilev = (TextView) findViewById(R.id.activity_wdxx_mobile_id);
		mobilev.setText(u.getLoginName());
		
		
		layoutjfjl.setOnClickListener(jfcslistener);
		
		layoudhjl.setOnClickListener(lpdhlistener);
		
		layoutjfdh.setOnClickListener(jfdhlistener);
		
		// The photo, the signature and several rows below all open the same edit screen through
		// editlistener.
		userhead.setOnClickListener(editlistener);
		qianming.setOnClickListener(editlistener);
		
		layouttj.setOnClickListener(jfcslistener);
		layoutfx.setOnClickListener(jfcslistener);
		layoutxx.setOnClickListener(jfcslistener);
		layoutxs.setOnClickListener(jfcslistener);
		
		//布局上部模块
		TableRow myinfo = (TableRow) findViewById(R.id.activity_wdxx_gsmc_id);
		myinfo.setOnClickListener(editlistener);
		
		TableRow nickname = (TableRow) findViewById(R.id.activity_wdxx_nc_id);
		nickname.setOnClickListener(editlistener);
		
		TableRow tr = (TableRow) findViewById(R.id.activity_wdxx_grsm_id);
		// This row opens the password screen rather than the editor.
		tr.setOnClickListener(uppwdlistener);
		
		TableRow qd = (TableRow) findViewById(R.id.activity_wdxx_mrqd_id);
		qd.setOnClickListener(qdlistener);
		
		//布局下三个模块
		TableRow email = (TableRow) findViewById(R.id.activity_wdxx_email_id);
		email.setOnClickListener(editlistener);
		
		TableRow phone = (TableRow) findViewById(R.id.activity_wdxx_phone_id);
		phone.setOnClickListener(editlistener);
		
		TableRow addresstr = (TableRow) findViewById(R.id.activity_wdxx_cyaddress_id);
		addresstr.setOnClickListener(editlistener);
		
		//我的消息
		TableRow msg = (TableRow) findViewById(R.id.activity_wdxx_wdxx_id);
		msg.setOnClickListener(msglistener);
		
		Button subutton = (Button) findViewById(R.id.activity_wdxx_edit_submit_id);
		// The submit button is wired to the logout confirmation, not to any edit.
		subutton.setOnClickListener(loginoutlistener);
		
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Registers with the ExitManager singleton whose exit() the logout confirmation calls.
		ExitManager.getInstance().addActivity(this);
		
	}
	
	
	//积分兑换点击
		private View.OnClickListener jfdhlistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(WdxxActivity.this, JfhlpActivity.class);
				
				startActivity(intent);
			}
		};

	//编辑信息
	private View.OnClickListener editlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After starting the editor, finish() removes this screen, so Back from the editor
			// does not return here. A new instance runs init() again and reloads from the server.
			Intent intent = new Intent();
			
			intent.setClass(WdxxActivity.this, WdxxEditActivity.class);
			
			startActivity(intent);
			
			finish();
		}
	};
		
	//修改个人密码
	private View.OnClickListener uppwdlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			intent.setClass(WdxxActivity.this, UpdatePwdActivity.class);
			
			startActivity(intent);
			
		}
	};
	
	//每日签到
	private View.OnClickListener qdlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();		
			intent.setClass(WdxxActivity.this, ShakeActivity.class);
			startActivity(intent);
		}
	};	
	
	//礼品兑换记录
	private View.OnClickListener lpdhlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			intent.setClass(WdxxActivity.this, LpdhjlActivity.class);
			
			startActivity(intent);
			
		}
	};

	//我的消息列表
	private View.OnClickListener msglistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			intent.setClass(WdxxActivity.this, WdxiaoxiActivity.class);
			
			startActivity(intent);
			
			// As with the editor, this screen is closed after the message list starts.
			finish();
		}
	};
	
	//积分获得明细
	private View.OnClickListener jfcslistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			// Every view given this listener needs a numeric String tag, because parseInt throws
			// on anything else. For example, tag "3" on the xx row gives tab 3.
			String tag = (String)v.getTag();
			
			int tab = Integer.parseInt(tag);
			
			intent.putExtra("tab", tab);
			
			intent.setClass(WdxxActivity.this, JfcsjlActivity.class);
			
			startActivity(intent);
		}
	};
	
	//注销登陆
    private View.OnClickListener loginoutlistener = new View.OnClickListener() {
    	
    	public void onClick(View v) {
		
    		// Built on this activity's context so the dialog attaches to its window.
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		//设置图标
    		builder.setIcon(R.drawable.icon_small);
    		//设置标题
    		builder.setTitle("注销登录");
    		builder.setMessage("你即将注销登录,注销登录后下次登录需要你重新输入密码");
    		
    		//确认
    		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				
    				// The app-level logout runs first. The stored password is then blanked so the
    				// next login asks for it again.
    				app.Logout();
    				
    				sp = context.getSharedPreferences("userinfo",MODE_PRIVATE);  //私有数据;
    				
    				SharedPreferences.Editor editor = sp.edit();//获取编辑器;
    				
    				// The key is kept but set to an empty string rather than removed. commit()
    				// writes synchronously, so the change is on disk before exit() below.
    				editor.putString("password", "");  //用户密码;
    				
    				editor.commit(); //提交修改;
    				
    				//退出
    				String url = "https://mobile.service.example/IntelBCET/logout.aspx?UserID="+app.getUid();
    				
    				// The logout request is fire-and-forget: the empty handler ignores both
    				// success and failure. This call uses app.getUid(), while init() uses the
    				// login info's user id.
    				MyHttpClient.get(url,new AsyncHttpResponseHandler(){});

    				dialog.dismiss();
    				
    				// Runs last, so the preferences are committed and the request is queued before
    				// the registered activities are handed to exit().
    				ExitManager.getInstance().exit();
    			}
    		});
    		
    		//取消
    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		
    		builder.show();
		}
	};
	
	/**
	 * Sends the user id, with the login cookie as CaptchaNo and FriendID fixed at 0. Results
	 * arrive only through the handler callbacks, so this method returns before any view changes.
	 */
	private void init(){
		
		User u = app.getLoginInfo();
		String UserID = u.getUserId();
		String CaptchaNo = u.getCookie();
		
		
		
		String url = "https://mobile.service.example/IntelBCET/UserInfo/GetUserInfo.aspx?UserID="+UserID+"&FriendID=0"+"&CaptchaNo="+CaptchaNo;
		
		MyHttpClient.get(url,new AsyncHttpResponseHandler(){
     		
     		@Override
     		public void onSuccess(String content) {
     			
     			//保存一个副本
     			FileUtils.write(context, "UserInfo.json", content);
     			
     			try {
     				// Expects an object holding a "getuserinfo" array. getString throws
     				// JSONException on a missing key, and every key is read before any view is
     				// set. A missing key therefore jumps to the outer catch and leaves the views
     				// of that element and of all later elements unchanged.
     				JSONObject object = new JSONObject(content);
     				
     				JSONArray array = object.getJSONArray("getuserinfo");
     				
     				// Each element writes to the same views, so when there are several entries the
     				// last one wins.
     				for(int i = 0;i<array.length();i++){
     					
     					JSONObject temp = (JSONObject) array.get(i);
     					
     					//用户头像
     					String photourl = temp.getString("photourl");
     					
     					//昵称
     					String nkname = temp.getString("realname");
     					
     					//签名
     					String userinfo = temp.getString("userinfo");
     					
     					//用户等级
     					String level = temp.getString("userlevel");
     					
     					//用户公司名称
     					String CompanyFullName = temp.getString("companyfullname");
     					
     					//总积分
     					String TotalIntegral = temp.getString("TotalIntegral");
     					
     					//可用积分
     					String CurrentTotalIntegral = temp.getString("CurrentTotalIntegral");
     					
     					//手机号码
     					String CellPhone = temp.getString("CellPhone");
     					
     					//邮箱地址
     					String Email = temp.getString("Email");
     					
     					//用户地址
     					String uaddress = temp.getString("UserAddress");
     					
     					//推荐积分
     					String ShareIntegral = temp.getString("ShareIntegral");
     					
     					//分享积分
     					String MaidianIntegral = temp.getString("MaidianIntegral");
     					
     					//消息积分
     					String OtherIntegral = temp.getString("OtherIntegral");
     					
     					//销售积分
     					String SellThroughRightIntegral = temp.getString("SellThroughRightIntegral");
     					
     					//是否加入本平台的商业圈
     					String shopinfo = temp.getString("ShopInfo");
     					
     					// Kept in the field as well as shown in msgcount.
     					MessageQTY = temp.getString("messageQTY");
     					
     					try {
     						// A level of "3" becomes 3.0 stars. A non-numeric level such as ""
     						// throws NumberFormatException, which is caught here, so the previous
     						// rating stays and the rest of the element is still applied.
     						Float ul = Float.valueOf(level);
							userlevel.setRating(ul);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
     					
     					
     					
     					totalcount.setText(TotalIntegral);
     	     			keyongcount.setText(CurrentTotalIntegral);
     	     			msgcount.setText(MessageQTY);
     	     			
     	     			// An empty value keeps the text already in the view instead of blanking
     	     			// it.
     	     			if(!TextUtils.isEmpty(nkname)){
     	     				nikenamev.setText(nkname);
     	     			}
     					
     	     			if(!TextUtils.isEmpty(CompanyFullName)){
     	     				gsmcv.setText(CompanyFullName);
     	     			}
     					
     					if(!TextUtils.isEmpty(Email)){
     						emailview.setText(Email);
     					}
     					
     					if(!TextUtils.isEmpty(CellPhone)){
     						cellphoneview.setText(CellPhone);
     					}
     					
     					if(!TextUtils.isEmpty(uaddress)){
     						useraddressview.setText(uaddress);
     					}
     					
     					// A ShopInfo of "0" collapses the shop line by clearing its text and
     					// fixing its height to 1 pixel. Any other value is shown verbatim.
     					if(!shopinfo.equals("0")){
     						shopview.setText(shopinfo);
     					}
     					else{
     						shopview.setText("");
     						shopview.setHeight(1);
     					}
     					
     					// Point counts are shown as the raw strings from the server; they are not
     					// parsed.
     					tjview.setText(ShareIntegral);
     					fxview.setText(MaidianIntegral);
     					xxview.setText(OtherIntegral);
     					xsview.setText(SellThroughRightIntegral);
     					
     					//签名
     					if(!userinfo.equals("")){
     						qianming.setText(userinfo);
     					}
     					
     					// photourl is a path relative to the service base. An empty value keeps
     					// the current image. This path uses loadNoPressBitmap, while reflash()
     					// uses the round variant.
     					if(!photourl.equals("")){
     						String url = "https://mobile.service.example/IntelBCET/"+photourl;
     						
     						bmpManager.loadNoPressBitmap(url, userheadview);
     					}
     					
     				}
     				
     				
     			} catch (Exception e) {
     				// Any JSON error is only logged; views that were already set keep their new
     				// values.
     				e.printStackTrace();
     			}
     		}
     		
     		
     		// A failed request changes nothing, so the views keep the layout defaults or whatever
     		// reflash() loaded from the cache.
     		@Override
     		public void onFailure(Throwable error, String content) {
     			
     		}
     	});
		
	}
	
	/**
	 * Repaints only the rating, nickname, signature and photo from the cached JSON. Point totals
	 * and contact fields wait for init()'s reply.
	 */
	private void reflash(){
		
		String jsonstr=FileUtils.read(context,"UserInfo.json");
		
		// An empty read means no copy has been saved yet, so the views are left as they are.
		if(jsonstr.equals("")){
			return ;
		}
		
		try {
			JSONObject object = new JSONObject(jsonstr);
			
			JSONArray array = object.getJSONArray("getuserinfo");
			
			for(int i = 0;i<array.length();i++){
				
				JSONObject temp = (JSONObject) array.get(i);
				
				//用户头像
				String photourl = temp.getString("photourl");
				
				//昵称
				String nkname = temp.getString("realname");
				
				//签名
				String userinfo = temp.getString("userinfo");
				
				//用户等级
				String level = temp.getString("userlevel");
				
				try {
					Float ul = Float.valueOf(level);
					userlevel.setRating(ul);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				// Unlike init(), this sets the nickname even when the value is empty.
				nikenamev.setText(nkname);
     	     			
					//签名
					if(!userinfo.equals("")){
						qianming.setText(userinfo);
					}
					
					if(!photourl.equals("")){
						String url = "https://mobile.service.example/IntelBCET/"+photourl;
						
						bmpManager.loadNoPressRoundBitmap(url, userheadview);
					}
					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen, including the first start right after onCreate,
		// before init()'s reply has arrived.
		reflash();
	}
	
}
