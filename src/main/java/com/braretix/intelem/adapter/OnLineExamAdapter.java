/*
 * Binds OnLineExam entries into rows with a name, summary, like count, a large thumbnail and
 * status icons chosen from string flags. Child views are cached in a holder stored as the row tag.
 * Because rows are recycled, each flag's branches either set or clear its icon and text, so a
 * reused row does not keep the previous entry's images. The thumbnail loads through
 * BitmapManager.loadBigBitmap with a half-scale placeholder.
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
import com.braretix.intelem.bean.OnLineExam;
import com.braretix.intelem.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class OnLineExamAdapter extends BaseAdapter{
	LayoutInflater inflater;
	List<OnLineExam> data;  //数据集
	private BitmapManager bmpManager;  //异步加载图片
	public OnLineExamAdapter(Context context, List<OnLineExam> data){
		this.inflater = LayoutInflater.from(context);
		this.data = data==null ? new ArrayList<OnLineExam>():data;
		BitmapFactory.Options opts= new BitmapFactory.Options();
		// Sampling by 2 decodes the placeholder at half its width and height, so a quarter of the
		// pixels.
		opts.inSampleSize = 2;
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
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView=null;
		// Views are inflated and looked up only for a fresh row. A recycled row reads its holder
		// from the tag, and if that cast throws the holder stays null.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_online_exam_listview_item2, null);
			listItemView = new ListItemView();
	 		listItemView.nikename = (TextView) convertView.findViewById(R.id.online_exam_name_id);//呢称
	 		listItemView.study_pic= (ImageView) convertView.findViewById(R.id.layout_online_study_pic_id);//学习
	 		listItemView.exam_pic = (ImageView) convertView.findViewById(R.id.layout_online_exam_pic_id);//考试
	 		listItemView.pass_pic = (ImageView) convertView.findViewById(R.id.layout_online_exam_pass_pic_id);//通过
	 		listItemView.thumbPic = (ImageView) convertView.findViewById(R.id.layout_jljx_listview_img_id);//考试通过的封面
	 		listItemView.googPic  = (ImageView) convertView.findViewById(R.id.layout_online_zan_id);
	 		listItemView.pass_text= (TextView) convertView.findViewById(R.id.layout_fxzjf_listview_item_time_id);
	 		listItemView.summary_text = (TextView) convertView.findViewById(R.id.layout_jljx_listview_hint_id);
	 		listItemView.goodno_text = (TextView) convertView.findViewById(R.id.layout_online_zan_count_id);
	 		convertView.setTag(listItemView);
		}else{
			try {
				listItemView = (ListItemView) convertView.getTag();
			} catch (Exception e) {
				//并打印异常信息
				e.printStackTrace();
			}
		}
		// Binding is skipped when the list is empty.
		if (data.size() > 0)
		{
			OnLineExam item = data.get(position);
			
			bmpManager.loadBigBitmap(item.getThumbPic(), listItemView.thumbPic);
			listItemView.nikename.setText(item.getName());
			listItemView.summary_text.setText(item.getSummary());
			listItemView.goodno_text.setText(item.getGoodno());
			// The flag must be non-null because equals is called on it. "1" shows the study icon,
			// and any other value clears it.
			if(item.getIsStudy().equals("1"))
			{
				// Each bind decodes a new bitmap from resources. All icons use the study view's
				// Resources, which serve the same drawables as the other views.
				Bitmap bmp = BitmapFactory.decodeResource(listItemView.study_pic.getResources(), R.drawable.online_study);
				listItemView.study_pic.setImageBitmap(bmp);
			}
			else
			{
				listItemView.study_pic.setImageDrawable(null);
			}
			// "0" shows the not-liked icon, and any other value clears the like image.
			if(item.getIfgood().equals("0"))
			{
				Bitmap bmp = BitmapFactory.decodeResource(listItemView.study_pic.getResources(), R.drawable.online_zan_no);
				listItemView.googPic.setImageBitmap(bmp);
			}
			else
			{
				listItemView.googPic.setImageDrawable(null);
			}
			// "1" shows the exam and passed icons with empty text. "-1" shows the exam and
			// not-passed icons with the text "不通过". Any other value clears both icons and the
			// text.
			if(item.getIsPassed().equals("1"))
			{
				Bitmap bmp1 = BitmapFactory.decodeResource(listItemView.study_pic.getResources(), R.drawable.online_exam);
				Bitmap bmp2 = BitmapFactory.decodeResource(listItemView.study_pic.getResources(), R.drawable.online_exam_passed);
				listItemView.exam_pic.setImageBitmap(bmp1);
				listItemView.pass_pic.setImageBitmap(bmp2);
				// The text is cleared so that a recycled row does not keep "不通过" from a failed
				// entry.
				listItemView.pass_text.setText("");
			}
			else if(item.getIsPassed().equals("-1"))
			{
				Bitmap bmp1 = BitmapFactory.decodeResource(listItemView.study_pic.getResources(), R.drawable.online_exam);
				Bitmap bmp2 = BitmapFactory.decodeResource(listItemView.study_pic.getResources(), R.drawable.online_exam_nopass);
				listItemView.exam_pic.setImageBitmap(bmp1);
				listItemView.pass_pic.setImageBitmap(bmp2);
				listItemView.pass_text.setText("不通过");
			}
			else
			{
				listItemView.exam_pic.setImageDrawable(null);
				listItemView.pass_pic.setImageDrawable(null);
				listItemView.pass_text.setText("");
			}
		}
		return convertView;
	}
	/**
	 * ViewHolder 模式
	 */
    static class ListItemView {
        public ImageView    study_pic;
        public ImageView    exam_pic;
        public ImageView    pass_pic;
        public ImageView    thumbPic;
        public ImageView    googPic;
        public TextView     nikename;
        public TextView     pass_text;
        public TextView     summary_text;
        public TextView     goodno_text;
    }
}
