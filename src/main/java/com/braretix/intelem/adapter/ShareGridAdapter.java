/*
 * Adapter for the grid of share options. Each ShareEntity supplies a background, an icon and a
 * name for its cell. getBackground and getIcon must return resource ids, because they go straight
 * into setBackgroundResource and setImageResource.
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
import com.braretix.intelem.bean.ShareEntity;

import java.util.List;

/** 推荐集分的分享方式格子：每格显示 ShareEntity 的背景、图标和名称 */
public class ShareGridAdapter extends BaseAdapter{

	LayoutInflater inflater;
	/**
	 * Held by reference; changes need notifyDataSetChanged.
	 */
	List<ShareEntity> data;

	public ShareGridAdapter(Context context, List<ShareEntity> data){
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
			// New cells are inflated only when there is no recycled view; all three parts are
			// reset on each bind.
			convertView = inflater.inflate(R.layout.layout_share_grid_item, null);
		}
		ShareEntity item = data.get(position);
		convertView.setBackgroundResource(item.getBackground());
		((ImageView) convertView.findViewById(R.id.layout_share_grid_item_icon_id)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.layout_share_grid_item_name_id)).setText(item.getName());
		return convertView;
	}
}
