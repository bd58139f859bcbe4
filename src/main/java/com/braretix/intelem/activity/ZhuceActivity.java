/*
 * Registration screen: it validates the form, asks the server to text a captcha to the entered
 * mobile number, and submits the account with a single GET request. During setup it loads
 * provinces into a spinner; each province choice fetches its cities and each city choice fetches
 * its counties, so three requests chain from user selections. The static lists back the spinner
 * adapters and are cleared and refilled by each response. CountyID can come from a Baidu location
 * lookup or from the chosen county, and the submit step reads whichever was set last. On success
 * the mobile number and plain password go to ZcxdCompletedActivity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.ui.CustomerSpinner;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuceActivity extends Activity {
	private TimeCount tc;
	private EditText moblieView;
	private EditText usernameView;
	private EditText companyNameView;
	private EditText repasswordView;
	private EditText passwordView;
	private EditText captchaView;
	private Button getcheckcode_button;
	private TextView mLoginStatusMessageView;
	private View mLoginFormView;
	private View mLoginStatusView;
	private CheckBox cbview;
	private Context context;
	private LocationClient mClient;
	private LocationClientOption mOption;
	/**
	 * Sent as UserAddress on submit; it stays empty unless the location callback registered in
	 * initLBS has run.
	 */
	private String address = "";
	private String BaiduCityID = "";
	/**
	 * Written by attemptZhuce on each submit; mobile is also written by the captcha button
	 * listener.
	 */
	private String mobile, realname, companyName, password, CaptchaNo;
	String CountyName;
	/**
	 * Empty until the location check returns active "1" or a county is selected at submit time; it
	 * is sent as CountyID on submit.
	 */
	String CountyID = "";
	/**
	 * These lists are static, so every instance shares them, and each response clears and refills
	 * them. The adapters wrap these same list objects.
	 */
	public static ArrayList<Product> shenglist = new ArrayList<Product>();//省份数据
	public static ArrayList<Product> citylist = new ArrayList<Product>();//城市数据
	public static ArrayList<Product> countyllist = new ArrayList<Product>();//区县数据
	private CustomerSpinner shengspinner; //省份
	private CustomerSpinner cityspinner; //城市
	private CustomerSpinner countyspinner; //区县
	ArrayAdapter<Product> shengAdapter = null;
	ArrayAdapter<Product> cityAdapter = null;
	ArrayAdapter<Product> countyAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcxd_edit);
		((TextView) findViewById(R.id.layout_header_title_id)).setText("注册向导");
		((ImageView) findViewById(R.id.layout_header_btn_left_image_id)).setImageResource(R.drawable.btn_back);
		((ImageView) findViewById(R.id.layout_header_btn_right_image_id)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.activity_zcxd_edit_tv_protocal_id)).setOnClickListener(fwlistenter);//服务条款
		//返回按钮
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		context = this;
		// Counts down 120000 ms with a tick every 1000 ms; for example, 45300 ms left shows as 45
		// on the captcha button.
		tc = new TimeCount(120000, 1000);
		moblieView = (EditText) findViewById(R.id.activity_zcxd_edit_mobile_id);
		usernameView = (EditText) findViewById(R.id.activity_zcxd_edit_username_id);
		companyNameView = (EditText) findViewById(R.id.activity_zcxd_edit_compnay_id);
		repasswordView = (EditText) findViewById(R.id.activity_zcxd_edit_repeatpwd_id);
		passwordView = (EditText) findViewById(R.id.activity_zcxd_edit_pwd_id);
		captchaView = (EditText) findViewById(R.id.activity_zcxd_edit_et_varify_id);
		getcheckcode_button = (Button) findViewById(R.id.activity_zcxd_edit_btn_varify_id);
		getcheckcode_button.setOnClickListener(listener);
		mLoginFormView = findViewById(R.id.zhuce_form);
		mLoginStatusView = findViewById(R.id.zhuce_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.zhuce_status_message);
		cbview = (CheckBox) findViewById(R.id.activity_zcxd_edit_chk_protocal_id);//服务协议
		// Finds the spinners, registers their listeners and starts the province request, all
		// before the submit button is wired.
		init();
		findViewById(R.id.activity_zcxd_edit_btn_submit_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptZhuce();
			}
		});
	}

	private void init() {
		shengspinner = (CustomerSpinner) findViewById(R.id.activity_zhuce_sheng_id);
		cityspinner = (CustomerSpinner) findViewById(R.id.activity_zhuce_city_id);
		countyspinner = (CustomerSpinner) findViewById(R.id.activity_zhuce_county_id);
		// The province list is always requested with the fixed UserID=110.
		String url = "https://mobile.service.example/IntelBCET/SystemManage/getProvince.aspx?UserID=110";
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					JSONArray array = json.getJSONArray("GetProvince");
					shenglist.clear();
					// The "all" entry is added first, so position 0 means no province filter; real
					// entries follow in server order.
					shenglist.add(new Product("all", "全部"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject temp = (JSONObject) array.get(i);
						Product p = new Product();
						String id = temp.getString("provinceid");
						String name = temp.getString("provincename");
						p.setId(id);
						// Display names get three leading spaces, while ids are stored unchanged.
						p.setName("   " + name);
						shenglist.add(p);
					}
					shengspinner.setList(shenglist);
					shengAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, shenglist);
					shengspinner.setAdapter(shengAdapter);
					shengAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
		// Choosing "all" resets the city list to its single "all" entry locally, with no request.
		// Any other province id triggers a request that replaces the city list.
		shengspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Product p = (Product) shengspinner.getSelectedItem();
				String provinceid = p.getId();
				if (provinceid.equals("all")) {
					citylist.clear();
					citylist.add(new Product("all", "全部"));
					cityspinner.setList(citylist);
					cityAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, citylist);
					cityspinner.setAdapter(cityAdapter);
				} else {
					String url = "https://mobile.service.example/IntelBCET/SystemManage/getCity.aspx?ProvinceID=" + provinceid;
					MyHttpClient.get(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							try {
								JSONObject json = new JSONObject(content);
								JSONArray array = json.getJSONArray("getcity");
								// The city list is rebuilt the same way as the province list:
								// cleared, "all" first, then each server entry.
								citylist.clear();
								citylist.add(new Product("all", "全部"));
								for (int i = 0; i < array.length(); i++) {
									JSONObject temp = (JSONObject) array.get(i);
									Product p = new Product();
									String id = temp.getString("cityid");
									String name = temp.getString("cityname");
									p.setId(id);
									p.setName("   " + name);
									citylist.add(p);
								}
								cityspinner.setList(citylist);
								cityAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, citylist);
								cityspinner.setAdapter(cityAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		cityspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Product p = (Product) cityspinner.getSelectedItem();
				String cityid = p.getId();
				// Unlike the province listener, no city id is special-cased, so choosing "all"
				// sends CityID=all.
				String url = "https://mobile.service.example/IntelBCET/SystemManage/getCounty.aspx?CityID=" + cityid;
				MyHttpClient.get(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							JSONArray array = json.getJSONArray("GetCounty");
							// The county list gets no "all" entry, so position 0 is a real county.
							// An empty array leaves the spinner with no items, and submit then
							// keeps the earlier CountyID.
							countyllist.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject temp = (JSONObject) array.get(i);
								Product p = new Product();
								String id = temp.getString("countyid");
								String name = temp.getString("countyname");
								p.setId(id);
								p.setName("   " + name);
								countyllist.add(p);
							}
							countyspinner.setList(countyllist);
							countyAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, countyllist);
							countyspinner.setAdapter(countyAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/*
	 * 初始化百度地图定位
	 */
	private void initLBS() {
		// GPS is enabled, results use the bd09ll coordinate type, full address text is requested,
		// and the scan span is set to 100 ms.
		mOption = new LocationClientOption();
		mOption.setOpenGps(true);
		mOption.setCoorType("bd09ll");
		mOption.setAddrType("all");
		mOption.setScanSpan(100);
		mClient = new LocationClient(getApplicationContext(), mOption);
		/**
		 * 定位监听
		 */
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				BaiduCityID = location.getCityCode();
				address = location.getAddrStr();
				CountyName = location.getDistrict();
				// A null district means no usable fix, so the user is told to check the network or
				// GPS instead.
				if (CountyName != null) {
					// One trailing 区, 县 or 市 is stripped before the lookup; for example, "XY区"
					// becomes "XY".
					if (CountyName.endsWith("区") || CountyName.endsWith("县") || CountyName.endsWith("市")) {
						CountyName = CountyName.substring(0, CountyName.length() - 1);
					}
					String url = "https://mobile.service.example/IntelBCET/SystemManage/CheckCity.aspx?BaiduCityID=" + BaiduCityID + "&CountyName=" + CountyName;
					MyHttpClient.get(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							try {
								JSONObject json = new JSONObject(content);
								String Active = json.getString("active");
								String CountyIDs = json.getString("countyid");
								// An active value of "1" stores the server's county id, "0" shows
								// a dialog saying the area is unsupported, and any other value is
								// ignored.
								if (Active.equals("1")) {
									CountyID = CountyIDs;
								} else if (Active.equals("0")) {
									Utils.showCloseDialog(ZhuceActivity.this, context, "您所在的区域暂时不能使用此工具，谢谢您的关注");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							Utils.showToast(context, "当前无法获取你所在的位置,请查看网络或者GPS是否打开");
						}
					});

				} else {
					Utils.showToast(context, "当前无法获取你所在的位置,请查看网络或者GPS是否打开");
				}

			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}

		});
	}

	/**
	 * Starts the location client on first use, then asks it for a location, which arrives in the
	 * listener registered by initLBS.
	 */
	private View.OnClickListener poiListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mClient.isStarted()) {
				mClient.start();
			}
			mClient.requestLocation();
		}
	};
	private View.OnClickListener listener = new View.OnClickListener() {
		// These are fields of the listener, so they persist between clicks. pass is reset on each
		// click, and focusView holds the last field that failed.
		View focusView = null;
		boolean pass = true;

		@Override
		public void onClick(View v) {
			pass = true;
			//手机号码
			mobile = moblieView.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				moblieView.setError(Utils.getErrorChar("手机号不能为空"));
				focusView = moblieView;
				pass = false;
			}
			// This runs even when the first check failed. For an empty number both checks fail,
			// and the second message is the one left on the field.
			if (mobile.length() != 11) {
				moblieView.setError(Utils.getErrorChar("请输入正确的11位手机号"));
				focusView = moblieView;
				pass = false;
			}
			if (pass) {
				//获取验证码
				String requestURL = "https://mobile.service.example/IntelBCET/Register/getCaptcha.aspx?LoginName=" + mobile;
				MyHttpClient.get(requestURL, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						Utils.showToast(context, "获取验证码失败");
					}

					@Override
					public void onStart() {
						super.onStart();
						tc.start();
						getcheckcode_button.setBackgroundResource(R.drawable.btn_green_gray);
					}

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json = new JSONObject(content);
							String res = json.getString("res");
							// The checks use contains, not equals, and "1" is tested first, so a
							// value such as "10" counts as success.
							if (res.contains("1")) {
								Utils.showToast(context, "验证码发送成功");
							} else if (res.contains("0")) {
								String rmsg = "该手机号已注册,如忘记密码,可以点击 -忘记密码-> 找回密码";
								// Each comma becomes a line break, splitting the message over
								// several lines.
								rmsg = rmsg.replace(",", "\n");
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								// The dialog cannot be cancelled, so the only way out is its
								// button. That button opens WjmmActivity and finishes this screen.
								builder.setCancelable(false);
								builder.setTitle("温馨提示").setMessage(rmsg).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
										Intent intent = new Intent();
										intent.setClass(context, WjmmActivity.class);
										startActivity(intent);//忘记密码
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										finish();
									}
								}).create().show();
							} else {
								Utils.showResultDialog(context, "验证码获取失败");
							}
						} catch (JSONException e) {

						}

					}
				});
			} else {
				focusView.requestFocus();
			}
		}
	};

	/**
	 * Fields are checked in order, and only the first failure gets an error and focus. The request
	 * is sent only when all checks pass and the agreement box is ticked. Only the mobile and
	 * company errors are cleared first.
	 */
	public void attemptZhuce() {
		// Reset error
		moblieView.setError(null);
		companyNameView.setError(null);
		mobile = moblieView.getText().toString();
		companyName = companyNameView.getText().toString();
		password = passwordView.getText().toString();
		String repwd = repasswordView.getText().toString();
		CaptchaNo = captchaView.getText().toString();
		realname = usernameView.getText().toString();
		// 手机号
		if (TextUtils.isEmpty(mobile)) {
			moblieView.setError(Utils.getErrorChar("手机号不能为空"));
			moblieView.requestFocus();
		} else if (mobile.length() != 11) {
			moblieView.setError(Utils.getErrorChar("请输入正确的11位手机号"));
			moblieView.requestFocus();
		}
		// 用户昵称
		else if (TextUtils.isEmpty(realname)) {
			usernameView.setError(Utils.getErrorChar("用户昵称不能为空"));
			usernameView.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			passwordView.setError(Utils.getErrorChar("请输入密码"));
			passwordView.requestFocus();
		} else if (password.length() < 6) {
			passwordView.setError(Utils.getErrorChar("密码至少为6位数字或字母组合"));
			passwordView.requestFocus();
		} else if (!password.equals(repwd)) {
			repasswordView.setError(Utils.getErrorChar("两次输入密码不一致"));
			repasswordView.requestFocus();
		} else if (TextUtils.isEmpty(CaptchaNo)) {
			captchaView.setError(Utils.getErrorChar("请输入收到的验证码"));
			captchaView.requestFocus();
		} else if (!cbview.isChecked()) {
			Utils.showResultDialog(context, "请勾选 英特尔隐私保护条款", "确认信息");
			cbview.requestFocus();
		}
		//提交注册
		else {
			mLoginStatusMessageView.setText(R.string.zhuce_progress_signing_in);
			showProgress(true);
			// A selected county overrides any CountyID set by the location lookup.
			if (countyspinner.getSelectedItem() != null) {
				CountyID = ((Product) countyspinner.getSelectedItem()).getId();
			}
			// realname, companyName and address are passed through Uri.encode. mobile, CaptchaNo
			// and CountyID are inserted as typed. The password goes through Utils.md5, ShareID is
			// always 0 and ParentUserID is empty.
			String requestURL = "https://mobile.service.example/IntelBCET/Register/UserRegister.aspx?LoginName="
					+ mobile + "&CaptchaNo=" + CaptchaNo + "&RealName=" + Uri.encode(realname) + "&Password=" + Utils.md5(password)
					+ "&CompanyFullName=" + Uri.encode(companyName) + "&ShareID=" + 0 + "&UserAddress=" + Uri.encode(address) + "&ParentUserID="
					+ "&CountyID=" + CountyID;
			MyHttpClient.get(requestURL, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The progress view is hidden before the result is parsed, so the form returns
					// for every outcome.
					showProgress(false);
					try {
						JSONObject json = new JSONObject(content);
						String res = json.getString("res");
						// Here res must equal "1" exactly. Success opens the completion screen
						// with the mobile number and password, without finishing this one. A res
						// of "0" marks the captcha field, and any other value shows the raw
						// response.
						if (res.equals("1")) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("username", mobile);
							bundle.putString("password", password);
							intent.putExtras(bundle);
							intent.setClass(ZhuceActivity.this, ZcxdCompletedActivity.class);
							startActivity(intent);
						} else if (res.equals("0")) {
							captchaView.setError(Utils.getErrorChar("验证码错误"));
							captchaView.requestFocus();
						} else {
							Utils.showResultDialog(context, content, "注册失败!");
						}
					} catch (JSONException e) {
						// Unparseable JSON shows the exception message in a dialog.
						Utils.showResultDialog(context, e.getMessage());
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					showProgress(false);
					Utils.showResultDialog(context, "服务器连接异常");
				}
			});
		}
	}

	/**
	 * Switches between the progress UI and the registration form.
	 */

	private void showProgress(final boolean show) {
		// Exactly one of the two views is visible: the status view while a request runs, and the
		// form otherwise.
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Drives the captcha button: it locks the button with a seconds-left label during the
	 * countdown, then restores it.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the text, clickability and background that the captcha request's onStart
			// had replaced.
			getcheckcode_button.setText("重新发送验证码");
			getcheckcode_button.setClickable(true);
			getcheckcode_button.setBackgroundResource(R.drawable.btn_green_selector);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Making the button unclickable on every tick keeps it locked for the whole countdown.
			getcheckcode_button.setClickable(false);
			getcheckcode_button.setText(millisUntilFinished / 1000 + "秒后可重新发送");

		}

	}

	/**
	 * Opens FwtkActivity; onCreate attaches it to the protocol text view.
	 */
	private View.OnClickListener fwlistenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ZhuceActivity.this, FwtkActivity.class);
			startActivity(intent);
		}
	};
}
