/*
 * Shows one points leaderboard chosen by the int "OrderType" extra. onCreate sets the title, binds
 * the header buttons and starts a single fetch; its success callback fills the top-three podium
 * views and appends every entry to list. That field is the same ArrayList the PhbUserAdapter was
 * built with, so appending to it and calling notifyDataSetChanged updates the rows. The share
 * button first saves a screenshot through cutScreen and records its path on the application
 * object, then opens ShareDialogActivity.
 */
package com.braretix.intelem.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.PhbUserAdapter;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜各个积分榜单
 */
public class PhbActivity extends Activity {
	private TextView title;
	/**
	 * Shared by the adapter and getOrderEx. getOrderEx returns this same object, so the
	 * reassignment in onCreate keeps the field and the adapter pointing at one list.
	 */
	ArrayList<User> list = new ArrayList<User>();
	TextView no1name ;
	TextView no2name ;
	TextView no3name ;
	private BitmapManager bmpManager;
	ImageView no1imgurl ;
	ImageView no2imgurl ;
	ImageView no3imgurl ;
	LayoutInflater inflaters;
	private int page = 1;
	PhbUserAdapter adapter;
	private Context context;
	private PullToRefreshListView mlist;
	ApplicationContext app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) this.getApplication();
		context = this;
		setContentView(R.layout.activity_phb);
		title = (TextView)findViewById(R.id.layout_header_title_id);
		// Requires the launching intent to carry extras. A missing key reads as 0, which matches
		// no case, leaving ordertype empty and the title as set in the layout.
		int id=getIntent().getExtras().getInt("OrderType");
		String ordertype = "";
		switch(id){
		case 1:
			ordertype = "1";
			title.setText("推荐集分排行榜");
			break;
		case 2:
			ordertype = "2";
			title.setText("分享集分排行榜");
			break;
		case 3:
			ordertype = "3";
			title.setText("销售集分排行榜");
			break;
		case 4:
			ordertype = "4";
			title.setText("学习集分排行榜");
			break;
		}
		ImageView rightimg = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightimg.setImageResource(R.drawable.phb_share);
		ImageView leftimg = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftimg.setImageResource(R.drawable.btn_back);
		
		//初始化
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes the default avatar at full size (sample size 1) and passes it to the
		// BitmapManager constructor; if decoding throws, bmpManager stays null.
		opts.inSampleSize = 1;
		try {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_user_header, opts);
			bmpManager = new BitmapManager(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		no1name = (TextView)findViewById(R.id.activity_phb_no1name_id);
		no2name = (TextView)findViewById(R.id.activity_phb_no2name_id);
		no3name = (TextView)findViewById(R.id.activity_phb_no3name_id);
		no1imgurl = (ImageView)findViewById(R.id.activity_phb_no1img_id);
		no2imgurl = (ImageView)findViewById(R.id.activity_phb_no2img_id);
		no3imgurl = (ImageView)findViewById(R.id.activity_phb_no3img_id);
		mlist = (PullToRefreshListView)findViewById(R.id.activity_phb_pullistview_id);
		// Pull gestures are disabled; the list shows only the single load started below.
		mlist.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter is built before the fetch so the success callback can notify it; the
		// response is handled in callbacks, so rows normally appear only when onSuccess appends to
		// list.
		adapter = new PhbUserAdapter(this.context, list);
		list = getOrderEx(ordertype);
		adapter.notifyDataSetChanged();
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the row id rather than position as the index into list, relying on
				// PhbUserAdapter's item ids matching list indexes; FriendHomeActivity receives the
				// tapped user's id as "FriendID".
				if (id >= 0) {
					int realPosition = (int) id; // 实际列表位置
					Bundle b = new Bundle();
					User u = list.get(realPosition);
					String FriendID = u.getUserId();
					b.putString("FriendID", FriendID);
					Intent intent = new Intent();
					intent.setClass(PhbActivity.this.context,
							FriendHomeActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		final LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		final LinearLayout layoutright = (LinearLayout) findViewById(R.id.layout_header_btn_right_id);
		layoutright.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// The screenshot is taken before the share screen starts, so it captures this
				// leaderboard rather than the dialog.
				cutScreen();
				Intent intent = new Intent();
				intent.putExtra("id", 1005);
				intent.setClass(context,ShareDialogActivity.class);
				startActivity(intent);
			}
		});
		layoutleft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//截取屏幕
    @SuppressLint("NewApi")
	public void cutScreen(){
        //构建Bitmap
    	View view = getWindow().getDecorView();
    	Display display = this.getWindowManager().getDefaultDisplay();    
        Point outSize = new Point();    
        display.getSize(outSize);    
        int screenWidth = outSize.x;    
        int screenHeight = outSize.y;
        // Lays the decor view out to the full display size so the drawing cache covers the whole
        // screen.
        view.layout(0, 0, screenWidth, screenHeight);
        view.setDrawingCacheEnabled(true);  
    	// The bitmap is taken from the cache before caching is switched off.
    	Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
    	view.setDrawingCacheEnabled(false);
        //保存图片路径
    	File file = new File("/sdcard/intelem/img");
    	if(!file.exists())
    	{
    		file.mkdirs();
    	}
        // Each share overwrites the same file under the directory ensured above.
        String filepath = "/sdcard/intelem/img/phb.jpg";
        try {
			ImageUtils.saveZIPImageToSD(filepath, bitmap, 100);
			// Set only when saving succeeds; on IOException sharePicPath keeps its previous value.
			app.sharePicPath = filepath;
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
	 * 从网络获取数据
	 */
	private ArrayList<User> getOrderEx(String OrderType) {
		// Needs a logged-in session: the login info's cookie is sent as CaptchaNo alongside the
		// user id and order type.
		String UserID = app.getUid();
		User u = app.getLoginInfo();
		String BatchNo = u.getCookie();
		String requestURL = "https://mobile.service.example/IntelBCET/UserInfo/GetOrderEx.aspx";
		RequestParams params = new RequestParams();
		params.put("UserID", UserID);
		params.put("CaptchaNo", BatchNo);
		params.put("OrderType", OrderType);
		
		MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(PhbActivity.this.context, "服务器连接异常-_-!!", "error");
			}
			@Override
			public void onStart() {
				Utils.showToast(PhbActivity.this.context, "加载中^_^ 请稍后");
			}

			@Override
			public void onSuccess(String content) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// Entries are read in response order: indexes 0 to 2 fill the first-, second-
					// and third-place views, and every entry, those three included, is appended to
					// list. A missing key makes getString throw, which ends the loop in the catch
					// below.
					JSONArray array = jsonObject.getJSONArray("getuserinfo");
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						User user = new User();
						String id = temp.getString("userid");
						String username = temp.getString("realname");
						String orderid = temp.getString("orderid");
						String integral = temp.getString("integral");
						String head_url = temp.getString("photourl");
						String cityname = temp.getString("cityname");
						String loginname = temp.getString("loginname");
						String userlevel = temp.getString("userlevel");
						user.setUserId(id);
						user.setUsername(username);
						user.setOrderid(orderid);
						user.setScore(integral);
						user.setCityname(cityname);
						user.setLoginName(loginname);
						user.setUserlevel(userlevel);
						if(!TextUtils.isEmpty(head_url))
						{
							head_url = head_url.replaceFirst("~/", "");
							user.setHead_url("https://mobile.service.example/IntelBCET/"+ head_url);
						}		
						if(i<3){
							switch(i){
							case 0:
								no1name.setText(user.getUsername());
								if(user.getHead_url()!=null)
								{
									bmpManager.loadNoPressBitmap(user.getHead_url(), no1imgurl);
								}
								break;
							case 1:
								no2name.setText(user.getUsername());
								if(user.getHead_url()!=null)
								{
									bmpManager.loadNoPressBitmap(user.getHead_url(), no2imgurl);
								}
								break;
							case 2:
								no3name.setText(user.getUsername());
								if(user.getHead_url()!=null)
								{
									bmpManager.loadNoPressBitmap(user.getHead_url(), no3imgurl);
								}
								break;
							}
						}	
						list.add(user);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Clears the list's refreshing state after parsing, on both the success and
					// the JSONException paths.
					mlist.onRefreshComplete();
	
				} catch (JSONException e) {
					e.printStackTrace();
					mlist.onRefreshComplete();
				}
			}
		});

		// Returns the shared list at once, before the response has been handled.
		return list;
	}
}
