/*
 * Runs the app's start screen. It shows a splash layout and makes sure the local SQLite tables
 * exist. When a one-second animation ends, it chains server calls, each started from the callback
 * of the one before: a version check that may prompt for an update, an automatic login with the
 * stored user, a location fix, and an ad lookup. That chain routes the user to the guide, main or
 * login screen. The steps share state through the application object's properties and login info,
 * and through the piclist field.
 */
package com.braretix.intelem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.braretix.intelem.activity.GuideActivity;
import com.braretix.intelem.activity.LoginActivity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.AppUpdate;
import com.braretix.intelem.util.DataCleanManager;
import com.braretix.intelem.util.DateUtils;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ToastUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash activity whose steps run in a fixed order, because each asynchronous handler starts the
 * next: checkUpdate, then redirectTo, then initLBS, then showAdView.
 */
@SuppressLint("NewApi")
public class StartActivity extends Activity {
	/**
	 * product.db holds the catalogue tables; maidian.db holds the MaiDians, UserMaiDians and
	 * Shopcart tables, as created in init.
	 */
	private static final String MAIDIAN_DATABASE_NAME = "maidian.db";
	private static final String PRODUCT_DATABASE_NAME = "product.db";
	/**
	 * Every CREATE statement uses "if not exists", so init can run them on each launch without
	 * error; all ids are text primary keys.
	 */
	private static final String CREATE_TABLE_ProductType = "create table if not exists ProductType (id text primary key ,name text,faactive text)";
	private static final String CREATE_TABLE_ProductBrands = "create table if not exists ProductBrands (id text primary key ,name text,englishname text)";
	private static final String CREATE_TABLE_SHOPCART = "create table if not exists Shopcart (id text primary key ,type INTEGER,counts INTEGER,name text,score INTEGER,picpath text,address text,area text,skuid text)";
	private static final String CREATE_TABLE_Product = "create table if not exists Product (id text primary key ,typeid text,brandsid text,productname text,productintegral tex,prizeyn text,banchyn text,showinsellthrough text,maidianfireintegral text,opensn text)";
	private static final String CREATE_TABLE_MAIDIANS = "create table if not exists MaiDians (id text primary key ,title text,content text,zan text,time text,realname text,typename text,brandname text,model text)";
	private static final String CREATE_TABLE_USER_MAIDIANS = "create table if not exists UserMaiDians (id text primary key ,content text)";
	/**
	 * Application object used as the shared store; every step reads or writes its properties and
	 * login info.
	 */
	ApplicationContext app;
	private Context context;
	private LocationClient mClient;
	private LocationClientOption mOption;
	/**
	 * Set true only for the network names WIFI, 联通3G or 4G-LTE, and never reset to false in this
	 * class.
	 */
	private boolean isHighSpeed = false;
	private TextView tvshow;
	/**
	 * Filled with ad image URLs in showAdView and handed on as the piclist extra; it is only
	 * appended to, never cleared.
	 */
	private  ArrayList<String> piclist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws when the
		// feature is requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);
		tvshow = (TextView) findViewById(R.id.textView1);
		
		context = this;
		app = (ApplicationContext) this.getApplication();
		// init runs synchronously before the animation starts, so the tables exist before any
		// network step can touch them.
		init();
		
		// Going from 0.99 to 1.0 alpha looks almost constant, so the animation acts as a
		// one-second timer whose end starts the network chain.
		AlphaAnimation aa = new AlphaAnimation(0.99f, 1.0f);
		aa.setDuration(1000);
		view.startAnimation(aa);
		
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				  // The toast only informs the user; checkUpdate still runs offline, and its
				  // failure handler then shows the close dialog.
				  if (!app.isNetworkConnected()){
					  Toast.makeText(StartActivity.this,"当前网络不可用,请检查网络连接!", Toast.LENGTH_LONG).show();
				  }
				  else{
					  String netinfo=app.getNetInfo();
					  
					  Toast.makeText(StartActivity.this,"当前网络"+netinfo, Toast.LENGTH_LONG).show();
					  if (netinfo.equals("WIFI")||netinfo.equals("联通3G")||netinfo.equals("4G-LTE")){
						  isHighSpeed=true;
					  }
				  }
				
				checkUpdate();
			}
		});
		ExitManager.getInstance().addActivity(this);
	}
  
	/**
	 * Compares the version code reported by getVerCode with the stored one. If the installed code
	 * is higher, for example 12 against 11, it wipes the databases, stores 12 under app.vid and
	 * resets app.aid and app.typeid to 0; the tables are then recreated below.
	 */
	private void init() {
		int vcode = ApplicationContext.getVerCode(context);
       int localvcode=app.getLocalVerCode(context);
		if (vcode>localvcode){
			DataCleanManager.cleanDatabases(context);
			app.setProperty("app.vid", vcode+"");
			app.setProperty("app.aid", "0");
			app.setProperty("app.typeid", "0");
			app.setProperty("app.aid", "0");
		}
		// openOrCreateDatabase creates the file if it is missing; both handles are closed once the
		// schema is in place.
		SQLiteDatabase db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
		SQLiteDatabase db2 = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.execSQL(CREATE_TABLE_ProductType);
		db.execSQL(CREATE_TABLE_ProductBrands);
		db.execSQL(CREATE_TABLE_Product);
		db2.execSQL(CREATE_TABLE_MAIDIANS);
		db2.execSQL(CREATE_TABLE_USER_MAIDIANS);
		db2.execSQL(CREATE_TABLE_SHOPCART);
		db.close();
		db2.close();
		
    
		
	}

	/**
	 * Asks the server for version data, stores the data-update ids, and either shows an update
	 * dialog or moves on to redirectTo.
	 */
	private void checkUpdate() {
      // Compared by exact string equality, so any difference triggers the dialog, older or newer;
      // "1.2" and "1.2.0" count as different.
      final String vername=ApplicationContext.getVerName(this);
		String url = "https://mobile.vendor.example/IntelBCET/SystemManage/Version.aspx?UserID=111&UserPhoneType=A";
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				  Utils.showCloseDialog(StartActivity.this, context, "网络不给力啊!");				
			}

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonobj = new JSONObject(content);
					// Each entry in the version array is handled in turn: its ids are saved as
					// newpid and newtypeid before the version compare, so with several entries the
					// last one's ids remain.
					JSONArray jsonarry = jsonobj.getJSONArray("version");
					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject json = (JSONObject) jsonarry.opt(i);
						final String strversion = json.getString("strversion");
						final String vstatus = json.getString("vstatus");
						final String downurl = json.getString("resourceurl");
						String producttypeupdateid = json.getString("producttypeupdateid");
						String dataupdateid = json.getString("dataupdateid");
						app.setProperty("newpid", dataupdateid);
						app.setProperty("newtypeid", producttypeupdateid);
						if (!vername.equals(strversion)){
						String VerSionInfo = json.getString("VerSionInfo");
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							// The dialog can't be cancelled, so the user must press one of its
							// buttons.
							builder.setCancelable(false);
							builder.setIcon(R.drawable.icon_small);
							builder.setTitle("发现新版本");
							builder.setPositiveButton("立即更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											MyHttpClient.downloadAPK(context, downurl);
										}
									});
							// With vstatus "1" no negative button is added, so the only way
							// forward is the download; any other value adds "下次再说", which
							// continues to redirectTo.
							if (vstatus.equals("1")) {
								builder.setMessage("发现新版本:" + strversion
										+ ",新版更新内容:\n"
										+ VerSionInfo + "更新后才能使用!");
							}
							else{
									builder.setMessage("发现新版本:" + strversion
											+ ",新版更新内容:"
											+ VerSionInfo);
									builder.setNegativeButton("下次再说",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
													redirectTo();
												}
											});
								}
							builder.show();
						}
						else{
							redirectTo();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A missing key or malformed JSON leads to the same close dialog as a network
					// failure.
					Utils.showCloseDialog(StartActivity.this, context, "网络不给力啊!");
				}
			}

			@Override
			public void onStart() {
				tvshow.setText("正在检查更新");
			}
		});

	}
	
	/**
	 * Configures the location client with GPS on, bd09ll coordinates, full address data and a 100
	 * ms scan span, then starts it and requests a fix. Each fix is handled by the listener below.
	 */
	private void initLBS() {
	       mOption = new LocationClientOption();
	       mOption.setOpenGps(true);
	       mOption.setCoorType("bd09ll");//设置返回值的坐标类型。
	       mOption.setPriority(2);// 设置定位优先级
	       mOption.setAddrType("all");
	       mOption.setScanSpan(100);
	       mClient = new LocationClient(getApplicationContext(), mOption);
	       mClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) 
				{
					// The raw values are stored first, so something is saved even when the fix has
					// no usable city code.
					String code=location.getCityCode();
					String address=location.getAddrStr();
					String CountyName=location.getDistrict();
					String cityname=location.getCity();
					app.setProperty("user.cityid",code);
					app.setProperty("user.location",address);
			        app.setProperty("user.cityname", cityname);
			        app.setProperty("user.countyname", CountyName);
			        // Drops a trailing 区, 县 or 市 only from names longer than two characters: "海淀区"
			        // becomes "海淀", while a two-character name such as "东区" is kept whole.
			        if (CountyName!=null&&CountyName.length()>2){
			        	if (CountyName.endsWith("区")||CountyName.endsWith("县")||CountyName.endsWith("市")){
			        		CountyName=CountyName.substring(0, CountyName.length()-1);	
				    	}	
			           }
					
			        // There are three cases. A city code other than "0" goes straight to the ad
			        // lookup and stops the client. With no code but a district,
			        // AppUpdate.GetBaiduID is called and the stored user.cityid is then read back.
			        // With neither, the ad lookup runs with the raw code and the client is not
			        // stopped.
			        if ((code!=null)&&(!code.equals("0"))){
						showAdView(code,CountyName);
						app.setProperty("user.cityid",code);
						app.setProperty("user.location",address);
				        app.setProperty("user.cityname", cityname);
				        // This overwrites the raw district stored above with the shortened name.
				        app.setProperty("user.countyname", CountyName);
				        mOption.setOpenGps(false);
				        mClient.stop();
			        }
			        else if ((CountyName!=null)){
			        	    app.setProperty("user.location",address);
			        	    app.setProperty("user.countyname", CountyName);
			        	    AppUpdate.GetBaiduID(context,CountyName,app.getUid());
			        	    code=app.getProperty("user.cityid");
			        	    
			        	    showAdView(code,CountyName);
					        mOption.setOpenGps(false);
					        mClient.stop();
			        }
			        else{
						showAdView(code,CountyName);	
						ToastUtils.showMessage(context, "当前无法获取你所在的位置,请查看网络或者GPS是否打开!");
					}
			
				        
				}

				@Override
				public void onReceivePoi(BDLocation poi) {

				}
			});
	        mClient.start();
	        mClient.requestLocation();
		}
	
	
	
	/**
	 * Asks the server which ad images to show for this user, city and district, checks whether
	 * each one is already cached on the sd card, and opens the next screen.
	 */
	private void showAdView(String baiduid,String countyname){
		User u = app.getLoginInfo();
		// Only reached through initLBS, which redirectTo calls after a stored user was found and
		// the login succeeded.
		String UserID=u.getUserId();
		String url = "https://mobile.vendor.example/IntelBCET/SystemManage/ShowProduct.aspx?UserPhoneType=A&UserID="+UserID+"&BaiduCityID="+baiduid+"&CountyName="+countyname;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
		       Utils.showCloseDialog(StartActivity.this, context, "连接失败,请检查网络连接!");
			}
    
			@Override
			public void onSuccess(String content) {
				  // This stays true only if every listed image file exists locally. An
				  // empty-string showproduct, any missing file or a parse error sets it false. An
				  // empty JSON array leaves it true, so the guide opens with an empty list.
				  boolean hasfind=true;
				 try {
					 JSONObject json = new JSONObject(content);
					 if (json.getString("showproduct").equals("")){
						  app.hasfind="";
						  hasfind=false;
					 }
					 else{
						 JSONArray array = json.getJSONArray("showproduct");
						 for (int i = 0; i < array.length(); i++) {
							 JSONObject obj = (JSONObject) array.get(i);
							 String url = obj.getString("itemurl");
							 String filename=FileUtils.getFileName(url);
							 piclist.add(url);
							 // Files are matched by the name taken from each URL; this code only
							 // checks whether they exist and downloads nothing.
							 File dir = new File("/sdcard/intelem/imgad/");
							 if (!dir.exists()){
								 dir.mkdirs();
							 }
							 String filepath="/sdcard/intelem/imgad/"+filename;
							 File file = new File(filepath);
							 if (file.exists()){
								 app.hasfind="find";
							 }else{
								 hasfind=false;
								 app.hasfind="no";
							 }
						 }
					 }  
		       	} catch (Exception e) {
		       		app.hasfind="no";
		       		hasfind=false;
				}
				 // All images are cached, so the guide opens; otherwise the main screen opens.
				 // Only the guide branch calls finish.
				 if (hasfind){
					  Intent intent = new Intent(StartActivity.this, GuideActivity.class);
				       intent.putExtra("piclist", piclist);
				      StartActivity.this.startActivity(intent);
				      StartActivity.this.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
				      finish();
			     }else{
			    	  app.hasfind="no";
			    	  Intent intent = new Intent(StartActivity.this, MainActivity.class);
					  intent.putExtra("piclist", piclist);
					  StartActivity.this.startActivity(intent);
					  StartActivity.this.overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);

			     }  
		          }
	})  ; 
	}
	
	/**
	 * Logs in again with the stored user. If there is no stored user, a failed request or a
	 * rejected login, it opens LoginActivity and finishes; on success it refreshes the login info
	 * and starts location.
	 */
	private void redirectTo() 
	{
		final User u = app.getLoginInfo();
		if (u!=null){
		// The server receives the MD5 of the stored password, not the password itself.
		String pwd=Utils.md5(u.getPassword());
		String nowtime= DateUtils.getNowTime();
		// getDeviceId needs the READ_PHONE_STATE permission.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		String brand = Build.MANUFACTURER;
		String models = Build.MODEL;
		String PHoneType=brand+"  "+models;
		// Avoids repeating the brand: brand B with model "B7" gives "B7", while model "Z7" gives
		// "B  Z7", with two spaces.
		if (models.contains(brand)){
			PHoneType=models;
		}
		String OSV=Build.VERSION.RELEASE;
		RequestParams params = new RequestParams();
		params.put("username", u.getLoginName());
		params.put("password", pwd);
		params.put("CurrentTime", nowtime);
		params.put("UserPhoneType", "A");
		params.put("MachineNo", imei);
		params.put("PHoneType", PHoneType);
		params.put("OSV", OSV);
		String url = "https://mobile.vendor.example/IntelBCET/LoginAndroid.aspx";
		MyHttpClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				 Intent intent = new Intent(StartActivity.this, LoginActivity.class);
				 startActivity(intent);
				 overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				 finish();
			}

			@Override
			public void onSuccess(String content) {
				// The body counts as success if it contains the character 1 anywhere. If the parse
				// that follows throws, the empty catch skips saving the user, but initLoginInfo
				// and initLBS still run.
				if (content.contains("1")) {
					try {
						JSONObject json = new JSONObject(content);
						String des = json.getString("des");
						Toast.makeText(StartActivity.this, des, Toast.LENGTH_SHORT)
								.show();
						String uid = json.getString("userid");
						String Loginname = json.getString("loginname");
						String uname = json.getString("username");
						String cookie = json.getString("batchno");
						String usertype = json.getString("usertype");
						String ProvinceID = json.getString("provinceid");
						// The rebuilt user keeps the stored plain password, and the server's
						// batchno is kept as its cookie.
						User user = new User();
						user.setUserId(uid);
						user.setPassword(u.getPassword());
						user.setLoginName(Loginname);
						user.setUsername(uname);
						user.setCookie(cookie);
						user.setUsertype(usertype);
						app.saveLoginInfo(user);
						app.setProperty("user.provinceid", ProvinceID);
						
					} catch (Exception e) {
					}
					app.initLoginInfo();
					initLBS();
			
				} else {
					 Intent intent = new Intent(StartActivity.this, LoginActivity.class);
					 startActivity(intent);
					 overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					 finish();
				}
			}

			@Override
			public void onStart() {
				tvshow.setText("正在登陆");
			}
		});
	} else {
 	 Intent intent = new Intent(this, LoginActivity.class);
	 startActivity(intent);
	 overridePendingTransition(R.anim.push_left_in,
			R.anim.push_left_out);
	 finish();
	}
	}
	
	/**
	 * Performs a blocking HTTPS GET that trusts only the certificate read from the assets file, so
	 * callers must run it off the UI thread. It returns the body with its lines joined, or an
	 * empty string on a non-200 status or any error.
	 */
	public String requestHTTPSPage(String mUrl) {

		//从assets目录下读取证书文件
		InputStream ins = null;
		//用来返回
		String result = "";
		try {
			ins = context.getAssets().open("bjcric.cer");

			CertificateFactory cerFactory = CertificateFactory
					.getInstance("X.509");
			Certificate cer = cerFactory.generateCertificate(ins);
			// A PKCS12 store from the BC provider, loaded empty so that it holds only the one
			// trusted entry added next.
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
			keyStore.load(null, null);
			keyStore.setCertificateEntry("trust", cer);
			SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
			// Registering this scheme for https on port 443 replaces this client's default, so
			// only servers presenting the bundled certificate are accepted.
			Scheme sch = new Scheme("https", socketFactory, 443);
			HttpClient mHttpClient = new DefaultHttpClient();
			//注册只信任该证书的https方案
			mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
			
			
			HttpGet request = new HttpGet();
			try {
				request.setURI(new URI(mUrl));
				HttpResponse response = mHttpClient.execute(request);

				if (response.getStatusLine().getStatusCode() != 200) {
					// Aborting releases the connection without reading the body.
					request.abort();
					return result;
				}
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					// readLine strips line terminators, so "a\nb" comes back as "ab".
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					result = buffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						reader.close();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}finally{
			// The asset stream is closed here on every path, including the early return for a
			// non-200 status.
			if(ins!=null){
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}


}
