/*
 * Runs a shake-to-draw prize screen. A shake plays an animation on two panels, vibrates the device
 * and asks the server to record a draw. The screen then shows the result and rebuilds a paged
 * strip of prize images. onCreateView wires the views, then calls init, which loads the remaining
 * draw count, the rule text and the avatar, and showprizePic, which builds the prize pages; after
 * that the shake listener drives startAnim, startVibrato and shake. The field count holds the
 * remaining draws, and the enabled flag of msgview works as a busy lock: shakes are ignored while
 * it is true. The listener is stopped in onPause and onDestroy, and restarted in onResume and
 * three seconds after each shake if the fragment is still resumed.
 */
package com.braretix.intelem.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.Fxd2Activity;
import com.braretix.intelem.activity.JpxqActivity;
import com.braretix.intelem.activity.ShakeListener;
import com.braretix.intelem.activity.ShowZhongjiangActivity;
import com.braretix.intelem.adapter.MyViewPagerAdapter;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.ImageUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShakeFragment extends Fragment implements ViewPager.OnPageChangeListener{


	ShakeListener mShakeListener = null;
	ImageView userhead;
	private BitmapManager bmpManager;
	/**
	 * Static, so its enabled state is shared across instances; besides showing the title text,
	 * enabled=true marks a draw or dialog in progress and makes onShake return early.
	 */
	public static TextView msgview;
	private RelativeLayout mImgUp,mImgDn;
	private TextView ruleview;
	private Context context;
	private TextView shengyuview;
	private boolean hassingup = false;
	/**
	 * Set by init from each status entry: false when shakestatus is "1", true for any other value.
	 */
	private boolean hasshake = false;
	private String jf = "5";
	ViewPager bottomContainer;
	MyViewPagerAdapter bottomAdapter;
	List<View> listview = new ArrayList<View>();
	CheckBox viewbutton;
	Vibrator mVibrator;
	/**
	 * Remaining draws: set from usershakecount in init, shown in shengyuview, and decremented
	 * locally after each parsed draw response but never below zero.
	 */
	private int count=0;
	ApplicationContext app;
	RelativeLayout bootlayout;
	public String TAG ="TAG";
	public boolean iscurrent = true;
	LinearLayout.LayoutParams params;
	LinearLayout gallery;
	LayoutInflater inflater;
	/**
	 * Keeps the Application cast to ApplicationContext; every request method reads the login info
	 * from it to build its query string.
	 */
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		app = (ApplicationContext)this.getActivity().getApplication();
	};
	
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so layout params from the container are not
		// applied at this point.
		View activityView = inflater.inflate(R.layout.shake_fragment, null);
		context = this.getActivity();
		bootlayout = (RelativeLayout)activityView.findViewById(R.id.activity_xszjf_main_bottom_id);
		gallery = (LinearLayout)activityView.findViewById(R.id.activity_xszjf_gallery_id);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_small));
		mVibrator = (Vibrator) this.getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		
		mImgUp = (RelativeLayout)activityView.findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout)activityView.findViewById(R.id.shakeImgDown);
		userhead = (ImageView)activityView.findViewById(R.id.shakeBg);
		msgview = (TextView)activityView.findViewById(R.id.textView1);
		ruleview = (TextView)activityView.findViewById(R.id.rule_content);
		shengyuview = (TextView)activityView.findViewById(R.id.shengyu_yaojiangs_id);
		// Starts unlocked so the first shake is accepted.
		msgview.setEnabled(false);
		viewbutton = (CheckBox)activityView.findViewById(R.id.button1);
		
		bootlayout.setVisibility(View.VISIBLE);
		// The prize gallery starts hidden; showlClickListener toggles it on each checkbox click.
		gallery.setVisibility(View.INVISIBLE);
		viewbutton.setChecked(true);
		
		viewbutton.setOnClickListener(showlClickListener);
		viewbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		
		bottomContainer = (ViewPager)activityView.findViewById(R.id.layout_main_bottom_viewpager_id);
		bottomContainer.setOnPageChangeListener(this);
		// The adapter wraps the shared views list, which is empty here; showprizePic fills it
		// later from its network callback and notifies the adapter.
		views.clear();
		bottomAdapter = new MyViewPagerAdapter(views);
		bottomContainer.setAdapter(bottomAdapter);
		isfirst=false;
		bottomAdapter.notifyDataSetChanged();
		// Both calls start asynchronous requests, so the texts, count and prize pages appear only
		// when their callbacks run.
		init();
		showprizePic();
		
		
		// The listener is not started here; onResume, which runs after onCreateView, calls start
		// for the first time.
		mShakeListener = new ShakeListener(context);
   	    mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
   	    
   	    public void onShake() {
   	    	
   	    	// Busy guard: a shake arriving while a draw request or the no-draws dialog is active
   	    	// is dropped.
   	    	if(msgview.isEnabled())
   	    	{
   	    		return;
   	    	}
   	    	
   	    	// No draws left: lock, animate and vibrate as usual, then show a dialog whose button
   	    	// is the only thing here that unlocks.
   	    	if(count == 0)
   	    	{
   	    		msgview.setEnabled(true);
   	    		startAnim();
				// Stopping the listener keeps the device's own vibration and the 2-second
				// animation from counting as new shakes.
				mShakeListener.stop();
   	    		startVibrato();
   	    		// After 3000 ms the vibration is cut and listening resumes only if the fragment is
   	    		// resumed, so a paused screen does not start the sensor again.
   	    		new Handler().postDelayed(new Runnable() {					
   					@Override
   					public void run() {
   						mVibrator.cancel();
						if (isResumed()) {
							mShakeListener.start();
						}
   					}
   				},3000);
   	    		showAlertDialog("亲！您还没有销售，赶紧销售集分来获取摇奖机会吧！");
   	    	}
   	    	else if(count>0)
   	    	{
   	    		startAnim();
				mShakeListener.stop();
   	    		startVibrato();
   	    		new Handler().postDelayed(new Runnable() {					
   					@Override
   					public void run() {
   						mVibrator.cancel();
						if (isResumed()) {
							mShakeListener.start();
						}
   					}
   				},3000);
			   shake();
			   
   	    	}
   	    }
   	    });
		return activityView;
	}
	
	
	
	
	
	
	
	
	/**
	 * The dialog cannot be cancelled, so the Negative button is the only way to dismiss it, and
	 * that button also clears the busy lock.
	 */
	private void showAlertDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("温馨提示").setMessage(msg)
		       .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						msgview.setEnabled(false);
					}
				});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	
	private View.OnClickListener showlClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// isShown is also false when an ancestor is hidden, and in that case this click sets
			// the gallery to VISIBLE.
			boolean show = gallery.isShown();
			if(show)
			{
				gallery.setVisibility(View.GONE);
			}
			else
			{
				gallery.setVisibility(View.VISIBLE);
			}
			
		}
	};
	
	/**
	 * Page views backing bottomAdapter; showprizePic clears and refills this list in place so the
	 * adapter keeps the same reference.
	 */
	List<View> views = new ArrayList<View>();
	
	/**
	 * Builds one page per four prizes. For example, 10 prizes give 10/4 = 2 pages plus 1 for the
	 * remainder of 2, so 3 pages; page 3 holds indices 8 and 9 and leaves iv3 and iv4 empty.
	 */
	public void showprizePic()
	{
		User u = app.getLoginInfo();
		String UserID = u.getUserId();
		String BatchNo = u.getCookie();
		
		final String url="https://mobile.prizeshake.example/app/UserInfo/GetShakePrize.aspx?UserID=" + UserID + "&BatchNo=" + BatchNo;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				
				
				
				try {
					JSONObject json = new JSONObject(content);
					JSONArray array = json.getJSONArray("appproductupdate");
					int pagenum = 1;
					// This local count hides the field count of remaining draws; here it is only
					// the number of prizes returned.
					int count = array.length();
					// four prize images per page
					int countPerPage = 4;
					int totalPageNum = count/countPerPage;
					List<String> imgslist = new ArrayList<String>();
					views.clear();
					if(count%countPerPage>0)
					{
						totalPageNum = totalPageNum+1;
					}
					
					for (pagenum=1;pagenum<=totalPageNum;pagenum++)
					{
						
						
						View img2view = LayoutInflater.from(context).inflate(R.layout.layout_shake_bottom_showpic, null);
						ImageView iv1 = (ImageView)img2view.findViewById(R.id.activity_yqs_img1_id);
						ImageView iv2 = (ImageView)img2view.findViewById(R.id.activity_yqs_img2_id);
						ImageView iv3 = (ImageView)img2view.findViewById(R.id.activity_yqs_img3_id);
						ImageView iv4 = (ImageView)img2view.findViewById(R.id.activity_yqs_img4_id);

						// giftlist is reused as scratch space for each page, so it holds only the
						// current page's entities when the switch below runs.
						giftlist.clear();
				   		
						
						for(int i=0;i<count;i++)
						{
							// Every page scans the whole array and keeps indices in
							// [(pagenum-1)*4, pagenum*4), for example 4 to 7 on page 2.
							if(i>=(pagenum-1)*countPerPage &&i<pagenum*countPerPage )
							{
								JSONObject temp = (JSONObject) array.get(i);
								String shakeprizeurl = temp.getString("shakeprizeurl");
								String giftid = temp.getString("giftid");
								String shakestatus = temp.getString("shakestatus");
						        String txtcon = temp.getString("txtcon");
								// replaceFirst takes a regular expression, so each dot matches any
								// character; the first match is removed before the base URL is
								// prefixed.
								shakeprizeurl=shakeprizeurl.replaceFirst("../../", "");
								
								GiftEntity g = new GiftEntity();
								g.setTitle(giftid);
								g.setImgUrl("https://mobile.prizeshake.example/app/"+shakeprizeurl);
								g.setIsZhongjiang(shakestatus);
								g.setSkuid(txtcon);
								giftlist.add(g);
							}
						}
						
						for(int j=0;j<giftlist.size();j++)
						{
							// Position j on the page maps to image view j+1; the tag carries the
							// GiftEntity that listener reads when the image is tapped.
							switch (j+1) {
							case 1:
								iv1.setTag(giftlist.get(j));
								iv1.setOnClickListener(listener);
								bmpManager.loadNoPressBitmap(giftlist.get(j).getImgUrl(), iv1);
								iv1.setBackgroundResource(R.drawable.activity_xszjf_table_img_frame);
								break;
							case 2:
								iv2.setTag(giftlist.get(j));
								iv2.setOnClickListener(listener);
								bmpManager.loadNoPressBitmap(giftlist.get(j).getImgUrl(), iv2);
								iv2.setBackgroundResource(R.drawable.activity_xszjf_table_img_frame);
								break;
							case 3:
								iv3.setTag(giftlist.get(j));
								iv3.setOnClickListener(listener);
								bmpManager.loadNoPressBitmap(giftlist.get(j).getImgUrl(), iv3);
								iv3.setBackgroundResource(R.drawable.activity_xszjf_table_img_frame);
								break;
							case 4:
								iv4.setTag(giftlist.get(j));
								iv4.setOnClickListener(listener);
								bmpManager.loadNoPressBitmap(giftlist.get(j).getImgUrl(), iv4);
								iv4.setBackgroundResource(R.drawable.activity_xszjf_table_img_frame);
								
								break;	
							default:
								break;
							}
							
						}
						
						views.add(img2view);
						
					}
					
					// Reached only if parsing succeeds; any exception skips the notify and is
					// swallowed, which can leave views partly rebuilt.
					bottomAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				
			}
		});
	}
	List<GiftEntity> giftlist = new ArrayList<GiftEntity>();
	/**
	 * Opens a detail or share screen for the tapped prize. A prize with isZhongjiang "1" first
	 * stores share data on the application object; if a cached share image named after the gift
	 * title exists it opens Fxd2Activity with id 2 and shareid 1008, otherwise JpxqActivity with
	 * GiftID.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GiftEntity gift = (GiftEntity) v.getTag();
			String isZhongjiang = gift.getIsZhongjiang();
			Bundle b = new Bundle();
			b.putString("GiftID", gift.getTitle());
			Intent intent = new Intent();
			
			if(isZhongjiang.equals("1"))
			{
				
				String filepath = "/sdcard/intelem/shareimg/share_"+gift.getTitle()+".jpg";
				app.shareContent = gift.getSkuid();
				app.ProductID = "0";
				app.ShareOutType = "5";
				app.sharePicPath = filepath;
				File file = new File(filepath);
				if(!file.exists())
				{
					intent.setClass(context, JpxqActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}
				else
				{
					intent.putExtra("id", 2);
					intent.putExtra("shareid", 1008);
					intent.setClass(context, Fxd2Activity.class);
					startActivity(intent);
				}
				
			}
			else
			{
				intent.setClass(context, JpxqActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
			
			
			
		}
	};

	
	/**
	 * Has two parts: an asynchronous status request, then an immediate local read of UserInfo.json
	 * for the avatar, which does not wait for the request.
	 */
	private void init()
	{
		User u = app.getLoginInfo();
			
			String UserID = u.getUserId();
			String BatchNo = u.getCookie();
			
			final String url="https://mobile.prizeshake.example/app/UserInfo/GetShakeStatus.aspx?UserID=" + UserID + "&BatchNo=" + BatchNo;
			MyHttpClient.get(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						JSONArray array = json.getJSONArray("appproductupdate");
						for(int i=0;i<array.length();i++)
						{
							JSONObject temp = (JSONObject) array.get(i);
							String shakestatus = temp.getString("shakestatus");
							String itemtitle = temp.getString("itemtitle");
							String itemrule = temp.getString("itemrule");
							String usershakecount = temp.getString("usershakecount");
							String userprizecount = temp.getString("userprizecount");
							// Every array entry overwrites the title, the rule and count, so the
							// last entry decides what is shown.
							msgview.setText(itemtitle);
							ruleview.setText(itemrule);
							// An empty value means zero draws; a non-numeric value makes parseInt
							// throw, the catch below prints it, and count keeps its previous
							// value.
							if(usershakecount.equals(""))
							{
								count=0;
							}
							else
							{
								count=Integer.parseInt(usershakecount);
							}
							shengyuview.setText("目前你有"+count+"次摇奖机会");
							if(shakestatus.equals("1"))
							{
								hasshake = false;
							}
							else
							{
								hasshake = true;
							}
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					
				}
			});
			
			String json = FileUtils.read(context, "UserInfo.json");
			// An empty file skips the avatar; no user info has been cached yet in that case.
			if(json.equals(""))
			{
				return;
			}
			try {
				JSONObject jsonobj = new JSONObject(json);
				JSONArray array = jsonobj.getJSONArray("getuserinfo");
				for(int i=0;i<array.length();i++)
				{
					JSONObject temp = (JSONObject) array.get(i);
					String photourl = temp.getString("photourl");
					String imgurl = "";
					// Entries with no photo are skipped; each non-empty photourl is loaded into
					// the same userhead view, so a later entry replaces an earlier one.
					if(photourl.equals(""))
					{
						continue;
					}
					else
					{
						imgurl ="https://mobile.prizeshake.example/app/"+ photourl;
			    		bmpManager.loadNoPressBitmap(imgurl, userhead);
					}
					
				}
			} catch (Exception e) {
				return;
			}
	}
	
	/**
	 * Submits one draw and routes the response. Any response that parses as JSON lowers count by
	 * one, for example 3 becomes 2, and rebuilds the prize pages.
	 */
	private void shake()
	{
		User u = app.getLoginInfo();
		
		String UserID = u.getUserId();
		String BatchNo = u.getCookie();
		
		final String url="https://mobile.prizeshake.example/app/UserInfo/SubmitShake.aspx?UserID=" + UserID + "&BatchNo=" + BatchNo;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// Taking the lock when the request starts blocks further shakes until a failure or
				// a parse error clears it.
				msgview.setEnabled(true);
				
			}
			
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				
					
				try {
					
					JSONObject json = new JSONObject(content);
					if(count>0)
					{
						count--;
					}
					
					shengyuview.setText("目前你有"+count+"次摇奖机会");
					// This is a substring test on the raw text, so any occurrence of "des" in the
					// response, not only the key, leads into the field parsing below.
					if(content.contains("des"))
					{
						try {
							
							JSONObject jsonmsg = new JSONObject(content);
							System.out.println(content);
							String msg = jsonmsg.getString("des");
							String res = jsonmsg.getString("res");
							Intent intent = new Intent();
							intent.putExtra("msg", msg);
							intent.putExtra("res", res);
							// A res of "1" adds the txtcon, gifturl and GiftID extras and captures
							// the screen before ShowZhongjiangActivity opens; other values pass
							// only msg and res.
							if(res.equals("1"))
							{
								String txtcon = jsonmsg.getString("txtcon");
								intent.putExtra("txtcon", txtcon);
								intent.putExtra("gifturl", jsonmsg.getString("gifturl"));
								intent.putExtra("GiftID", jsonmsg.getString("GiftID"));
								cutScreen();
							}
							
							intent.setClass(context, ShowZhongjiangActivity.class);
							startActivity(intent);
							showprizePic();
							viewbutton.setChecked(true);
						} catch (Exception e) {
							msgview.setEnabled(false);
							e.printStackTrace();
						}
					}
					
					
					// Runs for every response that parses, including those without "des".
					showprizePic();	
				} catch (Exception e) {
					// A response that is not JSON releases the lock and leaves count unchanged,
					// because the decrement comes after the parse.
					msgview.setEnabled(false);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				msgview.setEnabled(false);
			}
		});
	}
	
	/**
	 * Lays the decor view out at the display size and copies its drawing cache with createBitmap
	 * before turning the cache off. The copy is saved at quality 100 as share_bg.jpg, and the
	 * directory is created first if it is missing.
	 */
	public void cutScreen() {
		View view1 = getActivity().getWindow().getDecorView();
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		view1.layout(0, 0, display.getWidth(), display.getHeight());
		view1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view1.getDrawingCache());
		view1.setDrawingCacheEnabled(false);
		File dir = new File("/sdcard/intelem/img");
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		try {
			ImageUtils.saveZIPImageToSD("/sdcard/intelem/img/share_bg.jpg", bitmap, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Each panel gets two half-height translations: the first over 0–1000 ms and the second,
	 * opposite one from 1000 ms, so the effect lasts 2 s. The upper panel moves up first and the
	 * lower panel mirrors it.
	 */
	public void startAnim(){   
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
	
	public void startVibrato(){
		// Vibrator pattern: wait 500 ms, vibrate 200, wait 500, vibrate 200. A repeat index of -1
		// plays it once, about 1.4 s, well before the 3000 ms cancel in onShake.
		mVibrator.vibrate( new long[]{500,200,500,200}, -1);
	}
	

	
    public void onDestroy() {
    	Log.i(TAG, "onDestroy========================");
        super.onDestroy();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    @Override
    public void onPause() {
    	iscurrent=false;
    	Log.i(TAG, "onPause========================");
        super.onPause();
        // Stopping here means shakes are not detected while the fragment is off-screen; onResume
        // starts the listener again.
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
			
    }

    public void onResume() {
        super.onResume();
        if (mShakeListener != null) {
            mShakeListener.start();
        }
    }

	boolean isfirst = true;
	/**
	 * Empty callbacks required by ViewPager.OnPageChangeListener; the fragment registers itself on
	 * bottomContainer in onCreateView.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		
	}
}
