/*
 * Adapter for the message list. Each row shows a MyMsg's content and creation time, with a text
 * colour picked by the adapter-wide type: black for type 1, gray otherwise. Every binding resets
 * the row to its collapsed one-line state.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.MyMsg;

import java.util.ArrayList;

/** 我的消息列表：每行显示消息内容（收起为一行，点击展开）和时间，type 1 未读，0 已读 */
public class MsgAdapter extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	ArrayList<MyMsg> data;
	/**
	 * Applies to every row of this adapter, not per message; any value other than 1 gives the gray
	 * colour.
	 */
	int type;

	public MsgAdapter(Context context, ArrayList<MyMsg> data, int type){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.type = type;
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
			convertView = inflater.inflate(R.layout.layout_msg_listview_item, null);
		}
		MyMsg item = data.get(position);
		TextView content = (TextView) convertView.findViewById(R.id.layout_order_listview_item_content_id);
		content.setText(item.getContent());
		// Resets to one line on every bind so a recycled row that was expanded starts collapsed
		// again.
		content.setMaxLines(1);
		//未读消息用黑色，已读消息用灰色
		content.setTextColor(type == 1 ? Color.BLACK : context.getResources().getColor(R.color.text_gray));
		((TextView) convertView.findViewById(R.id.layout_order_listview_item_timedate_id)).setText(item.getCreatedate());
		// Shows the spread icon and hides the shrink_up icon, matching the collapsed text above.
		convertView.findViewById(R.id.spread).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.shrink_up).setVisibility(View.GONE);
		return convertView;
	}
}
