/*
 * Supplies the rows for a list of App beans, and each row shows an icon, a name, a summary and a
 * star rating. The child views of a row are looked up once, when its layout is inflated. They are
 * kept in a ListItemView that is stored as the row's tag and reused whenever the list recycles
 * that row. Icons go through a BitmapManager, which is built once in the constructor around a
 * shared placeholder image.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.App;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	
	List<App> data = new ArrayList<App>();
	
	private BitmapManager bmpManager;
	public AppListAdapter(Context cx, List<App> data) {
		this.inflater = LayoutInflater.from(cx);
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		this.data = data == null ? new ArrayList<App>() : data;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		 // An inSampleSize of 2 decodes the placeholder at half its width and half its height,
		 // which is a quarter of the pixels.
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
		// The position doubles as the id, so an id only names the same item while the list order
		// stays unchanged.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_listview_item, null);
			listItemView = new ListItemView();
			
			// 获取控件对象
			listItemView.appname = (TextView) convertView.findViewById(R.id.online_exam_name_id);
			listItemView.icon_url = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);
			listItemView.summary_text = (TextView) convertView.findViewById(R.id.layout_jljx_listview_hint_id);
			listItemView.level = (RatingBar) convertView.findViewById(R.id.activity_app_rating_id);
			
			
			convertView.setTag(listItemView);
		}else{
			try{
				// On reuse, the holder comes back from the tag that was set when this row was
				// first inflated.
				listItemView = (ListItemView) convertView.getTag();
			}catch(Exception e){
				e.printStackTrace(); 
			}
		}
		
		if(data.size()>0){ 
			App app = data.get(position); 
			bmpManager.loadBigBitmap(app.getIcon(), listItemView.icon_url);
			listItemView.appname.setText(app.getName()); 
			listItemView.summary_text.setText(app.getSummary()); 
			// The level passes through Float.valueOf before it reaches the RatingBar.
			listItemView.level.setRating(Float.valueOf(app.getLevel()));
				
			}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView icon_url;
		public TextView appname;
		public TextView summary_text;
		public RatingBar level;
		public TextView downcount;
	}
}
