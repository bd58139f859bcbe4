/*
 * Collects a feedback text and up to two photos and posts them as a multipart request, along with
 * the device's model string and OS release. Tapping the add tile opens SelectPicActivity. Its
 * result opens PhotosEdit, and the edited path that comes back becomes a thumbnail in the gallery
 * row and an entry in picmap keyed by file name. A thumbnail's close button removes both, so the
 * map and the row stay in step. The submit listener reads picmap and the device fields that
 * onCreateView filled in, so that method must have run first.
 */
package com.braretix.intelem.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.DtestActivity;
import com.braretix.intelem.activity.GalleryActivity;
import com.braretix.intelem.activity.PhotosEdit;
import com.braretix.intelem.activity.SelectPicActivity;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public  final class JyfkFragment extends Fragment{
	ApplicationContext app;
	LinearLayout gallery;
	ImageView addPhotoImg;
	ImageButton  addPhotoClose;
	LinearLayout.LayoutParams  params;
	View addPhotoItem;
    private Context context;
	File file=null;
	/**
	 * Request code for SelectPicActivity. The PhotosEdit step that follows is started with request
	 * code 5.
	 */
	private static final int TAKE_PHOTO=2;
	private EditText  sellpointinput;
	private Button    subButton;
	private LayoutInflater listContainer;
	private TextView   queview;
	private String     theLarge;
	private String     theThumbnail;
	private String     PHoneType;
	private String     OSV;
	String   ProductID=null;
	/**
	 * Picked photos keyed by File.getName(). A second photo with the same name replaces the
	 * earlier entry. The submit listener turns each entry into one PhotoURLn part.
	 */
	private       HashMap<String,File> picmap = new HashMap<String, File>();
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = this.getActivity();
		
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  v = inflater.inflate(R.layout.activity_jyfk, null);
		listContainer = inflater;
		gallery = (LinearLayout) v.findViewById(R.id.activity_xszjf_gallery_id);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		// The add tile is one inflated gallery item with its close button hidden. The same view is
		// removed and re-appended after each new photo, so it stays last in the row.
		addPhotoItem = inflater.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);
		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem, params);

		  sellpointinput = (EditText) v.findViewById(R.id.activity_tjmd_et_content_id);
		  sellpointinput.setOnClickListener(new View.OnClickListener(){
		        	public void onClick(View view) {
		        		sellpointinput.setHint("");
					}
		         });
		  
		  subButton = (Button) v.findViewById(R.id.activity_tjmd_submit_id);
		  subButton.setOnClickListener(sublistener);
		  TextView model = (TextView) v.findViewById(R.id.activity_gzsg_model_id);
		  TextView   osversion = (TextView) v.findViewById(R.id.activity_gzsg_id);
		  queview = (TextView) v.findViewById(R.id.activity_login_tv_reg_id);
		  queview.setOnClickListener(onclistener);
		  String phonebrand =  android.os.Build.MANUFACTURER;//手机品牌
		  String PhoneModel = android.os.Build.MODEL;//手机型号
		  PHoneType = phonebrand+"  "+PhoneModel;//手机完整型号
		  // If MODEL already contains MANUFACTURER, only MODEL is used. Brand "Brand" with model
		  // "Brand 9" gives "Brand 9", while model "X9" gives "Brand  X9" with two spaces.
		  if(PhoneModel.contains(phonebrand)){
			  PHoneType = PhoneModel;
		  }
		  OSV = android.os.Build.VERSION.RELEASE;
		  model.setText(PHoneType);
		  osversion.setText(OSV);
		return v;
	}
	
    public void  init(){
    	
    }
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);  
        init();
    }  
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// First stage: the picker returned a path. It is saved on the application object and
		// handed to PhotosEdit under request code 5.
		if (resultCode == Activity.RESULT_OK&& requestCode == TAKE_PHOTO) {
		    	  app.mImageType=0;
				  String  filepath = data.getStringExtra("photo_path");
				  app.picpath = filepath;
				  Intent  picintent = new Intent();
				  picintent.setClass(context, PhotosEdit.class);
				  picintent.putExtra("path",  filepath);
			      startActivityForResult(picintent,5); 
		} else {
			// Second stage: this branch is chosen by result code 5, not by the request code, and
			// it reads the edited file path from the "path" extra.
			if (resultCode == 5) {
				if (data == null || "".equals(data)) {
					return;
				} else {
					String filename = data.getExtras().getString("path");
					// The thumbnail is decoded at 100 by 100 for the row. The close button's tag
					// holds the file name used as the picmap key, and the image's tag holds the
					// absolute path passed to the full-size viewer.
					Bitmap bm = ImageUtils.loadImgThumbnail(filename,100,100);
					file = new File(filename);
					View v = listContainer.inflate(R.layout.layout_sxzjf_gallery_item, null);
					ImageView img = (ImageView) v.findViewById(R.id.layout_xszjf_gallery_item_img_id);
					ImageButton cb = (ImageButton) v.findViewById(R.id.image_dialog_close_button);
					cb.setOnClickListener(closelistener);
					cb.setTag(file.getName());
					img.setTag(file.getAbsolutePath());
					img.setImageBitmap(null);
					img.setImageBitmap(bm);
					img.setOnClickListener(showBigistener);
					// Removing and re-adding the add tile keeps it after the new thumbnail.
					gallery.removeView(addPhotoItem);
					gallery.addView(v, params);
					gallery.addView(addPhotoItem, params);
                    gallery.getChildCount();
					picmap.put(file.getName(), file);
					// Children are thumbnails plus the add tile. One photo gives 2 children and a
					// second gives 3, which hides the tile, so at most two photos can be added.
					if(gallery.getChildCount()>2){
						addPhotoItem.setVisibility(View.GONE);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private   OnClickListener onclistener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent();
			 intent.setClass(context, DtestActivity.class);
			 startActivity(intent);
		}
	};
	private  OnClickListener photolistener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 Intent intent = new Intent (context, SelectPicActivity.class);
			 startActivityForResult(intent,TAKE_PHOTO);  
		}
	};
	private   OnClickListener   sublistener= new OnClickListener() {
		
		@Override
		public void onClick(View v){
			  // The feedback type sent is always "0".
			  ProductID = "0";
			  String ProductContent = sellpointinput.getText().toString().trim();
			  // Text shorter than three characters after trimming, such as "ab", is rejected with
			  // a dialog and nothing is sent.
			  if(TextUtils.isEmpty(ProductContent)||ProductContent.length()<3){
				  Utils.showResultDialog(context, "建议反馈不够详细哦");
				return;
			  }
			  String url = "https://mobile.service.example/IntelBCET/UserInfo/SubmitFeedback.aspx";
		       RequestParams   params = new  RequestParams();
			   User u = app.getLoginInfo();
			   String  UserID =  app.getUid();
			   // The cookie of the logged-in User is sent as BatchNo.
			   String  BatchNo = u.getCookie();
			   params.put("UserID", UserID);
			   params.put("BatchNo", BatchNo);
			   params.put("FeedbackTypeID", ProductID);
			   params.put("FeedbackContent", ProductContent);
			   params.put("PHoneType",PHoneType);
			   params.put("OSV", OSV);
			   // Photos are named PhotoURL1, PhotoURL2 and so on. The number follows HashMap
			   // iteration order, not the order in which the photos were added.
			   int index =1;
			   // RequestParams.put with a File throws FileNotFoundException when the file is gone.
			   // That lands in the catch, which aborts the submit with a dialog asking the user to
			   // delete and re-add the photo.
			   try{
				   for(Iterator<Map.Entry<String,File>>  it = picmap.entrySet().iterator();it.hasNext();index++){
					   Map.Entry<String,File> entry = it.next();
					   File f = entry.getValue();
					   params.put("PhotoURL"+index, f);
				   }   
			   }catch(Exception e){
				   e.printStackTrace();
				   Utils.showResultDialog(context, "图片不存在,请删除后重新添加");
				   return;
			   }
			   // onStart relabels the button while the post runs, and both success and failure
			   // restore the label.
			   MyHttpClient.post(url, params, new AsyncHttpResponseHandler(){
				   @Override
					public void onSuccess(final String content) {
					  subButton.setText("提交");
					  // Only a jsonRes of "1" counts as success and shows the closing dialog. Any
					  // other reply is shown through jsonResultDialog.
					  if (Utils.jsonRes(content).equals("1")) {
						  Utils.showCloseDialog(JyfkFragment.this.getActivity(), context, "您的意见或建议已经成功提交,谢谢你的关注!");
					  }else if (content.contains("0")) {
						  Utils.jsonResultDialog(context, content, "提交结果");
					  }else{
						  Utils.jsonResultDialog(context, content, "提交结果");
					  }
				   }
				   @Override
				  public void onStart() {
					    subButton.setText("正在提交……");
					}
				   @Override
				  public void onFailure(Throwable error,String content) {
					   subButton.setText("提交");
					   Utils.showResultDialog(context, "提交失败,服务器连接异常-_-!!","error");
				   }
			    });
			  }
	};
	 private    OnClickListener showBigistener  = new OnClickListener() {
				@Override
				public void onClick(final View v) {
					 // The tag is the absolute path set when the thumbnail was created.
					 String zoompath = (String) v.getTag();
					 Intent intent = new Intent(context,GalleryActivity.class);
					 intent.putExtra("img_url","showbig");
					 intent.putExtra("filename", zoompath);
				     startActivity(intent);
				}
	};
	private OnClickListener closelistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // The close button's direct parent is the thumbnail's root view, so removing it drops
		    // the whole tile. The button's tag is the picmap key.
		    View layout = (View)v.getParent();
		    String tag = (String)v.getTag();
		    picmap.remove(tag);
		    gallery.removeView(layout);
			// Below three children at most one photo remains, so the add tile is shown again. Two
			// photos plus the tile make 3 children, and removing one leaves 2.
			if(gallery.getChildCount()<3){
				addPhotoItem.setVisibility(View.VISIBLE);
			}
		}
	};
}
