/*
 * Binds SellingPoint posts to rows showing type, brand, model, content, a like count, author and
 * time, plus a "hot" marker for pinned entries. getView inflates the row layout only when no
 * recycled view is passed in. It then sets every text field and the marker's visibility from the
 * entry at that position.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.SellingPoint;

import java.util.ArrayList;
import java.util.List;

public class SellingPointAdapter extends BaseAdapter{

	LayoutInflater inflater;
	List<SellingPoint> data;

	public SellingPointAdapter(Context context ,List<SellingPoint> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = (data == null ? new ArrayList<SellingPoint>() : data);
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
			convertView = inflater.inflate(R.layout.layout_fxzjf_listview_item, null);
		}
		SellingPoint item = data.get(position);
		
		// 获取控件对象  
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_type_id)).setText(item.getType());
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_brand_id)).setText(item.getBrand());
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_model_id)).setText(item.getModel());
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_content_id)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_good_id)).setText(item.getGood()+"");
		
		// The hot marker shows only when zhiding equals "2" or "ding". A null or any other value
		// hides it with GONE, which also removes its layout space. Every path sets the visibility,
		// so a recycled row never keeps the previous entry's state.
		if(item.getZhiding()!=null){
		if(item.getZhiding().equals("2") || item.getZhiding().equals("ding")){
			((ImageView) convertView.findViewById(R.id.layout_fxzjf_listview_item_hot_id)).setVisibility(View.VISIBLE);
		}else{
			((ImageView) convertView.findViewById(R.id.layout_fxzjf_listview_item_hot_id)).setVisibility(View.GONE);
		}}else{
			((ImageView) convertView.findViewById(R.id.layout_fxzjf_listview_item_hot_id)).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_username_id)).setText(item.getUsername());
		((TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_time_id)).setText(item.getTime());
		return convertView;

	}
	
}
