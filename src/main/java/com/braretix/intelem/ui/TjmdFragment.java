/*
 * Lets the user submit a selling point for a product model, with optional photos. Brand, type and
 * model spinners cascade from tables in a local SQLite database: the brand list loads when the
 * activity is created, choosing a brand reloads the type list, choosing a type reloads the model
 * list, and choosing a model shows its points value. Photos picked through other activities appear
 * in a horizontal gallery. Submitting posts the model id, trimmed text, user fields and the
 * attached photo files as one request. The handlers share the db field, reopening it as needed and
 * closing it after each query.
 */
package com.braretix.intelem.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.TextView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.GalleryActivity;
import com.braretix.intelem.activity.PhotosEdit;
import com.braretix.intelem.activity.SelectPicActivity;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.DateUtils;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.util.WenboDecode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TjmdFragment extends Fragment {
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Request code for SelectPicActivity; the photo editor is started with request code 5 instead.
	 */
	private static final int TAKE_PHOTO = 2;
	private static final String PRODUCT_DATABASE_NAME = "product.db";
	/**
	 * Static, so shared by every instance; each list is rebuilt with a placeholder entry whose id
	 * is "all" at index 0.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	public static ArrayList<Product> modellist = new ArrayList<Product>();
	private CustomerSpinner typespinner, brandspinner, modelspinner;
	private EditText sellpointinput;
	private Button subButton;
	File file = null;
	ArrayAdapter<Product> typeAdapter = null, brandAdapter = null,
			modelAdapter = null;
	String ProductID = null;
	private String theLarge;
	private String theThumbnail;
	private String sellpoint = null;
	/**
	 * Keyed by file name, the same string stored as the tag of each photo's close button, so
	 * removal finds the entry.
	 */
	private HashMap<String, File> picmap = new HashMap<String, File>();
	ApplicationContext app;
	LinearLayout.LayoutParams params;
	LayoutInflater listContainer;
	LinearLayout gallery;
	ImageView addPhotoImg;
	ImageButton addPhotoClose;
	TextView jifen;
	View addPhotoItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
		context = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_tjmd, null);
		listContainer = inflater;
		gallery = (LinearLayout) v
				.findViewById(R.id.activity_xszjf_gallery_id);
		jifen = (TextView) v.findViewById(R.id.activity_xszjf_score_id);
		// One layout object is shared by every gallery item, each with a 5 px right margin.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		// 添加图片的按钮，始终放在图片列表的最后
		addPhotoItem = inflater.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem
				.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);
		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		// The add item has no close button because it is never removed by the user.
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem, params);
		sellpointinput = (EditText) v.findViewById(R.id.activity_tjmd_et_content_id);
		sellpointinput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sellpointinput.setHint("");
			}
		});
		subButton = (Button) v.findViewById(R.id.activity_tjmd_submit_id);
		subButton.setOnClickListener(sublistener);
		return v;
	}
	
	/**
	 * Finds the spinners through the activity's view hierarchy, so it must run after the view is
	 * attached; onActivityCreated calls it. The join keeps only brands that have at least one
	 * product flagged showinsellthrough='1', and distinct drops the repeats the join yields for
	 * each such product.
	 */
	public void init() {
		typespinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_tjmd_type_id);
		brandspinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_tjmd_brand_id);
		modelspinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_tjmd_styles_id);
		db = getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid and c.showinsellthrough='1'  ";
		brandlist.clear();
		brandlist.add(new Product("all", "请选择"));
		Cursor cursor2 = db.rawQuery(sqlbrand, null);
		while (cursor2.moveToNext()) {
			String id = cursor2.getString(0);
			String brand = cursor2.getString(1);
			brandlist.add(new Product(id, brand));
		}
		cursor2.close();
		db.close();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context,
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		// Uses both the current type and the current brand; column 0 is the product id and column
		// 3 its name. The points label resets to "0" until a model is chosen.
		typespinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Product p1 = (Product) typespinner.getSelectedItem();
						Product p2 = (Product) brandspinner.getSelectedItem();
						String typeid = p1.getId();
						String brandid = p2.getId();
						modellist.clear();
						modellist.add(new Product("all", "请选择"));
						String sql = "select * from Product where typeid=?"
								+ " and showinsellthrough='1' and  brandsid=?"
								+ "   order by productname";
						db = context.openOrCreateDatabase(
								PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE,
								null);
						Cursor cursor2 = db.rawQuery(sql, new String[] {
								String.valueOf(typeid), String.valueOf(brandid) });
						while (cursor2.moveToNext()) {
							String id = cursor2.getString(0);
							String name = cursor2.getString(3);
							modellist.add(new Product(id, name));
						}
						jifen.setText("0");
						cursor2.close();
						db.close();
						modelspinner.setList(modellist);
						modelAdapter = new ArrayAdapter<Product>(context,
								android.R.layout.simple_spinner_item,
								modellist);
						modelspinner.setAdapter(modelAdapter);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// Rebuilds the type list with only the types that have a flagged product of the chosen
		// brand.
		brandspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Product p1 = (Product) brandspinner.getSelectedItem();
						String brandid = p1.getId();
						String sql = "select distinct a.id,a.name  from ProductType a inner join   Product c on a.id=c.typeid  and c.showinsellthrough='1'  inner join  ProductBrands b  on c.brandsid=b.id where   b.id=?";
						db = context.openOrCreateDatabase(
								PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE,
								null);
						jifen.setText("0");
						typelist.clear();
						typelist.add(new Product("all", "请选择"));
						Cursor cursor2 = db.rawQuery(sql,
								new String[] { String.valueOf(brandid) });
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
		// Column 8 of the product row holds the points shown. Selecting the placeholder matches no
		// row, since no product has id "all", so getCount() is 0 and the label is cleared.
		modelspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Product p = (Product) modelspinner.getSelectedItem();
						String id = p.getId();
						String sql = "select * from Product where id=?";
						// The earlier handlers close the database after each query, so it is
						// reopened here when needed.
						if (!db.isOpen()) {
							db = getActivity().openOrCreateDatabase(
									PRODUCT_DATABASE_NAME,
									Context.MODE_PRIVATE, null);
						}
						Cursor cursor2 = db.rawQuery(sql,
								new String[] { String.valueOf(id) });
						while (cursor2.moveToNext()) {
							String integral = cursor2.getString(8);
							jifen.setText(integral);
							ProductID = id;
						}
						if (cursor2.getCount() == 0) {
							jifen.setText("");
						}
						cursor2.close();
						db.close();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						jifen.setText("0");
					}
				});
	}

	// 选择拍照或相册图片
		private View.OnClickListener photolistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 自定义拍照或查询相册代码
				Intent intent1 = new Intent(context,
						SelectPicActivity.class);
				startActivityForResult(intent1, TAKE_PHOTO);
			}
		};
		// 提交卖点
		private View.OnClickListener sublistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Product p = (Product) modelspinner.getSelectedItem();
				String modelid = p.getId();
				if (modelid.equals("all")) {
					Utils.showResultDialog(context, "请选择型号");
				} else {
					ProductID = modelid;
					String content = sellpointinput.getText().toString()
							.trim();
					if (TextUtils.isEmpty(content) || content.length() < 3) {
						Utils.showResultDialog(context, "输入内容至少要3个字");
					} else {
						String requestURL = "https://mobile.example/IntelBCET/Maidian/SubmitMaidian.aspx";
						RequestParams params = new RequestParams();
						User u = app.getLoginInfo();
						String UserID = app.getUid();
						String BatchNo = u.getCookie();
						String nowtime = DateUtils.getNowTime();
						// The batch value sent is the user's cookie joined to the current time
						// with "@", passed through OEncodeNew.
						BatchNo = WenboDecode
								.OEncodeNew(BatchNo + "@" + nowtime);
						params.put("UserID", UserID);
						params.put("BatchNo", BatchNo);
						params.put("UserPhoneType", "A");
						params.put("MaiDianType", "1");
						params.put("ProductID", ProductID);
						params.put("MaiDianContent", content);
						params.put("BaiduCityID", app.getProperty("user.cityid"));
						params.put("CountyName", app.getProperty("user.countyname"));
						// Putting a File can throw if it is missing. The catch ends the loop, so
						// later photos are left out, but the request is still sent.
						try {
							// The first photo goes in "PhotoURL" and later ones in "PhotoURL2",
							// "PhotoURL3". The order follows HashMap iteration, not the order in
							// which the photos were attached.
							int i = 1;
							Iterator<Map.Entry<String, File>> iterator = picmap
									.entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry<String, File> entry = iterator.next();
								File f = entry.getValue();
								if (i == 1)
									params.put("PhotoURL", f);
								else
									params.put("PhotoURL" + i, f);
								i++;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyHttpClient.post(requestURL, params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										subButton.setText("提交");
										// A reply whose parsed result is "1" counts as success.
										// Any other reply is shown as-is in a result dialog.
										if (Utils.jsonRes(content).equals("1")) {
											Utils.showToast(context, "成功提交一条卖点!");
										} else if (content.contains("0")) {
											Utils.jsonResultDialog(context, content,
													"提交结果");
										} else {
											Utils.jsonResultDialog(context, content,
													"提交结果");
										}
									}
									@Override
									public void onStart() {
										// The button label acts as a progress indicator; both
										// onSuccess and onFailure restore it.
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
		};
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case TAKE_PHOTO: {
					String path = data.getStringExtra("photo_path");
					app.picpath = path;
					app.mImageType = 0;
					Intent picintent = new Intent();
					picintent.putExtra("path", path);
					picintent.setClass(context, PhotosEdit.class);
					startActivityForResult(picintent, 5);
					break;
				}
				}
			} else {
				switch (resultCode) {
				case 5:
					if (data == null || "".equals(data)) {
						return;
					} else {
						String bigpicpath = data.getExtras().getString("path");
						// Only a 100x100 thumbnail is decoded for display; the full file is what
						// gets uploaded.
						Bitmap bitmap = ImageUtils.loadImgThumbnail(bigpicpath, 100,
								100);
						file = new File(bigpicpath);
						View v = listContainer.inflate(
								R.layout.layout_sxzjf_gallery_item, null);
						ImageView img = (ImageView) v
								.findViewById(R.id.layout_xszjf_gallery_item_img_id);
						ImageButton cb = (ImageButton) v
								.findViewById(R.id.image_dialog_close_button);
						cb.setOnClickListener(closelistener);
						// The close button carries the name used as the picmap key. The image
						// carries the absolute path that opens the full view.
						cb.setTag(file.getName());
						img.setTag(file.getAbsolutePath());
						img.setImageBitmap(null);
						img.setImageBitmap(bitmap);
						img.setOnClickListener(showBigistener);
						// Removing and re-adding the add item keeps it last, after the new photo.
						gallery.removeView(addPhotoItem);
						gallery.addView(v, params);
						gallery.addView(addPhotoItem, params);
						gallery.getChildCount();
						picmap.put(file.getName(), file);
						// The child count includes the add item. Three photos plus the add item
						// make 4, which is more than 3, so the add item is hidden.
						if (gallery.getChildCount() > 3) {
							addPhotoItem.setVisibility(View.GONE);
						}
					}

					break;
				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Opens the full-size view, passing the absolute path stored in the image's tag as
		 * "filename".
		 */
		private View.OnClickListener showBigistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = (String) v.getTag();
				Intent intent = new Intent(context,
						GalleryActivity.class);
				intent.putExtra("img_url", "showbig");
				intent.putExtra("filename", key);
				startActivity(intent);
			}
		};
		/**
		 * The close button's parent is the gallery item root, so removing it drops both the
		 * thumbnail and its button.
		 */
		private View.OnClickListener closelistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = (View) v.getParent();
				String key = (String) v.getTag();
				picmap.remove(key);
				gallery.removeView(view);
				// A hidden add item still counts as a child. With three photos the count is 4;
				// removing one leaves 3, so the add item shows again.
				if (gallery.getChildCount() < 4) {
					addPhotoItem.setVisibility(View.VISIBLE);
				}
			}
		};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is null if no query ever ran.
		if (db != null)
			db.close();
	}
}
