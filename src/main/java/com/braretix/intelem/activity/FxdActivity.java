/*
 * Shows one share screen for a channel picked by the launching intent's "id" extra, and sends a
 * promotional message through Baidu social share, the Tencent QQ SDK or an on-screen QR code.
 * onCreate reads the logged-in user and finds the views. init then fills the shared ShareContent
 * and the title and input text for that channel from the "shareinfos" preferences. A button click
 * rebuilds the text and link from the same preferences and starts the share. The QR case instead
 * builds its code at once and hides the button. Each SDK success callback reports the share
 * through sendToShareResult, whose answer, success or failure, closes the activity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FxdActivity extends Activity {
	ApplicationContext app;
	private SharedPreferences sp;
	private Context context;
	private static final String TAG = "ShareContentActivity";
	private BaseUiListener mBaseUiListener;
	private ShareContentListener mShareContentListener;
	private SocialShare sshare;
	/**
	 * One share payload reused across clicks. init sets its title, default text, link and image;
	 * each click then overwrites text, link and location, so the title and image always come from
	 * init.
	 */
	ShareContent content = new ShareContent();
	private String clientID;
	private TextView titleview, qrcontent;
	private EditText inputview;
	private BitmapManager bmpManager;
	private ImageView qrview;// 二维码
	/**
	 * Channel from the intent extra "id": 2 Tencent Weibo, 3 WeChat friend, 4 WeChat moments, 5
	 * Sina Weibo, 6 QQ, 7 Renren, 8 QR code.
	 */
	private int id = 0;// 分享渠道
	/**
	 * Taken from the logged-in user's id and cookie, and sent as UserID and BatchNo when a share
	 * is reported.
	 */
	private String uid, bno;// 会员id,和随机串
	Button shareButton;
	String sharecontent;
	/**
	 * Channel code sent as ShareID. Only the click handler sets it, so it stays 0 until a button
	 * is pressed; both WeChat cases set 3.
	 */
	int shareid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ApplicationContext) getApplication();
		sp = getSharedPreferences("shareinfos", MODE_PRIVATE);
		context = this;
		User u = app.getLoginInfo();
		uid = u.getUserId();
		bno = u.getCookie();
		// Created before init so shareToQQ has an instance; appid is the static constant declared
		// further down.
		tencent = Tencent.createInstance(appid, this);

		setContentView(R.layout.activity_fxd);

		titleview = (TextView) findViewById(R.id.layout_header_title_id);

		qrcontent = (TextView) findViewById(R.id.activity_ckmd_content_title_id);
		qrview = (ImageView) findViewById(R.id.activity_lpxq_img_id);

		inputview = (EditText) findViewById(R.id.activity_fxd_content_id);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView leftimage = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		leftimage.setImageResource(R.drawable.btn_back);

		ImageView rightImageView = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		rightImageView.setVisibility(View.INVISIBLE);

		shareButton = (Button) findViewById(R.id.activity_fxd_submit_id);
		shareButton.setOnClickListener(shareListener);
		shareButton.setText("分享");

		// Must run after the views above are found, because it writes to titleview, inputview,
		// qrview and shareButton.
		init();
	}

	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User u = app.getLoginInfo();
			// Attaches the last known location, which is null when the chosen provider has no
			// cached fix.
			content.setNeedLoacation(true);
			content.setLocation(getLocation());
			// Only ids 2 to 6 start a share; any other id, including 7 and 8, does nothing on
			// click.
			switch (id) {
			case 2:
				titleview.setText("分享腾讯微博");
				shareid = 2;
				// Each channel reads a "<letter>.content" text and a "<letter>.url" base,
				// defaulting to sharecontent and an empty string, and appends the user id to the
				// base (base ".../p?uid=" and id 42 give ".../p?uid=42"). The shared text is the
				// stored value, not what is typed in inputview.
				String input = sp.getString("b.content", sharecontent);
				String url = sp.getString("b.url", "");
				content.setContent(input);
				content.setLinkUrl(url + u.getUserId());

				sshare.share(content, MediaType.QQWEIBO.toString(),
						mShareContentListener);
				break;
			case 3:
				shareid = 3;
				titleview.setText("分享到微信好友");
				String wxhy = sp.getString("c.content", sharecontent);
				String wxurl = sp.getString("c.url", "");
				content.setContent(wxhy);
				content.setLinkUrl(wxurl + u.getUserId());

				Utils.showToast(context, "正在启动微信分享,请稍后");
				sshare.share(content, MediaType.WEIXIN.toString(),
						mShareContentListener);
				break;
			case 4:
				shareid = 3;
				titleview.setText("分享到微信朋友圈");
				String wxl = sp.getString("c.content", sharecontent);
				String wxlurl = sp.getString("c.url", "");
				content.setContent(wxl);
				content.setLinkUrl(wxlurl + u.getUserId());

				Utils.showToast(context, "正在启动微信分享,请稍后");
				sshare.share(content, MediaType.WEIXIN_TIMELINE.toString(),
						mShareContentListener);
				break;
			case 5:
				shareid = 4;
				titleview.setText("分享到新浪微博");
				String sinainput = sp.getString("d.content", sharecontent);
				String sinaurl = sp.getString("d.url", "");
				content.setContent(sinainput);
				content.setLinkUrl(sinaurl + u.getUserId());
				sshare.share(content, MediaType.SINAWEIBO.toString(),
						mShareContentListener);
				break;
			case 6:
				shareid = 5;
				titleview.setText("分享到QQ");
				Utils.showToast(context, "正在启动QQ分享,请稍后");
				shareToQQ();
				break;
			}
		}
	};

	/**
	 * Reads the channel id; a missing "id" reads as 0, which matches no case and leaves the
	 * defaults. It then creates both listeners, the Baidu share instance and the default content
	 * before filling the title and input text for that channel.
	 */
	private void init() {
		Intent intent = getIntent();
		id = intent.getExtras().getInt("id");

		clientID = SocialConfig.getInstance(this).getClientId(
				MediaType.BAIDU);
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher));

		mShareContentListener = new ShareContentListener();
		mBaseUiListener = new BaseUiListener();
		sshare = SocialShare.getInstance(this, clientID);
		sharecontent = "亲，你安装了英特尔渠道集分宝了吗，它能分享PC，笔记本等的产品卖点、促销信息、销售技巧等信息，还能赚取销售集分，赶快安装，一起嗨吧";
		content.setTitle(sharecontent);
		content.setContent(sharecontent);
		content.setLinkUrl("https://mobile.example/app/htmlpage.htm");
		content.setImageUri(Uri
				.parse("https://mobile.example/app/images/1.jpg"));

		switch (id) {
		case 2:
			titleview.setText("分享到腾讯微博");
			String input = sp.getString("b.content", sharecontent);
			inputview.setText(input);
			break;
		case 3:
			titleview.setText("分享到微信好友");
			String wxhy = sp.getString("c.content", sharecontent);
			inputview.setText(wxhy);
			break;
		case 4:
			titleview.setText("分享到微信朋友圈");
			String wxpyq = sp.getString("c.content", sharecontent);
			inputview.setText(wxpyq);
			break;
		case 5:
			String sina = sp.getString("d.content", sharecontent);
			inputview.setText(sina);
			titleview.setText("分享到新浪微博");
			break;
		case 6:
			String qzone = sp.getString("e.content", sharecontent);
			inputview.setText(qzone);
			titleview.setText("分享到QQ");
			break;
		case 7:
			String rr = sp.getString("f.content", sharecontent);
			inputview.setText(rr);
			titleview.setText("分享到人人");
			break;
		case 8:
			// The QR case hides the input and the button, so the screen shows only the code and
			// its caption.
			Utils.showToast(context, "加载中");
			inputview.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);

			qrcontent.setVisibility(View.VISIBLE);
			qrview.setVisibility(View.VISIBLE);
			String qr = sp.getString("g.content", sharecontent);
			inputview.setText(qr);
			titleview.setText("扫描二维码分享");
			qrcontent.setText(qr);
			try {
				User u = app.getLoginInfo();
				String qrurl = sp.getString("g.url", sharecontent);
				String url = qrurl + u.getUserId();
				@SuppressWarnings("deprecation")
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.ic_launcher);
				Bitmap bmp = ImageUtils.drawableToBitmap(drawable);
				// initProtrait returns a 100x100 copy of the saved user photo or of bmp, or null
				// when the user info is empty or fails to parse; the branch below scales bmp the
				// same way.
				Bitmap head = initProtrait(bmp);
				if (head == null) {
					Matrix mMatrix = new Matrix();
					float sx = bmp.getWidth();
					float sy = bmp.getHeight();
					// Each side is scaled to 100 independently, e.g. a 144x96 bitmap gets factors
					// 0.694 and 1.042 and becomes 100x100 with its aspect changed.
					mMatrix.setScale(100.0f / sx, 100.0f / sy);
					head = Bitmap.createBitmap(bmp, Math.round(0),
							Math.round(0), Math.round(sx), Math.round(sy),
							mMatrix, true);
				}
				Bitmap yuanjiao = ImageUtils.getRoundedCornerBitmap(head, 14);
				// The code is built at error correction level H, so it keeps enough redundancy for
				// the rounded portrait drawn over its centre on the next line, which changes qrm
				// in place.
				Bitmap qrm = Create2DCodeBitmap(url);
				createQRCodeBitmapWithPortrait(qrm, yuanjiao);
				qrview.setImageBitmap(qrm);

			} catch (WriterException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Picks the best provider for fine accuracy at low power, counting disabled providers too
	 * (enabledOnly false), and returns its cached fix without asking for an update.
	 */
	private Location getLocation() {
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locationManager.getBestProvider(criteria, false);
		return locationManager.getLastKnownLocation(provider);
	}

	/**
	 * Draws portrait scaled into a centred square on qr, changing qr itself, so qr must be
	 * mutable, as the bitmap from Create2DCodeBitmap is. The centre uses the screen width minus
	 * 140, the same side the code was requested at: a 720-pixel screen gives 580, and a 100x100
	 * portrait lands at 240 to 340 on both axes. Below 200 the portrait is drawn at half size.
	 */
	private void createQRCodeBitmapWithPortrait(Bitmap qr, Bitmap portrait) {
		if (portrait == null) {
			portrait = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.icon_small);
		}

		int portrait_W = portrait.getWidth();
		int portrait_H = portrait.getHeight();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 140;
		// 头像居中放在二维码上
		if (width < 200) {
			portrait_W = portrait_W / 2;
			portrait_H = portrait_H / 2;
		}
		int _x = (width - portrait_W) / 2;
		int _y = (width - portrait_H) / 2;
		int _right = _x + portrait_W;
		int _bottom = _y + portrait_H;

		Rect rect1 = new Rect(_x, _y, _right, _bottom);
		Canvas canvas = new Canvas(qr);


		Rect rect2 = new Rect(0, 0, portrait.getWidth(), portrait.getHeight());
		canvas.drawBitmap(portrait, rect2, rect1, null);
	}

	/**
	 * Encodes str as a QR code whose side is the screen width minus 140, using the encoder's
	 * default hints, and copies it into an ARGB_8888 bitmap. Dark modules become opaque black;
	 * light ones stay 0 in the array, which is fully transparent.
	 */
	public Bitmap Create2DCode(String str) throws WriterException {
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 140;

		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, width, width);
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int height = matrix.getHeight();

		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}

			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Reads the "getuserinfo" array from UserInfo.json. For each entry with a non-empty photourl
	 * it tries the bitmap cache, then a file of the same name in the app files directory. A later
	 * entry replaces the result of an earlier one, even with null. It falls back to b, scales to
	 * 100x100, and returns null when the content is empty or anything throws, because the catch
	 * swallows every exception.
	 */
	private Bitmap initProtrait(Bitmap b) {
		String json = FileUtils.read(context, "UserInfo.json");
		Bitmap bmp = null;
		boolean bEmpty = json.equals("");
		try {
			if (!bEmpty) {
				JSONObject object = new JSONObject(json);
				JSONArray array = object.getJSONArray("getuserinfo");
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = (JSONObject) array.get(i);
					String photourl = temp.getString("photourl");
					if (!photourl.equals("")) {
						String imgurl = "https://mobile.example/app/" + photourl;
						bmp = bmpManager.getBitmapFromCache(imgurl);
						if (bmp == null) {
							String filename = FileUtils.getFileName(imgurl);
							String filepath = context.getFilesDir()
									+ File.separator + filename;
							File file = new File(filepath);
							boolean exist = file.exists();
							if (exist) {
								bmp = ImageUtils.getBitmapNoPress(context,
										filename);
							}
						}
					}
				}
				if (bmp == null) {
					bmp = b;
				}
				Matrix mMatrix = new Matrix();
				float sx = bmp.getWidth();
				float sy = bmp.getHeight();
				mMatrix.setScale(100.0f / sx, 100.0f / sy);
				bmp = Bitmap.createBitmap(bmp, Math.round(0), Math.round(0),
						Math.round(sx), Math.round(sy), mMatrix, true);
				return bmp;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Encodes like Create2DCode but with level H and UTF-8, so non-ASCII text encodes. Light
	 * modules are written white, which makes the bitmap opaque, and the array is sized from the
	 * matrix's own dimensions. A WriterException from encode is caught here and gives null instead
	 * of reaching the caller.
	 */
	public Bitmap Create2DCodeBitmap(String str) throws WriterException {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 140;
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, width, width, qrParam);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] data = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (matrix.get(x, y)) {
						data[y * w + x] = 0xff000000;
					}
					else{
						data[y * w + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(data, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Tencent tencent;
	private static final String appid = "YOUR_QQ_APP_ID";

	/**
	 * Builds the QQ share bundle from the "e." preferences and the image URI set in init. The
	 * Tencent SDK call runs on a new thread, and its outcome goes to mBaseUiListener.
	 */
	protected void shareToQQ() {
		String sc = sp.getString("e.content", sharecontent);
		String url = sp.getString("e.url", "");

		final Bundle bundle = new Bundle();
		final Activity activity = this;
		User u = app.getLoginInfo();
		// The user id is appended to the stored base url, as in the Baidu channels.
		bundle.putString("targetUrl", url + u.getUserId());
		bundle.putString("title", sc);
		bundle.putString("description", sc);
		bundle.putString("imageUrl", content.getImageUri()
				.toString());
		bundle.putString("summary", "分享APP赚集分");
		bundle.putString("site", "英特尔渠道集分宝" + appid);

		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQQ(activity, bundle, mBaseUiListener);
			}
		}).start();
	}

	public void shareToQQ(final ShareContent content) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Lays the window's decor view out at the display size, turns on its drawing cache and returns
	 * a copy of that cache as a screen capture.
	 */
	public Bitmap cutScreen() {
		View cv = this.getWindow().getDecorView();

		Display display = this.getWindowManager().getDefaultDisplay();
		cv.layout(0, 0, display.getWidth(), display.getHeight());

		cv.setDrawingCacheEnabled(true);
		return Bitmap.createBitmap(cv.getDrawingCache());
	}

	/**
	 * QQ SDK callbacks. Success shows a toast and reports the share, and the report's answer
	 * closes the activity; error shows a toast and closes; cancel closes.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
			sendToShareResult(shareid, uid, bno);
		}

		protected void doComplete(JSONObject values) {
			Toast.makeText(FxdActivity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(FxdActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
	}

	/**
	 * Reports a finished share with a GET that carries UserID, BatchNo and ShareID. Success and
	 * failure both close the activity, so after a share the screen stays open until the server
	 * answers.
	 */
	public void sendToShareResult(int shareid, String id, String batchno) {
		String url = "https://mobile.example/app/Share/SubmitShareSuccess.aspx?UserID=" + id
				+ "&BatchNo=" + batchno + "&ShareID=" + shareid;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				finish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finish();
			}
		});
	}

	/**
	 * Baidu share callbacks. Each of the three onComplete forms shows a toast and reports the
	 * share; an error shows a toast and closes; a cancel only logs, leaving the screen open for
	 * another try.
	 */
	class ShareContentListener implements IBaiduListener {
		boolean success = false;

		@Override
		public void onComplete(JSONObject data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(FxdActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			sendToShareResult(shareid, uid, bno);
		}

		@Override
		public void onComplete(JSONArray data) {
			Log.d(TAG, "onComplete" + data.toString());
			Toast.makeText(FxdActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			sendToShareResult(shareid, uid, bno);
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onError(BaiduException ex) {
			Log.d(TAG, "onError" + ex.toString());
			Toast.makeText(FxdActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onComplete() {
			Log.d(TAG, "onComplete");
			Toast.makeText(FxdActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			sendToShareResult(shareid, uid, bno);
		}
	}

	/**
	 * Back closes the activity on its first press, not on a repeat; false is returned for every
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
