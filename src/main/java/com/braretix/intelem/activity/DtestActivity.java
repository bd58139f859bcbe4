/*
 * Records a single sale: the user picks a brand, then a type, then a model from the local
 * product.db SQLite database, scans the serial number, photographs the product and submits it all
 * over HTTP. The three spinners cascade through their selection listeners. A brand choice refills
 * the type list, a type choice refills the model list for that brand and type, and a model choice
 * sets ProductID and shows its points and prize flag. Photos go from the camera through PhotosEdit
 * back into onActivityResult, which adds a thumbnail to the gallery strip and the file to picmap.
 * Submission is two posts sharing one RequestParams: a check request, then, after the user
 * confirms a dialog built from the check reply, the full request with points, location and photos.
 */
package com.braretix.intelem.activity;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.braretix.intelem.util.ImageUtils;
import com.braretix.intelem.util.Utils;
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

public class DtestActivity extends Activity {
	/**
	 * Request codes: 1 starts the scanner and 2 the camera, while GET_PIC (5) is matched as the
	 * result code PhotosEdit finishes with.
	 */
	private final static int REQUEST_CODE = 1;
	private static final int TAKE_PHOTO = 2;
	public static final String KEY_PHOTO_PATH = "picpath";
	private static final String PRODUCT_DATABASE_NAME = "product.db";
	/**
	 * The last edited photo file added to the gallery, reassigned each time one returns from
	 * PhotosEdit.
	 */
	File file = null;
	ArrayAdapter<Product> typeAdapter = null;
	ArrayAdapter<Product> brandAdapter = null;
	ArrayAdapter<Product> modelAdapter = null;
	private CustomerSpinner typespinner;
	private CustomerSpinner brandspinner;
	private CustomerSpinner modelspinner;
	private TextView smsl;
	private Button subButton;
	private TextView yesorno;
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Static lists backing the three spinners; each is cleared and refilled by the selection
	 * listeners, always starting with an "all" placeholder entry that stands for nothing chosen.
	 */
	public static ArrayList<Product> typelist = new ArrayList<Product>();
	public static ArrayList<Product> brandlist = new ArrayList<Product>();
	public static ArrayList<Product> modellist = new ArrayList<Product>();
	private ArrayList<File> piclist = new ArrayList<File>();
	/**
	 * Photos to upload, keyed by file name; a thumbnail's close button carries the same name as
	 * its tag so it can remove its own entry, and the submit check requires at least one entry.
	 */
	private HashMap<String, File> picmap = new HashMap<String, File>();
	private LayoutInflater listContainer;
	private static final int GET_PIC = 5;
	/**
	 * ProductID is set when a model is selected and sent in both posts; BrandsID is taken from the
	 * brand spinner when a type is selected.
	 */
	String ProductID = null;
	String BrandsID = null;
	/**
	 * Prize text set by the model listener and repeated in the confirmation dialog.
	 */
	String yaojiang = "";
	String BaseIntegral;
	boolean isfirst = false;
	EditText sernoText;
	TextView jifen;
	LinearLayout gallery;
	LinearLayout.LayoutParams params;
	View addPhotoItem;
	ImageButton addPhotoClose;
	ImageView addPhotoImg;
	/**
	 * Absolute path the camera is told to write to; onActivityResult hands this stored path to
	 * PhotosEdit rather than reading anything from the returned intent.
	 */
	private String theLarge;
	private String theThumbnail;
	LinearLayout picContainer;
	Bitmap bitmap;
	ApplicationContext app;
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View arg0) {
			// Starts the scanner; the serial comes back in onActivityResult under "serno" when the
			// scanner finishes with RESULT_FIRST_USER.
			Intent scannerintent = new Intent();
			scannerintent.setClass(context, CaptureActivity.class);
			startActivityForResult(scannerintent, REQUEST_CODE);
		}
	};
	private OnClickListener smslisClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Opens PzslActivity for the current user and the selected ProductID, which is null
			// until a model has been chosen; tab 3 is passed as given.
			Bundle b = new Bundle();
			String UserID = app.getUid();
			b.putString("uid", UserID);
			b.putString("pid", ProductID);
			b.putInt("tab", 3);
			Intent intent = new Intent();
			intent.setClass(context, PzslActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private OnClickListener photolistener = new OnClickListener() {
		public void onClick(View v) {
			// savePath stays null when external storage is not mounted, which the isEmpty check
			// below turns into a toast instead of a camera launch.
			String savePath = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/intelem/Camera/";
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
			}

			// 没有挂载SD卡，无法保存文件
			if (TextUtils.isEmpty(savePath)) {
				Toast.makeText(context, "内存卡不存在或已拔出,无法拍照", Toast.LENGTH_LONG)
						.show();
			} else {
				// The file is named jfb_ plus a yyyyMMddHHmmss timestamp, and this name becomes
				// the picmap key once the edited photo returns.
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				String fileName = "jfb_" + timeStamp + ".jpg";// 照片命名
				File out = new File(savePath, fileName);
				Uri uri = Uri.fromFile(out);

				// The path is stored here and in app.picpath before the camera starts, because the
				// result handler needs it after the camera returns.
				theLarge = savePath + fileName;// 该照片的绝对路径
				app.picpath = theLarge;
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		}
	};
	private OnClickListener uplistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Validation stops at the first failure, in this order: a real model (id not "all"), a
			// non-empty serial, then at least one photo. BaseIntegral is captured from the points
			// field now for later use.
			String ProductSN = sernoText.getText().toString();
			BaseIntegral = jifen.getText().toString();
			Product p = (Product) modelspinner.getSelectedItem();
			String id = p.getId();
			if (id.equals("all")) {
				Utils.showResultDialog(context, "请选择产品型号");
			} else if (TextUtils.isEmpty(ProductSN)) {
				Utils.showResultDialog(context, "请扫描条码");
			} else if (picmap.size() == 0) {
				Utils.showResultDialog(context, "至少需要拍摄一张产品图片");
			} else {
				User u = app.getLoginInfo();
				final String UserID = app.getUid();
				final String cityid = app.getProperty("user.cityid");
				final String address = app.getProperty("user.location");
				final String CountyName = app.getProperty("user.countyname");
				// BatchNo is the login cookie. params is final because the confirm handler adds
				// fields to it and posts it again, so the second request carries everything from
				// the check plus the extra fields.
				String BatchNo = u.getCookie();
				final RequestParams params = new RequestParams();
				String checkurl = "https://mobile.shop-portal.example/Portal/SellThrough/SubmitSellThroughCheck.aspx";
				params.put("UserID", UserID);
				params.put("BatchNo", BatchNo);
				params.put("SubmitID", "1");
				params.put("ProductID", ProductID);
				params.put("BrandsID", BrandsID);
				params.put("ProductSN", ProductSN);
				params.put("BaiduCityID", cityid);
				// This first post only checks the sale; nothing is uploaded until the user
				// confirms the dialog built from its reply.
				MyHttpClient.post(checkurl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						subButton.setText("提 交");
						Utils.showResultDialog(context, content
								+ "提交失败,请检查网络连接-_-!!", "失败");
					}

					@Override
					public void onStart() {
						subButton.setText("正在提交验证……");
					}

					@Override
					public void onSuccess(String content) {
						// The reply is JSON with a res field: "1" means the check passed and
						// carries the details to show, and any other value shows the raw reply
						// through jsonResultDialog. Parse errors are caught and ignored, so such a
						// reply shows no dialog.
						subButton.setClickable(true);
						subButton.setText("提 交");
						try {
							JSONObject json = new JSONObject(content);
							String res = json.getString("res");
							if (res.equals("1")) {
								String productsn = json.getString("productsn");
								String brandsid = json.getString("brandsid");
								String productmodel = json
										.getString("productmodel");
								String productconfig = json
										.getString("productconfig");
								String productintegral = json
										.getString("productintegral");
								// An empty productintegral from the server falls back to the
								// points shown for the model; for example, "" becomes "50" when
								// the points field read 50.
								if (productintegral.equals("")) {
									productintegral = BaseIntegral;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								// The dialog can't be dismissed by back or an outside tap, so the
								// user must pick confirm or cancel; cancel only dismisses and
								// sends nothing.
								builder.setCancelable(false);
								builder.setTitle("产品信息");
								builder.setPositiveButton("确认提交", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Fields that only the final submission needs are added to
										// the same params the check used.
										params.put("BaseIntegral",
												BaseIntegral);
										params.put("Address", address);
										params.put("CountyName", CountyName);
										try {
											Iterator iter = picmap.entrySet()
													.iterator();
											// Photos are numbered from 1 in picmap iteration
											// order, so two photos become ProductPictrue1 and
											// ProductPictrue2; HashMap order need not match the
											// order the photos were taken.
											int i = 1;
											while (iter.hasNext()) {
												Map.Entry entry = (Map.Entry) iter
														.next();
												File f = (File) entry.getValue();
												params.put("ProductPictrue" + i,
														f);
												i++;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Final post. On res "1" the form is reset for the next
										// sale: the serial is cleared, picmap is emptied and the
										// gallery is rebuilt with only the add-photo tile, made
										// visible again. The model selection is kept. Res "3" and
										// other values show the raw reply under different titles.
										MyHttpClient
												.post("https://mobile.shop-portal.example/Portal/SellThrough/SubmitSellThrough.aspx",
														params,
														new AsyncHttpResponseHandler() {
															@Override
															public void onStart() {
																subButton.setText("正在提交……");

															}

															@Override
															public void onFailure(
																	Throwable error,
																	String content) {
																Utils.showResultDialog(
																		context,
																		"服务器连接异常-_-!!",
																		"提交失败");
															}

															@Override
															public void onSuccess(
																	String content) {
																subButton.setClickable(true);
																subButton
																		.setText("提交");
																try {
																	JSONObject ja = new JSONObject(
																			content);
																	String res = ja.getString("res");
																	if (res.equals("1")) {
																		Utils.showResultDialog(
																				context,
																				"提交成功!!",
																				"ok");
																		sernoText
																				.setText("");
																		picmap.clear();
																		gallery.removeAllViews();
																		addPhotoItem.setVisibility(View.VISIBLE);
																		gallery.addView(addPhotoItem);
																	} else if (res.equals("3")) {
																	Utils.jsonResultDialog(
																				context,
																				content,
																				"提交失败-_-!");
															} else {
																Utils.jsonResultDialog(
																				context,
																				content,
																				"提交结果");
																	}
																} catch (Exception e) {

																}
															}
														});
										dialog.dismiss();
									}
								});
								// The message lists serial, brand, model, remarks and points from
								// the check reply, plus the prize text from the local model row.
								builder.setMessage("序列号:" + productsn + "\n品牌:"
										+ brandsid + "\n型号:" + productmodel
										+ "\n备注:" + productconfig + "\n奖励集分:"
										+ productintegral + "\n能否摇奖"
										+ yaojiang);
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();
											}
										});
								builder.show();
							} else if (res.equals("0")) {
								Utils.jsonResultDialog(context, content, "提交验证失败");
						}else {
								Utils.jsonResultDialog(context, content, "提交验证失败");
						}
						} catch (Exception e) {

						}
					}
				});

			}
		}
	};
	private OnClickListener showBigistener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag holds the photo's absolute path, set when its thumbnail was created;
			// GalleryActivity receives it as "filename", with "showbig" as img_url.
			String key = (String) v.getTag();
			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("img_url", "showbig");
			intent.putExtra("filename", key);
			context.startActivity(intent);
		}
	};
	private OnClickListener closelistener = new OnClickListener() {
		public void onClick(View v) {
			// The close button sits inside its tile, so its parent is the whole tile to remove,
			// and its tag is the file name used as the picmap key.
			View view = (View) v.getParent();
			String key = (String) v.getTag();
			picmap.remove(key);
			gallery.removeView(view);
			// The gallery holds photo tiles plus the add tile. With two photos it has three
			// children and the add tile is hidden, so removing one leaves two and shows it again.
			if (gallery.getChildCount() < 3) {
				addPhotoItem.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_dtest is inflated again into the frame of activity_container, and that wrapper
		// replaces the first content view. Every findViewById below therefore searches the wrapped
		// layout, including the header bar.
		setContentView(R.layout.activity_dtest);
		app = (ApplicationContext) getApplication();
		context = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		listContainer = inflater;
		View activityView = inflater.inflate(R.layout.activity_container, null);
		View contentView = inflater.inflate(R.layout.activity_dtest, null);
		FrameLayout containerBody = (FrameLayout) activityView
				.findViewById(R.id.view_container_id);
		containerBody.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(activityView);
		ImageButton scanbutton = (ImageButton) findViewById(R.id.activity_xszjf_scan_id);
		scanbutton.setOnClickListener(listener);
		LinearLayout layoutleft = (LinearLayout) findViewById(R.id.layout_header_btn_left_id);
		TextView title = (TextView) findViewById(R.id.layout_header_title_id);
		title.setText("单台销售");
		ImageView img_left = (ImageView) findViewById(R.id.layout_header_btn_left_image_id);
		img_left.setImageResource(R.drawable.btn_back);
		layoutleft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typespinner = (CustomerSpinner) findViewById(R.id.activity_xszjf_type_id);
		brandspinner = (CustomerSpinner) findViewById(R.id.activity_xszjf_brand_id);
		modelspinner = (CustomerSpinner) findViewById(R.id.activity_xszjf_style_id);
		// init runs after the spinners are found, because it fills the brand spinner and attaches
		// all three selection listeners.
		init();
		ImageView r = (ImageView) findViewById(R.id.layout_header_btn_right_image_id);
		r.setVisibility(View.GONE);
		jifen = (TextView) findViewById(R.id.activity_xszjf_score_id);
		sernoText = (EditText) findViewById(R.id.activity_xszjf_serial_id);
		sernoText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sernoText.setHint("");
			}
		});
		smsl = (TextView) findViewById(R.id.activity_xszjf_scan_example_url_id);
		yesorno = (TextView) findViewById(R.id.activity_xszjf_yesorno_id);
		subButton = (Button) findViewById(R.id.activity_xszjf_submit_id);
		smsl.setOnClickListener(smslisClickListener);
		subButton.setOnClickListener(uplistener);
		gallery = (LinearLayout) findViewById(R.id.activity_xszjf_gallery_id);
		// Shared layout params give each gallery tile a 5-pixel right margin.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 5, 0);
		// The add-photo tile reuses the gallery item layout with its close button hidden, and it
		// is kept as the last child of the gallery.
		addPhotoItem = inflater.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView) addPhotoItem
				.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);
		addPhotoClose = (ImageButton) addPhotoItem.findViewById(R.id.image_dialog_close_button);
		addPhotoClose.setVisibility(View.GONE);
		gallery.addView(addPhotoItem, params);
		sernoText.setText("");
		picmap.clear();
	}

	public void init() {
		// Loads the brands that have at least one Product row with banchyn '0', after an "all"
		// placeholder. The database is opened and closed around each query, here and in every
		// listener, so no connection stays open between selections.
		db = context
				.openOrCreateDatabase(PRODUCT_DATABASE_NAME, MODE_PRIVATE, null);
		String sqlbrand = "select distinct b.id,b.name  from ProductBrands b "
				+ "inner join   Product c on b.id=c.brandsid and c.banchyn='0' ";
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
		// The brand spinner is the top of the cascade: its listener below fills the types, and the
		// type listener fills the models.
		brandspinner.setList(brandlist);
		brandAdapter = new ArrayAdapter<Product>(context,
				android.R.layout.simple_spinner_item, brandlist);
		brandspinner.setAdapter(brandAdapter);
		typespinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The model query filters by the chosen type and by the brand still
						// selected in the brand spinner; when a placeholder is selected, its id
						// "all" is bound as a plain value.
						Product p1 = (Product) typespinner.getSelectedItem();
						Product p2 = (Product) brandspinner.getSelectedItem();
						String typeid = p1.getId();
						String brandid = p2.getId();
						BrandsID = brandid;
						modellist.clear();
						modellist.add(new Product("all", "请选择"));
						// The select * result is read by position, with column 0 as id and column
						// 3 as name here, and columns 4 and 5 as points and prize flag in the
						// model listener, so these reads depend on the Product table's column
						// order.
						String sql = "select * from Product where typeid=?"
								+ "  and  showinsellthrough='1' and brandsid=?"
								+ "   order by productname";

						db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME,
								MODE_PRIVATE, null);
						Cursor cursor2 = db.rawQuery(sql, new String[] {
								String.valueOf(typeid), String.valueOf(brandid) });
						while (cursor2.moveToNext()) {
							String id = cursor2.getString(0);
							String name = cursor2.getString(3);
							modellist.add(new Product(id, name));
						}
						// With no models for this brand and type, the scan-example link is hidden,
						// and a false result from setList sets the points to 0.
						if (cursor2.getCount() == 0) {
							smsl.setVisibility(View.GONE);
						}
						cursor2.close();
						db.close();
						boolean has = modelspinner.setList(modellist);
						if (!has) {
							jifen.setText("0");
						}
						modelAdapter = new ArrayAdapter<Product>(context,
								android.R.layout.simple_spinner_item, modellist);
						modelspinner.setAdapter(modelAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		brandspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Product p1 = (Product) brandspinner.getSelectedItem();
						String brandid = p1.getId();
						// Types are those that have a Product row for this brand with
						// showinsellthrough '1' and banchyn '0'.
						String sql = "select distinct a.id,a.name  from ProductType a "
								+ "inner join   Product c on a.id=c.typeid   and c.showinsellthrough='1'  "
								+ "inner join  ProductBrands b  on c.brandsid=b.id where "
								+ " c.banchyn='0' and b.id=?";
						db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME,
								MODE_PRIVATE, null);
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
		modelspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// When no row matches the selected id, the points and prize text are
						// cleared and the link is hidden, but ProductID keeps its previous value.
						Product p = (Product) modelspinner.getSelectedItem();
						String id = p.getId();
						String sql = "select * from Product where id=?";
						db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME,
								MODE_PRIVATE, null);
						Cursor cursor2 = db.rawQuery(sql,
								new String[] { String.valueOf(id) });
						while (cursor2.moveToNext()) {
							String integral = cursor2.getString(4);
							String prizeyn = cursor2.getString(5);
							jifen.setText(integral);
							ProductID = id;
							smsl.setVisibility(View.VISIBLE);
							// A prize flag of "1" shows yes and anything else shows no; the same
							// text is kept in yaojiang for the confirmation dialog.
							if (prizeyn.equals("1")) {
								yaojiang = "  能";
							} else {
								yaojiang = "  否";
							}
							yesorno.setText(yaojiang);
						}
						if (cursor2.getCount() == 0) {
							smsl.setVisibility(View.GONE);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			// the scanner reports a scanned code with result code 1
			if (resultCode == RESULT_FIRST_USER) {
				// The scanned serial arrives in the "serno" extra and fills the serial field.
				Bundle b = data.getExtras();
				String	serno = b.getString("serno");
				sernoText.setText(serno);
			}
		} else {
			// After the camera writes to theLarge, PhotosEdit is opened on that path with request
			// GET_PIC, after app.mImageType is reset to 0; the step is skipped if external storage
			// is no longer mounted.
			if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO) {
				/**判断SDcard是否存在 并且可读写*/
				boolean sdCardExist = Environment.getExternalStorageState().equals(
			             android.os.Environment.MEDIA_MOUNTED); 
				 if (!sdCardExist) { 
					 return;
				 }
				app.mImageType = 0;
				Intent picintent = new Intent();
				picintent.setClass(context, PhotosEdit.class);
				picintent.putExtra("path", theLarge);
				startActivityForResult(picintent, GET_PIC);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			} else if (resultCode == GET_PIC) {
				if (data == null || "".equals(data)) {
					return;
				}
				Bundle b = data.getExtras();
				String bigpicpath = b.getString("path");
				// A 100 by 100 thumbnail is shown, while the full file goes into picmap for
				// upload.
				Bitmap bitmap = ImageUtils
						.loadImgThumbnail(bigpicpath, 100, 100);
				file = new File(bigpicpath);
				View v = listContainer.inflate(
						R.layout.layout_sxzjf_gallery_item, null);
				ImageView img = (ImageView) v
						.findViewById(R.id.layout_xszjf_gallery_item_img_id);
				ImageButton cb = (ImageButton) v
						.findViewById(R.id.image_dialog_close_button);
				cb.setOnClickListener(closelistener);
				cb.setTag(file.getName());
				img.setTag(file.getAbsolutePath());
				img.setImageBitmap(null);
				img.setImageBitmap(bitmap);
				img.setOnClickListener(showBigistener);
				// The add tile is removed and re-added so the new photo lands before it and it
				// stays last; more than two children, meaning two photos, hides it.
				gallery.removeView(addPhotoItem);
				gallery.addView(v, params);
				gallery.addView(addPhotoItem, params);
				gallery.getChildCount();
				picmap.put(file.getName(), file);
				if (gallery.getChildCount() > 2) {
					addPhotoItem.setVisibility(View.GONE);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with no repeat finishes the activity, and the method reports every key as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
