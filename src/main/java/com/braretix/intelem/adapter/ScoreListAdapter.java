/*
 * Renders ScoreList entries as rows with a date, a points value and a multi-line detail text. The
 * lines in that text depend on the typeid passed to the constructor. getView reuses a passed-in
 * row or inflates a new one, builds the detail text from the entry's fields, and ends it with an
 * expiry line computed from the entry's date.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.ScoreList;

import java.util.ArrayList;
import java.util.List;

public class ScoreListAdapter extends BaseAdapter{

	LayoutInflater inflater;
	List<ScoreList> data;
	/**
	 * Chooses the detail layout in getView: 1, 2 and 4 each list a different set of fields, and
	 * any other value leaves the detail text empty.
	 */
	int typeid;

	public ScoreListAdapter(Context context ,List<ScoreList> data,int typeid) {
		this.inflater = LayoutInflater.from(context);
		this.data = (data == null ? new ArrayList<ScoreList>() : data);
		this.typeid = typeid;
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
			convertView = inflater.inflate(R.layout.layout_jfcsjl_listview_item, null);
		}
		
		ScoreList item = data.get(position);
		
		// 获取控件对象  
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_timedate_id)).setText(item.getCreatedate());
		// The first four characters of createdate are taken as the year. A string shorter than
		// four characters makes substring throw, and non-digits make parseInt throw.
		String year = item.getCreatedate().substring(0, 4);
		int vyear = Integer.parseInt(year)+1;   //积分加一年
		
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_jf_id)).setText(item.getJf());
		TextView msgview=(TextView)convertView.findViewById(R.id.layout_order_listview_item_content_id);
		String msg = "";
		
		if(typeid==1){
			msg+=item.getFrom()+"\n";
			msg+=item.getShow()+"\n";	
			msg+=item.getCityname()+"\n";
			msg+=item.getType()+"\n";
			msg+=item.getCheckStatus()+"\n";
			// The closing line says the points are valid until the end of the year after
			// createdate's year; unlike the lines above, it has no trailing newline.
			msg+="集分期限：有效期至"+vyear+"年12月31日";
			
		}else if(typeid==2){
			
			msg+=item.getType()+"\n";
			msg+=item.getBrand()+"\n";
			msg+=item.getShow()+"\n";	
			msg+=item.getCheckStatus()+"\n";
			msg+="集分期限：有效期至"+vyear+"年12月31日";
			
		}else if(typeid==4){
			
			msg+=item.getFrom()+"\n";
			msg+=item.getCheckStatus()+"\n";
			msg+=item.getShow()+"\n";	
			msg+="集分期限：有效期至"+vyear+"年12月31日";
		}
		msgview.setText(msg);
		
		return convertView;
	}
	
}
