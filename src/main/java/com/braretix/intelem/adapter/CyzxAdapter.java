/*
 * Supplies the rows for a list of Jljx beans, such as the lists DataFactory builds, and each row
 * shows an image, a title, a hint, a count and a time. It uses the same scheme as AppListAdapter:
 * inflate once, keep the child views in a holder tagged on the row, and reuse it. Each image URL
 * is handed to a BitmapManager whose placeholder is decoded in the constructor.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class CyzxAdapter extends BaseAdapter {
	LayoutInflater inflater;
	
	List<Jljx> data = new ArrayList<Jljx>();
	
	private BitmapManager bmpManager;
	public CyzxAdapter(Context cx, List<Jljx> data) {
		this.inflater = LayoutInflater.from(cx);
		// A null list becomes an empty one, so an adapter created with no data shows zero rows.
		this.data = data == null ? new ArrayList<Jljx>() : data;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		 // An inSampleSize of 4 decodes the placeholder at a quarter of its width and height, one
		 // sixteenth of the pixels, which is smaller than the factor of 2 in AppListAdapter.
		 opts.inSampleSize = 4;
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
		// The position is used as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_jcyzx_listview_item, null);
			listItemView = new ListItemView();
			
			// 获取控件对象
			listItemView.imgUrl = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);
			listItemView.title = (TextView) convertView.findViewById(R.id.layout_jljx_listview_title_id);
			listItemView.hint = (TextView) convertView.findViewById(R.id.layout_jljx_listview_hint_id);
			listItemView.zanno = (TextView) convertView.findViewById(R.id.layout_online_zan_count_id);
			listItemView.time = (TextView) convertView.findViewById(R.id.layout_jljx_listview_time_id);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}else{
			try{
				// A recycled row gets its holder back from the tag that was set when the row was
				// first inflated.
				listItemView = (ListItemView) convertView.getTag();
			}catch(Exception e){
				e.printStackTrace(); 
			}
		}
		
		if(data.size()>0){ 
			Jljx jljx = data.get(position); 
			bmpManager.loadBigBitmap(jljx.getImgUrl(), listItemView.imgUrl);
			listItemView.title.setText(jljx.getTitle());
			listItemView.hint.setText(jljx.getHint());
			// The count is shown as stored text; getJXOrderBy already appends the 台 unit, so it
			// arrives looking like "500台".
			listItemView.zanno.setText(jljx.getCount());
			listItemView.time.setText(jljx.getTime()); 
			
				
			}
		
		
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that a reused row needs no new lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public ImageView imgUrl;
		public TextView hint;
		public TextView zanno;
		public TextView time;
	}
	
	public interface CallBack{
		void click_me(View v);
	}
	
	
}
