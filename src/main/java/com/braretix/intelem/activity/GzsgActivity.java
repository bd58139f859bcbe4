/*
 * Shows a fault report form that sends the device model, OS version, a chosen problem category, a
 * description and up to two photos to a server. init() fills the shared category list from a
 * server download, and the spinner listener shows a link to another test screen for photo-related
 * categories. Photos come from SelectPicActivity, pass through PhotosEdit, and return in
 * onActivityResult, which adds a thumbnail to the gallery and records the file in picmap. The
 * submit listener checks the form, then posts every file in picmap together with the text fields.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.ui.CustomerSpinner;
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

public class GzsgActivity extends Activity {
	/**
	 * Request code for SelectPicActivity; onActivityResult uses it to pick the first branch of the
	 * photo flow.
	 */
	private static final int TAKE_PHOTO = 2;
	private Context context;

	
	/**
	 * Static, so one list is shared by every instance; init() clears it before the placeholder
	 * entry is added, so a recreated screen starts from one entry again.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();// 名称数组
	LinearLayout.LayoutParams params;
	ApplicationContext app;
	LinearLayout gallery;
	private LayoutInflater listContainer;
	ImageButton addPhotoClose;
	ImageView addPhotoImg;
	View addPhotoItem;
	File file = null;
	private TextView queview;
	ArrayAdapter<Product> typeAdapter = null;
	private Button subButton;
	private CustomerSpinner typespinner;
	/**
	 * Set from the selected category's id only when a submit passes the placeholder check.
	 */
	String FeedbackTypeID = null,theThumbnail, theLarge;
	private EditText contentinput;
	/**
	 * Keyed by file name; each close button is tagged with the same name, which lets closelistener
	 * find the entry to drop.
	 */
	private HashMap<String, File> picmap = new HashMap<String, File>();
	private String PHoneType;
	private String OSV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ApplicationContext) getApplication();
		listContainer = LayoutInflater.from(this);

		// 获取容器
		View containerView = listContainer.inflate(R.layout.activity_container, null);
		View listControlView = listContainer.inflate(R.layout.activity_gzsg, null);
		FrameLayout fl_control = (FrameLayout) containerView.findViewById(R.id.view_container_id);
		fl_control.addView(listControlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(containerView);

		

		// The add-photo tile is kept as the last child of the gallery; onActivityResult removes
		// and re-adds it so new thumbnails go in front of it.
		gallery = (LinearLayout) findViewById(R.id.activity_xszjf_gallery_id);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		addPhotoItem = listContainer.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);
		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem, params);

		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);

		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("故障申告");

		ImageView right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);

		right.setVisibility(View.GONE);
		ImageView left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);

		left.setImageResource(R.drawable.btn_back);

		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentinput = (EditText) findViewById(R.id.activity_tjmd_et_content_id);
		contentinput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentinput.setHint("");
			}

		});

		subButton = (Button) findViewById(R.id.activity_tjmd_submit_id);
		subButton.setOnClickListener(sublistener);
		context = this;
		TextView model = (TextView) findViewById(R.id.activity_gzsg_model_id);
		TextView osversion = (TextView) findViewById(R.id.activity_gzsg_id);
		queview = (TextView) findViewById(R.id.activity_login_tv_reg_id);
		queview.setOnClickListener(onclistener);
		String brand = Build.MANUFACTURER;
		String models = Build.MODEL;
		// Brand and model are joined with two spaces unless the model already contains the brand,
		// e.g. brand "ABC" with model "X1" gives "ABC  X1", but with model "ABC X1" it gives "ABC
		// X1".
		PHoneType = brand + "  " + models;
		// 型号已含厂商名时只显示型号
		if (models.contains(brand)) {
			PHoneType = models;
		}
		OSV = android.os.Build.VERSION.RELEASE;
		model.setText(PHoneType);
		osversion.setText(OSV);

		init();
		typespinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Product p = (Product) typespinner.getSelectedItem();
				// The test-screen link is shown only for categories whose name contains the photo
				// keyword, and it is hidden again when another category is picked.
				if (p.getName().contains("拍照")) {
					queview.setVisibility(View.VISIBLE);
				} else {
					queview.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Binds the spinner to typelist with a placeholder "all" entry that the submit check rejects,
	 * then asks the server for the real categories.
	 */
	public void init() {
		typespinner = (CustomerSpinner) findViewById(R.id.activity_gzsg_brand_id);
		typelist.clear();
		typelist.add(new Product("all", "请选择"));

		app.getLoginInfo();

		String UserID = app.getUid();

		String url = "https://mobile.service.example/IntelBCET/UserInfo/FeedbackDownList.aspx?UserID=" + UserID;
		// The request is asynchronous, so the adapter below is set up before any response arrives;
		// the callback later appends to the same list object the adapter wraps.
		MyHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				try {
					JSONObject jsonobj = new JSONObject(content);
					JSONArray jsonarry = jsonobj.getJSONArray("appproductupdate");

					// Each element must have "downid" and "feedback"; a missing key throws, the
					// catch below ends the loop, and any items added before it stay in the list.
					for (int i = 0; i < jsonarry.length(); i++) {
						JSONObject temp = (JSONObject) jsonarry.opt(i);
						String downid = temp.getString("downid");
						String feedback = temp.getString("feedback");
						typelist.add(new Product(downid, feedback));
					}

				} catch (Exception e) {
				}

			}

		});

		typespinner.setList(typelist);
		typeAdapter = new ArrayAdapter<Product>(context, android.R.layout.simple_spinner_item, typelist);
		typespinner.setAdapter(typeAdapter);
		typeAdapter.notifyDataSetChanged();// 列表变化，通知底层改变
	}

	private OnClickListener onclistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, DtestActivity.class);
			startActivity(intent);

		}

	};

	private OnClickListener sublistener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Selection 0 is the placeholder, so id "all" means no real category was chosen and
			// nothing is sent.
			Product p = (Product) typespinner.getSelectedItem();
			if (p.getId().equals("all")) {
				Utils.showResultDialog(context, "请选择问题类别");
			}

			else {
				FeedbackTypeID = p.getId();
				String content = contentinput.getText().toString().trim();
				// Text is trimmed first, so a description such as " ok " (2 characters after
				// trimming) is rejected by the length check.
				if (TextUtils.isEmpty(content) || content.length() < 3) {
					Utils.showResultDialog(context, "问题描述不够详细");
					return;
				}
				String requestURL = "https://mobile.service.example/IntelBCET/UserInfo/SubmitFeedback.aspx";
				RequestParams params = new RequestParams(); // 设置参数

				User u = app.getLoginInfo();
				String UserID = app.getUid();
				// The stored login cookie is sent as BatchNo along with the user id.
				String BatchNo = u.getCookie();

				params.put("UserID", UserID);
				params.put("BatchNo", BatchNo);
				params.put("FeedbackTypeID", FeedbackTypeID);
				params.put("FeedbackContent", content);
				params.put("PHoneType", PHoneType);
				params.put("OSV", OSV);

				try {
					int i = 1;
					// Photos are numbered PhotoURL1, PhotoURL2 and so on in HashMap iteration
					// order, which need not match the order shown in the gallery.
					Iterator<Map.Entry<String, File>> iterator = picmap.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, File> entry = iterator.next();
						File f = entry.getValue();
						params.put("PhotoURL" + i, f);
						i++;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The button text shows progress: onStart changes it to the submitting label, and
				// both success and failure set it back.
				MyHttpClient.post(requestURL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						subButton.setText("提交");
						// Only a result of "1" shows the closing dialog; every other reply is
						// shown as the raw result in a result dialog.
						if (Utils.jsonRes(content).equals("1")) {						
							Utils.showCloseDialog(GzsgActivity.this, context, "您的故障申告已经成功提交,我们会尽快受理并与你取得联系,谢谢!");
						}
						else if (content.contains("0")) {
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
	};
	private OnClickListener photolistener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent photointent = new Intent(context, SelectPicActivity.class);
			startActivityForResult(photointent, TAKE_PHOTO);

		}

	};

	/**
	 * The thumbnail's tag holds the absolute file path set in onActivityResult; it is passed on as
	 * the file to show full size.
	 */
	private OnClickListener showBigistener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			String uri = (String) v.getTag();
			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("img_url", "showbig");
			intent.putExtra("filename", uri);
			startActivity(intent);
		}
	};
	
	private OnClickListener closelistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The close button sits inside the gallery item view, so its parent is the item
			// removed from the gallery.
			View view = (View) v.getParent();
			String picname = (String) v.getTag();
			picmap.remove(picname);
			gallery.removeView(view);
			// The gallery count includes the add tile even while it is hidden, so with two photos
			// the count is 3; after one is removed it drops to 2 and the tile shows again.
			if (gallery.getChildCount() < 3) {
				addPhotoItem.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // First step of the photo flow: the picked path is stored on the application object and
		 // handed to PhotosEdit.
		 if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO) {
			app.mImageType = 0;
			String path = data.getStringExtra("photo_path");
			app.picpath = path;
			Intent picintent = new Intent();
			picintent.setClass(context, PhotosEdit.class);
			picintent.putExtra("path", path);
			startActivityForResult(picintent, 5);
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		}else if(resultCode==5){
			if(data==null || "".equals(data)){
				return;
			}
			String bigpicpath = data.getExtras().getString("path");
			
		    Bitmap bitmap = ImageUtils.loadImgThumbnail(bigpicpath,100,100);
		    
		    file = new File(bigpicpath);
		    View v = listContainer.inflate(R.layout.layout_sxzjf_gallery_item, null);
			ImageView img = (ImageView) v.findViewById(R.id.layout_xszjf_gallery_item_img_id);
			ImageButton cb = (ImageButton) v.findViewById(R.id.image_dialog_close_button);
			cb.setOnClickListener(closelistener);
			// Close button and thumbnail carry different tags: the name for picmap removal and the
			// full path for the full-size view.
			cb.setTag(file.getName());
			img.setTag(file.getAbsolutePath());
			img.setImageBitmap(null);
			img.setImageBitmap(bitmap);
			img.setOnClickListener(showBigistener);
			gallery.removeView(addPhotoItem);
			gallery.addView(v, params);
			gallery.addView(addPhotoItem, params);
			int count = gallery.getChildCount();
			picmap.put(file.getName(), file);
			// 已有两张照片时隐藏添加按钮
			if (count > 2) {
				addPhotoItem.setVisibility(View.GONE);
			}
		}
		 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; returning false leaves the key event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}

}
