/*
 * Binds User records to rows showing avatar, nickname, profile text, rating, a source icon, city,
 * company and login name. The constructor hands a decoded resource bitmap to a BitmapManager, and
 * getView uses that manager to load each avatar. Rows are inflated only when none is recycled;
 * their widgets are cached in a ListItemView kept as the view's tag and read back on reuse before
 * every field is rebound.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter{

	LayoutInflater inflater;
    List<User> data;
	private BitmapManager bmpManager;  
    
	public UserAdapter(Context context ,List<User> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = (data == null ? new ArrayList<User>() : data);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 1 decodes at full size; if decoding or construction throws, the
		// exception is printed and bmpManager stays null.
		opts.inSampleSize = 1;
		try{
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon, opts)); 
		}catch (Exception e) {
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
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.layout_users_listview_item, null);
			// 获取控件对象  
			listItemView=new ListItemView();  
			listItemView.imgUrl = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);
			listItemView.nikename=(TextView) convertView.findViewById(R.id.layout_jljx_listview_title_id);
			listItemView.userinfo=(TextView) convertView.findViewById(R.id.layout_jljx_listview_hint_id);
			listItemView.from=(ImageView) convertView.findViewById(R.id.layout_user_listview_from_id);
			listItemView.level= (RatingBar) convertView.findViewById(R.id.activity_wdxx_rating_id);
			listItemView.cityname=(TextView)convertView.findViewById(R.id.layout_jljx_listview_jf_id);
			listItemView.company=(TextView) convertView.findViewById(R.id.layout_jljx_listview_count_id);
			listItemView.mobile=(TextView) convertView.findViewById(R.id.layout_jljx_listview_time_id);
			
			// Keeping the holder as the tag lets recycled rows skip the findViewById lookups in
			// the else branch.
			convertView.setTag(listItemView);
		}else{
			try{
			listItemView = (ListItemView) convertView.getTag();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// With an empty list no field is bound and the row is returned unchanged.
		if(data.size()>0){
		User item = data.get(position);
        // Both branches call loadNoPressBitmap, and a null head_url is passed through as null, so
        // the image shown for a missing URL is left to BitmapManager.
        if(item.getHead_url()!=null)
		bmpManager.loadNoPressBitmap(item.getHead_url(), listItemView.imgUrl);
		else
		bmpManager.loadNoPressBitmap(null, listItemView.imgUrl);
		listItemView.nikename.setText(item.getUsername());
		// TextUtils.isEmpty treats null and "" alike; either one clears the field instead of
		// leaving a recycled row's text.
		if(!TextUtils.isEmpty(item.getUserinfo()))
		listItemView.userinfo.setText(item.getUserinfo());
		else
		listItemView.userinfo.setText("");
		
		listItemView.level.setRating(Float.valueOf(item.getUserlevel()));
		
		// Each shareid from "a" to "e" selects its own source drawable. Any other value leaves bmp
		// null, and the icon is then cleared; for example, "f" shows nothing. A null shareid
		// throws at the first equals.
		String ufrom=item.getShareid();
		Bitmap bmp = null;  
        if(ufrom.equals("a")){
        	bmp = BitmapFactory.decodeResource(listItemView.from.getResources(),R.drawable.sms);
        }else if(ufrom.equals("b")){
        	bmp = BitmapFactory.decodeResource(listItemView.from.getResources(),R.drawable.tweibo);
        }else if(ufrom.equals("c")){
        	bmp = BitmapFactory.decodeResource(listItemView.from.getResources(),R.drawable.wechat);
        }else if(ufrom.equals("d")){
        	bmp = BitmapFactory.decodeResource(listItemView.from.getResources(),R.drawable.weibo);
        }else if(ufrom.equals("e")){
        	bmp = BitmapFactory.decodeResource(listItemView.from.getResources(),R.drawable.qzone);
        }if(bmp!=null){
		listItemView.from.setImageBitmap(bmp);
        }else{
		listItemView.from.setImageDrawable(null);
        }
	
		listItemView.cityname.setText(item.getCityname());
		listItemView.company.setText(item.getCompany());
		
		listItemView.mobile.setText(item.getLoginName());
		}
		return convertView;
	}
	/**
	 * Caches one row's widget references so recycled rows are refilled without repeated lookups;
	 * its fields are assigned only in getView.
	 */
	static class ListItemView {    
        public ImageView  imgUrl,from;  
        public TextView nikename,userinfo,cityname,company,mobile;  

        public RatingBar level;

	}
}
