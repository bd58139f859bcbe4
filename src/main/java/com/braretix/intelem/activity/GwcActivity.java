/*
 * Manages a gift shopping cart whose rows live in the Shopcart table of the private maidian.db
 * database and are mirrored in the static list that backs the ListView. onCreate loads the table
 * through init, shows the score total, and wires the back, delete and submit buttons. The static
 * helpers open the database on each call, write a change, then refresh the shared static views, so
 * they depend on onCreate having assigned those views first. Each change to the cart contents also
 * refreshes the badge held by JfhlpActivity. Submitting checks the user properties and score
 * totals, then packs the cart into strings passed to PsxxActivity.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.R;
import com.braretix.intelem.adapter.GwcAdapter;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GwcActivity extends Activity {
	/**
	 * Static so the static helpers below can reach the adapter, list view and score labels; they
	 * hold the views of whichever instance last ran onCreate.
	 */
	public static GwcAdapter adapter;
	public static ListView listview;
	public static TextView scoreview,currentscoreview;
	/**
	 * In-memory copy of the Shopcart rows; the delete and add paths change this list alongside
	 * each SQL statement so the two stay in step.
	 */
	public static List<GiftEntity> list=new ArrayList<GiftEntity>();
	private static final String MAIDIAN_DATABASE_NAME = "maidian.db";
	private  SQLiteDatabase db;
	private static Context context;
	/**
	 * Delivery address and area of the first cart row as read by init; submit forwards them
	 * unchanged.
	 */
	private String address="",area="";
	private static Button subutton;
	ApplicationContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gwc);
		context=this;
		app = (ApplicationContext)this.getApplication();
        LinearLayout layoutleft = (LinearLayout) this.findViewById(R.id.layout_header_btn_left_id);
        LinearLayout layoutright = (LinearLayout) this.findViewById(R.id.layout_header_btn_right_id);
        ((TextView)findViewById(R.id.layout_header_title_id)).setText("购物车"); 
        ((ImageView)findViewById(R.id.layout_header_btn_left_image_id)).setImageResource(R.drawable.btn_back);
        ((ImageView)findViewById(R.id.layout_header_btn_right_image_id)).setImageResource(R.drawable.activity_gwc_icon_del);
        ((ImageView)findViewById(R.id.layout_header_btn_right_image_id)).setVisibility(View.INVISIBLE);
        scoreview=(TextView) findViewById(R.id.activity_gwc_dhsxjf_id);
        currentscoreview=(TextView) findViewById(R.id.activity_gwc_dqkyjf_id);
        listview=(ListView) findViewById(R.id.activity_gwc_listview_id);
        // The available score is shown straight from the user.score property, and submit later
        // parses this label's text back into an int.
        currentscoreview.setText(app.getProperty("user.score"));
        subutton=(Button) findViewById(R.id.activity_gwc_submit_id);
        subutton.setOnClickListener(sublistener);
        
        	layoutleft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the badge before leaving: a total of 150 items shows "99+", a total of
				// 3 shows "3", and a total of 0 hides it.
				int count=getListSum(context);
				String sum=count+"";
				if(count>100){
					count=99;
					sum=count+"+";
				}
				if(count>0){
	            	JfhlpActivity.bv_count.setText(sum);
	            	JfhlpActivity.bv_count.show();
	            }else{
	            	JfhlpActivity.bv_count.hide();
	            }
				finish();
			}
		});
        	layoutright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delfromlist();
				
			}
		});
        // init must run first because it fills the list that the adapter shows; getScoreSum then
        // also colours the submit button assigned above.
        init();
        int scores=getScoreSum(context);
        scoreview.setText(scores+"");
	}
	
	private  void init() {
		
		// Cleared first because the list is static and survives earlier instances; without this,
		// opening the screen again would append every row a second time.
		list.clear();
		 db = openOrCreateDatabase(MAIDIAN_DATABASE_NAME,Context.MODE_PRIVATE, null);
		String sql="select * from Shopcart ";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			GiftEntity entity=new GiftEntity();
			// Columns are read by position, so this relies on the table order id, type, counts,
			// name, score, picpath, address, area, skuid, the same names addToList inserts.
			int id = cursor.getInt(0);
			int type = cursor.getInt(1);
			int counts = cursor.getInt(2);
			String title = cursor.getString(3);
			int score = cursor.getInt(4);
			String picpath = cursor.getString(5);
			String address = cursor.getString(6);
			String area = cursor.getString(7);
			String skuid = cursor.getString(8);
			entity.setId(id);
			entity.setType(type);
			entity.setCount(counts);
			entity.setTitle(title);
			entity.setScore(score);
			entity.setImgUrl(picpath);
			entity.setAddress(address);
			entity.setArea(area);
			entity.setSkuid(skuid);
			list.add(entity);
		}
		cursor.close();
		db.close();
		// On an empty cart address and area stay as empty strings.
		if(list.size()>0){
			GiftEntity  g=list.get(0);
			address=g.getAddress();
			area=g.getArea();
		}
		adapter = new GwcAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,
					int point, long arg3) {
				GiftEntity entity=list.get(point);
				return false;
			}
			
		});
	}
	
	/**
	 * Asks for confirmation, then deletes one gift from both the table and the static list and
	 * redraws the list, score label and badge; cancelling changes nothing.
	 */
	public static void openDialog(final Context context,final GiftEntity g){
		AlertDialog.Builder bl=new AlertDialog.Builder(context);
		bl.setTitle("删除确认");
		bl.setMessage("要删除这条礼品吗？");
		bl.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SQLiteDatabase db = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
						Context.MODE_PRIVATE, null);
				String sql = "delete from Shopcart  where id =" + g.getId();
				db.execSQL(sql);
				// Removed from the static list too, so the rebuilt adapter and any later submit
				// payload no longer include it.
				list.remove(g);
				db.close();
				//重新渲染所有的
				adapter = new GwcAdapter(context, list);
				listview.setAdapter(adapter);
				int scores=getScoreSum(context);
				scoreview.setText(scores+"");
				int count=getListSum(context);
				String sum=count+"";
				if(count>100){
					count=99;
					sum=count+"+";
				}
				if(count>0){
	            	JfhlpActivity.bv_count.setText(sum);
	            	JfhlpActivity.bv_count.show();
	            }else{
	            	JfhlpActivity.bv_count.hide();
	            }
				dialog.dismiss();
			}
		});
		bl.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bl.show();
	}
	private void delfromlist() {
		//删除勾选的礼品
		boolean haveselect=false;
		db = openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		// Iterates over a copy so that removing entries from list does not shift the indexes of
		// the loop.
		List<GiftEntity> templist=new ArrayList<GiftEntity>();
		templist.addAll(list);
		for(int i=0;i<templist.size();i++){
			GiftEntity g=templist.get(i);
			if(g.isSelected()){
				haveselect=true;
				String sql="delete from Shopcart  where id ="+g.getId();
				db.execSQL(sql);
				list.remove(g);
			}
		}
		db.close();
		// If no row was ticked nothing is deleted, only a toast is shown, and the views are left
		// as they were.
		if(!haveselect){
			Utils.showToast(context, "请勾选要删除的礼品!");
		}else{
			adapter = new GwcAdapter(this, list);
			listview.setAdapter(adapter);
			int scores=getScoreSum(context);
			scoreview.setText(scores+"");
			int count=getListSum(context);
			String sum=count+"";
			if(count>100){
				count=99;
				sum=count+"+";
			}
			if(count>0){
            	JfhlpActivity.bv_count.setText(sum);
            	JfhlpActivity.bv_count.show();
            }else{
            	JfhlpActivity.bv_count.hide();
            }
		}
	}
	
	/**
	 * Deletes every cart row and empties the list, then shows a score of 0 and hides the badge
	 * without querying the table again.
	 */
	private void delAllist(int xiaofei, int remaining) {
		//删除所有的
		db = openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		String sql="delete from Shopcart  ";
		db.execSQL(sql);
		list.clear();
		db.close();
		//重新渲染所有的
		adapter = new GwcAdapter(this, list);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		scoreview.setText("0");
		JfhlpActivity.bv_count.setText(0+"");
		JfhlpActivity.bv_count.hide();
	}

	/**
	 * The sum aggregate yields a single row, so the loop stores that one value as the total
	 * quantity of items in the cart.
	 */
	public static int getListSum(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
							Context.MODE_PRIVATE, null);
		String sql="select sum(counts) from Shopcart ";
		Cursor cursor=db.rawQuery(sql, null);
		int sum=0;
		while(cursor.moveToNext()){
			sum=cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return sum;
	}
	private boolean isSameAddress(Context context) {
		//购物车中只有一个配送区域时才算一致
		boolean issame=true;
		SQLiteDatabase db = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
							Context.MODE_PRIVATE, null);
		String sql="select distinct area from Shopcart ";
		Cursor cursor=db.rawQuery(sql, null);
		// Each distinct area is one row, so two or more rows mean mixed areas; an empty cart
		// counts as consistent.
		if(cursor.getCount()>1){
			issame=false;
		}
		cursor.close();
		db.close();
		return issame;
	}


	/**
	 * Total score needed is the sum of counts times score per row; the submit button is
	 * dereferenced here, so onCreate must have run.
	 */
	public static int getScoreSum(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
								Context.MODE_PRIVATE, null);
		String sql="select counts,score  from Shopcart ";
		Cursor cursor=db.rawQuery(sql, null);
		int sum=0;
		// For example rows (2 × 150) and (1 × 300) give 300 + 300 = 600.
		while(cursor.moveToNext()){
			int count = cursor.getInt(0);
			int score = cursor.getInt(1);
			sum+=count*score;
		}
		cursor.close();
		db.close();
		if(sum==0){ //为0时按钮变灰
			subutton.setBackgroundResource(R.drawable.btn_gray_normal);
		}else{
			subutton.setBackgroundResource(R.drawable.btn_green_selector);
		}
		return sum;
	}
	
	/**
	 * Sets counts to the entity's count as an absolute value, unlike addToList which adds to it,
	 * then recomputes the score label; the static list is not touched here.
	 */
	public static void updateData(Context context,GiftEntity ge) {
		int id = ge.getId();
		SQLiteDatabase db = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME, Context.MODE_PRIVATE, null);
		String upsql = " update Shopcart set counts = " + ge.getCount() + "  where id =" + id;
		db.execSQL(upsql);
		db.close();
		int  scores=getScoreSum(context);
		scoreview.setText(scores+"");
	}

	/**
	 * Merges a gift into the cart: an existing id has its count raised by the new count and its
	 * address and area replaced, otherwise a new row is inserted.
	 */
	public static void addToList(Context context,GiftEntity ge) {
		int id = ge.getId();
		boolean isfind = false;
		SQLiteDatabase db = context.openOrCreateDatabase(MAIDIAN_DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		String sql="select * from Shopcart where id ="+id;
		Cursor cursor = db.rawQuery(sql, null);
		int counts = cursor.getCount();//取出查询的条数
		cursor.close();
		// Only address and area are bound as parameters; the count and id are joined into the SQL
		// text.
		if (counts> 0) {
			isfind = true;
			String upsql = " update Shopcart set counts = counts +" + ge.getCount() + ",address=?"
									+ ",area=?"
									+ "  where id =" + id;
			db.execSQL(upsql, new Object[] { ge.getAddress(), ge.getArea() });
		}
		ContentValues values = new ContentValues();
		// The in-memory entry with the same id is raised by the same amount, e.g. 2 already held
		// plus 3 added gives 5, matching the table update.
		for (int i = 0; i < list.size(); i++) {
			GiftEntity temp=list.get(i);
			if(id==temp.getId()){
				int count=temp.getCount();
				list.get(i).setCount(ge.getCount()+count);
			}
		}
		// A gift not in the table is appended to the list and inserted, so the list and table both
		// gain the same entry.
		if(!isfind){
			list.add(ge);
			values.put("id", ge.getId()+"");
			values.put("type", ge.getType());
			values.put("counts", ge.getCount());
			values.put("name", ge.getTitle());
			values.put("score", ge.getScore());
			values.put("picpath", ge.getImgUrl());
			values.put("address", ge.getAddress());
			values.put("area", ge.getArea());
			values.put("skuid", ge.getSkuid());
			db.insert("Shopcart", null, values);
		}
		db.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Refreshes the badge the same way as the back button before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//从哪来就回哪里
			int count=getListSum(context);
	    	String sum=count+"";
	    	if(count>100){
	    		count=99;
	    		sum=count+"+";
	    	}
	    	if(count>0){
            	JfhlpActivity.bv_count.setText(sum);
            	JfhlpActivity.bv_count.show();
            }else{
            	JfhlpActivity.bv_count.hide();
            }
	    	finish();
		}
		// Returns false for every key, including back after it has been handled.
		return false;
	}
	private View.OnClickListener sublistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both totals are parsed from the label texts, so the labels must hold plain integers.
			String totalscore=scoreview.getText().toString();
			String current=currentscoreview.getText().toString();
			int totalValue = Integer.parseInt(totalscore);
			int currentValue = Integer.parseInt(current);
			String hasSell=app.getProperty("user.sellthroughrightqty");
			String UserProfile=app.getProperty("user.userprofile");
			boolean issame=isSameAddress(context);
			// Checks run in this order, and only the first failing one shows a message: mixed
			// areas, incomplete profile, no sales yet, too few points, empty cart.
			if(!issame){
				Utils.showInfoDialog(context, "你当前选择的礼品配送地址不一致,请删除后重新添加!", "温馨提示");
			}else if(UserProfile.equals("0")){//未设置个人资料前去完善
				AlertDialog.Builder builder =new AlertDialog.Builder(context);
					String msg="亲，您的个人信息还不完整(包括昵称,头像,手机号,邮箱,地址)，快去补充个人信息吧！";
					builder.setCancelable(false);
					builder.setTitle("温馨提示").setMessage(msg).setNegativeButton("马上去补充", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	Intent intent=new Intent();
	                				intent.setClass(context, WdxxEditActivity.class);
	                				startActivity(intent);
	                				dialog.dismiss();
	                            }
	                    }).create().show();
			}else if(hasSell.equals("0")){
				Utils.showInfoDialog(context, "亲，您还没有销售集分。快去销售集分，并激活你的帐户吧！ ", "温馨提示");
			}else if (totalValue>currentValue) {
				Utils.showResultDialog(context, "你当前的可用集分小于兑换所需的集分");
			} else if(totalValue==0){
				Utils.showInfoDialog(context, "你还未选购礼品，赶紧选购吧！", "温馨提示");
			} else {
				// For rows (id 5, count 2, sku A) and (id 8, count 1, sku B) this builds GiftList
				// "5,2;8,1", sku [{"skuId":A,"num":2},{"skuId":B,"num":1}] and Sku2 "A,B".
				String GiftList="";
				String sku="[";
				String Sku2="";
				for(int i=0;i<list.size();i++){
					GiftEntity temp=list.get(i);
					String gift=temp.getId()+","+temp.getCount()+";";
					String skulist,skutemp;
					if(i==0){
						 skulist=temp.getSkuid();
						 skutemp="{\"skuId\":"+temp.getSkuid()+",\"num\":"+temp.getCount()+"}";
					}else{
						 skulist=","+temp.getSkuid();
						 skutemp=",{\"skuId\":"+temp.getSkuid()+",\"num\":"+temp.getCount()+"}";
					}
					// The last gift drops the trailing semicolon so the pairs are only separated,
					// never terminated.
					if(i==list.size()-1){
						gift=temp.getId()+","+temp.getCount();
					}
					GiftList+=gift;
					sku+=skutemp;
					Sku2+=skulist;
				}
				sku+="]";
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(GwcActivity.this, PsxxActivity.class);
				bundle.putString("GiftList", GiftList);
				bundle.putInt("total",totalValue );
				// The available score goes out under the key xiaofei, next to the required total.
				bundle.putInt("xiaofei", currentValue);
				bundle.putString("sku",sku);
				bundle.putString("Sku2", Sku2);
				bundle.putString("address",address );
				bundle.putString("area", area);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				// This screen closes after handing off, so going back from the next screen skips
				// the cart.
				finish();
			}
		}
	};
}
