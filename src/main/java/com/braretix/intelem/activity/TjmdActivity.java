/*
 * Lets the user publish a short text share tied to one phone model chosen through three cascading
 * spinners, optionally with one camera photo. Brand, type and model choices are read from the
 * local product.db SQLite file: init fills the brands, choosing a brand reloads the types, and
 * choosing a type reloads the models for that type and the current brand. Photos go from the
 * camera to the PhotosEdit screen and come back as thumbnails in the gallery strip. On submit the
 * text is checked for length and for near-duplicates in maidian.db, then posted to the server.
 * Only after the server reports success is the text saved locally and the screen closed.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.ui.CustomerSpinner;
import com.braretix.intelem.util.DateUtils;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.util.WenboDecode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TjmdActivity extends Activity {

	/**
	 * Local SQLite file holding the ProductBrands, ProductType and Product tables that the three
	 * spinners are filled from.
	 */
	private final static String PRODUCT_DATABASE_NAME = "product.db";
	/**
	 * Local SQLite file whose UserMaiDians table stores previously submitted texts for the
	 * duplicate check.
	 */
	private final static String User_Maidian_db = "maidian.db";

	ApplicationContext app;

	ImageView addPhotoImg;
	/**
	 * The photo sent with the submission; it is set when an edited photo returns and cleared when
	 * any thumbnail is closed.
	 */
	File file = null;
	ImageButton addPhotoClose;
	View addPhotoItem;

	// 图库
	LinearLayout gallery;
	LinearLayout.LayoutParams params;
	private LayoutInflater listContainer;

	// 控件声明 begin
	private CustomerSpinner typespinner;// 手机类型下拉组件
	ArrayAdapter<Product> typeAdapter = null;// 手机类型下拉充填数据组件

	private CustomerSpinner brandspinner;// 手机品牌下拉组件
	ArrayAdapter<Product> brandAdapter = null;// 手机品牌下拉充填数据组件

	private CustomerSpinner modelspinner;// 手机型号下拉组件
	ArrayAdapter<Product> modelAdapter = null;// 手机型号下拉充填数据组件

	String ProductID = null;
	private EditText sellpointinput;// 卖点输入框
	private String sellpoint = null;// 提交的内容

	private Button subButton;// 提交按钮

	/**
	 * These lists are static, so they outlive one instance of the activity; each loader clears its
	 * list before refilling it.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	public static ArrayList<Product> modellist = new ArrayList<Product>();
	// 控件声明 end
	/**
	 * 拍照返回码
	 */
	private static final int TAKE_PHOTO = 2;

	private String theLarge;// 原图路径
	private String theThumbnail;// 缩略图路径

	// 打开数据
	private SQLiteDatabase db;;

	/**
	 * Keyed by file name, the same string set as the close button's tag, so closing a thumbnail
	 * removes the matching entry.
	 */
	private HashMap<String, File> picmap = new HashMap<String, File>();// 临时存放上传的图片路径

	private Context context; // 获取Context对象

	/**
	 * Builds the screen by placing activity_tjmd inside the shared container layout, then sets up
	 * the photo strip, the header, the text box and the spinner cascade.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplication();

		listContainer = LayoutInflater.from(this);
		// 绑定主容器布局
		View activityContainer = listContainer.inflate(
				R.layout.activity_container, null);
		// 绑定子容器布局（内容部分）
		View contentContainer = listContainer.inflate(R.layout.activity_tjmd,
				null);
		// 把content放到contentContainer中去
		FrameLayout content = (FrameLayout) activityContainer
				.findViewById(R.id.view_container_id);
		// The content view fills the container's frame in both directions.
		content.addView(contentContainer, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setContentView(activityContainer);

		// 初始化文件图片框begin
		// 图库
		gallery = (LinearLayout) findViewById(R.id.activity_xszjf_gallery_id);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5-pixel right margin separates consecutive gallery tiles.
		params.setMargins(0, 0, 5, 0);

		// 添加图片的按钮框
		addPhotoItem = listContainer.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem
				.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);
		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		// The add tile reuses the thumbnail layout, so its close button is hidden to leave only
		// the plus image.
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem, params);
		// 初始化文件图片框end

		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("添加分享");
		ImageView left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		left.setImageResource(R.drawable.btn_back);
		// The header's left button closes the screen; the right image is hidden below.
		layoutleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView right = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		right.setVisibility(View.GONE);

		sellpointinput = (EditText) findViewById(R.id.activity_tjmd_et_content_id);
		// Clears the placeholder hint on the first tap so it does not sit beside the typed text.
		sellpointinput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sellpointinput.setHint("");
			}
		});
		subButton = (Button) findViewById(R.id.activity_tjmd_submit_id);
		subButton.setOnClickListener(sublistener);

		context = this;
		// init must run first, because it looks up the spinners and fills brandlist before the
		// brand adapter is built from that list.
		init();
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context,
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		
		// When a type is picked, the model list is rebuilt from both the selected type id and the
		// selected brand id.
		typespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Product p1 = ((Product) typespinner.getSelectedItem());
				Product p2 = ((Product) brandspinner.getSelectedItem());
				String typeid = p1.getId();
				String brandid = p2.getId();
				// 加载型号
				modellist.clear();
				// The "all" entry is a placeholder row; the submit handler rejects it as no model
				// chosen.
				modellist.add(new Product("all", "请选择"));
				String sql = " select * from Product where typeid='" + typeid
						+ "'  and  brandsid='" + brandid
						+ "'   order by productname";
				// The shared db field is reopened and closed within each query, so no connection
				// stays open between selections.
				db = context.openOrCreateDatabase(
						PRODUCT_DATABASE_NAME, android.content.Context.MODE_PRIVATE, null);
				Cursor cursor2 = db.rawQuery(sql, null);
				while (cursor2.moveToNext()) {
					String id = cursor2.getString(0);
					// In a Product row, column 0 is taken as the id and column 3 as the display
					// name.
					String name = cursor2.getString(3);
					modellist.add(new Product(id, name));
				}
				cursor2.close();
				db.close();
				modelspinner.setList(modellist);
				modelAdapter = new ArrayAdapter<Product>(context,
						android.R.layout.simple_spinner_item, modellist);
				modelspinner.setAdapter(modelAdapter);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Picking a brand rebuilds the type list with only the types that have at least one
		// product of that brand, through the joins below.
		brandspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Product p1 = ((Product) brandspinner
						.getSelectedItem());
				String brandid = p1.getId();
				// 加载该品牌下的类型
				String sql = "select distinct a.id,a.name  from ProductType a inner join   Product c on a.id=c.typeid  "
						+ "  inner join  ProductBrands b  on c.brandsid=b.id where   b.id='"
						+ brandid + "'";
				db = context.openOrCreateDatabase(
						PRODUCT_DATABASE_NAME, android.content.Context.MODE_PRIVATE, null);
				Cursor cursor2;
				typelist.clear();
				typelist.add(new Product("all", "请选择"));
				cursor2 = db.rawQuery(sql, null);
				while (cursor2.moveToNext()) {
					String id = cursor2.getString(0);
					String name = cursor2.getString(1);
					typelist.add(new Product(id, name));
				}
				cursor2.close();
				db.close();
				typespinner.setList(typelist);
				typeAdapter = new ArrayAdapter<Product>(context,
						android.R.layout.simple_spinner_item, typelist);
				typespinner.setAdapter(typeAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * 定义控件并加载品牌数据
	 */
	public void init() {
		// Looks up the three spinners and loads every brand that has at least one product, with
		// the placeholder first.
		typespinner = (CustomerSpinner) findViewById(R.id.activity_tjmd_type_id);
		brandspinner = (CustomerSpinner) findViewById(R.id.activity_tjmd_brand_id);
		modelspinner = (CustomerSpinner) findViewById(R.id.activity_tjmd_styles_id);
		db = this.openOrCreateDatabase(PRODUCT_DATABASE_NAME,
				android.content.Context.MODE_PRIVATE, null);

		// 加载厂商
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid ";
		// The list is cleared first, so repeated calls do not pile up duplicate brands.
		brandlist.clear();
		brandlist.add(new Product("all", "请选择"));
		// 游标执行查询,参数1表示sql语句；参数2编译sql，原来不足的地方用“？”表示。没有的话null
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id = cursor2.getString(0);// 取出表中当前游标指向行的第一列的值
			String brand = cursor2.getString(1);
			brandlist.add(new Product(id, brand));
		}
		cursor2.close();// 关闭资源
		db.close();
	}

	// 从手机拍照获取图片
	private View.OnClickListener photolistener = new View.OnClickListener() {
		// Starts the camera with an output file on external storage, creating intelem/Camera/ if
		// needed.
		public void onClick(View v) {
			String imageDir = null; // 图片文件夹
			String imageExtension = null; // 文件后缀，png,jpg

			// 在SD卡中指定目录
			// 判断SD卡是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				imageDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/intelem/Camera/";
				File fileDir = new File(imageDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			}
			// imageDir stays null when no card is mounted, so this branch shows the warning and
			// the camera is not launched.
			if (TextUtils.isEmpty(imageDir)) {
				Toast.makeText(context, "内存卡不存在或已拔出,无法拍照", Toast.LENGTH_LONG)
						.show();
			} else {
				// The name is "jfb_" plus a 14-digit second-resolution timestamp plus ".jpg"; two
				// shots in the same second would share one name.
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				String newUid = sdf1.format(new Date());
				imageExtension = ".jpg";
				String imageFileName = "jfb_" + newUid + imageExtension;
				File out = new File(imageDir, imageFileName);
				Uri uri = Uri.fromFile(out);

				theLarge = imageDir + imageFileName;// 该照片的绝对路径
				// The path is kept on the application object as well as in theLarge.
				app.picpath = theLarge;
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		}
	};

	/**
	 * This is a two-step flow. The camera result (TAKE_PHOTO, RESULT_OK) opens the PhotosEdit
	 * screen under request code 5, and that screen's reply is recognized by resultCode 5, not by
	 * request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent picintent = null;
		if (resultCode == RESULT_OK
				&& requestCode == TAKE_PHOTO) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				picintent = new Intent();
			} else
				return;
			// Set on the application object just before the editor is started.
			app.mImageType = 0;
			picintent.setClass(context, PhotosEdit.class);
			startActivityForResult(picintent, 5);// 调用图片编辑界面
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		} else if (resultCode == 5) {

			if (data == null || "".equals(data))
				return;
			// The edited image's path comes back in the "path" extra; the thumbnail below is
			// scaled to 100 by 100.
			String bigpicpath = data.getExtras().getString("path");
			// 生成100*100的缩略图
			Bitmap bitmap = ImageUtils.loadImgThumbnail(bigpicpath, 100, 100);

			File f = new File(bigpicpath);// 得到大图
			file = f;
			View v = listContainer.inflate(
					R.layout.layout_sxzjf_gallery_item, null);
			final ImageView img = (ImageView) v
					.findViewById(R.id.layout_xszjf_gallery_item_img_id);
			ImageButton cb = (ImageButton) v
					.findViewById(R.id.image_dialog_close_button);
			cb.setOnClickListener(closelistener);
			// The close button's tag is the file name, matching the picmap key; the image's tag is
			// the full path that showBigistener sends.
			cb.setTag(file.getName());// 设置id
			img.setTag(file.getAbsolutePath());
			img.setImageBitmap(null);
			img.setImageBitmap(bitmap);
			img.setOnClickListener(showBigistener);
			// The add tile is removed and then added back, so it always stays as the last child
			// after the new thumbnail.
			gallery.removeView(addPhotoItem);// 删除加号
			gallery.addView(v, params);// 加载拍照图片

			gallery.addView(addPhotoItem, params);// 加上加号

			gallery.getChildCount();
			picmap.put(file.getName(), file);
			// With a single thumbnail plus the add tile the count is 2, so the add tile hides and
			// no further photo can be started.
			if (gallery.getChildCount() > 1)
				addPhotoItem.setVisibility(View.GONE);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens GalleryActivity in its "showbig" mode for the tapped thumbnail's full path.
	 */
	private View.OnClickListener showBigistener = new View.OnClickListener() {
		public void onClick(View v) {
			String key = (String) v.getTag();
			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("img_url", "showbig");// 显示大图片
			intent.putExtra("filename", key);
			startActivity(intent);
		}
	};
	private View.OnClickListener closelistener = new View.OnClickListener() {
		public void onClick(View v) {
			View view = (View) v.getParent();// 得到图片的父view
			String key = (String) v.getTag();

			picmap.remove(key);// 移除上传的图片
			// Clearing file means the next submission carries no photo, whichever thumbnail was
			// closed.
			file = null;
			gallery.removeView(view);
			// Once only the add tile remains (count 1), it is shown again.
			if (gallery.getChildCount() < 2)
				addPhotoItem.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 发布卖点分享
	 */
	private View.OnClickListener sublistener = new View.OnClickListener() {
		// Checks run in order: a real model must be chosen, the trimmed text must be at least 10
		// characters, and the text must not match a stored one. Only then is the post sent.
		public void onClick(View v) {
			Product p3 = ((Product) modelspinner.getSelectedItem());
			if (p3.getId().equals("all")) {
				Utils.showResultDialog(context, "请选择型号");
			} else {
				ProductID = p3.getId();
				sellpoint = sellpointinput.getText().toString().trim();// 要验证的文字
				// A trimmed entry of 9 characters is rejected and one of 10 passes.
				if (TextUtils.isEmpty(sellpoint) || sellpoint.length() < 10) {
					Utils.showResultDialog(context, "输入内容至少要10个字");
				} else {
					// 检查数据库内是否有重复
					String sql = "select * from UserMaiDians where content like ? ";
					// LIKE with % on both sides finds any stored text that contains the new one.
					// For example, entering "great camera" matches a stored "great camera and
					// battery".
					db = TjmdActivity.this.openOrCreateDatabase(
							User_Maidian_db, android.content.Context.MODE_PRIVATE,
							null);
					Cursor cursor;
					cursor = db.rawQuery(sql, new String[] { "%" + sellpoint + "%" });
					int count = cursor.getCount();
					if (count > 0) {
						Utils.showResultDialog(context, "请不要恶意灌水!");
						cursor.close();
						db.close();
					} else {
						// The row is built now but inserted only inside onSuccess, so a failed
						// post leaves no local record.
						ContentValues values = new ContentValues();
						values.put("id", DateUtils.getNowTime());
						values.put("content", sellpoint);
						cursor.close();
						db.close();
						// 验证检查通过后,提交内容到服务器
						String requestURL = "https://mobile.portal.example/IntelBCET/Maidian/SubmitMaidian.aspx";
						// This local params object shadows the layout params field inside this
						// handler.
						RequestParams params = new RequestParams();
						User u = app.getLoginInfo();
						String UserID = app.getUid();
						String BatchNo = u.getCookie();
						String nowtime = DateUtils.getNowTime();
						// BatchNo is the login cookie joined to the current time with "@", passed
						// through WenboDecode.OEncodeNew.
						BatchNo = WenboDecode.OEncodeNew(BatchNo + "@"
								+ nowtime);

						params.put("UserID", UserID);
						params.put("BatchNo", BatchNo);
						params.put("ProductID", ProductID);
						params.put("UserPhoneType", "A");
						params.put("MaiDianContent", sellpoint);
						params.put("BaiduCityID", app.getProperty("user.cityid"));
						params.put("CountyName",
								app.getProperty("user.countyname"));

						// The photo is attached only if one is still set; if the file cannot be
						// opened, the post goes out without it.
						if (file != null) {
							try {
								params.put("PhotoURL", file);
							} catch (FileNotFoundException e) {
							}
						}

						MyHttpClient.post(requestURL, params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										subButton.setText("提交");
										// The body is checked for "1" before "0", so a body
										// containing both characters counts as success.
										if (content.contains("1")) {
											db = openOrCreateDatabase(User_Maidian_db,
													android.content.Context.MODE_PRIVATE, null);
											db.insert("UserMaiDians", null, values);
											db.close();
											Utils.showToast(context,
													"成功添加一条分享!");
											finish();
										} else if (content.contains("0")) {
											Utils.jsonResultDialog(context,
													content, "提交结果");
										} else {
											Utils.jsonResultDialog(context,
													content, "提交结果");
										}

									}

									@Override
									public void onStart() {
										// The button label shows progress while the request is in
										// flight and is reset in both onSuccess and onFailure.
										subButton.setText("正在提交……");
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										subButton.setText("提交");
										Utils.showResultDialog(context,
												"提交失败,服务器连接异常-_-!!", "error");
									}
								});
					}
				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen only on its first press event, not on auto-repeats. false
		// is returned for every key, so no key event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
