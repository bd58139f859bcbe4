/*
 * Lists Feedback entries. Each row shows a creation date and a five-line text block built from the
 * feedback type, content, handling time, status and result. Row views are reused when convertView
 * is non-null, but their child views are looked up on every call.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.Feedback;

import java.util.ArrayList;
import java.util.List;

public class KhfwAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	List<Feedback> data; //数据集
	
	public KhfwAdapter(Context context, List<Feedback> data){
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so the list shows no rows instead of failing.
		this.data = data==null ? new ArrayList<Feedback>():data;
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
			convertView = inflater.inflate(R.layout.layout_khfw_listview_item, null);
		}
		Feedback item = data.get(position);
		TextView textview_date = (TextView) convertView.findViewById(R.id.layout_order_listview_item_timedate_id);
		textview_date.setText(item.getCreateDate()); //反馈日期
		TextView textview_content = (TextView) convertView.findViewById(R.id.layout_order_listview_item_content_id);
		// Lines are joined with "\n" and the last has no trailing newline. Null fields appear as
		// the text "null" through string concatenation.
		String mContent = "";  
		mContent += "反馈类型："+item.getFeedbackType()+"\n";//反馈类型
		mContent += "反馈内容："+item.getFeedbackContent()+"\n"; //反馈内容
		mContent += "处理时间："+item.getHandleDateTime()+"\n";         //处理时间
		mContent += "处理状态："+item.getHandleActives()+"\n";          //处理状态
		mContent += "处理说明："+item.getHandleResult();            //处理结果
		textview_content.setText(mContent);
	    return convertView;
	}
}
