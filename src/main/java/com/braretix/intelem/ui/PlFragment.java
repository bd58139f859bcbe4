/*
 * Runs a batch submission form: the user narrows down a product with three chained spinners
 * (brand, then type, then model) filled from the local product.db SQLite database, scans one or
 * two serial codes, attaches camera photos, and submits them in two HTTP steps. init() loads the
 * brand list once during onActivityCreated. Each brand selection reloads the types, each type
 * selection reloads the models, and each model selection sets the points text, the lottery flag
 * and which serial inputs are enabled. Scanner, camera and photo-editor results come back through
 * onActivityResult, and photos are kept both as gallery thumbnails and in picmap, which the submit
 * handler reads. Submission first posts to a check endpoint and shows a confirmation dialog built
 * from its reply; only on confirmation does it post the same parameters plus location and photos
 * to the final endpoint.
 */
package com.braretix.intelem.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.GalleryActivity;
import com.braretix.intelem.activity.JxxxzsActivity;
import com.braretix.intelem.activity.PhotosEdit;
import com.braretix.intelem.activity.PzslActivity;
import com.braretix.intelem.bean.Product;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.DateUtils;
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
import com.braretix.intelem.util.WenboDecode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zxing.camera.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 批量提交
 * 
 */
public final class PlFragment extends Fragment {

	/**
	 * File name of the product database. init() opens it, and each spinner listener reopens it
	 * whenever an earlier step has already closed it.
	 */
	private static final String PRODUCT_DATABASE_NAME = "product.db";
	/**
	 * REQUEST_CODE and REQUEST_OTHERCODE send scanner results to serinput and otherserinput.
	 * TAKE_PHOTO marks the camera capture. GET_PIC is the request code given to the photo editor,
	 * but onActivityResult recognises that editor's reply by result code 5, not by this request
	 * code.
	 */
	private static final int REQUEST_CODE = 1;
	private static final int REQUEST_OTHERCODE = 3;
	private static final int TAKE_PHOTO = 2;
	private static final int GET_PIC = 5;
	/**
	 * Shows the selected model's points value; the submit handler reads it back into BaseIntegral.
	 */
	TextView jifen;
	File file = null;
	private Button subButton;
	/**
	 * Serial numbers held as a list; findNo, findAndMove, listToStrings and removeAllSerNO read or
	 * shrink it.
	 */
	private ArrayList<String> sernolist = new ArrayList<String>();
	ImageView addPhotoImg;
	LinearLayout gallery;
	/**
	 * The "add photo" tile. It is kept as the last child of gallery and hidden once gallery holds
	 * more than two children.
	 */
	View addPhotoItem;
	ImageButton addPhotoClose;
	TableRow othertabrow;
	LinearLayout.LayoutParams params;
	LinearLayout serialContainer;// 序列号表格
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Set by the model listener to "  能" or "  否" from the product's prize flag. It is shown in
	 * yesorno and appended to the confirmation dialog text.
	 */
	String yaojiang = "";
	/**
	 * Attached photos keyed by file name. Each close button is tagged with the same name so its
	 * tile can remove the entry, and a second file with an equal name replaces the first.
	 */
	private HashMap<String, File> picmap = new HashMap<String, File>();
	ApplicationContext app;
	/**
	 * Captured from jifen on each submit click. It is used when the check reply's productintegral
	 * is empty and is sent as a parameter after confirmation.
	 */
	String BaseIntegral;
	/**
	 * Closed after every query, which is why each listener tests isOpen() and reopens it first.
	 */
	private SQLiteDatabase db;
	/**
	 * Static lists shared by all instances of this fragment. Each one starts with a placeholder
	 * Product whose id is "all", and the submit handler rejects that id for the model.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	public static ArrayList<Product> modellist = new ArrayList<Product>();
	private CustomerSpinner typespinner;
	private CustomerSpinner brandspinner;
	private CustomerSpinner modelspinner;
	LinearLayout showlayout;
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter = null;
	ArrayAdapter<Product> modelAdapter = null;
	/**
	 * ProductID is set only when the model query finds a row; BrandsID is set on each type
	 * selection. Both go into the request parameters, and ProductID is also passed to the two info
	 * activities.
	 */
	String ProductID = null;
	String BrandsID = null;
	private TextView smsl;
	private TextView yesorno;
	private String theLarge;
	private String theThumbnail;
	EditText serinput;
	EditText otherserinput;
	boolean isfirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getActivity().getApplication();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, which is what the InflateParams suppression covers.
		View v = inflater.inflate(R.layout.activity_xszjfs, null);
		jifen = (TextView) v.findViewById(R.id.activity_xszjf_score_id);
		subButton = (Button) v.findViewById(R.id.activity_xszjf_submit_id);
		subButton.setOnClickListener(uplistener);
		serialContainer = (LinearLayout) v
				.findViewById(R.id.activity_xszjfs_container_id);
		listContainer = inflater;
		serinput = (EditText) v.findViewById(R.id.activity_xszjf_serial_id);
		otherserinput = (EditText) v
				.findViewById(R.id.activity_xszjf_otherserial_id);
		// Both serial inputs start disabled; the model listener enables them according to the
		// product's serial flag.
		serinput.setEnabled(false);
		otherserinput.setEnabled(false);

		showlayout = (LinearLayout) v
				.findViewById(R.id.activity_xszjf_jxjs_ids);
		smsl = (TextView) v
				.findViewById(R.id.activity_xszjf_scan_example_urls_id);
		yesorno = (TextView) v.findViewById(R.id.activity_xszjf_yesorno_id);
		smsl.setOnClickListener(smslisClickListener);
		TextView jxjs = (TextView) v
				.findViewById(R.id.activity_xszjf_jxjs_urls_id);
		jxjs.setOnClickListener(jxjsClickListener);

		gallery = (LinearLayout) v.findViewById(R.id.activity_xszjf_ht_id); // 照片列表

		// Shared by every gallery tile: wrap content with a 5 pixel right margin.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);

		// The add tile reuses the gallery item layout, with the add image and its close button
		// hidden, and it is the first child added to gallery.
		addPhotoItem = inflater.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem
				.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);

		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem, params);

		// Clears the serial text and picmap, because picmap lives on the fragment while the
		// gallery views are recreated with the view.
		serinput.setText("");
		picmap.clear();

		return v;
	}

	/**
	 * Loads the distinct brands that have at least one product with banchyn='1' and
	 * showinsellthrough='1', after the placeholder, then closes the database. It must run before
	 * onActivityCreated builds brandAdapter, since that adapter wraps brandlist.
	 */
	public void init() {
		db = getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b inner join   Product c"
				+ " on b.id=c.brandsid and c.banchyn='1' and c.showinsellthrough='1' ";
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
		isfirst = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The scan buttons, the extra table row and the spinners are found through the activity,
		// not through this fragment's view, so they must exist in the hosting activity's layout.
		ImageButton scanbutton = (ImageButton) getActivity().findViewById(
				R.id.activity_xszjf_plscanbutton_id);
		scanbutton.setOnClickListener(scanlistener);

		ImageButton otherscanbutton = (ImageButton) getActivity().findViewById(
				R.id.activity_xszjf_plscanbuttons_id);
		otherscanbutton.setOnClickListener(scanotherlistener);

		othertabrow = (TableRow) getActivity().findViewById(
				R.id.othertable_row_id);

		init();
		brandspinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_xszjf_brands_ids);
		typespinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_xszjf_types_ids);
		modelspinner = (CustomerSpinner) getActivity().findViewById(
				R.id.activity_xszjf_style_ids);

		brandspinner.setList(brandlist);

		brandAdapter = new ArrayAdapter<Product>(getActivity(),
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);

		// On a brand choice, reloads the types that have a visible, banchyn='1' product of that
		// brand. Choosing the placeholder queries with id "all", which matches no brand, so only
		// the placeholder remains.
		brandspinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Product p1 = (Product) brandspinner.getSelectedItem();
				String brandid = p1.getId();

				String sql = "select distinct a.id,a.name  from ProductType a inner join "
						+ "  Product c on a.id=c.typeid  and c.showinsellthrough='1'   inner join"
						+ "  ProductBrands b  on c.brandsid=b.id "
						+ "where  c.banchyn='1' and b.id=?";

				if (!db.isOpen()) {
					db = getActivity().openOrCreateDatabase(
							PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				}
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

				// A new adapter over the refreshed typelist replaces the old one on each brand
				// change.
				typeAdapter = new ArrayAdapter<Product>(getActivity(),
						android.R.layout.simple_spinner_item, typelist);
				typespinner.setAdapter(typeAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// On a type choice, records the brand id and loads the models of that type and brand
		// sorted by productname. Because the query is select *, column 0 is taken as the id and
		// column 3 as the name, so the Product table's column order matters.
		typespinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Product p1 = (Product) typespinner.getSelectedItem();
				Product p2 = (Product) brandspinner.getSelectedItem();
				String typeid = p1.getId();
				String brandid = p2.getId();
				BrandsID = brandid;
				modellist.clear();
				modellist.add(new Product("all", "请选择"));
				String sql = "select * from Product where typeid=?"
						+ "  and showinsellthrough='1' and brandsid=?"
						+ "   order by productname";
				if (!db.isOpen()) {
					db = getActivity().openOrCreateDatabase(
							PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				}
				Cursor cursor2 = db.rawQuery(sql, new String[] {
						String.valueOf(typeid), String.valueOf(brandid) });
				while (cursor2.moveToNext()) {
					String id = cursor2.getString(0);
					String name = cursor2.getString(3);
					modellist.add(new Product(id, name));
				}
				// No models for this pair hides the sample link and the info layout.
				if (cursor2.getCount() == 0) {
					smsl.setVisibility(View.GONE);
					showlayout.setVisibility(View.GONE);
				}
				cursor2.close();
				db.close();
				// When the model spinner's setList returns false, the points display is reset to
				// "0".
				boolean has = modelspinner.setList(modellist);
				if (!has) {
					jifen.setText("0");
				}
				modelAdapter = new ArrayAdapter<Product>(getActivity(),
						android.R.layout.simple_spinner_item, modellist);
				modelspinner.setAdapter(modelAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// On a model choice, reads that product's row by column position: 4 is the points value, 5
		// the prize flag, 9 the serial mode.
		modelspinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Product p = (Product) modelspinner.getSelectedItem();
				String id = p.getId();
				String sql = "select * from Product where id=?";
				if (!db.isOpen()) {
					db = getActivity().openOrCreateDatabase(
							PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
				}

				Cursor cursor2 = db.rawQuery(sql,
						new String[] { String.valueOf(id) });
				while (cursor2.moveToNext()) {
					String integral = cursor2.getString(4);
					String prizeyn = cursor2.getString(5);
					String opensn = cursor2.getString(9);

					jifen.setText(integral);
					ProductID = id;
					smsl.setVisibility(View.VISIBLE);
					showlayout.setVisibility(View.VISIBLE);
					if (prizeyn.equals("1")) {
						yaojiang = "  能";
					} else {
						yaojiang = "  否";
					}

					// Serial mode "1" enables both inputs, "2" only the main one, and any other
					// value neither. For example, a row with "2" in column 9 lets the user scan
					// the main code only.
					if (opensn.equals("1")) {
						serinput.setEnabled(true);
						otherserinput.setEnabled(true);
					} else if (opensn.equals("2")) {
						serinput.setEnabled(true);
						otherserinput.setEnabled(false);
					} else {
						serinput.setEnabled(false);
						otherserinput.setEnabled(false);
					}

					yesorno.setText(yaojiang);
				}
				// The placeholder id "all" finds no row, so the labels are cleared and the links
				// hidden; ProductID keeps its previous value.
				if (cursor2.getCount() == 0) {
					smsl.setVisibility(View.GONE);
					showlayout.setVisibility(View.GONE);
					jifen.setText("");
					yesorno.setText("");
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

	/**
	 * Routes results by request code first. Scanner results are used only when resultCode is 1,
	 * and the code is read from the "serno" extra.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == 1) {
				String serno = data.getExtras().getString("serno");
				serinput.setText(serno);
			}
		} else if (requestCode == REQUEST_OTHERCODE) {
			if (resultCode == 1) {
				String serno = data.getExtras().getString("serno");
				otherserinput.setText(serno);
			}
		}

		else if (resultCode == getActivity().RESULT_OK
				&& requestCode == TAKE_PHOTO) { // 拍照成功后
			// After a successful capture, external storage must still be mounted. The photo editor
			// is then opened with mImageType 0; the capture path was stored in app.picpath before
			// the camera started.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return;
			}
			app.mImageType = 0; // 0表示拍照
			Intent picintent = new Intent();
			picintent.setClass(getActivity(), PhotosEdit.class);
			startActivityForResult(picintent, GET_PIC);
			getActivity().overridePendingTransition(R.anim.roll_up,
					R.anim.roll);

		} else if (resultCode == 5) {
			// Editor reply: builds a 100x100 thumbnail tile from the "path" extra. Its close
			// button is tagged with the file name (the picmap key), and its image is tagged with
			// the absolute path used by the full-size viewer.
			if (data == null || "".equals(data))
				return;
			String bigpicpath = data.getExtras().getString("path");
			Bitmap bitmap = ImageUtils.loadImgThumbnail(bigpicpath, 100, 100);
			file = new File(bigpicpath);
			View v = listContainer.inflate(
					R.layout.layout_sxzjf_gallery_item, null);
			ImageView img = (ImageView) v
					.findViewById(R.id.layout_xszjf_gallery_item_img_id);
			ImageButton cb = (ImageButton) v
					.findViewById(R.id.image_dialog_close_button);
			cb.setOnClickListener(closelistener);
			cb.setTag(file.getName());

			img.setTag(file.getAbsolutePath());// 文件绝对路径
			img.setImageBitmap(null);
			img.setImageBitmap(bitmap);

			img.setOnClickListener(showBigistener);
			// The add tile is removed and re-added after the new tile so it stays last.
			gallery.removeView(addPhotoItem);
			gallery.addView(v, params);
			gallery.addView(addPhotoItem, params);

			gallery.getChildCount();
			picmap.put(file.getName(), file);
			// The count includes the add tile. After the first photo there are 2 children and it
			// stays visible; after the second there are 3 and it is hidden, so the UI allows two
			// photos.
			if (gallery.getChildCount() > 2) {
				addPhotoItem.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The main serial field uses one scanner activity and the extra field uses another, told apart
	 * by REQUEST_CODE and REQUEST_OTHERCODE.
	 */
	private View.OnClickListener scanlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent scannerintent = new Intent();

			scannerintent.setClass(getActivity(), CaptureActivity.class);
			startActivityForResult(scannerintent, REQUEST_CODE);
		}
	};

	private View.OnClickListener scanotherlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent scannerintent = new Intent();
			scannerintent.setClass(getActivity(),
					com.dtr.zxing.activity.CaptureActivity.class);
			startActivityForResult(scannerintent, REQUEST_OTHERCODE);

		}
	};

	private View.OnClickListener photolistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// savePath stays null unless external storage is mounted, and the toast branch below
			// relies on that. The intelem/Camera folder is created on demand.
			String savePath = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/intelem/Camera/"; // 照片保存的路径
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
			}

			if (TextUtils.isEmpty(savePath)) {
				Toast.makeText(getActivity(), "内存卡不存在或已拔出,无法拍照", Toast.LENGTH_LONG).show();
			} else {
				// The name is "jfb_" plus a fourteen-digit timestamp down to the second, then
				// ".jpg".
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				String fileName = "jfb_" + timeStamp + ".jpg";// 照片命名
				File out = new File(savePath, fileName);
				// Passing the file Uri as EXTRA_OUTPUT makes the camera write the full image to
				// that file. theLarge and app.picpath keep the same path for the following steps.
				Uri uri = Uri.fromFile(out);
				theLarge = savePath + fileName;// 该照片的绝对路径
				app.picpath = theLarge;
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, TAKE_PHOTO);
			}

		}
	};

	private View.OnClickListener smslisClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens PzslActivity for the currently selected product with tab 3; the jxjs link
			// below does the same for JxxxzsActivity with tab 0.
			Bundle b = new Bundle();
			String UserID = app.getUid();
			b.putString("uid", UserID);
			b.putString("pid", ProductID);
			b.putInt("tab", 3);
			Intent intent = new Intent();
			intent.setClass(getActivity(), PzslActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private View.OnClickListener jxjsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			String UserID = app.getUid();
			b.putString("uid", UserID);
			b.putString("pid", ProductID);
			b.putInt("tab", 0);
			Intent intent = new Intent();
			intent.setClass(getActivity(), JxxxzsActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private View.OnClickListener uplistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order, each stopping the submit with a dialog: a real model chosen, a
			// main serial present, at least one photo, and no repeat tap within 2000 ms.
			BaseIntegral = jifen.getText().toString();
			Product p = (Product) modelspinner.getSelectedItem();
			String id = p.getId();
			if (id.equals("all")) {
				Utils.showResultDialog(getActivity(), "请选择产品型号");
			} else {
				String cpuserno = serinput.getText().toString();
				if (TextUtils.isEmpty(cpuserno)) {
					Utils.showResultDialog(getActivity(), "请扫描条码");
				}

				else if (picmap.size() == 0) {
					Utils.showResultDialog(getActivity(), "至少需要拍摄一张产品图片");
				}

				else if (Utils.isFastDoubleClick(2000)) {
					Utils.showToast(getActivity(), "你提交的太快了,歇会吧~");
				} else {
					String checkurl = "https://mobile.partner.example/IntelBCET/SellThrough/SubmitSellThroughCheck.aspx";
					final RequestParams params = new RequestParams();
					User u = app.getLoginInfo();
					final String UserID = app.getUid();
					// The batch number is the login cookie joined by "@" to the current time,
					// passed through WenboDecode.OEncodeNew and sent as BatchNo.
					final String BatchNo = u.getCookie();
					final String cityid = app
							.getProperty("user.countyid");

					final String address = app
							.getProperty("user.location");
					final String CountyName = app
							.getProperty("user.countyname");
					// The location check runs with the county id and name before posting; its
					// result is not used here.
					Utils.LocationCheck(getActivity(), cityid, CountyName);
					String nowtime = DateUtils.getNowTime();
					String decode = WenboDecode.OEncodeNew(BatchNo + "@"
							+ nowtime);

					params.put("UserID", UserID);
					params.put("BatchNo", decode);
					params.put("UserPhoneType", "A");
					params.put("SubmitID", "2");
					params.put("ProductID", ProductID);
					params.put("BrandsID", BrandsID);
					// allno() sends both serials comma-joined when both are present.
					params.put("ProductSN", allno());
					params.put("BaiduCityID", cityid);

					MyHttpClient.post(checkurl, params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String content) {
									// Both check callbacks put back the button label that onStart
									// replaced; onSuccess also makes it clickable.
									subButton.setClickable(true);
									subButton.setText("提 交");
									try {
										JSONObject json = new JSONObject(content);
										String res = json.getString("res");
										// A "1" reply opens a non-cancelable dialog listing the
										// returned serial, brand, model, notes and points. The
										// points fall back to BaseIntegral when the reply's value
										// is empty.
										if (res.equals("1")) {
											String productsn = json
													.getString("productsn");
											String brandsid = json
													.getString("brandsid");
											String productmodel = json
													.getString("productmodel");
											String productconfig = json
													.getString("productconfig");
											String productintegral = json
													.getString("productintegral");
											final String Latitude = app
													.getProperty("user.latitude");
											if (productintegral.equals("")) {
												productintegral = BaseIntegral;
											}
											AlertDialog.Builder builder = new AlertDialog.Builder(
													getActivity());
											builder.setCancelable(false);
											builder.setTitle("产品信息");
											builder.setPositiveButton("确认提交",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The confirm button has its own 2000 ms double-tap
															// guard, separate from the one on the submit button.
															if (Utils
																	.isFastDoubleClick(2000)) {
																Utils.showToast(
																		getActivity(),
																		"你提交的太快了,歇会吧~");

															} else {
																// These are added to the same params object used for
																// the check, so the final post carries every check
																// field plus base points, address, county name and
																// latitude.
																params.put(
																		"BaseIntegral",
																		BaseIntegral);
																params.put(
																		"Address",
																		address);
																params.put(
																		"CountyName",
																		CountyName);
																params.put(
																		"Latitude",
																		Latitude);

																try {
																	// Photos are numbered ProductPictrue1,
																	// ProductPictrue2, … in the HashMap's iteration
																	// order. RequestParams.put with a File throws if the
																	// file is gone; the catch then asks the user to
																	// remove and re-add the photo, and nothing is
																	// posted.
																	Iterator<Map.Entry<String, File>> it = picmap
																			.entrySet()
																			.iterator();
																	int i = 1;
																	while (it.hasNext()) {
																		Map.Entry<String, File> entry = it
																				.next();
																		File f = entry
																				.getValue();
																		params.put(
																				"ProductPictrue"
																						+ i,
																				f);
																		i++;
																	}

																} catch (Exception e) {
																	e.printStackTrace();
																	Utils.showResultDialog(getActivity(), "图片不存在,请删除后重新添加");
																	return;
																}
																String url = "https://mobile.partner.example/IntelBCET/SellThrough/SubmitSellThrough.aspx";
																MyHttpClient
																		.post(url,
																				params,
																				new AsyncHttpResponseHandler() {
																					@Override
																					public void onSuccess(
																							String content) {
																						subButton
																								.setClickable(true);
																						subButton
																								.setText("提交");
																						try {
																							JSONObject json = new JSONObject(
																									content);
																							String res = json
																									.getString("res");
																							// On "1", the success dialog is shown and both
																							// serials, picmap and the gallery are cleared. The
																							// add tile is then put back visible as the only
																							// child.
																							if (res.equals("1")) {
																								Utils.jsonResultDialog(
																										getActivity(),
																										content,
																										"ok");
																								serinput.setText("");
																								otherserinput
																										.setText("");
																								picmap.clear();
																								gallery.removeAllViews();
																								addPhotoItem.setVisibility(View.VISIBLE);
																								gallery.addView(addPhotoItem);
																							} else if (res.equals("3")) {
																								Utils.jsonResultDialog(
																										getActivity(),
																										content,
																										"提交失败-_-!");
																							} else {
																								Utils.jsonResultDialog(
																										getActivity(),
																										content,
																										"提交结果");
																							}
																						} catch (Exception e) {
																							Utils.jsonResultDialog(getActivity(), content, "提交结果");
																						}
																					}

																					@Override
																					public void onStart() {
																						subButton
																								.setText("正在提交……");
																					}

																					@Override
																					public void onFailure(
																							Throwable error,
																							String content) {
																						Utils.showResultDialog(
																								getActivity(),
																								"服务器连接异常-_-!!",
																								"提交失败");
																					}

																				});

																// The confirmation dialog closes as soon as the
																// final post is queued, before any reply arrives.
																dialog.dismiss();
															}
														}
													}

											);
											builder.setMessage("序列号:"
													+ productsn + "\n品牌:"
													+ brandsid + "\n型号:"
													+ productmodel + "\n备注:"
													+ productconfig + "\n奖励集分:"
													+ productintegral
													+ "\n能否摇奖" + yaojiang);
											builder.setNegativeButton("取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}

											);
											builder.show();
										} else if (res.equals("0")) {
											Utils.jsonResultDialog(
													getActivity(), content,
													"提交验证失败");
										} else {
											Utils.jsonResultDialog(
													getActivity(), content,
													"提交验证失败");

										}
									} catch (Exception e) {
										Utils.jsonResultDialog(getActivity(), content, "提交验证失败");
									}
								}

								@Override
								public void onStart() {
									subButton.setText("正在提交验证……");
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									// On a network failure of the check, the label is restored and
									// the response content is put in front of the message.
									subButton.setText("提 交");
									Utils.showResultDialog(getActivity(),
											content + "提交失败,请检查网络连接-_-!!",
											"失败");
								}
							});

				}
			}
		}
	};

	private View.OnClickListener showBigistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the absolute path set when the tile was built; it is sent as "filename"
			// with img_url "showbig".
			String key = (String) v.getTag();
			Intent intent = new Intent(getActivity(), GalleryActivity.class);
			intent.putExtra("img_url", "showbig");
			intent.putExtra("filename", key);
			getActivity().startActivity(intent);
		}
	};

	private View.OnClickListener closelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The close button's parent is its tile. Removing below 3 children shows the add tile
			// again: two photos plus the add tile is 3, and deleting one leaves 2.
			View view = (View) v.getParent();
			String key = (String) v.getTag();
			picmap.remove(key);
			gallery.removeView(view);
			if (gallery.getChildCount() < 3) {
				addPhotoItem.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Linear scan that returns true at the first equal entry. no must not be null, since equals is
	 * called on it.
	 */
	public boolean findNo(String no) {
		boolean hasno = false;
		for (int i = 0; i < sernolist.size(); i++) {
			String temp = sernolist.get(i);
			if (no.equals(temp)) {
				hasno = true;
				return hasno;
			}
		}
		return hasno;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each serial row holds a TextView with the serial text. The number is dropped from
			// sernolist before the row leaves serialContainer.
			View view = (View) v.getParent();
			TextView tv = (TextView) view
					.findViewById(R.id.layout_xszjfs_serial_text_id);
			String no = tv.getText().toString();
			findAndMove(no);
			serialContainer.removeView(view);

		}
	};

	private void removeAllSerNO() {
		sernolist.clear();
		serinput.setText("");
	}

	/**
	 * Removes matching entries and writes the remaining count into serinput. For example, removing
	 * "A" from [A, B] shows "1条记录".
	 */
	private void findAndMove(String no) {
		for (int i = 0; i < sernolist.size(); i++) {
			String temp = sernolist.get(i);
			if (no.equals(temp)) {
				sernolist.remove(i);
				serinput.setText(sernolist.size() + "条记录");
			}
		}
	}

	/**
	 * Joins the two serial fields with a comma. For example, "X1" and "Y2" give "X1,Y2", and "X1"
	 * with an empty extra field gives "X1".
	 */
	private String allno() {
		String temp = "";
		String cpuno = serinput.getText().toString();
		String otherno = otherserinput.getText().toString();
		if (!TextUtils.isEmpty(cpuno)) {
			temp = cpuno;
		}
		if (!TextUtils.isEmpty(otherno)) {
			temp = temp + "," + otherno;
		}

		return temp;
	}

	/**
	 * Comma-joins sernolist, so [A, B, C] becomes "A,B,C"; an empty list returns "".
	 */
	private String listToStrings() {
		String temp = "";
		if (sernolist.size() == 1) {
			temp = sernolist.get(0);
		} else {
			for (int i = 0; i < sernolist.size(); i++) {
				if (i == 0) {
					temp = sernolist.get(0);
				} else {
					temp = temp + "," + sernolist.get(i);
				}
			}
		}

		return temp;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database may have been opened by init() or a listener, so it is closed here if set.
		if (db != null) {
			db.close();
		}
	}

}
