/*
 * Shows a list of MyMsg entries as a message track. Each row has a time, a content text and a
 * marker image chosen by the entry's id. getView inflates the row layout only when no recycled
 * view is passed in, then rebinds every widget from the message at that position.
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
import com.braretix.intelem.bean.MyMsg;

import java.util.ArrayList;
import java.util.List;

public class PsxqAdapter extends BaseAdapter{

	LayoutInflater inflater;
	List<MyMsg> data;

	public PsxqAdapter(Context context ,List<MyMsg> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = (data == null ? new ArrayList<MyMsg>() : data);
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
			convertView = inflater.inflate(R.layout.layout_psxq_listview_item, null);
		}
		MyMsg item = data.get(position);
		
		TextView msgview=(TextView)convertView.findViewById(R.id.scan_jc_view1);

		ImageView imageview=(ImageView)convertView.findViewById(R.id.scan_jc_posimg);
		
		// The marker is cleared first; each of the three branches below then sets one of the three
		// drawables.
		imageview.setImageBitmap(null);
		// An id of "start" picks the start marker, "0" the middle marker, and any other id the end
		// marker, so an id of "5" draws the end image. A null id throws here.
		if(item.getId().equals("start")){
			Bitmap bmp = BitmapFactory.decodeResource(imageview.getResources(),R.drawable.wuliu_info_start);
			imageview.setImageBitmap(bmp);
		}else if(item.getId().equals("0")){
			Bitmap bmp = BitmapFactory.decodeResource(imageview.getResources(),R.drawable.wuliu_info_mid);
			imageview.setImageBitmap(bmp);
		}else {
			Bitmap bmp = BitmapFactory.decodeResource(imageview.getResources(),R.drawable.wuliu_info_end);
			imageview.setImageBitmap(bmp);
		}
		
		((TextView) convertView.findViewById(R.id.scan_jc_time)).setText(item.getCreatedate());
		msgview.setText(item.getContent());
		
		return convertView;
	}
	
}
