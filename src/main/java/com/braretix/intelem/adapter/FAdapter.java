/*
 * Supplies the rows for a list of FA beans, and each row shows a contact name, a phone number, a
 * main brand, a photo and a level badge. Unlike the other adapters it keeps no holder. Every call
 * looks the child views up again on the new or recycled row and refills each text field. Photos go
 * through a BitmapManager whose placeholder is decoded at half size. The level badge is decoded
 * from a drawable resource on every call.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.FA;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class FAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<FA> data = new ArrayList<FA>();
	private BitmapManager bmpManager;
	
	Context context;
	
	private View.OnClickListener callistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {  //用意图管理器直接调用拨号程序    
			String phone = v.getTag().toString();
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone));  
			context.startActivity(phoneIntent);    // 启动    
		}
	};
	
	public FAdapter(Context cx, List<FA> data) {
		context = cx;
		this.inflater = LayoutInflater.from(cx);
		// A null list is swapped for an empty one, so getCount returns 0.
		this.data = data == null ? new ArrayList<FA>() : data;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		 // A sample size of 2 halves the placeholder's width and height before BitmapManager
		 // receives it.
		 opts.inSampleSize = 2;
		try{ 
			this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(cx.getResources(), R.drawable.load,opts));
		}catch(Exception e){
			e.printStackTrace(); 
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_fa_listview_item, null);			
		}
		// The row is filled from data.get(position) without a size check, so position must lie
		// below getCount.
		FA fitem = data.get(position); 
		// 获取控件对象
		TextView name = (TextView) convertView.findViewById(R.id.layout_jljx_listview_title_id);
		name.setText(fitem.getFaname());//联系人
		
		TextView telnum = (TextView) convertView.findViewById(R.id.layout_jljx_listview_hint_id);
		telnum.setText(fitem.getFatel());//联系电话  
		
		// Looks up the same hint view as telnum and also stores the number as its tag, in the form
		// the callistener reads back with getTag().toString() to build a tel: URI.
		TextView telview = ((TextView)convertView.findViewById(R.id.layout_jljx_listview_hint_id));
		telview.setText(fitem.getFatel());
		telview.setTag(fitem.getFatel()); 
		ImageView logo = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);//logo url
		ImageView levelogo = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_level_id);//级别 
		
		// A photo is only requested when the bean carries a URL.
		if(fitem.getPhotourl() !=null)
			bmpManager.loadBigBitmap(fitem.getPhotourl(), logo);
		TextView brand = (TextView) convertView.findViewById(R.id.textView1);//主销品牌
		brand.setText(fitem.getFamainbrand());
		
		// The level text picks the badge: "1" gives activity_caigou_zuan, "2" gives
		// activity_caigou_pt, and any other value, such as "3", gives activity_caigou_gold.
		String level = fitem.getFalevel();
		Bitmap bmp;
		if(level.equals("1")){//级别
			bmp = BitmapFactory.decodeResource(levelogo.getResources(), R.drawable.activity_caigou_zuan);		
		}else if(level.equals("2")){
			bmp = BitmapFactory.decodeResource(levelogo.getResources(), R.drawable.activity_caigou_pt);
		}else{
			bmp = BitmapFactory.decodeResource(levelogo.getResources(), R.drawable.activity_caigou_gold);
	    }
		levelogo.setImageBitmap(bmp);
        return convertView;
	}
}
