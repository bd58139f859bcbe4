/*
 * Adapter for the address picker list. It shows the name of each ExGroup, whether a province,
 * city, county or town, one row per list element. Positions double as item ids.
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

import java.util.ArrayList;

/** 选择地址的列表：每行显示省、市、区县或乡镇的名称 */
public class AddressAdapter extends BaseAdapter{

	LayoutInflater inflater;
	/**
	 * The list is held by reference, so the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	ArrayList<ExGroup> data;

	public AddressAdapter(Context context, ArrayList<ExGroup> data){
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
		// Inflates a row only when there is none to recycle; a reused row just gets its text
		// replaced.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_address_item, null);
		}
		((TextView) convertView.findViewById(R.id.layout_address_item_name_id)).setText(data.get(position).getName());
		return convertView;
	}
}
