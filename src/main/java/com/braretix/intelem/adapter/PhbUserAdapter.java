/*
 * Binds a ranked list of User records to rows showing avatar, rank badge, rating, name, score,
 * city and login name. The constructor decodes a resource bitmap and passes it to a BitmapManager,
 * which getView uses to load each user's head_url into the avatar ImageView. getView inflates a
 * row only when none is recycled, caches that row's widgets in a ListItemView stored as the view's
 * tag, and on reuse reads the holder back from the tag before refilling every widget.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class PhbUserAdapter extends BaseAdapter{

	LayoutInflater inflater;
    List<User> data;
	private BitmapManager bmpManager;  
    
	public PhbUserAdapter(Context context ,List<User> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = (data == null ? new ArrayList<User>() : data);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 1 decodes the bitmap at full size, with no down-scaling.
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
			convertView = inflater.inflate(R.layout.layout_phb_listview_item, null);
			// 获取控件对象  
			listItemView=new ListItemView();  
			listItemView.imgUrl = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);
			listItemView.leftimg=(ImageView) convertView.findViewById(R.id.layout_jljx_left_img_id);
			listItemView.nikename=(TextView) convertView.findViewById(R.id.layout_jljx_listview_title_id);
			listItemView.score=(TextView)convertView.findViewById(R.id.layout_phb_user_score_id);
			listItemView.cityname=(TextView)convertView.findViewById(R.id.layout_jljx_listview_jf_id);
			listItemView.mobileno=(TextView) convertView.findViewById(R.id.layout_jljx_listview_time_id);

			listItemView.level= (RatingBar) convertView.findViewById(R.id.activity_wdxx_rating_id);
			
			// Storing the holder as the tag lets the reuse branch below skip the findViewById
			// lookups.
			convertView.setTag(listItemView);
		}else{
			try{
			listItemView = (ListItemView) convertView.getTag();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// With an empty list nothing is bound and the row is returned as inflated or recycled.
		if(data.size()>0){
		User item = data.get(position);
        // The avatar is cleared first so a recycled row does not show the previous user's picture;
        // a null head_url gets the defaulthead drawable instead of a load.
        listItemView.imgUrl.setImageBitmap(null);
        if(item.getHead_url()!=null)
		bmpManager.loadNoPressBitmap(item.getHead_url(), listItemView.imgUrl);
		else{
			Bitmap mybmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.defaulthead);
			listItemView.imgUrl.setImageBitmap(mybmp);
		}
		
		Bitmap bmp = null;  
		String id = item.getOrderid();
		// orderid is read as a decimal rank, and parseInt throws NumberFormatException for
		// non-numeric text. Ranks 1 to 10 each pick their own leftN badge. Any other value leaves
		// bmp null, so the setImageBitmap(null) further down clears the badge; for example, rank
		// 11 shows no badge.
		int no = Integer.parseInt(id);
		switch (no) {
		case 1:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left1);	
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left2);
			break;
		case 3:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left3);
			break;
		case 4:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left4);
			break;
		case 5:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left5);	
			break;
		case 6:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left6);
			break;
		case 7:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left7);
			break;
		case 8:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left8);
			break;
		case 9:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left9);
			break;
		case 10:
			bmp = BitmapFactory.decodeResource(listItemView.leftimg.getResources(),R.drawable.left10);
			break;
		}
		// Converts userlevel to the float shown as the RatingBar's stars.
		listItemView.level.setRating(Float.valueOf(item.getUserlevel()));

		listItemView.leftimg.setImageBitmap(bmp);
		listItemView.nikename.setText(item.getUsername());
		listItemView.score.setText(item.getScore());
		listItemView.cityname.setText(item.getCityname());
		listItemView.mobileno.setText(item.getLoginName());
		}
		return convertView;
	}
	/**
	 * Holds the widget references found once per inflated row, so recycled rows are refilled
	 * without new lookups; its fields are assigned only in getView.
	 */
	static class ListItemView {    
        public ImageView  imgUrl,leftimg;  
        public TextView nikename,score,mobileno,cityname;  
        public RatingBar level;

	}
}
