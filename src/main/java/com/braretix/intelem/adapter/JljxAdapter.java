/*
 * Binds Jljx entries into rows showing an image, title, hint, jf value, count, reply count and
 * time. Child views are cached in a holder stored as the row tag. Images load through a
 * BitmapManager seeded with a quarter-scale placeholder. Each row's jf layout is tagged "jf" and
 * wired to orderlistener. That listener broadcasts an intent with action
 * "com.braretix.intelem.action.orderby" carrying the tag as its "orderby" extra, so whatever
 * receiver listens for that action decides how to reorder.
 */
package com.braretix.intelem.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.bean.Jljx;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class JljxAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<Jljx> data;
	/**
	 * Stays null if decoding the placeholder throws, since the constructor only prints the
	 * exception.
	 */
	private BitmapManager bmpManager;

	public JljxAdapter(Context context, List<Jljx> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data == null ? new ArrayList<Jljx>() : data;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Sampling by 4 decodes the placeholder at a quarter of its width and height.
		opts.inSampleSize = 4;
		try {
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.load, opts));
		} catch (Exception e) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Inflation and view lookups happen only for a fresh row; recycled rows reuse the holder
		// kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_jljx_listview_item,null);
			listItemView = new ListItemView();
			listItemView.imgUrl = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);// 新闻简图
			listItemView.title = (TextView) convertView.findViewById(R.id.layout_jljx_listview_title_id);// 新闻标题
			listItemView.hint = (TextView) convertView.findViewById(R.id.layout_jljx_listview_hint_id); // 新闻简介
			listItemView.jf = (TextView) convertView.findViewById(R.id.layout_jljx_listview_jf_id);

			listItemView.count = (TextView) convertView.findViewById(R.id.layout_jljx_listview_count_id);
			listItemView.reply = (TextView) convertView.findViewById(R.id.layout_jljx_listview_reply_id); // 回复计数
			listItemView.time = (TextView) convertView.findViewById(R.id.layout_jljx_listview_time_id); // 发布时间
			listItemView.jflayout = (LinearLayout) convertView.findViewById(R.id.layout_jljx_listview_jfll_id);// 积分
			listItemView.yjlayout = (LinearLayout) convertView.findViewById(R.id.layout_jljx_listview_yjll_id);
			listItemView.xxlayout = (LinearLayout) convertView.findViewById(R.id.layout_jljx_listview_xxll_id);
			convertView.setTag(listItemView);
		} else {
			// If the tag is not a ListItemView, the exception is printed and listItemView stays
			// null.
			try {
				listItemView = (ListItemView) convertView.getTag();
			} catch (Exception e) {
				// 并打印异常信息
				e.printStackTrace();
			}
		}
		// Binding is skipped when the list is empty.
		if (data.size() > 0) {
			Jljx item = data.get(position);

			bmpManager.loadBitmap(item.getImgUrl(), listItemView.imgUrl);
			listItemView.title.setText(item.getTitle());
			listItemView.hint.setText(item.getHint());
			listItemView.jf.setText((item.getJf()));
			// The tag set here is the value orderlistener sends as the "orderby" extra. All rows
			// share the one listener instance.
			listItemView.jflayout.setTag("jf");
			listItemView.jflayout.setOnClickListener(orderlistener);
			listItemView.count.setText(item.getCount());
			listItemView.reply.setText(item.getReply());
			listItemView.time.setText(item.getTime());
		}

		return convertView;
	}

	/**
	 * ViewHolder 模式
	 */
	static class ListItemView {
		public ImageView imgUrl;
		public TextView title;
		public TextView hint;
		public TextView jf;
		public TextView count;
		public TextView reply;
		public TextView time;
		public LinearLayout timelayout;
		public LinearLayout jflayout;
		public LinearLayout yjlayout;
		public LinearLayout xxlayout;
	}

	/**
	 * Any view given this listener must carry a String tag, or the cast throws. The tag becomes
	 * the broadcast's ordering key.
	 */
	public OnClickListener orderlistener = new OnClickListener() {
		public void onClick(View v) {
			String orderby = (String) v.getTag();
			Intent orderintent = new Intent("com.braretix.intelem.action.orderby");
			orderintent.putExtra("orderby", orderby);
			// Sent with the clicked view's context, so no reference to an activity is kept in the
			// adapter.
			v.getContext().sendBroadcast(orderintent);
		}
	};

	public interface CallBack {
		public void click_me(View v);
	}
}
