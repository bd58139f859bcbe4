/*
 * Adapter for the pop-up menu rows. Each ExGroup row shows its name and, only when isHasNew is
 * true, its count in a badge. Recycled rows are rebound on every call.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.ExGroup;

import java.util.List;

/** 弹出菜单的行：每行显示 ExGroup 的名称，有新消息时显示条数 */
public class ChoutiAdapter extends BaseAdapter{

	LayoutInflater inflater;
	/**
	 * Shared with the caller by reference; notifyDataSetChanged is needed after edits.
	 */
	List<ExGroup> data;

	public ChoutiAdapter(Context context, List<ExGroup> data){
		this.inflater = LayoutInflater.from(context);
		this.data = data;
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
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_chouti_item, null);
		}
		ExGroup item = data.get(position);
		((TextView) convertView.findViewById(R.id.layout_chouti_item_name_id)).setText(item.getName());
		TextView count = (TextView) convertView.findViewById(R.id.layout_chouti_item_count_id);
		if(item.isHasNew()){
			// Converts the int count to text. Passing the bare int to setText would be taken as a
			// resource id.
			count.setText(item.getCount()+"");
			count.setVisibility(View.VISIBLE);
		}else{
			// Hides the badge explicitly, because a recycled row may still show another item's
			// count.
			count.setVisibility(View.GONE);
		}
		return convertView;
	}
}
