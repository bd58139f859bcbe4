/*
 * Shows a preview of the text and image to share, and sends the content through the Baidu
 * SocialShare SDK to the platform chosen by the intent's "id" extra. In onCreate, init reads the
 * mode from the "shareid" extra and builds the ShareContent from shared ApplicationContext fields.
 * It then clears app.shareUrl and posts the share record through sendMsgToServer, whose response
 * may fill app.shareUrl again. The button handler picks the link and starts the share. On
 * completion, ShareContentListener calls sendToShareResult, which finishes the activity whether
 * the server call succeeds or fails.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fxd2Activity extends Activity {
	
	private static final String TAG = "ShareContentActivity";

	ApplicationContext app;

	private Context context;

	private SocialShare sshare;

	private ShareContentListener mShareContentListener;

	private String clientID;

	private BitmapManager bmpManager;

	private TextView titleview;

	private TextView qrcontent;

	private ImageView picview;

	private EditText inputview;

	Button shareButton;

	String sharecontent;

	ShareContent content = new ShareContent();
	
	/**
	 * Target platform from the "id" extra, expected 1 to 5; the default 0 matches no case, so no
	 * server record is sent and the button starts no share.
	 */
	private int id=0;
	
	/**
	 * Platform code reported to the success endpoint: 3 for both WEIXIN targets, 5 for QQFRIEND, 4
	 * for SINAWEIBO, 2 for QQWEIBO; it stays 0 until a click matches a case.
	 */
	int shareid =0;
	
	/**
	 * Title prefix and the verb used for the button and toasts; init replaces both in modes 1002
	 * and 1003.
	 */
	String shareOrShow = "炫到";
	
	String shareS = "炫耀";
	
	private SharedPreferences sp; 
	
	/**
	 * True in modes 1002, 1003 and 1005, where the link must come from app.shareUrl instead of the
	 * preference prefixes.
	 */
	private boolean isShare = false;
	
	
	private String uid;
	
	private String bno;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		sp = getSharedPreferences("shareinfos", Activity.MODE_PRIVATE); 
		context=this;
		
		// Requires a logged-in user; uid and bno are captured once and reused for both server
		// calls.
		User u = app.getLoginInfo();
		uid = u.getUserId();
		bno = u.getCookie();
		setContentView(R.layout.activity_fxd);
		titleview = (TextView) findViewById(R.id.layout_header_title_id);
		qrcontent = (TextView) findViewById(R.id.activity_ckmd_content_title_id);
		picview = (ImageView) findViewById(R.id.activity_share_img_id);
		inputview = (EditText) findViewById(R.id.activity_fxd_content_id);
		// 返回
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				//静默结束分享消息
				Fxd2Activity.this.finish();
			}
		});
		ImageView backimg = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		backimg.setImageResource(R.drawable.btn_back);
		ImageView forwardimg = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		forwardimg.setVisibility(View.INVISIBLE);

		// Must be assigned before init, which sets its text in modes 1002 and 1003.
		shareButton = (Button) findViewById(R.id.activity_fxd_submit_id);

		shareButton.setOnClickListener(shareListener);
		init();
	}

	private View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// init clears app.shareUrl, so in share modes a press before the server response
			// arrives only shows a toast and leaves the button text unchanged.
			if(isShare && app.shareUrl == null){
				Utils.showToast(context, "分享链接未生成,请稍后再试");
				return;
			}
			shareButton.setText(shareS+"中……");
			User u = app.getLoginInfo();
			String shareurl = app.shareUrl;
			switch (id) {
			case 1:
				// 微信好友
				shareid = 3;
				titleview.setText(shareOrShow + "微信好友");
				// Link is the stored prefix plus the user id, e.g. prefix "p?u=" and id "42" give
				// "p?u=42"; a missing key leaves just the id.
				String wxurl = sp.getString("c.url", "");
				content.setLinkUrl(wxurl+u.getUserId());
				if(isShare){
					content.setLinkUrl(shareurl);
				}
				Utils.showToast(context, "正在启动微信,请稍后");
				sshare.share(content, MediaType.WEIXIN.toString(),
						mShareContentListener);
				break;

			case 2:
				// 微信朋友圈
				shareid = 3;
				titleview.setText(shareOrShow + "微信朋友圈");
				String wxlurl = sp.getString("c.url", "");
				content.setLinkUrl(wxlurl+u.getUserId());
				if(isShare){
					content.setLinkUrl(shareurl);
				}
				Utils.showToast(context, "正在启动微信,请稍后");
				sshare.share(content, MediaType.WEIXIN_TIMELINE.toString(),
						mShareContentListener);
				break;

			case 3:
				// QQ
				shareid = 5;
				titleview.setText(shareOrShow + "QQ");
				String urlqq = sp.getString("e.url", "");
				content.setLinkUrl(urlqq+u.getUserId());
				if(isShare){
					content.setLinkUrl(shareurl);
				}
				Utils.showToast(context, "正在启动QQ,请稍后");
				sshare.share(content, MediaType.QQFRIEND.toString(),
						mShareContentListener);
				// Unlike the other cases, this finishes right after starting the share instead of
				// waiting for the listener.
				finish();
				break;

			case 4:
				// 新浪微博
				shareid = 4;
				titleview.setText(shareOrShow + "新浪微博");
				String sinaurl = sp.getString("d.url", "");
				content.setLinkUrl(sinaurl+u.getUserId());
				if(isShare){
					content.setLinkUrl(shareurl);
				}
				sshare.share(content, MediaType.SINAWEIBO.toString(),
						mShareContentListener);
				break;
			case 5:
				// 腾讯微博
				titleview.setText(shareOrShow + "腾讯微博");
				shareid = 2;
				String url = sp.getString("b.url", "");
				content.setLinkUrl(url+u.getUserId());
				if(isShare){
					content.setLinkUrl(shareurl);
				}
				sshare.share(content, MediaType.QQWEIBO.toString(),
						mShareContentListener);
				break;
			}

		}
	};

	private void init() {
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		// Local variable shadowing the field: it holds the display mode (1002 share, 1003
		// recommend, 1005 share without enabling the input), not the platform code.
		int shareid = intent.getIntExtra("shareid", 0);
		String ProductID = app.ProductID;
		String ShareOutType = app.ShareOutType;
		if(shareid ==1002){
			inputview.setEnabled(true);
			shareOrShow = "分享到";
			shareS = "分享";
			shareButton.setText("分享");
			isShare = true;
		}else if(shareid ==1003){
			inputview.setEnabled(true);
			shareOrShow = "推荐到";
			shareS = "推荐";
			shareButton.setText("推荐");
			isShare = true;
		}else if(shareid ==1005){
			isShare = true;
		}else{
			// Any other mode keeps the prefilled text from being edited by touch.
			inputview.setFocusableInTouchMode(false);
			inputview.clearFocus();
		}

		// 建立百度SDK
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		mShareContentListener = new ShareContentListener();
		sshare = SocialShare.getInstance(this, clientID);
		sharecontent = app.shareContent;
		content.setTitle(sharecontent);
		content.setContent(sharecontent);
		// Default link; every click case overwrites it.
		content.setLinkUrl("https://mobile.share-host.example/IntelBCET/htmlpage.htm");
		
		
		// One thumbnail, bounded by 260 and 460, serves as both the shared image data and the
		// on-screen preview.
		Bitmap bitmap = ImageUtils.loadImgThumbnail(app.sharePicPath, 260, 460);
		content.setImageData(bitmap);
		inputview.setText(sharecontent);
		picview.setImageBitmap(bitmap);
		picview.setVisibility(View.VISIBLE);
		// Cleared so a link from an earlier share is never reused; only a successful
		// sendMsgToServer response sets it again.
		app.shareUrl = null;
		// The letter sent as ShareID matches, in lower case, the preference key prefix the click
		// handler reads (C with "c.url", E with "e.url", and so on).
		switch (id) {
		case 1:
			titleview.setText(shareOrShow + "微信好友");
			sendMsgToServer("C", ShareOutType, sharecontent, app.sharePicPath, ProductID);
			break;
		case 2:
			titleview.setText(shareOrShow + "微信朋友圈");
			sendMsgToServer("C", ShareOutType, sharecontent, app.sharePicPath, ProductID);
			break;
		case 3:
			titleview.setText(shareOrShow + "QQ");
			sendMsgToServer("E", ShareOutType, sharecontent, app.sharePicPath, ProductID);
			break;

		case 4:
			titleview.setText(shareOrShow + "新浪微博");
			sendMsgToServer("D", ShareOutType, sharecontent, app.sharePicPath, ProductID);
			break;
		case 5:
			titleview.setText(shareOrShow + "腾讯微博");
			sendMsgToServer("B", ShareOutType, sharecontent, app.sharePicPath, ProductID);
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 分享内容监听
	 */
	class ShareContentListener implements IBaiduListener {
		boolean success = false;

		@Override
		public void onComplete(JSONObject data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(Fxd2Activity.this, shareS+"成功", Toast.LENGTH_SHORT).show();
			sendToShareResult(shareid, uid, bno);
		}

		@Override
		public void onComplete(JSONArray data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(Fxd2Activity.this, shareS+"成功", Toast.LENGTH_SHORT).show();
			sendToShareResult(shareid, uid, bno);
		}

		@Override
		public void onCancel() {
			// Cancelling finishes without reporting anything to the server.
			Fxd2Activity.this.finish();
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onError(BaiduException ex) {
			Log.d(TAG, "onError" + ex.toString());
			Toast.makeText(Fxd2Activity.this, shareS+"失败", Toast.LENGTH_SHORT).show();
			Fxd2Activity.this.finish();
		}

		@Override
		public void onComplete() {
			Log.d(TAG, "onComplete");
			Toast.makeText(Fxd2Activity.this, shareS+"成功", Toast.LENGTH_SHORT).show();
			sendToShareResult(shareid, uid, bno);
		}

	};

	/**
	 * Multipart POST; if the photo file is missing, the exception is printed and the request goes
	 * out without "PhotoURL1".
	 */
	private void sendMsgToServer(String ShareID,String ShareOutType,String ShareCont,String PhotoURL1,String ProductID) {
		String url = "https://mobile.share-host.example/IntelBCET/UserInfo/SubmitShareOut.aspx";
		RequestParams params = new RequestParams();
		File file = new File(PhotoURL1);
		
		params.put("UserID", uid);
		params.put("BatchNo", bno);
		params.put("ShareID", ShareID);
		params.put("ShareOutType", ShareOutType);
		params.put("ShareCont", ShareCont);
		try {
			params.put("PhotoURL1", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		params.put("ProductID", ProductID);
		
		MyHttpClient.post(url, params, new AsyncHttpResponseHandler() {	
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					// res "1" means des is a relative path prefixed with the server base; "2"
					// means des is already a full link. Any other value, malformed JSON or an HTTP
					// failure leaves app.shareUrl null, so share-mode clicks keep being refused.
					String res = json.getString("res");
					if(res.equals("1")){
						String des = json.getString("des");
						app.shareUrl = "https://mobile.share-host.example/IntelBCET/" + des;
					}else if(res.equals("2")){
						String des = json.getString("des");
						app.shareUrl = des;
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
			
			}				
		});
	}
	
	/**
	 * 向服务器回馈分享成功信息
	 * @param id 用户id号
	 * @param batchno 批次号
	 * @param shareid 分享方式
	 */
	public void sendToShareResult(int shareid,String id,String batchno){
		// Builds a GET query from user id, batch number and platform code; for example, shareid 4
		// ends the URL with "&ShareID=4".
		String url = "https://mobile.share-host.example/IntelBCET/Share/SubmitShareSuccess.aspx" +"?UserID="+id +"&BatchNo="+batchno+"&ShareID="+shareid;
		
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// The activity closes after the report whether it succeeds or fails.
						Fxd2Activity.this.finish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Fxd2Activity.this.finish();
					}
				});

	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press of back finishes, and auto-repeats are ignored; returning false
	    // leaves the event unconsumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {	      	      
	    	finish();
	    }
	 
	    return false;
	}
	

}
