/*
 * Adapts a list of Order records to ListView rows. The constructor keeps the list and an inflater,
 * and getCount, getItem and getItemId index straight into that list. getView inflates the row
 * layout only when no recycled view is passed in, then refills every field from the order at that
 * position. There is no holder, so each call looks up its widgets by id again.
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
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter{

	LayoutInflater inflater;
	List<Order> data;

	public OrderAdapter(Context context ,List<Order> data) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
		// list is kept by reference rather than copied.
		this.data = (data == null ? new ArrayList<Order>() : data);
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
		if(convertView==null){
			convertView = inflater.inflate(R.layout.layout_lpdhjl_listview_item, null);
		}
		Order item = data.get(position);
		
		ImageView wuliuview=(ImageView)convertView.findViewById(R.id.layout_dhjl_listview_wuliu_id);

		// Only a brand string equal to "JFB" gets the icon, and every other row clears it, so a
		// recycled row cannot keep the previous order's icon; a null brand throws here.
		if(item.geteBrands().equals("JFB")){
			Bitmap bmp = BitmapFactory.decodeResource(wuliuview.getResources(),R.drawable.layout_dhjl_listview_wuliu_off);
			wuliuview.setImageBitmap(bmp);
		}else{
			wuliuview.setImageDrawable(null);
		}

		((TextView) convertView.findViewById(R.id.layout_order_listview_item_name_id)).setText(item.getGiftname());
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_order_id)).setText(item.getId());
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_count_id)).setText(item.getGiftcount()+"");
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_jf_id)).setText(item.getJf()+"");
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_time_id)).setText(item.getCreatedate());
		
		return convertView;
	}
	
}
