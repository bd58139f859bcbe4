/*
 * Lets the user choose a product by brand, type and model from the local product.db database,
 * attach up to three edited photos and a suggestion text, and post them to a server.
 * onActivityCreated runs init to fill the brand list. Each spinner's selection listener then
 * queries the database to refill the next list: brand feeds types, brand plus type feed models,
 * and a model sets ProductID and the score text. Photos come back through two activity results,
 * first from SelectPicActivity and then from PhotosEdit, and are kept in picmap and shown in the
 * gallery row until removed. The submit listener reads the selected model, the text, picmap and
 * login data to build the request.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public final class TjjyFragment extends Fragment {
	
	
	 /**
	  * Request code for the picture picker. The editor that follows is started with request code
	  * 5, and its result is matched by result code 5 instead.
	  */
	 private static final int TAKE_PHOTO = 2;
	 /**
	  * The three lists are static, so every instance of this fragment shares them. Each is cleared
	  * and refilled with a placeholder entry whose id is all, followed by database rows, and each
	  * also backs its spinner's adapter.
	  */
	 public static ArrayList<Product> typelist = new ArrayList<Product>();
	 public static ArrayList<Product> brandlist = new ArrayList<Product>();
	 public static ArrayList<Product> modellist = new ArrayList<Product>();
	 ArrayAdapter<Product> typeAdapter=null;
	 ArrayAdapter<Product> brandAdapter=null;
	 ArrayAdapter<Product> modelAdapter=null;
	 private CustomerSpinner typespinner;
	 private CustomerSpinner brandspinner;
	 private CustomerSpinner modelspinner;
	 private Button subButton;
	 private String theLarge;			//要上传的大图路径
	 private String theThumbnail;		//要上传的缩略图路径
	 String ProductID=null;//产品ID
	 private EditText sellpointinput;  //建议输入框
	 private Context context;
	 private LayoutInflater listContainer;
	 private String sellpoint=null;//建议
	 /**
	  * Photos to upload, keyed by file name, so a later file with the same name replaces the
	  * earlier entry. Entries are added in onActivityResult and removed by closelistener.
	  */
	 private HashMap<String,File> picmap=new HashMap<String,File>();
	 private static final String PRODUCT_DATABASE_NAME = "product.db";
	 /**
	  * Reopened by each selection listener and closed again after its query. onDestroy closes it
	  * once more if it is set.
	  */
	 private SQLiteDatabase db;
	 
	 
	 ImageView addPhotoImg;				//添加照片按钮
	 ImageButton addPhotoClose;				//添加照片的关闭按钮,隐藏掉
	 /**
	  * The add tile always stays the last child of gallery. It is hidden once the row holds more
	  * than three children, that is three photos plus itself.
	  */
	 View addPhotoItem;						//添加照片的按钮
	 ApplicationContext app;		//全局变量
	 /**
	  * 添加照片的布局
	  */
	 LinearLayout gallery;
	 /**
	  * 添加照片布局相关参数
	  */
	 LinearLayout.LayoutParams params;
	 TextView jifen;     // 产品积分
	 
	 
	 
	 
	 
	 /**
	  * Last photo file received from the editor; it is used while building that photo's tile.
	  */
	 File file = null; 
	 
	 
	 
	 
	
	 
	 
	 
	 
	 
	 
	 
	 
	 
	 
	 
	 
	/**
	 * Keeps the application object and the activity, because the listeners use them long after
	 * this returns for dialogs, database access and login data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		app = (ApplicationContext)getActivity().getApplication();
		
		context= getActivity();
		
	}  
     
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept so onActivityResult can inflate photo tiles later.
		View v = inflater.inflate(R.layout.activity_tjjy, null);
		listContainer = inflater;
		
		gallery = (LinearLayout)v.findViewById(R.id.activity_xszjf_gallery_id);
		
		jifen=(TextView)v.findViewById(R.id.activity_tjjy_jyscore_id);
		// The same params object is reused for every tile, so all tiles get a 5-pixel right
		// margin.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置layout参数
		params.setMargins(0, 0, 5, 0);
		addPhotoItem = inflater.inflate(R.layout.layout_sxzjf_gallery_item, null);
		addPhotoImg = (ImageView)addPhotoItem.findViewById(R.id.layout_xszjf_gallery_item_img_id);
		addPhotoImg.setImageResource(R.drawable.activity_xszjf_table_img_add);
		addPhotoImg.setOnClickListener(photolistener);//添加照片的监听器
		addPhotoClose = (ImageButton)addPhotoItem.findViewById(R.id.image_dialog_close_button);
		addPhotoClose.setVisibility(View.GONE);//将关闭按钮隐藏掉
		gallery.addView(addPhotoItem,params);//将加号的布局加进去
		
		sellpointinput= (EditText)v.findViewById(R.id.activity_tjmd_et_content_id);
		
		sellpointinput.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// Clears the hint on tap; it is not restored if the field is left empty.
				sellpointinput.setHint("");
			}
			
		});
		
		subButton=(Button)v.findViewById(R.id.activity_tjmd_submit_id);
		subButton.setOnClickListener(sublistener);
		return v;
	}
	 
	 /**
	  * Looks up the spinners through the activity, so the fragment's view must already be
	  * attached; this is why onActivityCreated calls it. Only brands with at least one product
	  * whose showinsellthrough is '1' are listed, and distinct removes the repeats the join
	  * produces.
	  */
	 public void init(){
			
			typespinner=(CustomerSpinner)getActivity().findViewById(R.id.activity_tjmd_type_ids);
			brandspinner=(CustomerSpinner)getActivity().findViewById(R.id.activity_tjmd_brand_ids);
			modelspinner=(CustomerSpinner)getActivity().findViewById(R.id.activity_tjmd_styles_ids);
			
			
			db = getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null); 
			
			
			String sqlbrand="select distinct b.id,b.name  from ProductBrands b inner join   Product c on b.id=c.brandsid and c.showinsellthrough='1'  ";
			brandlist.clear();
			brandlist.add(new Product("all", "请选择"));
			Cursor cursor2 = db.rawQuery(sqlbrand, null);
			while(cursor2.moveToNext()){
				String id=cursor2.getString(0);
				String brand=cursor2.getString(1);
				brandlist.add(new Product(id, brand));
			}
			cursor2.close();
			// db is closed here, so the later listeners reopen it before querying.
			db.close();
			
			
		}
	 
	 
	 
	 
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			
			
			
			
			
			super.onActivityCreated(savedInstanceState);
			
			// Must come before the adapter and listener setup below, because it assigns the
			// spinner fields and fills brandlist.
			init();
			
			
			brandspinner.setList(brandlist);
			
			brandAdapter=new ArrayAdapter<Product>(context,android.R.layout.simple_spinner_item, brandlist);
			
			
			brandspinner.setAdapter(brandAdapter);
			
			// Rebuilds the model list for the selected type and brand together. The ids are used
			// as given, including the placeholder id all. The score resets to 0 until a model is
			// picked.
			typespinner.setOnItemSelectedListener(new OnItemSelectedListener(){

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Product p1  =(Product)typespinner.getSelectedItem();
					Product p2  =(Product)brandspinner.getSelectedItem();
					String typeid = p1.getId();
					String brandid=p2.getId();
					
					modellist.clear();
					modellist.add(new Product("all", "请选择"));
					
					String sql =  "select * from Product where typeid=? and showinsellthrough='1' and " +
									" brandsid=?   order by productname";
					
					
					db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
					
					Cursor cursor2 = db.rawQuery(sql, new String[]{String.valueOf(typeid), String.valueOf(brandid)});
					while(cursor2.moveToNext()){
						String id = cursor2.getString(0);
						// Column 0 is read as the id and column 3 as the display name, so this
						// depends on the column order of the Product table.
						String name = cursor2.getString(3);
						modellist.add(new Product(id, name));
						
					}
					jifen.setText("0");
					cursor2.close();
					db.close();
					
					modelspinner.setList(modellist);
					
					
					
					modelAdapter=new ArrayAdapter<Product>(context,android.R.layout.simple_spinner_item, modellist);
					
					
					modelspinner.setAdapter(modelAdapter);
					
					
					
					
					
					
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
				
			});
			

			// Refills the type list with the types that have shown products for this brand, and
			// resets the score. Only the type list is rebuilt here; the model list is rebuilt by
			// the type listener.
			brandspinner.setOnItemSelectedListener(new OnItemSelectedListener(){

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Product p1  =(Product)brandspinner.getSelectedItem();
					String brandid = p1.getId();
					
					String sql1="select distinct a.id,a.name  from ProductType a inner join   Product c on a.id=c.typeid  and c.showinsellthrough='1'" +
							" " +
							" inner join  ProductBrands b  on c.brandsid=b.id" +
							" where   b.id=?";
					
					
					db = context.openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
					
					
					jifen.setText("0");
					typelist.clear();
					typelist.add(new Product("all", "请选择"));
					
					Cursor cursor2 = db.rawQuery(sql1, new String[]{String.valueOf(brandid)});
					while(cursor2.moveToNext()){
						String id = cursor2.getString(0);
						String name = cursor2.getString(1);
						typelist.add(new Product(id, name));
					}
					cursor2.close();
					db.close();
					
					
					typespinner.setList(typelist);
					
					
					
					typeAdapter=new ArrayAdapter<Product>(context,android.R.layout.simple_spinner_item, typelist);
					
					
					typespinner.setAdapter(typeAdapter);
					
					
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
				
				
			});
			
			
			
			
			// Shows the product's column 8 value as its score and records ProductID. If no row
			// matches, as with the placeholder id all, the score text is cleared and ProductID
			// keeps its earlier value.
			modelspinner.setOnItemSelectedListener(new OnItemSelectedListener(){

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Product p  =(Product)modelspinner.getSelectedItem();
					String id = p.getId();
					
					String sql =  "select * from Product where id=?";
					// init and the other listeners close db after their queries, so it is reopened
					// here when needed.
					if(!db.isOpen()){
						db = getActivity().openOrCreateDatabase(PRODUCT_DATABASE_NAME, Context.MODE_PRIVATE, null);
					}
						Cursor cursor2 = db.rawQuery(sql, new String[]{String.valueOf(id)});
						while(cursor2.moveToNext()){
							String integral=cursor2.getString(8);
							jifen.setText(integral);
							ProductID=id;
						}
						if (cursor2.getCount()==0) {
							jifen.setText("");
						}
						cursor2.close();
						db.close();
					
					
				}
				

				public void onNothingSelected(AdapterView<?> arg0) {
					jifen.setText("0");
					
				}
				
				
			});
			
			
		}
	 
	 
	 
	     
	   
		 /**
		  * 打开拍照界面
		  */
		 
		 private OnClickListener photolistener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// The result comes back in onActivityResult with request code TAKE_PHOTO.
					Intent intent = new Intent(context,SelectPicActivity.class);
					startActivityForResult(intent, TAKE_PHOTO);
				}
				
			};

		 
	
			
			/**
			 * Checks run in order. First a model must be chosen (its id is not all), then the
			 * trimmed text must have at least 3 characters. Each failure shows a dialog and sends
			 * nothing. ProductID is overwritten from the spinner, so the posted id is the one
			 * currently selected.
			 */
			private OnClickListener sublistener = new OnClickListener(){

				public void onClick(View v) {
				
					Product p  =(Product)modelspinner.getSelectedItem();
					String id = p.getId();
					if(id.equals("all")){
						Utils.showResultDialog(context, "请选择型号");
					}else{
					ProductID=id;
					String Url = "https://mobile.sample.example/Service/Maidian/SubmitMaidian.aspx";
					
					RequestParams params = new RequestParams();
					
					String sellpoint=sellpointinput.getText().toString().trim();
					if(TextUtils.isEmpty(sellpoint)||sellpoint.length()<3){
						Utils.showResultDialog(context, "输入内容至少要3个字");
					}else{
					
					User u = app.getLoginInfo();
					String cookie = u.getCookie();
					String uuid = app.getUid();// 用户ID
					// BatchNo is the login cookie and the current time joined by @, passed through
					// WenboDecode.OEncodeNew before sending.
					String batchNoUnencrypted = cookie+"@"+DateUtils.getNowTime();
					String batchNo = WenboDecode.OEncodeNew(batchNoUnencrypted);

				
					params.put("UserID", uuid);					
					params.put("BatchNo", batchNo);				
					params.put("UserPhoneType", "A");
					params.put("MaiDianType", "2");
					params.put("ProductID", ProductID);
					params.put("MaiDianContent", sellpoint);		//卖点意见内容	
				
					params.put("BaiduCityID", app.getProperty("user.cityid"));     // 百度城市ID
					params.put("CountyName", app.getProperty("user.countyname")); // 区县名称
					
					
					//上传图片
					try {
						
						// Field names follow the HashMap's iteration order, not the order in which
						// photos were added. With three photos the fields are PhotoURL, PhotoURL2
						// and PhotoURL3, and whichever file comes first takes the unnumbered name.
						Iterator<Map.Entry<String, File>> entrys1=picmap.entrySet().iterator();
						int i=1;
						while(entrys1.hasNext()){
						
							Map.Entry<String, File> entry=entrys1.next();
							
							File f=entry.getValue();
					
							//第一张图片
							if (i==1) {
								params.put("PhotoURL", f);
							}else {
								//其余图片带序号
								params.put("PhotoURL"+i,f);

							}
							
						i++;
						}
						
						
					
					
					
					} catch (Exception e1) {
						// Putting a File that does not exist throws. A photo deleted after it was
						// added therefore stops the submit here, before any request is made.
						e1.printStackTrace();
						Utils.showResultDialog(context, "图片不存在,请删除后重新添加");
						return;
					}
					
						
					
					
					// The button text shows progress between onStart and either callback. On
					// success, a jsonRes value of 1 gives a toast, and any other reply is shown
					// whole in a result dialog.
					MyHttpClient.post(Url, params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String content) {
							
							subButton.setText("提交");
							
							if(Utils.jsonRes(content).equals("1"))
								Utils.showToast(context, "成功添加一条建议!");
							
							else if(content.contains("0")){
								Utils.jsonResultDialog(context, content,"提交结果");
							}else{
								Utils.jsonResultDialog(context, content,"提交结果");		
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

			
			
			
			/**
			 * 显示图片
			 */
			private OnClickListener showBigistener  =  new OnClickListener(){
				@Override
				public void onClick(View v) {
					//获取tag
					String key = (String)v.getTag();
					// The tag is the absolute path set on the image in onActivityResult, passed on
					// as filename.
					Intent intent = new Intent(context, GalleryActivity.class);
					intent.putExtra("img_url", "showbig");
					intent.putExtra("filename",key);
					startActivity(intent);
				}
				
			};
			
			
	
			
			
			/**
			 * 关闭按钮的监听器
			 */
			private OnClickListener closelistener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					//获取父布局
					View view= (View)v.getParent();
					//获取tag
					String key = (String)v.getTag();
					// The close button's tag is the file name, which matches the picmap key, and
					// its parent is the tile that was inserted into gallery.
					picmap.remove(key);
					//删除图片
					gallery.removeView(view);
					
					// Once fewer than four children remain, that is at most two photos plus the
					// add tile, the add tile is shown again.
					if(gallery.getChildCount()<4)
						addPhotoItem.setVisibility(View.VISIBLE);
				}
				
			};
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) 
			{

				// A picked photo is first recorded in app.picpath with mImageType 0 and then sent
				// to PhotosEdit with request code 5.
				if(resultCode == Activity.RESULT_OK && requestCode==TAKE_PHOTO)//选择照片返回
				{
										
					String path = data.getStringExtra("photo_path");
					app.picpath =path;//保存图片路径
					app.mImageType = 0;//保存图片类型
					
					Intent picintent = new Intent();  //点击图片放大编辑
					picintent.putExtra("path", path);
					picintent.setClass(context, PhotosEdit.class);
				    startActivityForResult(picintent, 5);
				    
							
					}else if(resultCode==5){
							
					// The edited result is recognised by result code 5 whatever the request code,
					// and its extras must hold path.
					if(data==null||"".equals(data))//返回数据为空
						return;
						
						String bigpicpath = data.getExtras().getString("path");
						// The tile shows a 100x100 thumbnail, while the full file is what gets
						// uploaded.
						Bitmap bitmap = ImageUtils.loadImgThumbnail(bigpicpath, 100, 100);
						file = new File(bigpicpath);
						
						//初始化布局
						View v = listContainer.inflate(R.layout.layout_sxzjf_gallery_item, null);
						ImageView img = (ImageView)v.findViewById(R.id.layout_xszjf_gallery_item_img_id);
						ImageButton cb = (ImageButton)v.findViewById(R.id.image_dialog_close_button);
						cb.setOnClickListener(closelistener);//关闭的监听器
						
						cb.setTag(file.getName());//用于删除图片编号
						img.setTag(file.getAbsolutePath());//用于放大图片
						img.setImageBitmap(null);
						img.setImageBitmap(bitmap);
						img.setOnClickListener(showBigistener);//点击放大图片
						
						
						
						
						
					
						// The add tile is removed and re-added so it stays last. Example: with two
						// photos the row has three children; after this one it has four, so the
						// add tile is hidden and no fourth photo can be added.
						gallery.removeView(addPhotoItem);
						gallery.addView(v,params);
						gallery.addView(addPhotoItem,params);
						gallery.getChildCount();
						
						picmap.put(file.getName(), file);
						
						if(gallery.getChildCount()>3)
							addPhotoItem.setVisibility(View.GONE);
						
						

				}
					// Runs for every result, including the ones handled above.
					super.onActivityResult(requestCode, resultCode, data);
			}
		     
		    @Override
			public void onDestroyView() {
				super.onDestroyView();
			}

			@Override
			public void onDestroy() {
				super.onDestroy();
				// The listeners close db after each query, so this only matters if one was left
				// open; db is still null if init never ran.
				if(db!=null)
					db.close();
				
			}
	
	
}
