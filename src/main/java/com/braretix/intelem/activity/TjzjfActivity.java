package com.braretix.intelem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MainActivity;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.ChoutiAdapter;
import com.braretix.intelem.adapter.DataFactory;
import com.braretix.intelem.adapter.ShareGridAdapter;
import com.braretix.intelem.bean.ExGroup;
import com.braretix.intelem.bean.MyMsg;
import com.braretix.intelem.bean.ShareEntity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ExitManager;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.widget.BadgeView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TjzjfActivity extends Activity {
	private static final String TAG = "ShareContentActivity";
	
	ApplicationContext app;
	DataFactory factory;
	List<ShareEntity>data;
	ShareGridAdapter adapter;
	private SharedPreferences sp;
	
	GridView gridview;
	PopupWindow pop;
	LinearLayout btnMenu;
	public static BadgeView bv_message,bv_mymsg;
	private ImageView leftview;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();
		sp = getSharedPreferences("shareinfos", Context.MODE_PRIVATE);
		context = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		View activityView = inflater.inflate(R.layout.activity_container,null);
		View contentView = inflater.inflate(R.layout.activity_tjzjf, null);
		// 将内容View添加到容器View中
		FrameLayout container = (FrameLayout) activityView.findViewById(R.id.view_container_id);
		container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 将主的View添加到Activity中
		setContentView(activityView);
		TextView view1 = (TextView) activityView
				.findViewById(R.id.layout_header_btn_right_text_id);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		btnMenu = (LinearLayout) activityView
				.findViewById(R.id.layout_header_btn_right_id);
		layoutleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PyQActivity.class);
				context.startActivity(intent);
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop = getPopMenu(context);// 菜单按当前的未读消息数重建
				pop.showAsDropDown(btnMenu);
			}

		});
		 leftview = (ImageView) activityView
				.findViewById(R.id.layout_header_btn_left_image_id);
		leftview.setVisibility(View.VISIBLE);
		leftview.setImageResource(R.drawable.timeline3);
		ImageView rvimage = (ImageView) activityView
				.findViewById(R.id.layout_header_btn_right_image_id);
		rvimage.setImageResource(R.drawable.more2);
		TextView title = (TextView) activityView
				.findViewById(R.id.layout_header_title_id);
		title.setText("推荐集分");	
		bv_message = new BadgeView(this,rvimage);
		bv_message.setBackgroundResource(R.drawable.unread_hint);
		bv_message.setGravity(Gravity.CENTER);
		bv_message.setIncludeFontPadding(false);
		bv_message.setBadgePosition(7);
		bv_message.setTextSize(10);
		bv_message.setTextColor(Color.WHITE);
		gridview = (GridView) contentView.findViewById(R.id.activity_tjzjf_gridview_id);
		initMessage();
		init();
		pop = getPopMenu(context);
		ExitManager.getInstance().addActivity(this);
	}

	

	private void init() {
		factory = DataFactory.getInstance();
		data=factory.initShareEntities();
		adapter = new ShareGridAdapter(this, data);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(listener);
		getShareContent("all");
	}
	private int msgcount = 0;

	private void initMessage() {
		User u = app.getLoginInfo();
		String UserID = u.getUserId();
		String CaptchaNo = u.getCookie();
		String  url = "https://mobile.points-app.example/IntelBCET/UserInfo/GetUserInfo.aspx?UserID="
				+ UserID + "&CaptchaNo=" + CaptchaNo;
		 Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
				Utils.sendBroadCast(TjzjfActivity.this,(MyMsg)msg.obj);
				}
			}
			
		};
		 MyHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
            	Message msg = new Message();
                try {

                    JSONObject object = new JSONObject(content);
                    System.out.println(content);
                    JSONArray array= object.getJSONArray("getuserinfo");
                    		for(int i = 0;i<array.length();++i)
                    		{
                    			JSONObject temp = (JSONObject)array.get(i);
                    			String MessageQTY = temp.getString("messageQTY");
                    			msgcount = Integer.parseInt(MessageQTY);
                    			if(msgcount > 0)
                				{
                					
                					bv_message.setText(MessageQTY);
                					bv_message.show();
                					MyMsg messsg = new MyMsg();
                					messsg.setContent(MessageQTY);
									messsg.setActive("1");
									msg.what=1;
									msg.obj=messsg;
									handler.sendMessage(msg);
									
                				}
                    		}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {

            }
        });
	}

	/** 退出菜单数据集合 */
	public static List<ExGroup> initExitPopData() {
		List<ExGroup> data = new ArrayList<ExGroup>();
		ExGroup gz = new ExGroup();
		gz.setName("客户服务");
		gz.setHasNew(false);
		ExGroup group0 = new ExGroup();
		group0.setName("我的消息");
		if(bv_message.isShown()){
			String counts = bv_message.getText().toString();
			int count = Integer.parseInt(counts);
			group0.setCount(count);
			group0.setHasNew(true);
		}else{
		group0.setHasNew(false);
		}
		ExGroup group1 = new ExGroup();
		group1.setName("我的账号");
		group1.setHasNew(false);
		ExGroup group = new ExGroup();
		group.setName("关于我们");
		group.setHasNew(false);
		
		ExGroup group3 = new ExGroup();
		group3.setName("退出系统");
		group3.setHasNew(false);
		data.add(group1);
		data.add(group0);
		data.add(gz);
		data.add(group);
		data.add(group3);
		return data;
	}

	public static PopupWindow getPopMenu(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_pop, null);
		final PopupWindow menu = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listview = (ListView) view
				.findViewById(R.id.layout_pop_expandablelistview_id);
		ChoutiAdapter adapter = new ChoutiAdapter(context, initExitPopData());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				switch (position) {
				case 0:
					intent = new Intent();
					intent.setClass(context, WdxxActivity.class);
					context.startActivity(intent);
					menu.dismiss();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(context, WdxiaoxiActivity.class);
					context.startActivity(intent);
					menu.dismiss();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(context, KhfwActivity.class);
					context.startActivity(intent);
					menu.dismiss();
					break;
				case 3:
					intent = new Intent();
					intent.setClass(context, AboutActivity.class);
					context.startActivity(intent);
					menu.dismiss();
					break;
				case 4:
					MainActivity.exitdialog(context, true);
					menu.dismiss();

					break;
				default:
					break;
				}
			}

		});
		menu.setBackgroundDrawable(new BitmapDrawable());// 要为popWindow设置一个背景才有效,不需要背景图时用
		menu.setFocusable(true);
		menu.setTouchable(true);
		menu.setOutsideTouchable(true);
		// 点击弹出菜单外部时关闭菜单
		menu.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menu.dismiss();
					return true;
				}
				return false;
			}
		});
		return menu;
	}


	/**点击item事件处理*/
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int shareid = data.get(position).getId();
			switch (shareid) {
			case 1:
				// 点击短信分享
				shareToSMS();
				break;
			case 2:
				// 点击腾讯微博
				shareToTencentWeibo();
				break;
			case 3:
				// 点击微信
                shareToWeixin();
				break;
			case 4:
				// 点击新浪微博
                shareToSinaWeibo();
				break;
			case 5:
				// 点击QQ空间
                shareToQQ();
				break;
			case 6:
				shareByQR();
				break;
			default:
				break;
			}
			
		}
	};
	//将分享信息传给后台
	private void sendToShareResult(int shareid,String id,String batchno){
		String  url = "https://mobile.points-app.example/IntelBCET/Share/SubmitShareSuccess.aspx?UserID="
				+ id+"&BatchNo="+batchno+"&ShareID="+shareid;
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {

            }
        });
	}

	/**分享短信*/
	protected void shareToSMS(){
		User u = app.getLoginInfo();
		//获取推荐内容
		String cont=sp.getString("a.content", "亲，你安装了英特尔渠道集分宝吗，它能分享PC，笔记本等的产品卖点、促销信息、销售技巧等信息，还能赚取销售集分，赶快安装，一起嗨吧");
		String url=sp.getString("a.url", "https://mobile.points-app.example/IntelBCET/htmlpage.htm");
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", cont+url+u.getUserId());
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
			sendToShareResult(1,u.getUserId(),u.getCookie());
		} catch (Exception e) {
			Utils.showToast(context, "当前设备不支持短信分享");
		}
	}
	/**分享腾讯微博*/
	protected void shareToTencentWeibo(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", 2);
		intent.setClass(context, FxdActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**分享微信*/
	private void shareToWeixin() {
		showShareDialog();
	}
	/**分享新浪微博*/
	protected void shareToSinaWeibo(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", 5);
		intent.setClass(context, FxdActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**分享QQ空间*/
	protected void shareToQQ(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", 6);
		intent.setClass(context, FxdActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**分享人人网*/
	protected void shareToRenren(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", 7);
		intent.setClass(context, FxdActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**分享二维码*/
	protected void shareByQR(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", 8);
		intent.setClass(context, FxdActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	 private void showShareDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(TjzjfActivity.this);
	        builder.setIcon(R.drawable.icon_small);
	        builder.setTitle("分享到");
	        builder.setItems(R.array.share_to_wechat,
	        		new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        				switch (which) {
	        				case 0:
	        					Intent intent = new Intent();
	        					Bundle bundle = new Bundle();
	        					bundle.putInt("id", 3);
	        					intent.setClass(context, FxdActivity.class);
	        					intent.putExtras(bundle);
	        					startActivity(intent);
	        					break;
	        				case 1:
	        					Intent intent1 = new Intent();
	        					Bundle bundle1 = new Bundle();
	        					bundle1.putInt("id", 4);
	        					intent1.setClass(context, FxdActivity.class);
	        					intent1.putExtras(bundle1);
	        					startActivity(intent1);
	        					break;
	        				}
	        			}
	        		});
	        builder.create().show();
	    }
	 public void getShareContent(String ShareID) {
			
			String url = "https://mobile.points-app.example/IntelBCET/Share/getShareDetail.aspx?ShareID="+ShareID;
			MyHttpClient.get(url, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers,
	            		String content) {
	            	super.onSuccess(statusCode, headers, content);
	            }
	            @Override
	            public void onSuccess(String content) {
	                try {
	                    JSONObject obj = new JSONObject(content);
	                    JSONArray jsonarry = obj.getJSONArray("getsharedetail");
	                    for (int i = 0; i < jsonarry.length(); i++){
	                        JSONObject temp = (JSONObject) jsonarry.opt(i);
	                        String sharedetail = temp.getString("sharedetail");
	                        String url = temp.getString("url");
	                        SharedPreferences.Editor editor = sp.edit();
	                        switch (i)
							{
							case 0:
								editor.putString("a.content", sharedetail);
								editor.putString("a.url", url);
								editor.commit();
								break;
							case 1:
								editor.putString("b.content", sharedetail);
								editor.putString("b.url", url);
								editor.commit();
								break;
							case 2:
								editor.putString("c.content", sharedetail);
								editor.putString("c.url", url);
								editor.commit();
								break;
							case 3:
								editor.putString("d.content", sharedetail);
								editor.putString("d.url", url);
								editor.commit();
								break;
							case 4:
								editor.putString("e.content", sharedetail);
								editor.putString("e.url", url);
								editor.commit();
								break;
							case 5:
								editor.putString("f.content", sharedetail);
								editor.putString("f.url", url);
								editor.commit();
								break;
							case 6:
								editor.putString("g.content", sharedetail);
								editor.putString("g.url", url);
								editor.commit();
								break;
							default:
								break;
							}
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }

	            @Override
	            public void onFailure(Throwable arg0, String arg1) {

	            }
	        });
		}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				MainActivity.exitdialog(context, false);
			}
			return false;

		}

}
