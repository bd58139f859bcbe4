/*
 * Backs a list of gifts, binding each GiftEntity's title, score and image into a recycled row
 * whose child views are cached in a holder stored as the row's tag. Images go through a
 * BitmapManager seeded with a quarter-scale placeholder decoded from a drawable. The addlistener
 * field reads a GiftEntity from the clicked view's tag and opens a quantity dialog. In that
 * dialog, plus and minus change the entity's count in place. Confirm passes the entity to
 * GwcActivity and refreshes the count badge held in the static JfhlpActivity.bv_count field.
 */
package com.braretix.intelem.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.R;
import com.braretix.intelem.activity.GwcActivity;
import com.braretix.intelem.activity.JfhlpActivity;
import com.braretix.intelem.bean.GiftEntity;
import com.braretix.intelem.util.BitmapManager;
import com.braretix.intelem.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater;
	List<GiftEntity> data;
	/**
	 * Stays null if decoding or construction throws, because the constructor only prints the
	 * exception.
	 */
	private BitmapManager bmpManager;  //异步加载图片
	
	public GiftAdapter(Context context, List<GiftEntity> data){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.data = data==null ? new ArrayList<GiftEntity>():data;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		// Sampling by 4 decodes the placeholder at a quarter of its width and height, so 1/16 of
		// the pixels.
		opts.inSampleSize = 4;
		try {
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.load, opts));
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
		// The id is just the position, so it changes whenever items move in the list.
		return position;
	}
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView=null;
		// Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
		// saved in its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_jfhlp_listview_item, null);
			listItemView = new ListItemView();
			listItemView.imgUrl = (ImageView) convertView.findViewById(R.id.layout_jfhlp_listview_item_img_id);
	  		listItemView.title = (TextView) convertView.findViewById(R.id.layout_jfhlp_listview_item_title_id);
	  		listItemView.score = (TextView) convertView.findViewById(R.id.layout_jfhlp_listview_item_jf_id);
	  		listItemView.gwcview = (LinearLayout) convertView.findViewById(R.id.layout_jfhlp_listview_item_btn_id);
	  		convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView) convertView.getTag();  
		}
		final GiftEntity item= data.get(position);
		listItemView.title.setText(item.getTitle());
		// Concatenating with an empty string hands setText text, not the int overload that treats
		// its argument as a resource id.
		listItemView.score.setText(""+item.getScore());
		bmpManager.loadBitmap(item.getImgUrl(), listItemView.imgUrl);
	    return convertView;
	}
    static class ListItemView { //自定义控件集合
		public ImageView imgUrl;
        public TextView title;
        public TextView score;
        public LinearLayout gwcview; 
     }
    
    /**
     * The clicked view must carry a GiftEntity as its tag, or the cast throws ClassCastException.
     */
    public OnClickListener addlistener = new OnClickListener() {
		public void onClick(View v) {
			GiftEntity ge = (GiftEntity) v.getTag();
			Dialog countDialog = getCountDialog(ge);
			countDialog.show();
		}
	};
	
    /**
     * A count of 0 is displayed as 1 (for example "x1" and "1") while the entity itself keeps 0.
     */
    private void updateDialogText(View dialogView, GiftEntity item){
		TextView   tview_dialog_sxjf  = (TextView)dialogView.findViewById(R.id.layout_gwc_dialog_top_sxjf_id);
		TextView   tview_dialog_count = (TextView)dialogView.findViewById(R.id.layout_gwc_dialog_top_count_id);
		TextView   tview_picker_count = (TextView)dialogView.findViewById(R.id.layout_picker_counts_id);
		int count = item.getCount();
		if(count == 0){
			count = 1;
		}
		tview_dialog_sxjf.setText(""+item.getScore());
		tview_dialog_count.setText("x"+count);
		tview_picker_count.setText(""+count);
	}
	
	
	/**
	 * Builds a new dialog on each call. Its buttons all work on the same entity reference, so
	 * counts changed with plus or minus stay on the entity even when cancel is pressed.
	 */
	private Dialog getCountDialog(final GiftEntity item){
		LayoutInflater factory = LayoutInflater.from(context);//获得LayoutInflater实例  
		final View  dialogView = factory.inflate(R.layout.layout_gwc_dialog, null);     
		updateDialogText(dialogView, item);
		//增加,减少
		
		dialogView.findViewById(R.id.layout_picker_add_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int count = item.getCount();
				// Counts are capped at 10. A count of 9 goes to 10, and further taps do nothing.
				if(count < 10){
					item.setCount(count + 1);
					updateDialogText(dialogView, item);
				}
			}
		});
		dialogView.findViewById(R.id.layout_picker_sub_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int count = item.getCount();
				// Minus stops at 1, so a count of 1 is never lowered to 0.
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
				GiftAdapter.this.notifyDataSetChanged();
				mDialog.dismiss();
				//获取数量
				int count = item.getCount();
				// An untouched count of 0 becomes 1 before the entity is added, matching the 1 the
				// dialog showed.
				if(count == 0){
					item.setCount(1);
				}
				//增加到列表中
				GwcActivity.addToList(context, item);
				//计算总数量
				int counts = GwcActivity.getListSum(context);
				String sum = counts+"";
				// Totals above 100 show as "99+". For example, 150 shows "99+", while exactly 100
				// shows "100".
				if(counts > 100){
					counts = 99;
					sum = counts+"+";
				}
				// After the overflow branch counts is 99, so the badge is still shown. Only a
				// total of 0 or less hides it.
				if(counts > 0){
					JfhlpActivity.bv_count.setText(sum);
					JfhlpActivity.bv_count.show();
				}else{
					JfhlpActivity.bv_count.hide();
				}
				//弹出提醒
				Utils.showToast(v.getContext(),item.getTitle()+"添加到购物车成功");
			}
		});
		dialog_btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		return mDialog;
	}
}
