/*
 * Runs a fault-report form that sends a chosen category, a description, device details and up to
 * two photos to a server. onCreateView builds a horizontal photo strip that ends in an "add" tile,
 * and it fills in the device model and OS version. onActivityCreated then calls init, which puts
 * the placeholder and the categories fetched over HTTP into the static typelist that backs the
 * spinner. Adding a photo takes two activity results: SelectPicActivity returns a path, and
 * PhotosEdit returns the edited path, which becomes a thumbnail and an entry in picmap. The submit
 * listener checks the form and posts it as multipart parameters, one per photo.
 */
package com.braretix.intelem.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.DtestActivity;
import com.braretix.intelem.activity.GalleryActivity;
import com.braretix.intelem.activity.PhotosEdit;
import com.braretix.intelem.activity.SelectPicActivity;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GzsgFragment extends Fragment{
	ApplicationContext app;
	private Context context;
	private EditText sellpointinput;
	private Button subButton;
	private CustomerSpinner typespinner;
	private RelativeLayout warnrl;
	private TextView queview;
	/**
	 * Request code for SelectPicActivity only; the PhotosEdit step launches with 5 and its result
	 * is recognised by resultCode 5 instead.
	 */
	private static final int TAKE_PHOTO = 2;
	/**
	 * Holds the most recently added photo file and is replaced on each PhotosEdit result.
	 */
	File file=null;
	ArrayAdapter<Product> typeAdapter=null;
	
	/**
	 * Static, so all instances share it; init clears it and adds the "all" placeholder first, so
	 * the spinner always starts with that entry at position 0.
	 */
	public static  ArrayList<Product> typelist = new ArrayList<Product>();
	
	/**
	 * Filled from the selected category only when submit passes the placeholder check.
	 */
	String ProductID=null;
	/**
	 * Maps a photo's file name to its File; each close button is tagged with the same name so
	 * removal finds the entry, and a photo whose name matches an earlier one replaces that entry.
	 */
	private HashMap<String, File> picmap = new HashMap<String, File>();
	LinearLayout gallery;
	/**
	 * One wrap-content params object with a 5-pixel right margin, reused for every tile added to
	 * the gallery.
	 */
	LinearLayout.LayoutParams params;
	ImageView addPhotoImg;
	ImageButton addPhotoClose;
	/**
	 * The add tile, which is removed and re-added after each new photo so it stays the last child
	 * of gallery.
	 */
	View addPhotoItem;
	private LayoutInflater listContainer;
	/**
	 * Computed once in onCreateView; sent with every submit along with OSV.
	 */
	private String PHoneType;
	private String OSV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			 ViewGroup container, Bundle savedInstanceState) {		
		
		View contentView = inflater.inflate(R.layout.activity_gzsg, null);
		listContainer = inflater;
		gallery = (LinearLayout) contentView.findViewById(R.id.activity_xszjf_gallery_id);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);	
		params.setMargins(0, 0, 5, 0);
		// The add tile reuses the photo-tile layout but shows the add drawable and hides its close
		// button.
		addPhotoItem = inflater.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem.findViewById(R.id.layout_xszjf_gallery_item_img_id);		
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);
		
		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem,params);
		
		sellpointinput = (EditText)contentView.findViewById(R.id.activity_tjmd_et_content_id);		
		sellpointinput.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				sellpointinput.setHint("");				
			}
		});
		subButton = (Button)contentView.findViewById(R.id.activity_tjmd_submit_id);
		subButton.setOnClickListener(sublistener);
		warnrl =(RelativeLayout) contentView.findViewById(R.id.activity_gzsg_warn_id);
		TextView model =(TextView) contentView.findViewById(R.id.activity_gzsg_model_id);
		TextView osversion =(TextView) contentView.findViewById(R.id.activity_gzsg_id);
		queview = (TextView)contentView.findViewById(R.id.activity_login_tv_reg_id);
		queview.setOnClickListener(onclistener);
		String brand = android.os.Build.MANUFACTURER;
		String models = android.os.Build.MODEL;
		// Joins manufacturer and model with two spaces unless the model already contains the
		// manufacturer: e.g. "Acme" and "Acme X1" give "Acme X1", not "Acme  Acme X1"; the check
		// is case-sensitive.
		PHoneType = brand+"  "+models;
		if(models.contains(brand)){
			PHoneType= models;
		}
		OSV = android.os.Build.VERSION.RELEASE;
		
		model.setText(PHoneType);
		osversion.setText(OSV);
		
		return contentView;
	}
	/**
	 * Must run after the activity's view exists, since the spinner is looked up through
	 * getActivity(); onActivityCreated calls it for this reason.
	 */
	public void init(){
		typespinner = (CustomerSpinner) getActivity().findViewById(R.id.activity_gzsg_brand_id);
		typelist.clear();
		typelist.add(new Product("all","请选择"));

		app.getLoginInfo();
		String UserID = app.getUid();
		String url ="https://mobile.app.example/IntelBCET/UserInfo/FeedbackDownList.aspx?UserID="+UserID;
		
		// The request is asynchronous, so the adapter below is created before onSuccess runs and
		// can be notified there.
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content){
				
				JSONObject temp;
				try {
					// Expects an "appproductupdate" array whose entries have "downid" and
					// "feedback"; a parse error ends the loop but keeps any categories already
					// added, and the adapter is still notified.
					JSONArray jsonarry = new JSONObject(content).getJSONArray("appproductupdate");
					for(int i=0;i<jsonarry.length();i++){      
				        temp = (JSONObject) jsonarry.opt(i); 
				        String downid = temp.getString("downid");
				        String feedback = temp.getString("feedback");
				        typelist.add(new Product(downid, feedback));
				    }
				} catch (Exception e) {
				}						
				typeAdapter.notifyDataSetChanged();
			}			
			@Override
			public void onFailure(Throwable error, String content) {	
			}
		}); 
		
		typespinner.setList(typelist);
		// The adapter wraps typelist itself, so entries added by the callback appear once
		// notifyDataSetChanged is called.
		typeAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, typelist);	
		typespinner.setAdapter(typeAdapter);
		typeAdapter.notifyDataSetChanged();	
		
	}
	
	private View.OnClickListener photolistener =  new View.OnClickListener() {		
		@Override
		public void onClick(View v) {	
			// Opens the picker; its result arrives in onActivityResult with TAKE_PHOTO.
			Intent intent = new Intent(context,SelectPicActivity.class);
	        startActivityForResult(intent,TAKE_PHOTO);
	}
	};
	@Override 
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// The chosen category controls two views: names containing "拍照" show the queview link, and
		// names containing "查看产品" show warnrl, whose visibility later decides whether submit
		// appends the stored location.
		typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Product p1 =  (Product) typespinner.getSelectedItem();
				String que  = p1.getName();
				if(que.contains("拍照")){
					queview.setVisibility(View.VISIBLE);
					warnrl.setVisibility(View.GONE);
				}else if(que.contains("查看产品")){
					queview.setVisibility(View.GONE);
					warnrl.setVisibility(View.VISIBLE);
				}else{
					queview.setVisibility(View.GONE);
					warnrl.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
        if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_PHOTO) { 
				// Resets app.mImageType to 0 and stores the path in app.picpath on the application
				// object before handing the path to PhotosEdit.
				app.mImageType=0;	
				String path = data.getStringExtra("photo_path");
				app.picpath = path;
				Intent picintent = new Intent();
	        	picintent.setClass(context, PhotosEdit.class);
	        	picintent.putExtra("path", path);  
	        	startActivityForResult(picintent,5);		
			}
		}
		else if (resultCode == 5) {
			if (data == null || "".equals(data)) {
				return;
			}
			String bigpicpath = data.getExtras().getString("path");
			// Decodes a thumbnail for the strip at 100 by 100.
			Bitmap bitmap = ImageUtils.loadImgThumbnail(bigpicpath, 100, 100);
			
			file = new File(bigpicpath);
			View v = listContainer.inflate(R.layout.layout_sxzjf_gallery_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.layout_xszjf_gallery_item_img_id);
			ImageButton cb = (ImageButton) v.findViewById(R.id.image_dialog_close_button);
			cb.setOnClickListener(closelistener);
			// The close button carries the file name, which is the picmap key; the image carries
			// the absolute path for the full-size viewer.
			cb.setTag(file.getName());
			
			img.setTag(file.getAbsolutePath());
	
			img.setImageBitmap(null);
			
			img.setImageBitmap(bitmap);
			img.setOnClickListener(showBigistener);
			// Remove the add tile, append the new photo, then re-add the add tile so it remains
			// last.
			gallery.removeView(addPhotoItem);	
			gallery.addView(v,params);
			gallery.addView(addPhotoItem,params);
			gallery.getChildCount();
			
			picmap.put(file.getName(), file);
			
			// The count includes the add tile, so after one photo it is 2 and the add tile stays
			// visible; after a second photo it is 3 and the tile is hidden, which limits the form
			// to two photos.
			if(gallery.getChildCount()>2){
				addPhotoItem.setVisibility(View.GONE);
			}
		}
		// Forwarded for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	private View.OnClickListener onclistener = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			// Opens DtestActivity from the link shown for the photo category.
			intent.setClass(context, DtestActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener showBigistener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// Passes the fixed marker "showbig" as img_url and the image's absolute path as
			// filename.
			String path=(String)v.getTag();
				Intent intent=new Intent(context,GalleryActivity.class);
				intent.putExtra("img_url", "showbig");
				intent.putExtra("filename", path);
				startActivity(intent);
		}
	};
	/**删除**/
	private View.OnClickListener closelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Takes the button's parent as the tile to remove; the button's tag is the picmap key.
			View layout=(View)v.getParent();
			String path=(String)v.getTag();
			picmap.remove(path);
			gallery.removeView(layout);
			
			// the add button is hidden once the gallery holds more than two children
			if(gallery.getChildCount()<3){
				addPhotoItem.setVisibility(View.VISIBLE);
			}
		}
	};
	private View.OnClickListener sublistener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {		
			// Stays empty unless the location warning is visible.
			String localinfo="";
			Product p1 =  (Product) typespinner.getSelectedItem();
			// "all" is the id of the placeholder added in init, so the placeholder cannot be
			// submitted.
			if(p1.getId().equals("all")){			
				Utils.showResultDialog(context, "请选择问题类别");
			}else{
				ProductID = p1.getId();
				if(warnrl.getVisibility()==View.VISIBLE){
					// Builds the location suffix from the stored user properties; it is appended
					// to the description text.
					localinfo="   城市ID:"+app.getProperty("user.cityid")+";城市名称:"+app.getProperty("user.cityname")+
							";区县名称:"+app.getProperty("user.countyname")+";详细地址:"+app.getProperty("user.location");
				}			
				String content = sellpointinput.getText().toString().trim();

				// The trimmed text must have at least 3 characters: "ab" is rejected with a
				// dialog, and "abc" goes on.
				if(TextUtils.isEmpty(content)||content.length()<3){
					Utils.showResultDialog(context, "问题描述不够详细");
				}else{
					String requestURL = "https://mobile.app.example/IntelBCET/UserInfo/SubmitFeedback.aspx";
					RequestParams params = new RequestParams();
					User u =  app.getLoginInfo();
					String UserID = app.getUid();
					// BatchNo is the cookie from the stored login info, sent alongside UserID.
					String BatchNo = u.getCookie();
					params.put("UserID", UserID);
					params.put("BatchNo", BatchNo);
					params.put("FeedbackTypeID",ProductID); 
					params.put("FeedbackContent",content+localinfo);
					params.put("PHoneType", PHoneType);
					params.put("OSV", OSV);
				try
				{
					// Numbers the photos PhotoURL1, PhotoURL2 in HashMap iteration order, which
					// need not match the order they were added.
					Iterator<Map.Entry<String, File>> iterator = picmap.entrySet().iterator();
					int index=1;
					while (iterator.hasNext()) {
						Map.Entry<String, File> entry = iterator
							.next();
						File pathimage = entry.getValue();

						params.put("PhotoURL"+index,pathimage);
						index++;
					}

				}catch(Exception  e){  
					e.printStackTrace(); 
					Utils.showResultDialog(context, "图片不存在,请删除后重新添加");
					return;
				}
				// onStart shows the in-progress label on the button, and both onSuccess and
				// onFailure restore it.
				MyHttpClient.post(requestURL, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String content) {     
					subButton.setText("提交"); 
					// A jsonRes value of "1" means success and shows the closing dialog; any other
					// response is shown as it stands in a result dialog.
					if(Utils.jsonRes(content).equals("1")){
						Utils.showCloseDialog(getActivity(), context, "您的故障申告已经成功提交,我们会尽快受理并与你取得联系,谢谢!");
					}else if(content.contains("0")){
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
				public void onFailure(Throwable error, String content) { 
					subButton.setText("提交");    
					Utils.showResultDialog(context, "提交失败,服务器连接异常-_-!!", "error");
				}
			});
			}
			}
		}
	};
	
}
