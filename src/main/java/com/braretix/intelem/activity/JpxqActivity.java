/*
 * Shows the details of one gift. onCreate reads the gift id from the intent extras, sets up the
 * header and a placeholder image, then calls init. init sends the user id, the login cookie and
 * the gift id to the detail endpoint. Its asynchronous response fills the title, points and HTML
 * description views, and starts loading the large picture into bigimgview. The header's left area
 * and the back key both close the screen.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class JpxqActivity extends Activity{
	private TextView countview,titleview,infoview,jifenview;
	ApplicationContext app;
	private ImageView bigimgview;
	private BitmapManager bmpManager;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous response handler can show dialogs against this activity.
		context=this;
		this.app=(ApplicationContext)this.getApplication();	
		setContentView(R.layout.activity_jpxq);
		// getExtras() is dereferenced directly, so the launching intent must carry extras; a
		// missing "GiftID" gives null, which is passed on to init.
		String gid=this.getIntent().getExtras().getString("GiftID");
		bigimgview=(ImageView)this.findViewById(R.id.activity_lpxq_img_id);
		titleview=(TextView)this.findViewById(R.id.activity_ckmd_content_title_id);
		jifenview=(TextView)this.findViewById(R.id.activity_lpxq_name_id);
		infoview=(TextView)this.findViewById(R.id.activity_lpxq_memo_id);
		countview=(TextView)this.findViewById(R.id.layout_picker_count_id);
		LinearLayout layoutleft=(LinearLayout)this.findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				JpxqActivity.this.finish();
			}
		});
		TextView tv_title=(TextView)this.findViewById(R.id.layout_header_title_id);
		tv_title.setText(R.string.title_activity_jpxq);
		ImageView iv_left=(ImageView)this.findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);
		ImageView iv_right=(ImageView)this.findViewById(R.id.layout_header_btn_right_image_id);
		iv_right.setVisibility(View.INVISIBLE);
		// Created before init so that the success callback can use it to load the large picture.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty));
		init(gid);
		// This is the same view as bigimgview. The request in init is asynchronous, so this
		// placeholder shows first and stays until the response calls loadBitmap on it.
		ImageView img=(ImageView)this.findViewById(R.id.activity_lpxq_img_id);
		img.setImageResource(R.drawable.ic_empty);
	}
	/**
	 * 初始化
	 */
	private void init(String GiftID) {
		String url = "https://portal.example/IntelBCET/Gift/GetGiftDetail.aspx";
		RequestParams params = new RequestParams();
		// The login info supplies the user id and the cookie; the cookie is sent under the name
		// CaptchaNo.
		User u = app.getLoginInfo();
		String CaptchaNo=u.getCookie();
		params.put("UserID", u.getUserId());
		params.put("CaptchaNo", CaptchaNo);
		params.put("GiftID", GiftID);
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Utils.showResultDialog(context, "网络不给力呀-_-!!", "连接异常");
			}

			@Override
			public void onSuccess(String content) {
				try {
					 JSONObject json = new JSONObject(content);
					 JSONArray jsonarry=json.getJSONArray("getmaidiandetail");
					 // Every entry writes to the same views, so with several entries the last one
					 // stays visible; an empty array leaves the placeholders.
					 for(int i=0;i<jsonarry.length();i++){
						 JSONObject temp=(JSONObject)jsonarry.opt(i);
						 temp.getString("giftid");
						 String giftname=temp.getString("giftname");
						 String giftinfo=temp.getString("giftinfo");
						 String giftjifen=temp.getString("giftintegral");
						 String PicPathBig = temp.getString("picpathbig");
						 // picpathbig is a path relative to the portal root, so it is appended to
						 // the base address.
						 bmpManager.loadBitmap("https://portal.example/IntelBCET/" + PicPathBig, bigimgview);
						 titleview.setText(giftname);
						 jifenview.setText(giftjifen);						 	
						 // giftinfo holds HTML markup, so it is rendered through Html.fromHtml.
						 infoview.setText(Html.fromHtml(giftinfo));
					 }
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; auto-repeat events while the key is held
		// are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}
}
