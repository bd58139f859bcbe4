/*
 * Runs the login screen: it restores saved credentials, checks the typed input and sends it to the
 * login service, storing the session on success. onCreate fills the fields from the `userinfo`
 * preferences, decoding the stored password, and wires the clear buttons, keyboard action, submit,
 * register and forgot-password links. attemptLogin checks the fields locally, then sends the MD5
 * of the password with time and device details through MyHttpClient. A `res` of "1" fills a User
 * in ApplicationContext, saves credentials and moves to StartActivity, while "0" shows a failure
 * dialog. initLBS sets up a location client whose callback asks the server whether the district is
 * served and keeps the returned CountyID.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.StartActivity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.DateUtils;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.util.WenboDecode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends Activity {
    private View mLoginFormView;
    private EditText usernameView;
    private EditText mPasswordView;
    private String username;
    private String mPassword;
    private TextView mLoginStatusMessageView;
    private SharedPreferences sp;
    private Context context;
    private LocationClient mClient;
    private LocationClientOption mOption;
    private String BaiduCityID;
    /**
     * District name from the location fix, with a trailing district, county or city suffix
     * character removed before it is sent to the server.
     */
    private String CountyName="" ;        //百度定位到的区县名
    /**
     * Set only when the city check answers with active "1"; it stays empty otherwise.
     */
    private String CountyID="";             //系统匹配到的CountyID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, since Android throws if window
        // features are requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);                                              //取消标题栏
        setContentView(R.layout.activity_login);
        context=this;
 
        //读取用户名和密码
        sp=this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Both values default to an empty string when nothing has been saved yet, as on the first
        // launch.
        username=sp.getString("username", "");
        mPassword=sp.getString("password", "");
     
        usernameView = (EditText) findViewById(R.id.activity_login_et_username_id);
        usernameView.setText(username);

        mPasswordView = (EditText) findViewById(R.id.activity_login_et_pwd_id);
        // A saved password is the WenboDecode.encode output written after a successful login,
        // decoded here with the same key so the field shows plain text.
        if(mPassword!=""){
        String dcpwd=WenboDecode.decode("PASSWORD_KEY_PLACEHOLDER", mPassword);
        mPasswordView.setText(dcpwd);
        }else{
        mPasswordView.setText(mPassword);
        }
        ImageButton delusername =(ImageButton)findViewById(R.id.activity_login_et_username_del_id);
        ImageButton delpwd =(ImageButton)findViewById(R.id.activity_login_et_pwd_del_id);
        delusername.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				usernameView.setText("");
				
			}
		});
        delpwd.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				mPasswordView.setText("");
				
			}
		});
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key from a hardware keyboard; R.id.login matches a
                // custom IME action id, so either one submits the form.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    // Returning true consumes the action so the keyboard does no default handling.
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusMessageView = (TextView) findViewById(R.id.activity_login_tv_statue_id);


        findViewById(R.id.activity_login_btn_submit_id).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });
        findViewById(R.id.activity_login_tv_reg_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent intent =new Intent();
            	intent.setClass(LoginActivity.this, ZhuceActivity.class);
            	startActivity(intent);
            }
        });
        findViewById(R.id.activity_login_tv_forget_id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WjmmActivity.class);
                startActivity(intent);
            }
        });
    }
    private void initLBS()
    {
    	  //初始化定位
        mOption = new LocationClientOption();
        // GPS, the bd09ll coordinate type and full address details are requested because the
        // callback reads the city code and district.
        mOption.setOpenGps(true);//打开gps
        mOption.setCoorType("bd09ll"); //设置坐标类型      
        mOption.setAddrType("all");
        mOption.setScanSpan(100);
        mClient = new LocationClient(this.getApplicationContext(), mOption);
        //注册位置监听器
        mClient.registerLocationListener(new BDLocationListener() {

			public void onReceivePoi(BDLocation arg0) {
				
			}

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Both values come straight from the fix; when the district is null no request is
				// made and only a toast is shown.
				BaiduCityID=bdLocation.getCityCode();
				CountyName=bdLocation.getDistrict();
				if(CountyName!=null){
				// A name ending in one of the three suffix characters loses that last character,
				// so a three-character name becomes two characters before it is added to the
				// query.
				if(CountyName.endsWith("区")||CountyName.endsWith("县")||CountyName.endsWith("市")){
					CountyName=CountyName.substring(0, CountyName.length()-1);
				}
				
				String uri ="https://mobile.service-host.example/IntelBCET/"+"SystemManage/CheckCity.aspx?BaiduCityID="+BaiduCityID+"&CountyName="+CountyName;
				MyHttpClient.get(uri, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);

							String Active = jo.getString("active");
							String CountyIDs = jo.getString("countyid");
							// "1" keeps the server's county id and "0" shows a closing dialog; any
							// other value changes nothing.
							if(Active.equals("1")){
								CountyID=CountyIDs;
							}else if(Active.equals("0")){

								Utils.showCloseDialog(LoginActivity.this,context, "您所在的区域暂时不能使用此工具，谢谢您的关注");
							}
							
						} catch (Exception e) {
							e.printStackTrace();
		
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Utils.showToast(context, "当前无法获取你所在的位置,请查看网络或者GPS是否打开");
						
					}
				});
			
				}else{
					Utils.showToast(context, "当前无法获取你所在的位置,请查看网络或者GPS是否打开");
				}
			}
		});
    }

    /**
     * Validates the form, then sends the login request asynchronously; the result is handled only
     * in the callbacks, not when this method returns.
     */
    public void attemptLogin() {
        // Reset errors.
        usernameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        username = usernameView.getText().toString();
        // The typed values replace those loaded from preferences, so the request always uses what
        // is currently in the fields.
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(Utils.getErrorChar(getString(R.string.error_field_password)));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
        	CharSequence err = Html.fromHtml("<font color='red'>" + getString(R.string.error_invalid_password) +"</font>");
            mPasswordView.setError(err);
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
        	CharSequence err = Html.fromHtml("<font color='red'>" + getString(R.string.error_field_username) +"</font>");
            usernameView.setError(err);
            focusView = usernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
        	/**
        	 * username:登录名 
			 * password:md5后的密码 
			 * CurrentTime:当前时间 
			 * UserPhoneType:用户终端类型(A:android) 
			 * MachineNo:用户终端硬件编码 
			 * PHoneType:手机型号(公司名+手机型号)
			 * OSV: 操作系统
        	 */
            //加密密码
        	String pwd=Utils.md5(mPassword);
        	
        	//获取当前时间
        	String nowtime=DateUtils.getNowTime();  
        	
        	//获取手机 IMEI号
        	TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        	// getDeviceId needs the READ_PHONE_STATE permission and may return null on devices
        	// without telephony; the value is sent as MachineNo.
        	String imei = telephonyManager.getDeviceId(); 
        	
        	//设置请求参数
        	RequestParams params = new RequestParams();

        	String brand = android.os.Build.MANUFACTURER;
    		String models = android.os.Build.MODEL;
    		String PHoneType=brand+"  "+models;
    		// With manufacturer "B" and model "M1" the result is "B  M1" (two spaces); if the
    		// model is "B M1", it already contains the brand and is used alone.
    		if (models.contains(brand)) {
    			PHoneType = models;
    		}

    		String OSV = android.os.Build.VERSION.RELEASE;
        	
        	params.put("username", username);
        	// Only the MD5 hash is sent; the plain mPassword is kept for the User object and the
        	// encoded preference value.
        	params.put("password", pwd);
			params.put("CurrentTime", nowtime);
			params.put("UserPhoneType", "A");
			params.put("MachineNo", imei);
			params.put("PHoneType", PHoneType);
			params.put("OSV", OSV);
			String requestURL ="https://mobile.service-host.example/IntelBCET/"+"LoginAndroid.aspx";
            //启动登录过程
            MyHttpClient.get(requestURL, params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					// Hides the status text that onStart showed before the request went out.
					mLoginStatusMessageView.setVisibility(View.GONE);

					ApplicationContext app = (ApplicationContext) LoginActivity.this
							.getApplication();
					try {
						JSONObject jo = new JSONObject(result);//登陆返回的json结果
						String res = jo.getString("res");
						// This is a substring test checked before "0", so a value like "10" takes
						// the success branch, and a value with neither digit does nothing.
						if (res.contains("1")) {
							// 登陆成功后后台系统返回的文字，如：登陆成功
							String des = jo.getString("des");
							Toast.makeText(LoginActivity.this, des,
									Toast.LENGTH_LONG).show();

							String uid = jo.getString("userid");
							String Loginname = jo.getString("loginname");
							String uname = jo.getString("username");
							// The server's batchno field is what gets stored as the user's cookie.
							String cookie = jo.getString("batchno");
							String usertype = jo.getString("usertype");
							String ProvinceID = jo.getString("provinceid");
							

							User user = new User();
							user.setUserId(uid);
							// The plain typed password is stored, not the hash sent to the server.
							user.setPassword(mPassword);// 登录的密码
							user.setLoginName(Loginname);
							user.setUsername(uname);
							user.setCookie(cookie);
							user.setUsertype(usertype);
							
							//将获得的信息存储
							app.saveLoginInfo(user);
							
							//将ProvinceID存入perference
							app.setProperty("user.provinceid", ProvinceID);
							Intent intent = new Intent();
							Editor editor = sp.edit();
							// Encoded with the same key that onCreate uses for decoding, so the
							// next launch can pre-fill the password field.
							String enpwd=WenboDecode.encode("PASSWORD_KEY_PLACEHOLDER", mPassword);
							editor.putString("username", username);
							editor.putString("password", enpwd);
							// commit writes synchronously, so the credentials are on disk before
							// this screen finishes.
							editor.commit();
							app.initLoginInfo();
							//登录成功之后跳转到StartActivity
							intent.setClass(LoginActivity.this,StartActivity.class);
							LoginActivity.this.startActivity(intent);
							// overridePendingTransition takes effect only when called right after
							// startActivity, which is why it follows that call directly.
							LoginActivity.this.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							//关闭登录界面
							finish();

						} else if (res.contains("0")) {
							// 登录失败
							Utils.jsonResultDialog(context, result, "登陆失败");
						}

					} catch (Exception e) {
					}
				}

				/*
				 * 开始检测登录
				 */
				@Override
				public void onStart() {
					super.onStart();
					// The status text stays visible until onSuccess or onFailure hides it.
					mLoginStatusMessageView.setVisibility(View.VISIBLE);
				}
			
				/*
				 * 登录请求失败
				 */
				@Override
				public void onFailure(Throwable error, String content) {
					mLoginStatusMessageView.setVisibility(View.GONE);
		            CharSequence err = Html.fromHtml("<font color='red'>网络异常,请稍后重试</font>");
		            // A network failure is reported on the username field, which gets focus so the
		            // error popup shows.
		            usernameView.setError(err);
		            usernameView.requestFocus();
				}
			});
        }
    }

	
	
	
	
}
