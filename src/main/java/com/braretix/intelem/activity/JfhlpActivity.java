/*
 * Builds the points-exchange screen. It wraps a tabbed ViewPager of four gift categories in a
 * header that has back and cart buttons, then asks the server for the user's points. onCreate
 * inflates the shared container layout, puts the tab content inside it, sets up the header views
 * and creates the cart badge. It calls getUserTotalScore last, because that method's callback
 * needs the badge and score view already assigned. The response handler writes the current score
 * into the header, stores score values through ApplicationContext.setProperty and sets the badge
 * from the cart count.
 */
package com.braretix.intelem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.MyFragmentPagerAdapter;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.widget.BadgeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分商店
 */
public class JfhlpActivity extends FragmentActivity {

	/**
	 * Category tab titles, passed together with ID to MyFragmentPagerAdapter.
	 */
	private static final String[] CONTENT = new String[] { "家用电器", "数码办公", "食品饮料", "生活起居" };

	private static final int ID = 3;

	// 使用到的控件的声明
	LinearLayout btnMenu;
	PopupWindow pop;
	ListView listview;
	TextView numtext;
	ApplicationContext app;
	/**
	 * These are static, so they hold the views of the most recently created instance; currentscore
	 * and gwcount are both assigned the same header text view.
	 */
	public static TextView currentscore;
	public static TextView gwcount;
	public static BadgeView bv_count;
	private int sum = 0;
	private Context context; // 上下文
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		context = this;
		
		app = ((ApplicationContext) getApplication());
		// 初始化View(Header,Tabs)
		View activityView = inflater.inflate(R.layout.activity_container, null);
		View contentView = inflater.inflate(R.layout.tabs_jfhlp_container, null);
		// 设置左右两边的按钮
		LinearLayout layoutleft = (LinearLayout) activityView.findViewById(R.id.layout_header_btn_left_id);
		LinearLayout layoutright = (LinearLayout) activityView.findViewById(R.id.layout_header_btn_right_id);
		// 给按钮添加监听器..
		layoutleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right header button opens the cart screen with an explicit intent.
		layoutright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳办到购物车
				Intent intent = new Intent();
				intent.setClass(JfhlpActivity.this, GwcActivity.class);
				startActivity(intent);
			}
		});

		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), ID,
				CONTENT);
		ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		FrameLayout flcontent = (FrameLayout) activityView.findViewById(R.id.view_container_id);

		// The tab content fills the container's frame before setContentView makes the
		// header-plus-tabs tree the window content.
		flcontent.addView(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		setContentView(activityView);
		
		// 设置views
		final TextView textView = (TextView) activityView.findViewById(R.id.layout_header_title_id);
		textView.setText("集分兑换");
		final ImageView iv_left = (ImageView) activityView.findViewById(R.id.layout_header_btn_left_image_id);
		iv_left.setImageResource(R.drawable.btn_back);

		ImageView rv = (ImageView) activityView.findViewById(R.id.layout_header_btn_right_image_id);
		rv.setImageResource(R.drawable.icon_jfdh_right);

		gwcount = (TextView) activityView.findViewById(R.id.layout_header_btn_right_text_id);

		// The badge is attached to the cart icon rv; only the score response handler shows or
		// hides it.
		bv_count = new BadgeView(this, rv);

		bv_count.setGravity(Gravity.CENTER);
		bv_count.setBackgroundResource(R.drawable.unread_hint);
		bv_count.setIncludeFontPadding(false);
		// 角标位置
		bv_count.setBadgePosition(6);

		bv_count.setTextSize(9);
		bv_count.setTextColor(Color.WHITE);

		currentscore = (TextView) activityView.findViewById(R.id.layout_header_btn_right_text_id);
		// This call must stay after the assignments above, because its callback uses bv_count and
		// currentscore.
		this.getUserTotalScore();

	}

	// 获取用户积分并更新购物车角标
	private String getUserTotalScore() {

		// The request is asynchronous: the method returns an empty string at once, and all view
		// and property updates happen later in onSuccess. UserID and the login cookie, sent as
		// BatchNo, go in the query string.
		User u = app.getLoginInfo();
		String UserID = app.getUid();
		String BatchNo = u.getCookie();

		String url = "https://mobile.service.example/IntelBCET/Gift/GetUserIntegral.aspx?UserID=" + UserID
				+ "&BatchNo=" + BatchNo;

		MyHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				try {

					// 包装json数据
					JSONObject jsonObject = new JSONObject(content);

					// A missing key or a non-array value throws here, which lands in the catch and
					// shows the read-failure toast. The fields below that are read but not kept
					// still throw if absent.
					JSONArray jsonarry = jsonObject.getJSONArray("getuserintegral");

					for (int i = 0; i < jsonarry.length(); i++) {

						JSONObject temp = (JSONObject) jsonarry.opt(i);

						// 用户ID
						temp.getString("userid");
						// 用户累计分值
						String totalintegral = temp.getString("totalintegral");
						// 用户累计已消费分值
						temp.getString("leijixiaofeiintegral");
						// 用户当前总计分值
						String currenttotalintegral = temp.getString("CurrentTotalIntegral");
						// 用户当季代销商出货量达标数量
						String SellThroughRightQTY = temp.getString("SellThroughRightQTY");
						// 用户当季代销商出货量达标后领奖规则
						String prizerule = temp.getString("prizerule");
						// 用户当季代销商出货量达标后领取奖励次数
						String UserProfile = temp.getString("UserProfile");
						
						 // Badge text: 150 items gives "99+", 5 gives "5", and 0 hides the badge.
						 // This runs once per array element, so the last element's values are the
						 // ones left on screen.
						 int count = GwcActivity.getListSum(context);  
						 
						String sum = String.valueOf(count); 
						
						if (count>100) {  
							count = 99;  
							sum = String.valueOf(count)+"+";  
						}  
						
						
						if (count > 0) {
							bv_count.setText(sum);
							bv_count.show();
						} else {
							bv_count.hide();
						}
						// The prize rule is kept as the badge view's tag rather than displayed.
						bv_count.setTag(prizerule);
						currentscore.setText(currenttotalintegral);
						// Stores the score fields as application properties under the user.* keys.
						app.setProperty("user.score", currenttotalintegral);
						app.setProperty("user.totalscore", totalintegral);
						// 用户当季代销商出货量达标数量
						app.setProperty("user.sellthroughrightqty", SellThroughRightQTY);

						app.setProperty("user.userprofile", UserProfile);

					}

				} catch (Exception ex) {
					Utils.showToast(context, "集分读取失败,请稍后重试");
				}

			}

			// Network failures are ignored: the score and badge keep what they showed before, and
			// no message appears.
			@Override
			public void onFailure(Throwable error, String content) {
			}

		});

		return "";
	}

}
