/*
 * Backs the shopping-cart list. Each row shows a GiftEntity's selection checkbox, title, score,
 * address, image and count, and child views are looked up again on every bind. Tapping the count,
 * plus or minus in a row opens a quantity dialog that changes the entity's count in place, within
 * 1 to 10. Confirm refreshes the list and passes the entity to GwcActivity.updateData. Cancel
 * restores the count captured when the dialog was built. A separate row button hands the entity to
 * GwcActivity.openDialog.
 */
package com.braretix.intelem.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.activity.GwcActivity;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class GwcAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater;
	List<GiftEntity> data;
	private BitmapManager bmpManager;  //异步加载图片
	/**
	 * Overwritten on every getView call, so it always points at the count view of the row bound
	 * most recently.
	 */
	TextView tview;
	Handler mHandler;
	
	public GwcAdapter(Context context, List<GiftEntity> data){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data==null ? new ArrayList<GiftEntity>():data;
		// The placeholder is decoded at full size with no sampling options and without a try
		// block.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),R.drawable.activity_update_icon));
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
			convertView = inflater.inflate(R.layout.layout_gwc_listview_item, null);
		}
		final GiftEntity item= data.get(position);
		final CheckBox selectBox = (CheckBox) convertView.findViewById(R.id.layout_gwc_chk_id);
		// The listener is replaced before setChecked is called. Otherwise a recycled checkbox
		// would fire the previous row's listener and write this row's state into another entity.
		selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setSelected(isChecked);
			}
		});
		selectBox.setChecked(item.isSelected());
		TextView titleView = (TextView) convertView.findViewById(R.id.layout_gwc_title_id);
		titleView.setText(item.getTitle());
		TextView scoreView = (TextView) convertView.findViewById(R.id.layout_gwc_jf_id);
		scoreView.setText(""+item.getScore());
		TextView addressView = (TextView) convertView.findViewById(R.id.activity_gwc_address_id);
		// String concatenation shows a null address as the text "null".
		addressView.setText(""+item.getAddress());
		ImageView imageView = (ImageView) convertView.findViewById(R.id.layout_gwc_img_id);
		bmpManager.loadBitmap(item.getImgUrl(), imageView);
		TextView    tview_count = (TextView)convertView.findViewById(R.id.layout_picker_count_id);
		tview_count.setText(""+item.getCount());
		// Tapping the count itself opens the quantity dialog rather than editing in the row.
		convertView.findViewById(R.id.layout_picker_count_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog countDialog = getCountDialog(item);
				countDialog.show();
			}
		});
		convertView.findViewById(R.id.layout_jfhlp_listview_item_btn_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GwcActivity.openDialog(v.getContext(), item);
			}
		});
		
		
		tview=(TextView) convertView.findViewById(R.id.layout_picker_count_id);
		
		// The row's plus button does not change the count directly; it opens the same dialog as
		// the count view.
		convertView.findViewById(R.id.layout_picker_add_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog countDialog = getCountDialog(item);
				countDialog.show();
			}
		});
		// The row's minus button likewise only opens the dialog.
		convertView.findViewById(R.id.layout_picker_sub_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog countDialog = getCountDialog(item);
				countDialog.show();
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Shows the raw count. Unlike the dialog in GiftAdapter, a count of 0 is displayed as 0.
	 */
	private void updateDialogText(View dialogView, GiftEntity item){
		TextView   tview_dialog_sxjf  = (TextView)dialogView.findViewById(R.id.layout_gwc_dialog_top_sxjf_id);
		TextView   tview_dialog_count = (TextView)dialogView.findViewById(R.id.layout_gwc_dialog_top_count_id);
		TextView   tview_picker_count = (TextView)dialogView.findViewById(R.id.layout_picker_counts_id);
		tview_dialog_sxjf.setText(""+item.getScore());
		tview_dialog_count.setText("x"+item.getCount());
		tview_picker_count.setText(""+item.getCount());
	}
	
	
	
	private Dialog getCountDialog(final GiftEntity item){
		LayoutInflater factory = LayoutInflater.from(context);//获得LayoutInflater实例  
		final View  dialogView = factory.inflate(R.layout.layout_gwc_dialog, null);     
		// Captured before any taps so that cancel can undo every plus or minus made while the
		// dialog was open.
		final int oldCount = item.getCount();
		updateDialogText(dialogView, item);
		//增加,减少
		dialogView.findViewById(R.id.layout_picker_add_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int count = item.getCount();
				// Plus raises the count by one up to 10, and minus lowers it by one down to 1.
				// Each change redraws the dialog text.
				if(count < 10){
					item.setCount(count + 1);
					updateDialogText(dialogView, item);
				}
			}
		});
		dialogView.findViewById(R.id.layout_picker_sub_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int count = item.getCount();
				if(count > 1){
					item.setCount(count - 1);
					updateDialogText(dialogView, item);
				}
			}
		});
		Button dialog_btn_ok  = (Button)dialogView.findViewById(R.id.layout_gwc_dialog_btn_submit_id);
		Button dialog_btn_back= (Button)dialogView.findViewById(R.id.layout_gwc_dialog_btn_cancel_id);
		final Dialog mDialog = new Dialog(context, R.style.MyDialog);
		mDialog.setContentView(dialogView); 
		
		
		dialog_btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is refreshed first so the row shows the edited count, then the entity
				// goes to GwcActivity for updating.
				GwcAdapter.this.notifyDataSetChanged();
				mDialog.dismiss();
				GwcActivity.updateData(context, item);
			}
		});
		dialog_btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts back the count from when the dialog opened. For example, 3 raised to 5 and
				// then cancelled returns to 3.
				item.setCount(oldCount);
				mDialog.dismiss();
			}
		});
		return mDialog;
	}
}
