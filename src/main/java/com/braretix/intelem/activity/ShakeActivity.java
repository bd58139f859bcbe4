/*
 * Runs a shake-to-win screen: it loads the user's shake status, prize pictures and avatar, then
 * turns each qualifying device shake into an animation, a vibration and a server submission.
 * init() fills the shared fields count and hasshake from the status response, and the shake
 * callback reads them to decide whether a shake counts. shake() lowers count after each accepted
 * submission and refreshes the remaining-chances text. The shake listener runs only between
 * onResume and onPause, and is paused for two seconds after each accepted shake.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyViewPagerAdapter;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ToastUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeActivity extends Activity implements ViewPager.OnPageChangeListener {

	LinearLayout.LayoutParams params;
	/*
	 * 固定部分
	 */
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private ImageView upimg;
	private ImageView downimg;
	Vibrator mVibrator;
	// 摇动感应
	ShakeListener mShakeListener = null;
	private boolean hassingup = false;// 已被签到
	/**
	 * Set from the server's shakestatus in init(); while true, every shake only shows the "no
	 * chances" toast.
	 */
	private boolean hasshake = false;// 不可再摇
	private String jf = "5";
	LinearLayout gallery;
	private BitmapManager bmpManager;
	private Context context;
	/*
	 * 战果
	 */
	ImageView userhead;// 头像
	private TextView msgview;// 公告
	private TextView ruleview;// 用户规则
	private TextView shengyuview;// 剩余摇奖次数
	private TextView giftnameview;// 礼品名称
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	/*
	 * 中奖部分
	 */
	List<View> listview = new ArrayList<View>();
	ViewPager bottomContainer;
	MyViewPagerAdapter bottomAdapter;
	LayoutInflater inflater;
	List<View> views = new ArrayList<View>();//轮换排列组

	/**
	 * Remaining shake chances, filled by init() and lowered by shake(); a shake counts only while
	 * this is above zero.
	 */
	private int count = 0;// 剩余摇奖次数
	private boolean show = false;
	/**
	 * Posts the delayed Runnable that ends the vibration and re-arms the shake listener; onPause
	 * clears it.
	 */
	private Handler handler = new Handler();
	Button viewbutton;
	ApplicationContext app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		View activityView = inflater.inflate(R.layout.shake_activity, null);
		setContentView(activityView);
		app = (ApplicationContext) this.getApplication();
		context = this;
		// 头标题
		LinearLayout layoutleft = (LinearLayout) activityView.findViewById(R.id.layout_header_btn_left_id);
		TextView centerTextView = (TextView) activityView.findViewById(R.id.layout_header_title_id);
		centerTextView.setText("摇钱树");
		ImageView leftimage = (ImageView) activityView
				.findViewById(R.id.layout_header_btn_left_image_id);
		leftimage.setImageResource(R.drawable.btn_back);
		ImageView rightButton = (ImageView) activityView.findViewById(R.id.layout_header_btn_right_image_id);
		rightButton.setVisibility(View.INVISIBLE);

		// 图片
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher));
		// 震动
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		viewbutton = (Button) activityView.findViewById(R.id.button1);
		viewbutton.setOnClickListener(showlClickListener);
		/** 摇一摇部分 **/
		mImgUp = (RelativeLayout) activityView
				.findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) activityView
				.findViewById(R.id.shakeImgDown);

		/** 数据 **/
		userhead = (ImageView) activityView.findViewById(R.id.shakeBg);
		msgview = (TextView) activityView.findViewById(R.id.textView1);
		ruleview = (TextView) activityView.findViewById(R.id.rule_content);
		shengyuview = (TextView) activityView
				.findViewById(R.id.shengyu_yaojiangs_id);
		giftnameview = (TextView) activityView
				.findViewById(R.id.activity_yyy_giftname_id);

		gallery = (LinearLayout) activityView
				.findViewById(R.id.activity_xszjf_gallery_id);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		img1 = (ImageView) activityView
				.findViewById(R.id.activity_yqs_img1_id);
		img2 = (ImageView) activityView
				.findViewById(R.id.activity_yqs_img2_id);
		img3 = (ImageView) activityView
				.findViewById(R.id.activity_yqs_img3_id);
		img4 = (ImageView) activityView
				.findViewById(R.id.activity_yqs_img4_id);

		// Must run after the views above are looked up, because its response callback and
		// local-file read write straight into them. The request is asynchronous, so until it
		// answers count stays 0 and shakes are refused.
		init();

		/*
		 * 轮换显示中将信息
		 */
		bottomContainer = (ViewPager) activityView
				.findViewById(R.id.layout_main_bottom_viewpager_id);
		
		bottomContainer.setOnPageChangeListener(this);
		
		// Both pages come from the same layout; only the second gets its gift-name text
		// overwritten, so the first shows whatever the layout holds.
		View img1view = LayoutInflater.from(this).inflate(R.layout.layout_shake_bottom_showpic,
				null);
		View img2view = LayoutInflater.from(this).inflate(R.layout.layout_shake_bottom_showpic,
				null);
		TextView giftnameview2 = (TextView)img2view.findViewById(R.id.activity_yyy_giftname_id);
		giftnameview2.setText("中奖纪录2");
		
		views.add(img1view);
		views.add(img2view);
		

		bottomAdapter = new MyViewPagerAdapter(views);
		bottomContainer.setAdapter(bottomAdapter);
		// 通知适配器改变数据
		bottomAdapter.notifyDataSetChanged();

		
		/** 摇一摇逻辑 **/
		mShakeListener = new ShakeListener(ShakeActivity.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// Both gates must pass: the server allowed shaking and at least one chance
				// remains.
				if (!hasshake && count > 0) {// 次数有了
					startAnim();
					// Stopping the listener keeps repeated shakes from re-triggering while the
					// animation and vibration run.
					mShakeListener.stop();
					startVibrato();
					// The 2000 ms delay matches the two 1000 ms halves of startAnim(), so the
					// listener comes back once the halves have closed again.
					handler.postDelayed(new Runnable() {
						public void run() {
							mVibrator.cancel();
							mShakeListener.start();
						}
					}, 2000);
					// Submitted right away, in parallel with the animation; the count shown on
					// screen changes only when the server answers.
					shake();
				} else {
					//提示
					ToastUtils.showMessageLong(context, "你当前没有摇奖机会!");
				}

			}
		});
		
		layoutleft.setOnClickListener(new View.OnClickListener() {//左按扭事件
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 获取摇奖状态与用户头像
	private void init() {

		// Builds the status request from the logged-in user's id and cookie. The request runs
		// asynchronously, while the local avatar file below is read at once without waiting for
		// it.
		User u = app.getLoginInfo();
		String UserID = u.getUserId();
		String BatchNo = u.getCookie();
		String url = "https://mobile.shakeserver.example/IntelBCET/UserInfo/GetShakeStatus.aspx?UserID="
				+ UserID + "&BatchNo=" + BatchNo;

		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray array = jsonObject.getJSONArray("appproductupdate");
					// Each element overwrites the same views and fields, so with several elements
					// the last one decides count and hasshake.
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonobject = (JSONObject) array.get(i);
						String shakestatus = jsonobject.getString("shakestatus"); // 1表示可以摇
						String itemtitle = jsonobject.getString("itemtitle"); // 公告
						String itemrule = jsonobject.getString("itemrule");	// 用户规则		
						String usershakecount = jsonobject.getString("usershakecount");	// 摇奖的机会
						String giftname = jsonobject.getString("giftname");	// 礼品名称
						String giftphoto1 = jsonobject.getString("giftphoto1");	// 主图
						String giftphoto2 = jsonobject.getString("giftphoto2");	// 备选地址
						String userprizecount = jsonobject.getString("userprizecount");	// 中奖个数

						// An empty prize count counts as zero; any other non-numeric text throws
						// and the catch below drops the rest of the update.
						int prizecount = userprizecount.equals("") ? 0 : Integer.parseInt(userprizecount);
						
							msgview.setText(itemtitle);
							ruleview.setText(itemrule);
							giftnameview.setText("今天摇奖的奖品为:"+giftname);
							if (!TextUtils.isEmpty(giftphoto1)) {
								// prizecount N from 1 to 4 puts the main photo into the first N
								// slots and the alternate photo into the rest. For example, 2
								// gives img1 and img2 giftphoto1, and img3 and img4 giftphoto2.
								// Zero or anything above 4 shows giftphoto2 in all four slots.
								switch (prizecount) {
								case 1:
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img1);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img2);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img3);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img4);

									break;
									
								case 2:
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img1);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img2);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img3);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img4);
									
									break;
									
								case 3:
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img1);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img2);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img3);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img4);
									break;
									
								case 4:
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img1);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img2);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img3);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto1, img4);
									break;

								default:
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img1);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img2);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img3);
									bmpManager.loadNoPressBitmap(
											"https://mobile.shakeserver.example/IntelBCET/"+ giftphoto2, img4);
									break;
								}

							}

						// An empty value means no chances, and a number is used as given. Because
						// this runs after the text views are set, a bad number here still leaves
						// the notice and rule text updated.
						if (usershakecount.equals("")) {
							count = 0;
						} else {
							count = Integer.parseInt(usershakecount);
						}
						
						shengyuview.setText("目前你有" + count + "次摇奖机会");

						// Only the exact string "1" allows shaking; any other value, including
						// empty, blocks it.
						if (shakestatus.equals("1")) {
							hasshake = false;
						} else {
							hasshake = true;
						}
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
		/** 加载用户来自本地 **/
		String json = FileUtils.read(context, "UserInfo.json");
		// Reads the cached user info written elsewhere and loads every non-empty photourl into the
		// single avatar view, each under the same server prefix.
		if (!json.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("getuserinfo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonobject = (JSONObject) jsonArray.get(i);
					String photourl = jsonobject.getString("photourl");	//用户头像地址
					if (!photourl.equals("")) {
						String imgurl = "https://mobile.shakeserver.example/IntelBCET/" +photourl;
						bmpManager.loadNoPressBitmap(imgurl, userhead);	
					}		
				}
			} catch (Exception e) {
			}
		}
	}
	

	/**
	 * Reports one shake to the server; the reply text is shown as-is in a dialog built by Utils.
	 */
	private void shake() {
		User u = app.getLoginInfo();
		String UserID =u.getUserId();
		String BatchNo = u.getCookie();
		String url = "https://mobile.shakeserver.example/IntelBCET/UserInfo/SubmitShake.aspx?UserID="
				+ UserID + "&BatchNo=" + BatchNo;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				try {
					// 校验返回内容是否为JSON
					new JSONObject(content);
					// The local count is lowered only when the reply parses as JSON, and it never
					// goes below zero; the server is not asked again for the real value.
					if(count > 0){
						count -=1;			
					}
					shengyuview.setText("目前你有" + count + "次摇奖机会");
					
					Utils.jsonResultDialog(context, content, "提示信息");
				}catch (Exception e) {
				}
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	/** 上下摇一摇摇动动画 **/
	public void startAnim() {
	
	    // The two halves split apart: the upper one moves up by half its own height over 1000 ms,
	    // and the lower one moves down by the same amount. Each then returns over the next 1000
	    // ms, which the start offset delays until the first move ends. Passing true to
	    // AnimationSet makes each pair share one interpolator.
	    AnimationSet animup = new AnimationSet(true);
	    TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
	    mytranslateanimup0.setDuration(1000);
	    TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
	    mytranslateanimup1.setDuration(1000);
	    mytranslateanimup1.setStartOffset(1000);
	    animup.addAnimation(mytranslateanimup0);
	    animup.addAnimation(mytranslateanimup1);
	    mImgUp.startAnimation(animup);
	
	    AnimationSet animdn = new AnimationSet(true);
	    TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
	    mytranslateanimdn0.setDuration(1000);
	    TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
	    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
	    mytranslateanimdn1.setDuration(1000);
	    mytranslateanimdn1.setStartOffset(1000);
	    animdn.addAnimation(mytranslateanimdn0);
	    animdn.addAnimation(mytranslateanimdn1);
	    mImgDn.startAnimation(animdn);
	}

	/** 摇一摇震动 **/
	public void startVibrato() {
		// In Android's pattern format the first value is a delay: wait 500 ms, vibrate 300 ms,
		// pause 500 ms, vibrate 300 ms, for 1600 ms in all. The -1 means the pattern plays once
		// without repeating.
		mVibrator.vibrate(new long[] { 500, 300, 500, 300 }, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null)
			mShakeListener.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops a pending re-arm Runnable, so the listener isn't restarted while the screen is
		// paused. Because the pattern doesn't repeat, the vibration still ends on its own.
		handler.removeCallbacksAndMessages(null);
		if (mShakeListener != null)
			mShakeListener.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also covers a shake that was interrupted by onPause before its delayed restart ran.
		if (mShakeListener != null)
			mShakeListener.start();
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	
	private View.OnClickListener showlClickListener = new View.OnClickListener() {//展示图片事件
		public void onClick(View v) {
			// The current visibility decides the toggle: a visible gallery is hidden with GONE,
			// which also frees its layout space, and any other state makes it visible.
			boolean show = gallery.getVisibility() == View.VISIBLE;
			if(show){
				gallery.setVisibility(View.GONE);
			}
			else{
				gallery.setVisibility(View.VISIBLE);
			}
		}

	};
	
}
